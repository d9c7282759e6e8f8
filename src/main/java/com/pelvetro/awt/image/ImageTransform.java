package com.pelvetro.awt.image;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

import javax.swing.JPanel;

/**
 * Performs transforms on an image and returns the transformed image. Handles
 * reflection, rotation and transparency.
 * 
 */
public class ImageTransform {

  /**
   * The transparency image as supplied in the init method.
   */
  private static Image g_trans = null;

  /**
   * Transparency colour index; currently unused.
   */
  private static byte g_byTrans = 10;

  /**
   * Initialises the image transform class with the transparency image.
   * 
   * @param transImage
   *          The transparency image.
   */
  public static void init(Image transImage) {
    // The field is static, so one image is shared by every caller; createTransparentImage reads it
    // on each call.
    g_trans = transImage;
  }

  /**
   * Draws a text string rotated by 90 degrees about the given position. The
   * font is only used for measuring; the colour, rotation and observer
   * parameters are not used.
   * 
   * @param g
   *          The graphics object to draw to.
   * @param x
   *          The x position of the rotation point.
   * @param y
   *          The y position of the rotation point.
   * @param sText
   *          The text to draw.
   * @param fSource
   *          The font used to measure the text.
   * @param cSource
   *          The colour of the font.
   * @param nRotation
   *          The rotation in degrees.
   * @param observer
   *          The image observer.
   * @return The extent of the drawn text, or null on failure.
   */
  public static Rectangle rotateText(Graphics g, int x, int y, String sText,
      Font fSource, Color cSource, int nRotation, JPanel observer) {
    try {
      // The text is measured with fSource, but drawString uses whatever font g currently has, so
      // the returned extent is right only when those match.
      FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(fSource);
      int nWidth = fm.stringWidth(sText);
      int nHeight = fm.getHeight();

      Graphics2D g2 = (Graphics2D) g;

      // A positive angle turns the x axis toward the y axis, so the text runs down the screen from
      // the rotation point.
      g2.rotate((Math.PI / 2), x, y);
      // The start point is moved along the rotated baseline by the line height minus the max
      // descent.
      g2.drawString(sText, (x + (nHeight - fm.getMaxDescent())), y);
      // The rotation is undone so that later drawing with g uses its original transform.
      g2.rotate(-(Math.PI / 2), x, y);

      // Width and height are swapped because the text is drawn vertically.
      return new Rectangle(0, 0, nHeight, nWidth);
    }
    catch (Exception e) {
      // A g that is not a Graphics2D ends up here as a ClassCastException.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Compares the selected pixel at the used index location to see if the given
   * colour matches.
   * 
   * @param c the colour to match against
   * @param nPixelIndex the linear offset into the ImageGrabber
   * @param ig the given image grabber
   * @return true if the pixel's rgb matches the colour
   */
  private static boolean coloursMatch(Color c, int nPixelIndex
    , ImageGrabber ig) {
    // Only red, green and blue are compared; alpha is ignored.
    return (ig.getBlue (nPixelIndex) == c.getBlue ())
        && (ig.getGreen (nPixelIndex) == c.getGreen ())
        && (ig.getRed (nPixelIndex) == c.getRed());
  }

  /**
   * Creates an image of the given size filled with the colour index of the top
   * left pixel of the transparency image. Only palettised (byte) images are
   * supported.
   * 
   * @param observer
   *          The image observer.
   * @param nWidth
   *          The width of the image.
   * @param nHeight
   *          The height of the image.
   * @return The created image, or null on failure.
   */
  private static Image createTransparentImage(Panel observer, int nWidth,
      int nHeight) {
    try {
      ImageGrabber fig = new ImageGrabber(g_trans);

      // Grab pixels for transparent image.
      fig.grabPixels();

      // Get pixels for modification.
      Object oPixels = fig.getPixels();

      // Only palettised images are handled, because the fill value below is a single colour index
      // byte.
      if (!(oPixels instanceof byte[])) {
        return null;
      }

      // Create transparent data.
      byte baTransparent[] = new byte[nWidth * nHeight];
      // The top-left index of the transparency image is the fill value; an empty pixel array
      // throws and returns null.
      byte byBlack = ((byte[]) oPixels)[0];

      // Fill with transparents.
      for (int nCount = 0; (nCount < baTransparent.length); nCount++) {
        baTransparent[nCount] = byBlack;
      }

      // Return new image from original.
      MemoryImageSource memImage = new MemoryImageSource(nWidth, nHeight, fig
          .getColorModel(), baTransparent, 0, nWidth);
      Image img = observer.createImage(memImage);

      return img;
    }
    catch (Exception e) {
      // Any failure returns null with no stack trace, unlike the other transforms.
      return null;
    }
  }

  /**
   * Reflects an image about the selected axis.
   * 
   * @param imgSource
   *          The image to transform.
   * @param panel
   *          The image observer.
   * @param bY
   *          The selected meridian of reflection. If true is passed in then the
   *          reflection is made about the Y axis. False makes it about the X
   *          axis.
   * @return The reflected image.
   */
  public static Image reflect(Image imgSource, JPanel panel, boolean bY) {
    if (bY) {
      return reflectAboutY(imgSource, panel);
    }
    return reflectAboutX(imgSource, panel);
  }

  /**
   * Reflects an image about the Y axis.
   * 
   * @param imgSource
   *          The image to transform.
   * @param observer
   *          The image observer.
   * @return The reflected image, or null if the pixels are not bytes.
   */
  private static Image reflectAboutY(Image imgSource, JPanel observer) {
    try {
      // Source image reader.
      ImageGrabber fig1 = new ImageGrabber(imgSource);

      // Grab the pixels.
      fig1.grabPixels();

      int nWidth = fig1.getWidth();
      int nHeight = fig1.getHeight();

      // Get pixels for reading.
      Object oPixels1 = fig1.getPixels();

      // Return reflected image.
      Image img = null;

      // Memory image source.
      MemoryImageSource memImage = null;

      if (oPixels1 instanceof byte[]) {
        // Reference pixel array.
        byte[] bPix1 = (byte[]) oPixels1;

        // Create pixel storage for drawing to.
        byte bPix2[] = new byte[bPix1.length];

        // Mirror each row horizontally.
        for (int nY = 0; (nY < nHeight); nY++) {
          for (int nX = 0; (nX < nWidth); nX++) {
            // Column x moves to column width-1-x; with width 4, column 0 goes to 3 and column 3
            // goes to 0.
            bPix2[nY * nWidth + ((nWidth - nX) - 1)] = bPix1[nY * nWidth + nX];
          }
        }

        // The size is unchanged and the scanline is nWidth, so the grabbed array must be packed
        // rows with no padding.
        memImage = new MemoryImageSource(fig1.getWidth(), fig1.getHeight(),
            fig1.getColorModel(), bPix2, 0, fig1.getWidth());

        return observer.createImage(memImage);
      }
      else if (oPixels1 instanceof int[]) {
        // Int pixel arrays are not handled here.
      }

      return img;

    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Reflects an image about the X axis.
   * 
   * @param imgSource
   *          The image to transform.
   * @param observer
   *          The image observer.
   * @return The reflected image, or null if the pixels are not bytes.
   */
  private static Image reflectAboutX(Image imgSource, JPanel observer) {
    try {
      // Source image reader.
      ImageGrabber fig1 = new ImageGrabber(imgSource);

      // Grab the pixels.
      fig1.grabPixels();

      int nWidth = fig1.getWidth();
      int nHeight = fig1.getHeight();

      // Get pixels for reading.
      Object oPixels1 = fig1.getPixels();

      // Return reflected image.
      Image img = null;

      // Memory image source.
      MemoryImageSource memImage = null;

      if (oPixels1 instanceof byte[]) {
        // Reference pixel array.
        byte[] bPix1 = (byte[]) oPixels1;

        // Create pixel storage for drawing to.
        byte bPix2[] = new byte[bPix1.length];

        // Reverse the order of the rows.
        for (int nY = 0; (nY < nHeight); nY++) {
          for (int nX = 0; (nX < nWidth); nX++) {
            // Row y moves to row height-1-y; with height 3, row 0 goes to 2.
            bPix2[(nWidth * ((nHeight - nY) - 1)) + nX] = bPix1[nY * nWidth
                + nX];
          }
        }

        memImage = new MemoryImageSource(fig1.getWidth(), fig1.getHeight(),
            fig1.getColorModel(), bPix2, 0, fig1.getWidth());

        return observer.createImage(memImage);
      }
      else if (oPixels1 instanceof int[]) {
        // Int pixel arrays are not handled here.
      }

      return img;

    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Rotates an image given the supplied rotation.
   * 
   * @param imgSource
   *          The image to transform.
   * @param nRotation
   *          The selected degrees of rotation. Only 90, 180 and 270 (modulo
   *          360) are supported.
   * @param observer
   *          The image observer.
   * @return The rotated image, or null for any other rotation.
   */
  public static Image rotate(Image imgSource, int nRotation, JPanel observer) {
    // Java's % keeps the sign, so 450 selects 90, but -90 gives -90 and returns null.
    if ((nRotation % 360) == 90) {
      return rotate90(imgSource, observer);
    }
    else if ((nRotation % 360) == 180) {
      return rotate180(imgSource, observer);
    }
    else if ((nRotation % 360) == 270) {
      return rotate270(imgSource, observer);
    }
    return null;
  }

  /**
   * Rotates an image given 270 degrees of rotation.
   * 
   * @param imgSource
   *          The image to transform.
   * @param observer
   *          The image observer.
   * @return The rotated image.
   */
  private static Image rotate270(Image imgSource, JPanel observer) {
    try {
      // Source image reader.
      ImageGrabber fig1 = new ImageGrabber(imgSource);

      // Grab the pixels.
      fig1.grabPixels();

      int nWidth = fig1.getWidth();
      int nHeight = fig1.getHeight();

      // Get pixels for reading.
      Object oPixels1 = fig1.getPixels();

      // Return rotated image.
      Image img = null;

      // Memory image source.
      MemoryImageSource memImage = null;

      if (oPixels1 instanceof byte[]) {
        // Reference pixel array.
        byte[] bPix1 = (byte[]) oPixels1;

        // Create pixel storage for drawing to.
        byte bPix2[] = new byte[bPix1.length];

        // The rotated image has swapped width and height.
        for (int nY = 0; (nY < nHeight); nY++) {
          for (int nX = 0; (nX < nWidth); nX++) {
            // Source (x, y) goes to row width-1-x, column y of an image nHeight wide; with width 3
            // and height 2, (0,0) lands at index 2*2+0 = 4.
            bPix2[nHeight * ((nWidth - nX) - 1) + nY] = bPix1[nY * nWidth + nX];
          }
        }

        // Width and height are swapped, and the scanline becomes the old height.
        memImage = new MemoryImageSource(fig1.getHeight(), fig1.getWidth(),
            fig1.getColorModel(), bPix2, 0, fig1.getHeight());

        return observer.createImage(memImage);
      }
      else if (oPixels1 instanceof int[]) {
        // Int32 bit array type.
        int[] nPix1 = (int[]) oPixels1;

        int[] nPix2 = new int[nPix1.length];

        for (int nY = 0; (nY < nHeight); nY++) {
          for (int nX = 0; (nX < nWidth); nX++) {
            nPix2[nHeight * ((nWidth - nX) - 1) + nY] = nPix1[nY * nWidth + nX];
          }
        }

        memImage = new MemoryImageSource(fig1.getHeight(), fig1.getWidth(),
            fig1.getColorModel(), nPix2, 0, fig1.getHeight());

        return observer.createImage(memImage);
      }

      return img;

    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Rotates an image given 180 degrees of rotation.
   * 
   * @param imgSource
   *          The image to transform.
   * @param observer
   *          The image observer.
   * @return The rotated image, or null if the pixels are not bytes.
   */
  private static Image rotate180(Image imgSource, JPanel observer) {
    try {
      // Source image reader.
      ImageGrabber fig1 = new ImageGrabber(imgSource);

      // Grab the pixels.
      fig1.grabPixels();

      int nWidth = fig1.getWidth();
      int nHeight = fig1.getHeight();

      // Get pixels for reading.
      Object oPixels1 = fig1.getPixels();

      // Return rotated image.
      Image img = null;

      // Memory image source.
      MemoryImageSource memImage = null;

      if (oPixels1 instanceof byte[]) {
        // Reference pixel array.
        byte[] bPix1 = (byte[]) oPixels1;

        // Create pixel storage for drawing to.
        byte bPix2[] = new byte[bPix1.length];

        // Reverse both the rows and the pixels within each row.
        for (int nY = 0; (nY < nHeight); nY++) {
          for (int nX = 0; (nX < nWidth); nX++) {
            // Each pixel goes to the mirrored linear position; with width 3 and height 2, index 0
            // goes to 5 and 5 goes to 0.
            bPix2[(nWidth * ((nHeight - nY) - 1)) + ((nWidth - nX) - 1)] = bPix1[nY
                * nWidth + nX];
          }
        }

        memImage = new MemoryImageSource(fig1.getWidth(), fig1.getHeight(),
            fig1.getColorModel(), bPix2, 0, fig1.getWidth());

        return observer.createImage(memImage);
      }
      else if (oPixels1 instanceof int[]) {
        // Int pixel arrays are not handled here.
      }

      return img;

    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Rotates an image given 90 degrees of rotation.
   * 
   * @param imgSource
   *          The image to transform.
   * @param observer
   *          The image observer.
   * @return The rotated image.
   */
  private static Image rotate90(Image imgSource, JPanel observer) {
    try {
      // Source image reader.
      ImageGrabber fig1 = new ImageGrabber(imgSource);

      // Grab the pixels.
      fig1.grabPixels();

      int nWidth = fig1.getWidth();
      int nHeight = fig1.getHeight();

      // Get pixels for reading.
      Object oPixels1 = fig1.getPixels();

      // Return rotated image.
      Image img = null;

      // Memory image source.
      MemoryImageSource memImage = null;

      if (oPixels1 instanceof byte[]) {
        // Reference pixel array.
        byte[] bPix1 = (byte[]) oPixels1;

        // Create pixel storage for drawing to.
        byte bPix2[] = new byte[bPix1.length];

        // The rotated image has swapped width and height.
        for (int nY = 0; (nY < nHeight); nY++) {
          for (int nX = 0; (nX < nWidth); nX++) {
            // Source (x, y) goes to row x, column height-1-y; with width 3 and height 2, (0,0)
            // lands at index 1.
            bPix2[(nHeight * nX) + (nHeight - nY) - 1] = bPix1[nY * nWidth + nX];
          }
        }

        memImage = new MemoryImageSource(fig1.getHeight(), fig1.getWidth(),
            fig1.getColorModel(), bPix2, 0, fig1.getHeight());

        return observer.createImage(memImage);
      }
      else if (oPixels1 instanceof int[]) {
        // Int32 bit array type.
        int[] nPix1 = (int[]) oPixels1;

        int[] nPix2 = new int[nPix1.length];

        for (int nY = 0; (nY < nHeight); nY++) {
          for (int nX = 0; (nX < nWidth); nX++) {
            nPix2[(nHeight * nX) + (nHeight - nY) - 1] = nPix1[nY * nWidth + nX];
          }
        }

        memImage = new MemoryImageSource(fig1.getHeight(), fig1.getWidth(),
            fig1.getColorModel(), nPix2, 0, fig1.getHeight());

        return observer.createImage(memImage);
      }

      return img;

    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Obtains the colour of the pixel at the given offset.
   * 
   * @param ig the source image
   * @param nPixelIndex linear offset into it
   * @return the colour of the pixel at the used pixel lookup position
   */
  private static Color toColour(ImageGrabber ig, int nPixelIndex) {
    int nRed = ig.getRed(nPixelIndex);
    int nGreen = ig.getGreen(nPixelIndex);
    int nBlue = ig.getBlue(nPixelIndex);

    // This constructor throws IllegalArgumentException for components outside 0..255, and the
    // colour is always opaque.
    Color c = new Color(nRed, nGreen, nBlue);

    return c;
  }
}
