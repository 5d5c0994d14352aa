/*
 * Toggles by label: Cancel disables the button and cancels the monitor; otherwise it snapshots the
 * list, enters cancel mode and starts a worker thread.
 */
package org.priroria.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class ProceedListener extends MouseAdapter
{
	
	final PriroriaUI ui;

	ProceedListener(final PriroriaUI ui)
	{
		this.ui = ui;
	}
	
	public synchronized void mouseUp(MouseEvent evt)
	{
		if(ui.isCancel())
		{	
			ui.proceed.setEnabled(false);
			ui.pm.cancel();
		}
		else
		{
			ui.currentFiles = ui.list.getItems();
			ui.proceedToCancel();
			new Thread(new ProceedRunnable(this)).start();			
		}
	}

}
