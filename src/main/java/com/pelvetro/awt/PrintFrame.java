package com.pelvetro.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintGraphics;
import java.awt.PrintJob;
import java.util.Hashtable;
import java.util.Properties;

import jobfuscate.ClassForName;

/*
* PrintFrame keeps track of the PrintJob belonging to each printer
* Graphics and tells whether a Graphics is a printer.
*/
public class PrintFrame {

/**
 * Maps each printer Graphics to its PrintJob, only while print() is running.
 */
static private Hashtable g_pj = new Hashtable();

static private boolean g_bInitialized = false;
static private boolean g_bCanPrint = false;



private PrintFrame() {}



/**
* Check if printing is supported.
* @return true if can print, otw false.
*/
public static boolean canPrint() {
  // Computed once. isPrinter reads g_bCanPrint directly, so it returns false until canPrint() has
  // run.
  if (!g_bInitialized) {
    try {
      g_bCanPrint = ClassForName.forName("java.awt.PrintGraphics") != null;
    }
    catch (Throwable e){}
    g_bInitialized = true;
  }
  return g_bCanPrint;
}



/**
* Get PrintJob from table.  Used internally.
* @return print job associated with graphics or null if none.
*/
static private PrintJob getPrintJob(Graphics g) {
  return (PrintJob)g_pj.get(g);
}



/**
* Check if printer.
* @return true if Graphics is a PrintGraphics instance and printing is supported.
*/
public static boolean isPrinter(Graphics g) {
  try {
  // Both conditions are required: support must be known, and g must be a PrintGraphics.
  if (g_bCanPrint && (g instanceof PrintGraphics))
    return true;
  else
    return false;
  }
  catch (Throwable e) {
    System.out.println("isPrinter:" + e);
    return false;
  }
}


/**
* Paint heading.
*/
public static int paintHeading(Graphics g, String title) {
  PrintJob pj = getPrintJob(g);
  if (pj != null) {
    Dimension size = pj.getPageDimension();
    FontMetrics fm = g.getFontMetrics();
    // Centers the title. For example, page width 600 and title width 200 give left 200, with 195
    // px gray rules and a 5 px gap on each side.
    int left = Math.max(0, (size.width - fm.stringWidth(title)) / 2);
    int top = fm.getAscent();
    final int space = 5;

    if (left > space) {
      g.setColor(Color.lightGray);
      g.fillRect(0, top / 2, left - space, 2);
      g.fillRect(left + fm.stringWidth(title) + space, top / 2, left - space, 2);
    }

    g.setColor(Color.black);
    g.drawString(title, left, top);
    return fm.getHeight();
  }
  // Returns 0 for a Graphics that print() did not register, so callers offset nothing.
  return 0;
}


/**
* Print
*/
public static void print(Frame frame, Component comp, String title) {
  PrintJob pj = frame.getToolkit().getPrintJob(frame, title, new Properties());

  // getPrintJob returns null when the user cancels the print dialog.
  if (pj == null)
    return;

  Graphics pg = pj.getGraphics();
  // Registered before printAll so that paintHeading, called during painting, can find the job.
  g_pj.put(pg, pj);

  try {
    comp.printAll(pg);
  }
  catch (Exception e) { e.printStackTrace(); }

  // Reached even when printAll throws an Exception, so the entry never outlives the job.
  g_pj.remove(pg);
  pg.dispose();
  pj.end();
}


}
