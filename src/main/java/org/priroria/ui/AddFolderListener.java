/*
 * Forwards a mouse release on the Add Folder button to the window's addFolderMouseUp handler.
 */
package org.priroria.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class AddFolderListener extends MouseAdapter
{
	
	final PriroriaUI ui;

	AddFolderListener(final PriroriaUI ui)
	{
		this.ui = ui;
	}
	
	public void mouseUp(MouseEvent evt)
	{			
		ui.addFolderMouseUp();
	}
	
}
