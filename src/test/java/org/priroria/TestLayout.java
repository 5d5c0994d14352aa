/*
 * Sets up the test environment. layOut copies tool and resource files from the project's stubs and
 * resources folders into ../bin and ../resources and creates ../nds; fields turns an object's
 * public fields into one comparable string; page writes a test PNG. layOut can run before each
 * test class, since copies replace existing files and the unrar link is made only if missing.
 */
package org.priroria;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

/**
 * Lays out the program's default paths around the tests' working directory as the README does:
 * ../bin (pafs stand-in, viewer templates, unrar), ../nds and ../resources.
 */
public class TestLayout {
	public static final File BIN = new File("../bin");
	public static final File NDS = new File("../nds");
	
	public static void layOut() throws IOException {
		// Needs the project.basedir system property; without it the File constructor gets null and
		// throws.
		File base = new File(System.getProperty("project.basedir"));
		BIN.mkdirs();
		NDS.mkdirs();
		new File("../resources").mkdirs();
		for (String ext : new String[] {".nds", ".sc.nds", ".ds.gba"})
			copy(new File(base, "stubs/ComicBook" + ext), new File(BIN, "ComicBook" + ext));
		copy(new File(base, "stubs/pafs"), new File(BIN, "pafs.exe"));
		new File(BIN, "pafs.exe").setExecutable(true);
		File unrar = new File(BIN, "unrar.exe");
		// createSymbolicLink fails when the link already exists, so a second run keeps the link
		// made by the first.
		if (!Files.isSymbolicLink(unrar.toPath()))
			Files.createSymbolicLink(unrar.toPath(), new File("/usr/bin/unrar").toPath());
		for (String name : new String[] {"priroria.ico", "smb3_1-up.wav"})
			copy(new File(base, "resources/" + name), new File("../resources/" + name));
	}
	
	private static void copy(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
	
	/** The values of an object's public fields, in order */
	public static String fields(Object o) {
		StringBuilder values = new StringBuilder();
		for (java.lang.reflect.Field f : o.getClass().getFields())
			try {
				values.append(f.getName()).append('=').append(f.get(o)).append(' ');
			} catch (IllegalAccessException e) {
				// Turns a reflection failure into a test failure instead of a checked exception.
				throw new AssertionError(e);
			}
		return values.toString();
	}
	
	/** Writes a PNG page of the given size */
	public static File page(File dir, String name, int width, int height) throws IOException {
		dir.mkdirs();
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.ORANGE);
		// Only the left half is orange and the rest stays black: a 600-wide page gets 300 orange
		// columns, so the page is not symmetric.
		g.fillRect(0, 0, width / 2, height);
		g.dispose();
		File file = new File(dir, name);
		ImageIO.write(img, "png", file);
		return file;
	}
}
