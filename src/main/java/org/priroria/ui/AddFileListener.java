/*
 * Forwards a mouse release on the Add File button to the window's addFileMouseUp handler.
 */
package org.priroria.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class AddFileListener extends MouseAdapter
{
	final PriroriaUI ui;

	AddFileListener(final PriroriaUI ui)
	{
		this.ui = ui;
	}
	
	public void mouseUp(MouseEvent evt)
	{			
		ui.addFileMouseUp();
	}
	
}
