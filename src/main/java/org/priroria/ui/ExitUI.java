/*
 * Yes/No box for quitting, built on the standard OK and Cancel ids so the caller only has to test
 * the return code of open().
 */
package org.priroria.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks to confirm leaving the program: open() returns OK on Yes.
 */
public class ExitUI extends Dialog {
	
	public ExitUI(Shell parent) {
		super(parent);
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// Yes is the default button, so Enter confirms; No, like closing the window, gives CANCEL
		// and leaves the caller running.
		createButton(parent, IDialogConstants.OK_ID,     IDialogConstants.YES_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.NO_LABEL, false);
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Exit");
		// Takes the parent's icon, as the other dialogs of this package do.
		newShell.setImage(getParentShell().getImage());
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		new Label(composite, SWT.NONE).setText("Do you really want to quit PriroRia?");
		return composite;
	}
}
