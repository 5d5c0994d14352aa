/*
 * Copies the five strings of a PathSettings into labelled text fields when the dialog opens and
 * copies the fields back when OK is pressed; Cancel or closing the window writes nothing back.
 * createDialogArea builds the fields and fills them from settings, and okPressed reads them back
 * while the widgets still exist.
 */
package org.priroria.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.priroria.PathSettings;

/**
 * Dialog editing the five paths of a PathSettings.
 */
public class PathSettingsUI extends Dialog {
	/**
	 * Must be set before the dialog opens, because createDialogArea loads the widgets from it.
	 */
	public PathSettings settings;
	
	/**
	 * Minimum shell width in pixels, so that long paths stay readable in the fields.
	 */
	private static final int WIDTH = 450;
	
	private Text inputPath, outputPath, unrarPath, pafsPath, desmumePath;
	
	public PathSettingsUI(Shell parent) {
		super(parent);
	}
	
	protected void okPressed() {
		// Has to run before super.okPressed, which closes the dialog and disposes the text fields
		// this reads.
		applyUIToSettings();
		super.okPressed();
	}
	
	public void applyUIToSettings() {
		settings.inputPath = inputPath.getText();
		settings.outputPath = outputPath.getText();
		settings.unrarPath = unrarPath.getText();
		settings.pafsPath = pafsPath.getText();
		settings.desmumePath = desmumePath.getText();
	}
	
	/**
	 * Fills the fields from the given object, which need not be settings; settings itself is
	 * unchanged until applyUIToSettings runs.
	 */
	public void applySettingsToUI(PathSettings set) {
		inputPath.setText(set.inputPath);
		outputPath.setText(set.outputPath);
		unrarPath.setText(set.unrarPath);
		pafsPath.setText(set.pafsPath);
		desmumePath.setText(set.desmumePath);
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Configure Path");
		newShell.setImage(getParentShell().getImage());
		newShell.setMinimumSize(WIDTH, SWT.DEFAULT);
	}
	
	private Text createField(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		
		GridLayout gl = (GridLayout)composite.getLayout();
		// JFace gives the dialog area a GridLayout; with two columns each label and its field
		// share one row.
		gl.numColumns = 2;
		
		inputPath = createField(composite, "Input:");
		outputPath = createField(composite, "Output:");
		unrarPath = createField(composite, "unrar:");
		pafsPath = createField(composite, "pafs:");
		desmumePath = createField(composite, "desmume:");
		
		applySettingsToUI(settings);
		
		return composite;
	}
}
