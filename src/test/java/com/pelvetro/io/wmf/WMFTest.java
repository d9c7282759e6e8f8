package com.pelvetro.io.wmf;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WMFTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ByteArrayOutputStream m_out = new ByteArrayOutputStream();

	/**
	 * Words are little-endian.
	 */
	private void words(int... w) {
		for (int v : w) {
			m_out.write(v);
			m_out.write(v >> 8);
		}
	}

	private void record(int function, int... params) {
		// The size is in words: the 2-word size, the function word, then the parameters.
		words(3 + params.length, 0, function);
		words(params);
	}

	/**
	 * A 100x100 placeable metafile whose window (0,0)-(114,114) less a
	 * margin of 7 maps one to one: a red square (20,20)-(80,80) with a blue
	 * pen, and green text "Hi" at (10,95). Returns the offset of the text record.
	 */
	private int metafile() {
		// Placeable header: the key low word first, handle 0, a box of 100x100 at 1440 units per
		// inch, and checksum 0.
		words(0xCDD7, 0x9AC6, 0, 0, 0, 100, 100, 1440, 0, 0, 0);	// placeable header
		m_out.write(2);												// application header
		m_out.write('V');
		m_out.write('R');
		// Type 1, a 9-word header, version 0x300, size 0, 2 objects, max record 0 and no
		// parameters.
		words(1, 9, 0x300, 0, 0, 2, 0, 0, 0);						// standard header, 2 objects
		record(0x020B, 0, 0);										// SetWindowOrg
		record(0x020C, 114, 114);									// SetWindowExt
		// A colour is 0x00BBGGRR split into two words, so a high word of 0xFF is blue.
		record(0x02FA, 0, 1, 0, 0x0000, 0xFF);						// CreatePenIndirect blue
		record(0x02FC, 0, 0x00FF, 0, 0);							// CreateBrushIndirect solid red
		record(0x012D, 0);											// SelectObject pen
		record(0x012D, 1);											// SelectObject brush
		// With a margin of 7 on a window of 114, the 100 units left map one to one, so 27 lands on
		// 20 and 87 on 80.
		record(0x0324, 4, 27, 27, 87, 27, 87, 87, 27, 87);			// Polygon
		record(0x0209, 0x8000, 0);									// SetTextColor green
		int text = m_out.size();
		// The position is y first, then x: 102 and 17, less the margin, give (10,95). The two
		// characters are packed into one word.
		record(0x0A32, 102, 17, 2, 0, 'H' | ('i' << 8));			// ExtTextOut
		record(0);													// EOF
		return text;
	}

	private BufferedImage loadAndPaint(byte[] data) throws Exception {
		File file = tmp.newFile("test.wmf");
		Files.write(file.toPath(), data);
		WMF wmf = new WMF() { };
		// Loading finishes on another thread, so the loop below polls for at most 5 s.
		wmf.load(file.toString(), 7, 7);
		for (int i = 0; i < 100 && !wmf.isLoaded(); i++) {
			Thread.sleep(50);
		}
		assertTrue(wmf.isLoaded());
		assertEquals(100, wmf.getBaseWidth());
		assertEquals(2, wmf.getHeader().numObjects);

		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 100, 100);
		wmf.paintWMF(g, new Rectangle(0, 0, 100, 100), 1.0);
		g.dispose();
		return img;
	}

	private static boolean hasColour(BufferedImage img, Rectangle r, int rgb) {
		for (int x = r.x; x < r.x + r.width; x++) {
			for (int y = r.y; y < r.y + r.height; y++) {
				if ((img.getRGB(x, y) & 0xffffff) == rgb) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void readsAndPaintsMetafile() throws Exception {
		metafile();
		BufferedImage img = loadAndPaint(m_out.toByteArray());
		assertEquals(0xff0000, img.getRGB(50, 50) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(10, 10) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(90, 50) & 0xffffff);
		assertTrue("text", hasColour(img, new Rectangle(8, 80, 30, 16), 0x008000));
	}

	@Test
	public void truncatedMetafile() throws Exception {
		int text = metafile();
		// The cut falls 10 bytes into the 16-byte text record, so only the records before it are
		// painted.
		byte[] cut = new byte[text + 10];
		System.arraycopy(m_out.toByteArray(), 0, cut, 0, cut.length);
		BufferedImage img = loadAndPaint(cut);
		assertEquals(0xff0000, img.getRGB(50, 50) & 0xffffff);			// records before the cut kept
		assertFalse(hasColour(img, new Rectangle(0, 80, 50, 20), 0x008000));

		try {
			// Three bytes cannot fill a 4-byte dword.
			new WMFInputStream(new ByteArrayInputStream(new byte[] { 1, 2, 3 })).readDWord();
			fail("read past the end");
		} catch (EOFException e) {
		}
	}
}
