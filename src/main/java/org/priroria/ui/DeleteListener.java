/*
 * Forwards a mouse release on the Delete button to the window's deleteMouseUp handler.
 */
package org.priroria.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class DeleteListener extends MouseAdapter
{
	final PriroriaUI ui;

	DeleteListener(final PriroriaUI ui)
	{
		this.ui = ui;
	}
	
	public void mouseUp(MouseEvent evt)
	{			
		ui.deleteMouseUp();
	}
}
