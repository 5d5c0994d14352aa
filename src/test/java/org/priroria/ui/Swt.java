package org.priroria.ui;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/** Drives SWT widgets from the tests, on the display's thread */
class Swt {
	
	/** Runs the event loop until done holds, a minute at most */
	static void waitUntil(BooleanSupplier done) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> {});
				display.sleep();
			}
		}
	}
	
	/** The controls of a type under a composite, in creation order */
	static <T extends Control> List<T> find(Composite root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : root.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(find((Composite) c, type));
		}
		return found;
	}
	
	static Button button(Composite root, String text) {
		for (Button b : find(root, Button.class))
			if (b.getText().replace("&", "").equals(text))
				return b;
		throw new AssertionError("no button " + text);
	}
	
	static void select(Widget b) {
		b.notifyListeners(SWT.Selection, new Event());
	}
	
	static void mouseUp(Button b) {
		b.notifyListeners(SWT.MouseUp, new Event());
	}
	
	/**
	 * Once a shell with this title opens, keeps the text of its labels in seen and presses its
	 * button.
	 */
	static StringBuilder answer(String title, String button) {
		StringBuilder seen = new StringBuilder();
		Display display = Display.getDefault();
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (title.equals(shell.getText()) && shell.isVisible()) {
						for (Label l : find(shell, Label.class))
							seen.append(l.getText()).append('\n');
						select(button(shell, button));
						return;
					}
				display.timerExec(50, this);
			}
		});
		return seen;
	}
}
