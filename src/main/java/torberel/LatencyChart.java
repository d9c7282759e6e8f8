/*
 * Plots latency samples over time as a chart. setData stores raw arrays of sample start times,
 * latencies (-1 for a lost sample) and durations, and computeBuckets merges them into fixed-width
 * time buckets; paintComponent draws only from the bucket arrays. The visible window spans
 * bucketSize*dx/5 milliseconds, so one bucket width takes five pixels, and it starts at viewStart
 * or, when that is 0, ends at the last sample. Each bucket becomes a point on a blue latency line
 * and a red bar for its loss percentage. Pressing or dragging the mouse selects the nearest
 * bucket, which is marked and described in a centered box until release.
 */
package torberel;

import com.pelvetro.util.MiscUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

public class LatencyChart extends JPanel {

	/**
	 * Bucket widths in milliseconds, each double the previous; the first is the default
	 * bucketSize.
	 */
	public static final int[] ZOOM_STEPS = {
		5*1000,       //  5 seconds
		10*1000,      // 10 seconds
		20*1000,      // 20 seconds
		40*1000,      // 40 seconds
		80*1000,      // 80 seconds
		160*1000,     // 160 seconds
	};
	
	/**
	 * Raw sample start times in ms, read in index order up to sampleCount; bucketing assumes
	 * ascending order, since a sample earlier than the current bucket's start is consumed without
	 * being counted.
	 */
	private long[]	times;
	/**
	 * Raw latency per sample in ms, with -1 marking a lost sample.
	 */
	private int[]	latencies;
	/**
	 * Time each sample took; a sample joins a bucket only if its start plus duration stays inside
	 * the bucket's span.
	 */
	private int[]	durations;
	
    /**
     * Number of valid raw entries; the bucket arrays have this length too, but only their leading
     * entries hold buckets.
     */
    private int		sampleCount = 0;

	/**
	 * Left edge of the visible window; 0 means follow the newest data, ending at viewEnd.
	 */
	private long	viewStart = 0;
	private long	viewEnd;
	
	/**
	 * Start of each bucket, which is the time of its first sample; unused trailing entries stay 0.
	 */
	private long[]	bucketTimes;
	/**
	 * Mean latency per bucket, or -1 when every sample in it was lost.
	 */
	private int[]	bucketLatencies;
	/**
	 * Number of samples merged into each bucket.
	 */
	private int[]	bucketCounts;
	/**
	 * Percentage of lost samples per bucket, 0 to 100.
	 */
	private int[]	bucketLoss;
	
	/**
	 * When not null, drawn in place of the plotted data.
	 */
	private String	message;
	private int		bucketSize = ZOOM_STEPS[0];
	
	/**
	 * Last press or drag position in component coordinates; null when no selection is shown.
	 */
	private Point	mousePoint;

	/**
	 * The bucket arrays are kept, but with sampleCount at 0 every paint loop over them runs zero
	 * times.
	 */
	public void clear() {
		times = null;
		latencies = null;
		durations = null;
		sampleCount = 0;
		viewStart = 0;
		viewEnd = 0;
		
		repaint();
	}

	// "setData(times, latencies, durations)" clears the data before plotting
	public void setData(long times[], int latencies[], int durations[]) {
		// Takes the full length of times as the sample count, so all three arrays must be at least
		// that long.
		setData(times, latencies, durations, times.length, true);
	}

	// Clears the data if "clear" is "true" before drawing the data
	public void setData(long times[], int latencies[], int durations[], int sampleCount, boolean clear) {
		if (clear) clear();
		
		// The arrays are kept by reference, not copied.
		this.times = times;
		this.latencies = latencies;
		this.durations = durations;
		this.sampleCount = sampleCount;
		// Buckets are rebuilt before viewEnd is set; viewEnd comes from the last raw sample, not
		// the last bucket.
		computeBuckets(bucketSize);

		viewEnd = times == null || sampleCount == 0 ? 0 : times[sampleCount-1];
		
		repaint();
	}

