package com.pelvetro.io;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image as JPEG to a stream.
 */
public class JpegEncoder {
    private Image m_image;
    private int m_quality;
    private OutputStream m_out;

    /**
     * @param quality 0 to 100
     */
    public JpegEncoder(Image image, int quality, OutputStream out) {
        m_image = image;
        m_quality = Math.max(0, Math.min(100, quality));
        m_out = out;
    }

    /**
     * Encodes the image (which must be fully loaded) to the stream.
     */
    public void encode() {
        int w = m_image.getWidth(null);
        int h = m_image.getHeight(null);
        if (w <= 0 || h <= 0)
            throw new IllegalStateException("JpegEncoder: image not loaded");

        // JPEG has no alpha: draw onto an opaque RGB image
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = rgb.getGraphics();
        g.drawImage(m_image, 0, 0, Color.white, null);
        g.dispose();

        Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
        ImageWriter writer = (ImageWriter) writers.next();
        try {
            ImageOutputStream ios = ImageIO.createImageOutputStream(m_out);
            writer.setOutput(ios);
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(m_quality / 100f);
            writer.write(null, new IIOImage(rgb, null, null), param);
            ios.flush();
        } catch (IOException e) {
            throw new RuntimeException("JpegEncoder: " + e);
        } finally {
            writer.dispose();
        }
    }
}
