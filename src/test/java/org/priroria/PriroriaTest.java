/*
 * End-to-end tests of Priroria's conversion and of its settings file, run against the folders
 * TestLayout.layOut creates one level above the working directory. The shared fixture is one
 * portrait and one landscape PNG page, packed three ways: as the folder ../in/book, as zipped.cbz
 * and as a RAR 4 archive written byte by byte. Each conversion test deletes its outputs first,
 * then calls fileToNds with a monitor that never cancels. It then reads the packed result back to
 * check the picture count, bounds and orientation.
 */
package org.priroria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.util.IProgressMonitor;

class PriroriaTest {
	static final File IN = new File("../in");
	static final String[] EXTS = {".nds", ".sc.nds", ".ds.gba"};
	
	/** A portrait and a landscape page, in a folder, a .cbz and a .cbr */
	@BeforeAll
	static void pages() throws IOException {
		TestLayout.layOut();
		// 600x900 is taller than wide and 800x600 wider than tall, so the orientation check below
		// meets both cases.
		File tall = TestLayout.page(new File(IN, "book"), "p1.png", 600, 900);
		File wide = TestLayout.page(new File(IN, "book"), "p2.png", 800, 600);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(IN, "zipped.cbz")))) {
			for (File f : new File[] {tall, wide}) {
				zip.putNextEntry(new ZipEntry("pages/" + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
			}
		}
		writeStoredRar(new File(IN, "rared.rar"), tall, wide);
	}
	
	static Priroria priroria(NDSSettings settings) {
		// A fresh PathSettings, so these tests rely on its default paths matching the folders
		// TestLayout lays out.
		return new Priroria(new PathSettings(), settings);
	}
	
	static IProgressMonitor monitor() {
		return new IProgressMonitor() {
			// Only the selection is kept; isCanceled always answers false, so every conversion
			// runs to its end.
			int selection;
			public void cancel() {}
			public int getSelection() { return selection; }
			public boolean isCanceled() { return false; }
			public void setMaximum(int max) {}
			public void setSelection(int sel) { selection = sel; }
			public void setText(String text) {}
		};
	}
	
	@Test
	void savedSettingsLoadBack() {
		PathSettings paths = new PathSettings();
		NDSSettings nds = new NDSSettings();
		paths.inputPath = ""; paths.outputPath = "/out"; paths.unrarPath = "/unrar";
		paths.pafsPath = "/pafs"; paths.desmumePath = "/desmume";
		nds.iWidth = 1; nds.iHeight = 2; nds.iSize = 3; nds.iQuality = 10;
		nds.oWidth = 4; nds.oHeight = 5; nds.oSize = 6; nds.oQuality = 20;
		nds.thWidth = 7; nds.thHeight = 8; nds.thSize = 9; nds.thQuality = 30;
		nds.nds = false; nds.scnds = true; nds.dsgba = false;
		// Writes every field to ../saved.pds and reads it back into fresh objects; each side is
		// compared as one string of its public field names and values.
		new Priroria(paths, nds).saveSettings("../saved.pds");
		
		PathSettings paths2 = new PathSettings();
		NDSSettings nds2 = new NDSSettings();
		new Priroria(paths2, nds2).loadSettings("../saved.pds");
		assertEquals(TestLayout.fields(paths), TestLayout.fields(paths2));
		assertEquals(TestLayout.fields(nds), TestLayout.fields(nds2));
	}
	
	@Test
	void folderZipAndRarGiveEachFormatWithFivePicturesAPage() throws IOException {
		NDSSettings s = new NDSSettings();
		String[] inputs = {"book", "zipped.cbz", "rared.rar"};
		for (String input : inputs) {
			// Strips everything from the first dot on: zipped.cbz gives zipped, rared.rar gives
			// rared, and book stays book.
			String name = input.replaceAll("\\..*", "");
			for (String ext : EXTS)
				new File(TestLayout.NDS, name + ext).delete();
			assertTrue(priroria(s).fileToNds(new File(IN, input).getPath(), monitor()), input);
			for (String ext : EXTS) {
				Map<String, BufferedImage> files = unpack(new File(TestLayout.NDS, name + ext), ext);
				// Two pages times five pictures each (IMAGE, SMALL_N, SMALL_R, THMB_N, THMB_R)
				// make 10 entries.
				assertEquals(10, files.size(), input + ext + " " + files.keySet());
				for (String page : new String[] {"p1.png", "p2.png"}) {
					BufferedImage image = within(files, "IMAGE/" + page, s.iWidth, s.iHeight);
					// Besides fitting the box, the full picture's pixel count must not exceed
					// iSize.
					assertTrue(image.getWidth() * image.getHeight() <= s.iSize);
					BufferedImage small = within(files, "SMALL_N/" + page, s.oWidth, s.oHeight);
					BufferedImage turned = within(files, "SMALL_R/" + page, s.oWidth, s.oHeight);
					within(files, "THMB_N/" + page, s.thWidth, s.thHeight);
					within(files, "THMB_R/" + page, s.thWidth, s.thHeight);
					// the turned overview is of the page turned 90 degrees
					assertEquals(small.getWidth() > small.getHeight(), turned.getWidth() < turned.getHeight());
				}
			}
		}
		// The converter's temporary folder must be gone once all conversions end.
		assertFalse(new File("../bin/pictodstmp").exists());
	}
	
	@Test
	void untickedFormatGivesNoFile() {
		NDSSettings s = new NDSSettings();
		s.scnds = false;
		for (String ext : EXTS)
			new File(TestLayout.NDS, "book" + ext).delete();
		assertTrue(priroria(s).fileToNds(new File(IN, "book").getPath(), monitor()));
		assertTrue(new File(TestLayout.NDS, "book.nds").exists());
		assertFalse(new File(TestLayout.NDS, "book.sc.nds").exists());
		assertTrue(new File(TestLayout.NDS, "book.ds.gba").exists());
	}
	
	@Test
	void neitherArchiveNorFolderIsRefused() throws IOException {
		File text = new File(IN, "notes.txt");
		Files.write(text.toPath(), "text".getBytes());
		assertFalse(priroria(new NDSSettings()).fileToNds(text.getPath(), monitor()));
	}
	
	@Test
	void commandLineConvertsItsArguments() {
		for (String ext : EXTS)
			new File(TestLayout.NDS, "zipped" + ext).delete();
		Priroria.main(new String[] {new File(IN, "zipped.cbz").getPath()});
		for (String ext : EXTS)
			assertTrue(new File(TestLayout.NDS, "zipped" + ext).exists(), ext);
	}
	
	static BufferedImage within(Map<String, BufferedImage> files, String path, int width, int height) {
		BufferedImage img = files.get("pictodstmp/" + path);
		assertTrue(img != null, path);
		assertTrue(img.getWidth() <= width && img.getHeight() <= height, path + " " + img.getWidth() + "x" + img.getHeight());
		return img;
	}
	
	/** Reads what the pafs stand-in packed: the template, then each file's path, size and bytes */
	static Map<String, BufferedImage> unpack(File packed, String ext) throws IOException {
		byte[] d = Files.readAllBytes(packed.toPath());
		Map<String, BufferedImage> files = new TreeMap<>();
		// The packed file starts with a copy of this format's viewer template, so the records
		// begin at the template's length.
		int i = (int) new File(TestLayout.BIN, "ComicBook" + ext).length();
		while (i < d.length) {
			// Each record is a path, a newline, a decimal size, a newline, then that many bytes of
			// data: j ends the path and k ends the size.
			int j = indexOf(d, i), k = indexOf(d, j + 1);
			int size = Integer.parseInt(new String(d, j + 1, k - j - 1));
			// Reads the first two data bytes as one little-endian value, which the assertion
			// expects to mark a JPEG.
			assertEquals(0xd8ff, (d[k + 1] & 0xff) | (d[k + 2] & 0xff) << 8, "a JPEG");
			files.put(new String(d, i, j - i), ImageIO.read(new ByteArrayInputStream(d, k + 1, size)));
			// Example: a record at i=100 whose size 2000 ends at k=128 puts the next record at
			// 128+1+2000 = 2129.
			i = k + 1 + size;
		}
		return files;
	}
	
	static int indexOf(byte[] d, int from) {
		while (d[from] != '\n')
			from++;
		return from;
	}
	
	/** A RAR 4 archive holding the files stored, without compression */
	static void writeStoredRar(File rar, File... files) throws IOException {
		try (OutputStream out = new FileOutputStream(rar)) {
			out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
			rarBlock(out, 0x73, 0, new byte[6]);
			for (File f : files) {
				byte[] data = Files.readAllBytes(f.toPath());
				byte[] name = f.getName().getBytes();
				CRC32 crc = new CRC32();
				crc.update(data);
				// The 25 fixed bytes are the data length twice, one byte, the data's CRC-32, four
				// bytes, two single bytes, the name length as two bytes and four more bytes; the
				// name follows them.
				ByteBuffer head = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN);
				head.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue())
						.putInt(0x21000000).put((byte) 20).put((byte) 0x30).putShort((short) name.length)
						.putInt(0x20).put(name);
				rarBlock(out, 0x74, 0x8000, head.array());
				out.write(data);
			}
			// A closing block with an empty body, so its size field is 7.
			rarBlock(out, 0x7b, 0x4000, new byte[0]);
		}
	}
	
	static void rarBlock(OutputStream out, int type, int flags, byte[] body) throws IOException {
		ByteBuffer head = ByteBuffer.allocate(5 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		// The size counts the whole block: 2 CRC bytes plus these 5 plus the body, so the 6-byte
		// body written above gives 13.
		head.put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
		CRC32 crc = new CRC32();
		crc.update(head.array());
		// Only the low 16 bits of the CRC-32 are stored, low byte first: write(int) keeps the low
		// 8 bits of its argument, and the shift supplies the next 8.
		out.write((int) crc.getValue());
		out.write((int) crc.getValue() >> 8);
		out.write(head.array());
	}
}