	/**
	 * Rebuilding only on a real change skips redundant bucketing and repaints when the same zoom
	 * step is chosen again.
	 */
	public void setBucketSize(int size) {
		if (bucketSize != size) {
			bucketSize = size;
			computeBuckets(size);
			repaint();
		}
	}

	public void setViewStart(long value) {
		viewStart = value;
		repaint();
	}
	
	/**
	 * Takes effect on the next repaint; none is requested here.
	 */
	public void setMessage(String msg) {
		this.message = msg;
	}
	
	// Combines the samples into buckets spanning "size" milliseconds
	private void computeBuckets(int size) {
		// Sized for the worst case of one bucket per sample; j counts the buckets actually filled.
		int n = sampleCount;
		long[] times2 = new long[n];
		int[] latencies2 = new int[n];
		int[] loss2 = new int[n];
		int[] counts2 = new int[n];

		int j = 0;
		int bigResults = 0;
		// Each outer pass opens a bucket at the next unconsumed sample and the inner loop absorbs
		// those that fit. Example with size 5000: samples at 0, 2000 and 6000 ms, each lasting
		// 1000 ms, with latencies 40, -1 and 30. The first bucket takes the first two (ends 1000
		// and 3000 are within 5000), giving loss 50 and latency 40/2 = 20, since lost samples stay
		// in the divisor. The third ends at 7000, so it opens a second bucket with latency 30 and
		// loss 0.
		for (int i=0; i<n; ) {
			times2[j] = times[i];
			
			// The equal-time test lets the opening sample join its own bucket even when its
			// duration exceeds size, so every outer pass advances i.
			while (i<n && (times[i]+durations[i] <= times2[j]+size || times[i] == times2[j])) {
				if (times[i] >= times2[j]) {
					counts2[j]++;
					latencies2[j] += latencies[i] == -1 ? 0 : latencies[i];
					loss2[j] += latencies[i] == -1 ? 1 : 0;
				}
				i++;
			}
			
			if (counts2[j] > 0) {
				// Note integer division here:
				loss2[j] = (100 * loss2[j]) / counts2[j];
				// A bucket whose samples were all lost gets -1, the same marker a lost raw sample
				// has.
				latencies2[j] = loss2[j] == 100 ? -1 : latencies2[j] / counts2[j];
			}
			
			j++;
		}


		bucketLatencies = latencies2;
		bucketCounts = counts2;
		bucketLoss = loss2;
		this.bucketTimes = times2;
	}

