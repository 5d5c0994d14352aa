/*
 * Tests NDSSettingsUI and PathSettingsUI without blocking: each dialog gets its settings object
 * before open, its widgets are found in creation order under the dialog's shell, and buttons are
 * pressed by sending selection events. The assertions then read the settings object to see which
 * fields the dialog wrote.
 */
package org.priroria.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.priroria.NDSSettings;
import org.priroria.PathSettings;
import org.priroria.TestLayout;

class SettingsDialogsTest {
	static Shell parent;
	
	@BeforeAll
	static void layOut() throws IOException {
		TestLayout.layOut();
		// One parent shell, never opened, is shared by every dialog in this class.
		parent = new Shell(Display.getDefault());
	}
	
	static NDSSettingsUI openNds(NDSSettings settings) {
		NDSSettingsUI dialog = new NDSSettingsUI(parent);
		dialog.settings = settings;
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}
	
	@Test
	void ndsSettingsOkAppliesTheFields() {
		NDSSettings s = new NDSSettings();
		NDSSettingsUI dialog = openNds(s);
		List<Text> texts = Swt.find(dialog.getShell(), Text.class);
		texts.get(0).setText("500");
		// Text 0 sets iWidth and text 2 sets iSize, while iHeight keeps its built-in 1400.
		texts.get(2).setText("400000");
		// The assertion below expects combo index 4 to give iQuality 50 and the text 75 to give
		// oQuality 75.
		Swt.find(dialog.getShell(), Combo.class).get(0).select(4);
		Swt.find(dialog.getShell(), Combo.class).get(1).setText("75");
		Swt.button(dialog.getShell(), ".sc.nds").setSelection(false);
		Swt.select(Swt.button(dialog.getShell(), "OK"));
		// A null shell shows that OK closed the dialog.
		assertNull(dialog.getShell());
		assertEquals("500 1400 400000 50 75 true false true", s.iWidth + " " + s.iHeight + " " + s.iSize + " "
				+ s.iQuality + " " + s.oQuality + " " + s.nds + " " + s.scnds + " " + s.dsgba);
	}
	
	@Test
	void ndsSettingsDefaultRestoresTheBuiltInValues() {
		NDSSettings s = new NDSSettings();
		s.iWidth = 1;
		s.oQuality = 10;
		s.dsgba = false;
		NDSSettingsUI dialog = openNds(s);
		Swt.select(Swt.button(dialog.getShell(), "Default"));
		// Cancel follows Default, yet the assertion expects the settings object to hold the
		// built-in values afterwards.
		Swt.select(Swt.button(dialog.getShell(), "Cancel"));
		assertEquals(TestLayout.fields(new NDSSettings()), TestLayout.fields(s));
	}
	
	@Test
	void ndsSettingsStopAtAFieldThatIsNotANumber() {
		NDSSettings s = new NDSSettings();
		NDSSettingsUI dialog = openNds(s);
		List<Text> texts = Swt.find(dialog.getShell(), Text.class);
		texts.get(0).setText("321");
		texts.get(1).setText("abc");
		texts.get(2).setText("5");
		StringBuilder seen = Swt.answer("Priroria error", "OK");
		Swt.select(Swt.button(dialog.getShell(), "OK"));
		assertTrue(seen.toString().contains("Bad value"), seen.toString());
		// The fields stop at the first bad one: iWidth takes 321, while iHeight and iSize keep
		// 1400 and 860000 although text 2 held 5.
		assertEquals("321 1400 860000", s.iWidth + " " + s.iHeight + " " + s.iSize);
	}
	
	@Test
	void configurePathOkWritesTheFivePaths() {
		PathSettings p = new PathSettings();
		PathSettingsUI dialog = new PathSettingsUI(parent);
		dialog.settings = p;
		dialog.setBlockOnOpen(false);
		dialog.open();
		String[] paths = {"/in", "/out", "/unrar", "/pafs", "/desmume"};
		List<Text> texts = Swt.find(dialog.getShell(), Text.class);
		// The fields come in creation order: Input, Output, unrar, pafs, desmume.
		for (int i = 0; i < paths.length; i++)
			texts.get(i).setText(paths[i]);
		Swt.select(Swt.button(dialog.getShell(), "OK"));
		assertEquals("/in /out /unrar /pafs /desmume",
				p.inputPath + " " + p.outputPath + " " + p.unrarPath + " " + p.pafsPath + " " + p.desmumePath);
	}
}
