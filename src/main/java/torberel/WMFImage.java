/*
 * Loads a WMF file through the WMF base class, optionally skipping a length-prefixed application
 * header, and renders it offscreen or onto a given Graphics with a per-instance colour map.
 */
package torberel;

import com.pelvetro.io.wmf.WColor;
import com.pelvetro.io.wmf.WMF;
import com.pelvetro.io.wmf.WMFInputStream;
import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Draw a image on screen using WMF
 */
public class WMFImage extends WMF {
    private String m_filename;
    private boolean m_bEncrypted;
    
    private String m_map="";

    public WMFImage(String filename, boolean bEncrypted) {
        m_filename=filename;
        m_bEncrypted=bEncrypted;

    	// reload starts loading; the loop below then blocks the constructor, polling every 500 ms,
    	// until isLoaded is true.
    	reload();

        // wait for wmf to load
        while (!isLoaded()) {
        	try {
        		Thread.sleep(500L);
			} catch (Exception e) { }
        }
    }
    
    /**
     * Sets the colour map
     */
    public void setColourMap(String map) {
    	m_map=map;
    }
    @Override
    protected void readApplicationHeader(WMFInputStream wis) {
        if (m_bEncrypted) {
            try {
				// For encrypted files a length is read and that many bytes are skipped.
				int len=wis.read();
				wis.skip(len);
			} catch (Exception e) {
			}
        }
    }

    public void reload() {
        WColor.clearCachedColors();
        
        load(m_filename,7,7);
    }

    /**
     * @param bg background color
     */
    public Image paintImage(int width, int height, double scale, Color bg) {
        Image img=createImage(width, height);
        Graphics g=img==null ? null : img.getGraphics();
        if (g!=null) {
        	if (bg!=null) {
            	g.setColor(bg);
            	g.fillRect(0, 0, width, height);
        	}

			// The source rectangle is in unscaled units, e.g. a 400 by 300 image at scale 2 covers
			// 200 by 150.
			paintWMF(g, new Rectangle(0,0,(int)(((double)width)/scale),(int)(((double)height)/scale)), scale);
        }
        
        return img;
    }
    /**
     * Draws the wmf
     */
    @Override
    public void paintWMF(Graphics g, Rectangle r, double scale) {
        // The colour mapping is set through a static WColor call, so setting it and painting are
        // locked together across all instances.
        synchronized(WMFImage.class) {
        	WColor.setColorMapping(m_map);
        	
        	super.paintWMF(g, r, scale);
        }
    }

	/**
     * Will keep reducing the width till it gets an image
     */
    private Image createImage(int width, int height) {
        while (width>1) {
            try {
                return GraphicsX.createImage(width, height);
            }
            catch (Exception e) {
                // Halves the width after each failure, e.g. 1000, 500, 250; returns null once it
                // reaches 1, and paintImage then returns null too.
                width/=2;
            }
        }
        
        return null;
    }
}