	/**
	 * Draws in layers: background, Y axis and labels, time labels, then loss bars and the latency
	 * line (or the message), and last the selection box; after the first translate everything is
	 * 20 px lower, and after the second also leftMargin to the right.
	 */
	public void paintComponent(Graphics g) {
	    // Note:  bucketLatencies holds the blue line (mean latency of each bucket)
	    
		super.paintComponent(g);
		int x0 = 0, y0 = 0;
		
        // Paint background gradient:
        MiscUtil.fillVerticalGradient(g,
                                      0,
                                      0,
                                      size().width,
                                      size().height + 1,
                                      new Color(247,247,247),
                                      new Color(226,234,243)
                                     );
		
		
		g.setColor(Color.black);
		FontMetrics metrics = g.getFontMetrics();

		int timeScaleUnit;
		// n is the pixel width given to one bucket; it sets the window span and the loss bar
		// width.
		int n = 5;

		timeScaleUnit = bucketSize;
		long timeInterval = timeScaleUnit;
		
		int leftMargin = metrics.stringWidth("XXXXX");
		// Fallback margin when the font metrics report almost no width.
		leftMargin = leftMargin < 4 ? 25 : leftMargin;
		int dx = size().width - leftMargin;
	    // Plot height leaves 20 px above for the "ms" caption and one text line below for time
	    // labels.
	    int dy = size().height - 20 - metrics.getHeight();

		// x0 and y0 track each shift so the final translate can undo them.
		g.translate(0, 20);
		y0 += 20;
		
		long t0 = viewStart;
		// Example: bucketSize 5000 and dx 500 give a span of 5000*500/5 = 500000 ms.
		long t1 = t0 + timeInterval*dx/n;
		// With no explicit start the window ends at the last sample and reaches back one full
		// span.
		if (t0 == 0) {
			t1 = viewEnd;
			t0 = t1 - timeInterval*dx/n;
		}
		
		// Figure out scale of Y axis only:
		int maxLatency = 10; // set this to a reasonable minimum
		int totalLatency = 0;
		int latencyCount = 0;
		if (bucketTimes != null) {
			for (int i=0; i<sampleCount; i++) {
				// Only buckets starting after t0 affect the scale; lost buckets add nothing to the
				// mean.
				if (bucketTimes[i] > t0) {
					maxLatency = Math.max(maxLatency, bucketLatencies[i]);
					totalLatency += bucketLatencies[i] == -1 ? 0 : bucketLatencies[i];
					latencyCount += bucketLatencies[i] == -1 ? 0 : 1;
				} else if (bucketTimes[i] > t1) {
					break;
				}
			}
		}

		// Keeps the mean from dividing by zero when no bucket in view has a latency.
		latencyCount = Math.max(latencyCount, 1);
		int ydif = metrics.getAscent();
		// The top of the scale is the larger of twice the mean and the peak, rounded up. Example:
		// mean 50 and peak 237 give 237, rounded to 300; mean 200 with the same peak gives 400,
		// rounded to 500.
		int maxLatency2 = niceCeiling(Math.max(2 * totalLatency / latencyCount, maxLatency), maxLatency);
		maxLatency = maxLatency2;
		
		int step = 10;
		g.drawString("ms", 8, ydif-20);
		g.drawLine(leftMargin, 0, leftMargin, dy+3);
		g.drawLine(leftMargin-3, dy, dx+leftMargin, dy);
		
		Vector boxes = new Vector();
		int d = 1;
		while (maxLatency/d > 10) d *= 10;
		// Ticks every 10 ms; y2 maps 0 to the axis at dy and maxLatency to 0, and drawLabel skips
		// labels that would overlap one already drawn.
		for (int y=0; y<=maxLatency; y+=step) {
			int y2 = dy * (maxLatency-y) / maxLatency;
			g.drawLine(leftMargin-3, y2, leftMargin, y2);
			
			String s = y+"";
			int width = metrics.stringWidth(s);
			drawLabel(g, s, leftMargin-4-width, y2+ydif/2, dx, ydif, boxes, 0);
		}
		
		g.translate(leftMargin, 0);
		x0 += leftMargin;
		// Cleared so time labels only have to avoid each other.
		boxes.removeAllElements();
		if (bucketTimes != null) {
			for (int j=0; j<sampleCount; j++) {
				if (bucketTimes[j] > t0) {
					// Spans under one day (86400000 ms) show clock time via formatTime; longer
					// ones show the full locale date.
					String s = t1-t0 < 86400000L ? formatTime(bucketTimes[j]) : new Date(bucketTimes[j]).toLocaleString();
					int width = metrics.stringWidth(s);
					int x2 = xPosition(bucketTimes[j], t0, t1, dx);
					// A label that would run past the right edge is right-aligned to dx instead of
					// centered; the 10 px border keeps labels apart, and a tick is drawn only
					// under a label that was placed.
					if (drawLabel(g, 
								  s, 
								  x2+width/2>dx ? dx-width : x2-width/2, 
								  dy+ydif+4, 
								  width, 
								  ydif, 
								  boxes, 
								  10
								 ))
					{
						g.drawLine(x2, dy, x2, dy+3);
					}
				} else if (bucketTimes[j] > t1) {
					break;
				}
			}
		}

		long time = 0;
		int latency = -1;
		int loss = 100;
		int howmany = 0;
		
		Point p = null;
		Point prev = null;
		
		// A message replaces the plotted data; the axes are still drawn.
		if (message != null) {
			g.setFont(new Font("Helvetica", Font.BOLD, 18));
			g.setColor(new Color(155, 0, 0));
			g.drawString(message, leftMargin+10, 50);
		} else if (bucketTimes != null) {
			for (int i=0; i<sampleCount; i++) {
			    if (bucketTimes[i] > t0) {
					int x = xPosition(bucketTimes[i], t0, t1, dx);
			        
			        // The bar is n-2 = 3 px wide, starts (n-1)/2 = 2 px left of x and rises from
			        // the axis in proportion to the loss. Example: loss 50 and dy 200 give a bar
			        // from y 100 to 200.
			        if (bucketLoss[i] > 0) {
	                    MiscUtil.fillVerticalGradient(
	                        		g,
	                        		x-(n-1)/2,
	                        		dy * (100-bucketLoss[i])/100,
	                        		n-2,
	                        		dy * bucketLoss[i]/100,
	                        		new Color(255,103,103),
	                        		new Color(255,20,20)
	                         	 );
			        }
			        
			        g.setColor(new Color(0,0,155));
					// A lost bucket (latency -1) maps below the axis and is never joined by the
					// line; since p keeps the last valid point, the line bridges straight over
					// lost buckets.
					Point p2 = new Point(x, dy * (maxLatency-bucketLatencies[i]) / maxLatency);
					if (p2 != null) {
					    if (p != null && bucketLatencies[i] >= 0) {
							g.drawLine(p.x, p.y, p2.x, p2.y);
					    }
						if (mousePoint != null) {
						    // Cursor x converted into the translated plot coordinates.
						    int x2 = mousePoint.x - leftMargin;
						    // True only at the first point at or right of the cursor; the nearer
						    // of it and the previous point is marked, ties going to the previous.
						    // Example: previous at 100, this at 110, cursor at 104: 6 >= 4, so 100
						    // is marked.
						    if (p2.x >= x2 && (prev == null || prev.x < x2)) {
								int xx = prev != null && p2.x - x2 >= x2 - prev.x ? prev.x : p2.x;
								
								// Mark the selected point with a thick red line
								Color tmp = g.getColor();
								g.setColor(new Color(155, 30, 30));
								g.drawLine(xx-1, 0, xx-1, dy);
								g.drawLine(xx, 0, xx, dy);
								g.drawLine(xx+1, 0, xx+1, dy);
								g.setColor(tmp);
		
								// Keep remembering what point was selected/displayed/underlined
								time = xx == p2.x ? bucketTimes[i] : bucketTimes[i-1];
								latency = xx == p2.x ? bucketLatencies[i] : bucketLatencies[i-1];
								loss = xx == p2.x ? bucketLoss[i] : bucketLoss[i-1];
								howmany = xx == p2.x ? bucketCounts[i] : bucketCounts[i-1];
							}
						}
						
						// prev follows every point for selection, while p advances only on valid
						// latencies.
						if (bucketLatencies[i] >= 0) p = p2;
						prev = p2;
					}
				} else if (bucketTimes[i] > t1) {
					break;
				}
			}
		}

		// Paint the box of data for the selected point:
		if (time > 0) {
			// time stays 0 unless a point was selected in this paint, so the box shows only while
			// the mouse is down over data; it is centered in the plot and sized for four text
			// lines.
			String dt = "Date / Time: " + (new Date(time)).toLocaleString();
			int w = metrics.stringWidth(dt);
			int x3 = (dx)/2-w/2-10;
			int y3 = (dy)/2-10-(ydif*4)/2;
			int dx3 = w+20;
			int dy3 = 20+ydif*4;

	        // Paint tooltip background gradient as shades of blue:
	        MiscUtil.fillVerticalGradient(g,
	                                      x3,
	                                      y3,
	                                      dx3,
	                                      dy3,
	                                      new Color(247,247,247),
	                                      new Color(192,208,240)
	                                     );
			
			g.setColor(new Color(21,50,144));
			g.drawRoundRect(x3, y3, dx3, dy3, 3, 3);
			
			int index = 0;
			y3 += 8;
			g.drawString(dt, x3+10, y3+ydif*(++index));
			String s = "Latency: " + (latency != -1 ? latency + " ms" : "(no result)");
			g.drawString(s, x3+10, y3+ydif*(++index));
			g.drawString("Packet loss: " + loss + "%", x3+10, y3+ydif*(++index));
			g.drawString("Number of samples: " + howmany, x3+10, y3+ydif*(++index));
		}
		
		// Restores the Graphics origin moved by both translates.
		g.translate(-x0, -y0);
	}

	
	/**
	 * Linear map of a time to a pixel column. Example: t0 1000, t1 11000, dx 500 and t 6000 give
	 * 5000*500/10000 = 250.
	 */
	public int xPosition(long t, long t0, long t1, int dx) {
		return (int)((t-t0) * dx/(t1-t0));
	}
	
