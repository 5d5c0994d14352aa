/*
 * Runs proceedMouseUp off the UI thread, leaving that thread free for Cancel.
 */
package org.priroria.ui;

final class ProceedRunnable implements Runnable
{
	final ProceedListener listener;

	ProceedRunnable(final ProceedListener listener)
	{
		this.listener = listener;
	}
	
	public void run()
	{
		listener.ui.proceedMouseUp();						
	}

}
