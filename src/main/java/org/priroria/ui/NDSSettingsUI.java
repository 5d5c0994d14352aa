/*
 * Edits an NDSSettings object through a modal JFace dialog with four tabs: Image, Overview,
 * Thumbnail and Output. The caller must assign the public settings field before the dialog opens,
 * because createDialogArea fills every widget from it once they all exist. Values flow back in
 * applyUIToSettings, which OK and the extra Default button both call. The Default button fills the
 * widgets from a fresh NDSSettings and writes them to settings at once, without closing the
 * dialog.
 */
package org.priroria.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.priroria.NDSSettings;

public class NDSSettingsUI extends Dialog {
	/**
	 * Kept from configureShell so error messages open over this dialog rather than over its
	 * parent.
	 */
	private Shell dialogShell;
	
	/**
	 * Read when the dialog area is built and written when OK or Default is pressed, so a null here
	 * fails with a NullPointerException once the area is built.
	 */
	public NDSSettings settings;
	
	/**
	 * Minimum shell width in pixels; the height stays free (SWT.DEFAULT).
	 */
	private static final int WIDTH = 350;
	
	private Text iWidth, iHeight, iSize;
	private Text oWidth, oHeight, oSize;
	private Text thWidth, thHeight, thSize;
	private Combo iQuality, oQuality, thQuality;
	private Button nds, scnds, dsgba;
	
	public NDSSettingsUI(Shell parent) {
		super(parent);
	}
	
	/**
	 * Because the defaults are copied into settings right away, pressing Cancel after Default
	 * still leaves settings holding the defaults.
	 */
	public void defaultPressed() {
		applySettingsToUI(new NDSSettings());
		
		applyUIToSettings();
	}
	
	/**
	 * The values are copied before the JFace close runs; a number error shows its message, yet
	 * super.okPressed still follows.
	 */
	protected void okPressed() {
		applyUIToSettings();
		
		super.okPressed();
	}
	
