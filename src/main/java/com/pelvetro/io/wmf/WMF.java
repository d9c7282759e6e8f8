package com.pelvetro.io.wmf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * A placeable Windows metafile, loaded in the background and painted
 * at any scale.
 */
public abstract class WMF {

	private WMFPlaceHeader m_placeHeader;
	private WMFHeader m_header;
	private volatile WMFItems m_items;
	private volatile boolean m_bLoaded;
	private volatile boolean m_bRendering;
	private int m_loadId;
	private Object m_loadLock = new Object();

	public WMF() {
	}

	/**
	 * @return whether the last load has finished (also when it failed)
	 */
	public boolean isLoaded() {
		return m_bLoaded;
	}

	public WMFPlaceHeader getPlaceHeader() {
		return m_placeHeader;
	}

	public WMFHeader getHeader() {
		return m_header;
	}

	public int getBaseWidth() {
		WMFPlaceHeader h = m_placeHeader;
		return h != null ? h.getWidth() : 0;
	}

	public int getBaseHeight() {
		WMFPlaceHeader h = m_placeHeader;
		return h != null ? h.getHeight() : 0;
	}

	protected String getLoadingMessage() {
		return "Loading";
	}

	protected String getRenderingMessage() {
		return "Rendering";
	}

	/**
	 * Skips the application header: its first byte is its length.
	 */
	protected void readApplicationHeader(WMFInputStream in) {
		try {
			in.skip(in.read());
		} catch (Exception e) {
		}
	}

	/**
	 * Starts loading a metafile in the background; isLoaded() tells when done.
	 * 
	 * @param extraX margin (metafile units) of the window left out on the left and right
	 * @param extraY margin of the window left out at the top and bottom
	 */
	public void load(final String file, final int extraX, final int extraY) {
		final int id;
		synchronized (m_loadLock) {
			id = ++m_loadId;
			m_bLoaded = false;
		}
		Thread t = new Thread("WMF " + file) {
			public void run() {
				doLoad(id, file, extraX, extraY);
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Reads the file, then the placeable header, the application header,
	 * the standard header and the records up to META_EOF. A file that ends
	 * early keeps the records read before.
	 */
	private void doLoad(int id, String file, int extraX, int extraY) {
		synchronized (m_loadLock) {
			if (id != m_loadId) {
				return;			// a newer load follows
			}
			WMFItems items = null;
			try {
				m_bRendering = false;
				byte[] data = Files.readAllBytes(new File(file).toPath());
				m_bRendering = true;
				WMFInputStream in = new WMFInputStream(new ByteArrayInputStream(data));
				m_placeHeader = new WMFPlaceHeader(in);
				readApplicationHeader(in);
				m_header = new WMFHeader(in);
				items = new WMFItems(this, extraX, extraY);
				int function;
				do {
					long size = in.readDWord();
					function = in.readWord();
					if (function != 0) {
						items.add(function, in, (int)size - 3);
					}
				} while (function != 0);
			} catch (Exception e) {
				System.out.println("WMF " + file + ": " + e);
			} finally {
				m_items = items;
				m_bRendering = false;
				m_bLoaded = (id == m_loadId);
			}
		}
	}

	/**
	 * Paints the part of the metafile in clip (metafile units) scaled.
	 */
	public void paintWMF(Graphics g, Rectangle clip, double scale) {
		WMFItems items = m_items;
		if (items != null) {
			WColor.getColor(0, 0, 0).paint(g, clip, scale);
			items.paintComponents(g, clip, scale);
		}
	}

	/**
	 * Shows what the load is doing.
	 */
	public void drawLoadStatus(Graphics g) {
		if (!m_bLoaded) {
			g.setColor(Color.black);
			g.drawString(m_bRendering ? getRenderingMessage() : getLoadingMessage(), 10, 10 + g.getFontMetrics().getAscent());
		}
	}
}
