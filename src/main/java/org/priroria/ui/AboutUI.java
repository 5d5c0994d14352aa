/*
 * Modal about box: a window titled with the program's name and carrying the parent's icon, with
 * one label describing the conversion and a single OK button.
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
 * Shows the program's name and what it does.
 */
public class AboutUI extends Dialog {
	
	public AboutUI(Shell parent) {
		super(parent);
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the only button and the default one, so Enter or a click closes the box with OK.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("About PriroRia");
		// Reuses the parent window's icon rather than loading one of its own.
		newShell.setImage(getParentShell().getImage());
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		new Label(composite, SWT.NONE).setText("PriroRia\n\n" +
				"Turns comic books (folders of images, .zip/.cbz and .rar/.cbr archives)\n" +
				"into Nintendo DS files (.nds, .sc.nds, .ds.gba).");
		return composite;
	}
}
