package torberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The registries a trace is opened through: its views (TestViews) and its configuration (Tests).
 */
public class TestViewsTest
{
	@BeforeClass
	public static void trial() throws Exception
	{
		// The registries are read from the running program, started once for the JVM.
		RunningApp.start();
	}

	@Test
	public void traceRouteGetsItsViews()
	{
		RouteTest[] views = TestViews.getSupportedViewsFor(TraceRoute.class);
		List classes = new ArrayList();
		for (int i = 0; i < views.length; i++)
		{
			classes.add(views[i].getTestView());
			// found again as the view menu, the saved layout and TestsPanel ask for it
			assertSame(views[i], TestViews.getTestViewDescriptorByName(views[i].getName()));
			assertSame(views[i], TestViews.getTestViewDescriptorFor(views[i].getTestView()));
		}
		// the default layout of LicensedTestPanel.addTraceRouteViews, and the table TestsPanel.addTest opens
		assertTrue(classes.contains(TraceRouteAnalysisPane$View.class));
		assertTrue(classes.contains(TraceRouteMapPanel.View.class));
		assertTrue(classes.contains(TraceRouteGraphPanel$View.class));
		assertTrue(classes.contains(TraceRouteTableOld$View.class));
		assertTrue(classes.contains(TraceRoutePlotView$View.class));
		// The live ping plot view belongs to the ping plot and must not be offered for a trace.
		assertFalse(classes.contains(LivePingPlotView.View.class));
		assertNull(TestViews.getTestViewDescriptorByName("no such view"));

		// LicensedTestPanel.startTraceRoute takes the trace's configuration from its descriptor
		TestDescriptor trace = Tests.getDescriptor(TraceRoute.class);
		assertEquals(TraceRoute.class, trace.getTestClass());
		// The cast in LicensedTestPanel.startTraceRoute and in these tests relies on clone
		// returning a TestConfig.
		assertTrue(trace.getToolbarConfigs()[0].clone() instanceof TestConfig);
		assertEquals(PingPlotTest.class, Tests.getDescriptor(PingPlotTest.class).getTestClass());
	}
}