	/**
	 * Rounds max up past the next multiple of a tenth of the smallest power of ten (at least 10)
	 * not below it. Example: 237 gives scale 1000 and step 100, so 300; 10 gives scale 10 and step
	 * 1, so 11. If that falls below orig, orig is rounded the same way.
	 */
	private int niceCeiling(int max, int orig) {
		int scale = 10;
		while (max > scale) scale *= 10;
		int result = (max/(scale/10)+1)*(scale/10);
		return (result < orig)  ? (orig/(scale/10)+1)*(scale/10) : result;
	}
	
	/**
	 * Draws text only if its box, padded by border on every side, touches no box drawn before;
	 * then it records the unpadded box and returns true, else it returns false.
	 */
	private boolean drawLabel(Graphics g, String text, int x, int y, int dx, int dy, Vector boxes, int border) {
		Rectangle r = new Rectangle(x, y-dy/2, dx, dy);
		Rectangle r2 = new Rectangle(x-border, y-border, dx+border*2, dy+border*2);
		if (overlapsAny(boxes, r2)) {
			boxes.addElement(r);
			g.drawString(text, x, y);
			return true;
		} else {
			return false;
		}
	}

	// Returns true when "r" intersects none of the boxes
	private static boolean overlapsAny(Vector boxes, Rectangle r) {
		// Stops with false at the first intersecting box; an empty list gives true.
		for (Enumeration e=boxes.elements(); e.hasMoreElements();) {
			Rectangle r2 = (Rectangle)e.nextElement();
			if (r2.intersects(r)) return false;
		}

		return true;
	}