	/**
	 * Default is handled here so it does not close the dialog; OK and Cancel go to the JFace
	 * handling, which ends in okPressed or cancelPressed.
	 */
	protected void buttonPressed(int buttonId) {
		// 14 is the id of the "Default" button
		if (buttonId == 14) {
			defaultPressed();
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is made the default button, so Enter triggers it.
		createButton(parent, IDialogConstants.OK_ID,     IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		createButton(parent, 14, "Default", false);
	}
	
	/**
	 * Parses in field order and stops at the first value that is not a number. A quality is read
	 * from its combo's text, so a typed value counts as well as a chosen item.
	 */
	public void applyUIToSettings() {
		try {
			settings.iWidth = Integer.parseInt(iWidth.getText());
			settings.iHeight = Integer.parseInt(iHeight.getText());
			settings.iSize = Integer.parseInt(iSize.getText());
			// The Overview and Thumbnail text fields are disabled, but a disabled Text still
			// returns its text, so those values are parsed and written back unchanged.
			settings.iQuality = Integer.parseInt(iQuality.getText());
			
			settings.oWidth = Integer.parseInt(oWidth.getText());
			settings.oHeight = Integer.parseInt(oHeight.getText());
			settings.oSize = Integer.parseInt(oSize.getText());
			settings.oQuality = Integer.parseInt(oQuality.getText());
			
			settings.thWidth = Integer.parseInt(thWidth.getText());
			settings.thHeight = Integer.parseInt(thHeight.getText());
			settings.thSize = Integer.parseInt(thSize.getText());
			settings.thQuality = Integer.parseInt(thQuality.getText());
			
			settings.nds = nds.getSelection();
			settings.scnds = scnds.getSelection();
			settings.dsgba = dsgba.getSelection();
		} catch (NumberFormatException e) {
			MessageDialog.openError(dialogShell, "Priroria error", "Bad value. Please, check fields.");
		}
	}
	
	public void applySettingsToUI(NDSSettings set) {
		iWidth.setText(""+set.iWidth);
		iHeight.setText(""+set.iHeight);
		iSize.setText(""+set.iSize);
		// A quality maps to a combo index as quality/10-1: 70 gives index 6, item "70", and 95
		// gives 8, item "90". A value below 10 gives a negative index, which Combo.select ignores,
		// so the combo keeps its previous text.
		iQuality.select(set.iQuality/10-1);
		
		oWidth.setText(""+set.oWidth);
		oHeight.setText(""+set.oHeight);
		oSize.setText(""+set.oSize);
		oQuality.select(set.oQuality/10-1);
		
		thWidth.setText(""+set.thWidth);
		thHeight.setText(""+set.thHeight);
		thSize.setText(""+set.thSize);
		thQuality.select(set.thQuality/10-1);
		
		nds.setSelection(set.nds);
		scnds.setSelection(set.scnds);
		dsgba.setSelection(set.dsgba);
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		dialogShell = newShell;
		
		dialogShell.setText("NDS Settings");
		// The main window's icon is shared, so no image is made on each open.
		dialogShell.setImage(getParentShell().getImage());
		// The dialog area built later fills this single column.
		dialogShell.setLayout(new GridLayout(1, false));
		dialogShell.setMinimumSize(WIDTH, SWT.DEFAULT);
	}
	
	protected Control createDialogArea(Composite parent) {
		// JFace builds the dialog area with a GridLayout, so the cast holds; it is forced to one
		// column so the panel spans the width.
		Composite composite = (Composite)super.createDialogArea(parent);
		
		GridLayout gl = (GridLayout)composite.getLayout();
		gl.numColumns = 1;
		
		Group panel = new Group(composite, SWT.NONE);
		panel.setLayout(new GridLayout(1, false));
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		TabFolder imageFolder = new TabFolder(panel, SWT.NONE);
		imageFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Each tab's page is a Group parented to the folder and attached by its TabItem; the
		// two-column layout pairs each label with its field.
		Group imageGroup = new Group(imageFolder, SWT.NONE);
		imageGroup.setLayout(new GridLayout(2, false));
		imageGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label widthLabel = new Label(imageGroup, SWT.NONE);
		widthLabel.setText("Width:");
		
		iWidth = new Text(imageGroup, SWT.BORDER);
		
		Label heightLabel = new Label(imageGroup, SWT.NONE);
		heightLabel.setText("Height:");
		
		iHeight = new Text(imageGroup, SWT.BORDER);
		
		Label maxLabel = new Label(imageGroup, SWT.NONE);
		maxLabel.setText("Max Size:");
		
		iSize = new Text(imageGroup, SWT.BORDER);
		
		Label qualityLabel = new Label(imageGroup, SWT.NONE);
		qualityLabel.setText("Quality:");
		
		// Without SWT.READ_ONLY the user can also type a quality.
		iQuality = new Combo(imageGroup, SWT.BORDER);
		iQuality.setItems(new String[] { "10", "20", "30", "40", "50", "60", "70", "80", "90" });
		
		TabItem imageItem = new TabItem(imageFolder, SWT.NONE);
		imageItem.setText("Image");
		imageItem.setControl(imageGroup);
		
		Group overviewGroup = new Group(imageFolder, SWT.NONE);
		overviewGroup.setLayout(new GridLayout(2, false));
		overviewGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label owidthLabel = new Label(overviewGroup, SWT.NONE);
		owidthLabel.setText("Width:");
		
		oWidth = new Text(overviewGroup, SWT.BORDER);
		// The Overview fields are disabled, while its quality combo stays editable.
		oWidth.setEnabled(false);
		
		Label oheightLabel = new Label(overviewGroup, SWT.NONE);
		oheightLabel.setText("Height:");
		
		oHeight = new Text(overviewGroup, SWT.BORDER);
		oHeight.setEnabled(false);
		
		Label omaxLabel = new Label(overviewGroup, SWT.NONE);
		omaxLabel.setText("Max Size:");
		
		oSize = new Text(overviewGroup, SWT.BORDER);
		oSize.setEnabled(false);
		
		Label oqualityLabel = new Label(overviewGroup, SWT.NONE);
		oqualityLabel.setText("Quality:");
		
		oQuality = new Combo(overviewGroup, SWT.BORDER);
		oQuality.setItems(new String[] { "10", "20", "30", "40", "50", "60", "70", "80", "90" });
		
		TabItem overviewItem = new TabItem(imageFolder, SWT.NONE);
		overviewItem.setText("Overview");
		overviewItem.setControl(overviewGroup);
		
		Group thumnailGroup = new Group(imageFolder, SWT.NONE);
		thumnailGroup.setLayout(new GridLayout(2, false));
		thumnailGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label thwidthLabel = new Label(thumnailGroup, SWT.NONE);
		thwidthLabel.setText("Width:");
		
		thWidth = new Text(thumnailGroup, SWT.BORDER);
		// The Thumbnail fields are disabled in the same way, and its quality combo stays editable.
		thWidth.setEnabled(false);
		
		Label thheightLabel = new Label(thumnailGroup, SWT.NONE);
		thheightLabel.setText("Height:");
		
		thHeight = new Text(thumnailGroup, SWT.BORDER);
		thHeight.setEnabled(false);
		
		Label thmaxLabel = new Label(thumnailGroup, SWT.NONE);
		thmaxLabel.setText("Max Size:");
		
		thSize = new Text(thumnailGroup, SWT.BORDER);
		thSize.setEnabled(false);
		
		Label thqualityLabel = new Label(thumnailGroup, SWT.NONE);
		thqualityLabel.setText("Quality:");
		
		thQuality = new Combo(thumnailGroup, SWT.BORDER);
		thQuality.setItems(new String[] { "10", "20", "30", "40", "50", "60", "70", "80", "90" });
		
		TabItem thumbnailItem = new TabItem(imageFolder, SWT.NONE);
		thumbnailItem.setText("Thumbnail");
		thumbnailItem.setControl(thumnailGroup);
		
		Group outputGroup = new Group(imageFolder, SWT.NONE);
		// One column stacks the three output-format check boxes, each mapped to one boolean in
		// NDSSettings.
		outputGroup.setLayout(new GridLayout(1, false));
		outputGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		nds = new Button(outputGroup, SWT.CHECK);
		nds.setText(".nds");
		
		scnds = new Button(outputGroup, SWT.CHECK);
		scnds.setText(".sc.nds");
		
		dsgba = new Button(outputGroup, SWT.CHECK);
		dsgba.setText(".ds.gba");
		
		TabItem outputItem = new TabItem(imageFolder, SWT.NONE);
		outputItem.setText("Output");
		outputItem.setControl(outputGroup);
		
		// This must stay last, since it touches every widget made above and each one would still
		// be null before it is created.
		applySettingsToUI(settings);
		
		return composite;
	}
}
