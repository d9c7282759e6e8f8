package torberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ping plot: a LineGraph built by LivePingPlotView over a DataSet of ping results (run under Xvfb).
 */
public class LineGraphTest
{
	/**
	 * Times in the data and on the axes are epoch milliseconds.
	 */
	private static final long SEC = 1000;

	@BeforeClass
	public static void home() throws Exception
	{
		// Points user.home at a throwaway directory so whatever the program stores under the
		// user's home stays out of the real one. deleteOnExit removes the directory only if it is
		// empty by then.
		File home = Files.createTempDirectory("linegraph").toFile();
		home.deleteOnExit();
		System.setProperty("user.home", home.getPath());
	}

	/** A ping reply as PingPlotTest.pingResponse adds it; rtt -1 is a lost ping. */
	private static void ping(DataSet data, long time, int rtt)
	{
		// A lost ping gets no rtt value (null) and a loss of 100. A reply gets a loss of 0.
		Value vRTT = rtt >= 0 ? new Value("i", new Integer(rtt)) : null;
		data.addLine(new Value[]{new Value("l", new Long(time)), vRTT, new Value("i", new Integer(vRTT == null ? 100 : 0))});
	}

	/** Lays out the plot in an 800x500 frame and paints it, as the window would. */
	private static void paint(LivePingPlotView view)
	{
		JFrame frame = new JFrame();
		frame.getContentPane().add(view);
		// validate lays the view out at 800x500. Without it, the plot's parts would have no size
		// to scale to before paint.
		frame.pack();
		frame.setSize(800, 500);
		frame.validate();
		BufferedImage image = new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		view.paint(g);
		g.dispose();
		frame.dispose();
	}

	@Test
	public void pingResultsScaleAxesAndShowHoverInfo() throws Exception
	{
		// The Swing parts are built and painted on the event thread. A failed assertion inside
		// comes back out of invokeAndWait and fails the test.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				DataSet data = new DataSet();
				data.init("rtt|loss");
				LivePingPlotView view = new LivePingPlotView();
				LineGraph line = view.initLineGraph(data);
				GraphicsX.gbAdd(view, line, 0, 0, "x1y1f3");

				// Starting 30 s back keeps all four pings in the past; the last one is at t0 + 15
				// s.
				long t0 = System.currentTimeMillis() - 30 * SEC;
				ping(data, t0, 20);
				ping(data, t0 + 5 * SEC, 50);
				ping(data, t0 + 10 * SEC, -1);
				ping(data, t0 + 15 * SEC, 35);
				paint(view);

				// live scrolling: the 5 minute window now ends a second after the last reply
				long[] span = line.getVisibleTimeInterval();
				assertEquals(t0 + 16 * SEC, span[1]);
				assertEquals(5 * 60 * SEC, span[1] - span[0]);

				// the ms axis is scaled to the largest rtt shown (+5%, in whole ms), the loss axis to 0..100%
				assertEquals(0.0, line.getMsAxis().m_min.toDouble(), 0);
				// 50 ms + 5% = 52.5, cut to 52.
				assertEquals(52.0, line.getMsAxis().m_max.toDouble(), 0);
				assertEquals(100.0, line.getLossAxis().m_max.toDouble(), 0);

				LineGraph.YAxis2 yaxis = line.getMsAxis();
				FontMetrics fm = yaxis.getFontMetrics(yaxis.getFont());
				double[] ticks = yaxis.getTicks(yaxis.getHeight(), fm);
				assertTrue(ticks.length >= 3);
				double step = ticks[1] - ticks[0];
				assertEquals(0.0, ticks[0], 0);
				// The last tick is at most 52, and one more step would pass it.
				assertTrue(ticks[ticks.length - 1] <= 52 && ticks[ticks.length - 1] + step > 52);

				// time ticks: evenly spaced, covering the window
				LineGraph.XAxis xaxis = line.getTimeAxis();
				long tStep = xaxis.getStep(xaxis.getFontMetrics(xaxis.getFont()), xaxis.getWidth(), span[0], span[1]);
				long[] times = xaxis.getTicks(tStep, span[0], span[1]);
				assertTrue(times.length >= 2);
				assertTrue(times[0] >= span[0] && times[0] - span[0] < tStep);
				assertTrue(times[times.length - 1] <= span[1] && span[1] - times[times.length - 1] < tStep);
				assertEquals(tStep, times[1] - times[0]);

				// hovering the 50 ms reply shows its values; the largest rtt is drawn at the top
				Graph graph = line.getGraph();
				int h = graph.getHeight();
				int x = line.getXPos(t0 + 5 * SEC, span[0], span[1], graph.getWidth());
				// The plot spans h - 6 and starts 3 pixels down, leaving 3 pixels of margin at the
				// top and bottom.
				int y = 3 + line.getYPos(new Value(50), line.getMsAxis().m_min, line.getMsAxis().m_max, h - 6);
				assertTrue(y < h / 4);
				graph.mouseMoved(new MouseEvent(graph, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
				LineGraph.PointInfo info = line.m_pointInfo;
				assertNotNull(info);
				assertEquals("rtt", info.metric);
				assertEquals("50", info.val);
				assertEquals("ms", info.units);
				assertEquals(0, info.line);
			}
		});
	}

	@Test
	public void emptyDataShowsTheWindowUpToNowWithoutScale() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				DataSet data = new DataSet();
				data.init("rtt|loss");
				LivePingPlotView view = new LivePingPlotView();
				LineGraph line = view.initLineGraph(data);
				GraphicsX.gbAdd(view, line, 0, 0, "x1y1f3");
				long now = System.currentTimeMillis();
				// now is read before painting, so the window cannot end earlier than now. The 5 s
				// allowance covers a slow paint.
				paint(view);

				long[] span = line.getVisibleTimeInterval();
				assertTrue(span[1] >= now && span[1] - now < 5 * SEC);
				assertEquals(5 * 60 * SEC, span[1] - span[0]);
				assertFalse(line.m_consolidatorslider.isEnabled());
				// With no rtt to scale to, the ms axis has no range at all.
				assertNull(line.getMsAxis().m_min);

				Graph graph = line.getGraph();
				graph.mouseMoved(new MouseEvent(graph, MouseEvent.MOUSE_MOVED, 0, 0, graph.getWidth() / 2, graph.getHeight() / 2, 0, false));
				// Nothing lies under the cursor, so no point info is set.
				assertNull(line.m_pointInfo);
			}
		});
	}
}
