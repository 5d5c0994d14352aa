/*
 * Drives the main window PriroriaUI through the real event loop: each test opens it without
 * blocking, fills its list directly and presses controls by sending events through the Swt helper.
 * Conversions proceed while Swt.waitUntil pumps events, and a batch counts as finished once
 * isCancel turns false. Dialogs that would block are answered by Swt.answer, which must be
 * scheduled before the action that opens them.
 */
package org.priroria.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.priroria.NDSSettings;
import org.priroria.PathSettings;
import org.priroria.Priroria;
import org.priroria.TestLayout;

class PriroriaUITest {
	static final File IN = new File("../in-ui");
	PriroriaUI ui;
	
	@BeforeAll
	static void layOut() throws IOException {
		TestLayout.layOut();
		// One portrait and one landscape page, each alone in its own folder, whose names first and
		// second become the output names.
		TestLayout.page(new File(IN, "first"), "p1.png", 300, 400);
		TestLayout.page(new File(IN, "second"), "p1.png", 400, 300);
	}
	
	PriroriaUI open(String... entries) {
		ui = new PriroriaUI();
		ui.setBlockOnOpen(false);
		ui.open();
		for (String entry : entries)
			ui.list.add(entry);
		return ui;
	}
	
	@AfterEach
	void dispose() {
		ui.getShell().dispose();
		// Removes a settings file a test may have written, so the pafs path saved by
		// missingToolPathShowsTheErrorAndEndsTheBatch does not reach later tests.
		new File("../default.pds").delete();
	}
	
	static boolean converted(String name) {
		return new File(TestLayout.NDS, name + ".nds").exists() && new File(TestLayout.NDS, name + ".sc.nds").exists()
				&& new File(TestLayout.NDS, name + ".ds.gba").exists();
	}
	
	static void clearOutput() {
		// Empties ../nds so that the existence checks only see this test's outputs; listFiles
		// would give null if layOut had not made the folder.
		for (File f : TestLayout.NDS.listFiles())
			f.delete();
	}
	
	void assertControlsBack() {
		assertEquals("Create NDS Files !", ui.proceed.getText());
		assertTrue(ui.list.getEnabled() && Swt.button(ui.getShell(), "Add File").getEnabled()
				&& Swt.button(ui.getShell(), "Add Folder").getEnabled() && Swt.button(ui.getShell(), "Delete").getEnabled());
	}
	
	@Test
	void startOpensTheWindow() {
		Shell shell = open().getShell();
		assertEquals("PriroRia", shell.getText());
		assertNotNull(shell.getImage());
		String menus = "";
		for (MenuItem item : shell.getMenuBar().getItems())
			menus += item.getText() + " ";
		assertEquals("File Options Help ", menus);
		assertFalse(Swt.button(shell, "Modify").getEnabled());
		assertControlsBack();
	}
	
	@Test
	void deleteSelectsTheEntryBeforeTheFirstRemoved() {
		open("0", "1", "2", "3", "4", "5", "6");
		ui.list.setSelection(new int[] {2, 5});
		Swt.mouseUp(Swt.button(ui.getShell(), "Delete"));
		assertArrayEquals(new String[] {"0", "1", "3", "4", "6"}, ui.list.getItems());
		// Removing indices 2 and 5 of seven entries leaves 0,1,3,4,6, and index 1 (entry 1), the
		// one before the first removed, is selected.
		assertArrayEquals(new int[] {1}, ui.list.getSelectionIndices());
	}
	
	@Test
	void createNdsFilesConvertsEachEntryAndGivesTheControlsBack() {
		clearOutput();
		open(new File(IN, "first").getPath(), new File(IN, "second").getPath());
		Swt.mouseUp(ui.proceed);
		assertEquals("Cancel", ui.proceed.getText());
		assertFalse(ui.list.getEnabled());
		Swt.waitUntil(() -> !ui.isCancel());
		assertTrue(converted("first") && converted("second"));
		assertControlsBack();
	}
	
	@Test
	void cancelStopsTheBatchAfterTheCurrentEntry() {
		clearOutput();
		open(new File(IN, "first").getPath(), new File(IN, "second").getPath());
		Swt.mouseUp(ui.proceed);
		// Selection 0 marks the first entry as in progress, so the second press cancels before the
		// second entry starts.
		Swt.waitUntil(() -> ui.list.getSelectionIndex() == 0);
		Swt.mouseUp(ui.proceed);
		Swt.waitUntil(() -> !ui.isCancel());
		assertFalse(new File(TestLayout.NDS, "second.nds").exists());
		assertControlsBack();
	}
	
	@Test
	void missingToolPathShowsTheErrorAndEndsTheBatch() {
		clearOutput();
		PathSettings paths = new PathSettings();
		paths.pafsPath = "/nowhere/pafs.exe";
		// Saved before open, so the window starts with a pafs path that does not exist.
		new Priroria(paths, new NDSSettings()).saveSettings("../default.pds");
		open(new File(IN, "first").getPath());
		StringBuilder seen = Swt.answer("Priroria error", "OK");
		Swt.mouseUp(ui.proceed);
		Swt.waitUntil(() -> !ui.isCancel());
		assertTrue(seen.toString().contains("/nowhere/pafs.exe not found."), seen.toString());
		assertFalse(converted("first"));
		assertControlsBack();
	}
	
	@Test
	void closingAnsweredNoKeepsTheWindow() {
		open();
		// Scheduled before close, since close runs the Exit dialog's event loop until the dialog
		// is answered.
		StringBuilder seen = Swt.answer("Exit", "No");
		ui.getShell().close();
		assertTrue(seen.length() > 0);
		assertFalse(ui.getShell().isDisposed());
	}
	
	@Test
	void helpAboutTellsWhatTheProgramDoes() {
		// Index 2 is Help, as the menu bar reads File Options Help.
		MenuItem help = open().getShell().getMenuBar().getItem(2);
		StringBuilder seen = Swt.answer("About PriroRia", "OK");
		Swt.select(help.getMenu().getItem(1));
		assertTrue(seen.toString().contains("Nintendo DS"), seen.toString());
	}
}
