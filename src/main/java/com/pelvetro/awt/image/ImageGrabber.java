package com.pelvetro.awt.image;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;

/**
 * Grabs all pixels of an image in the image's own format (byte indices for
 * palettised images, ints otherwise) and reads the colour of a pixel by index.
 */
public class ImageGrabber extends PixelGrabber {

  public ImageGrabber(Image img) {
    super(img, 0, 0, -1, -1, false);
  }

  /** Raw pixel value at the linear index nPixelIndex. */
  private int pixel(int nPixelIndex) {
    Object pixels = getPixels();
    if (pixels instanceof byte[])
      return ((byte[]) pixels)[nPixelIndex] & 0xff;
    return ((int[]) pixels)[nPixelIndex];
  }

  private ColorModel model() {
    ColorModel cm = getColorModel();
    return cm != null ? cm : ColorModel.getRGBdefault();
  }

  public int getRed(int nPixelIndex) {
    return model().getRed(pixel(nPixelIndex));
  }

  public int getGreen(int nPixelIndex) {
    return model().getGreen(pixel(nPixelIndex));
  }

  public int getBlue(int nPixelIndex) {
    return model().getBlue(pixel(nPixelIndex));
  }
}