	/**
	 * AWT 1.0-style hook; the press position becomes the selection, and a repaint is requested
	 * only when data is loaded.
	 */
	public boolean mouseDown(Event evt, int x, int y) {
		mousePoint = new Point(x, y);
		if (times != null) repaint();
		return true;
	}

	/**
	 * Reuses the press logic so the selection follows the cursor.
	 */
	public boolean mouseDrag(Event evt, int x, int y) {
		return mouseDown(evt, x, y);
	}
	
	/**
	 * Clearing the point removes the marker and box on the next paint.
	 */
	public boolean mouseUp(Event evt, int x, int y) {
		mousePoint = null;
		if (times != null) repaint();
		return true;
	}
    
    public boolean mouseMove(Event evt, int x, int y) {
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        return true;
    }
     
    public boolean mouseExit(Event evt, int x, int y) {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        return true;
    }

	/**
	 * Formats as hh:mm.ss, with a dot before the seconds, in the default time zone. Example:
	 * 9:05:03 gives "09:05.03".
	 */
	public static String formatTime(Date time) {
		int hh = time.getHours();
		int mi = time.getMinutes();
		int ss = time.getSeconds();
		return pad2(hh) + ":" + pad2(mi) + "." + pad2(ss);
	}
	
	public static String formatTime(long time) {
		return formatTime(new Date(time));
	}

	/**
	 * Adds a leading zero to 0 through 9; other values are unchanged.
	 */
	private static String pad2(int n) {
		return (n < 10 ? "0" : "") + n;
	}

}
