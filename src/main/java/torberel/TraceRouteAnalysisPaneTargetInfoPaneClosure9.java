/*
 * Builds the text naming the trace target and posts it to the Swing event thread. The text is
 * "name (ip)" when a name is known and just the IP otherwise.
 */
package torberel;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class TraceRouteAnalysisPaneTargetInfoPaneClosure9 implements Test$TestAction {

    @Override
	public void testAction( String name,  TestRunner runner) {
         TraceRoute route = (TraceRoute)runner;
         // The URL setting from the test config, with "?" passed as its default.
         String url = route.getTestConfig().get(TestConfig.URL, "?");
         // A target name of "?" is treated as no name at all.
         String targetName = "?".equals(route.getTargetName()) ? null : route.getTargetName();
         String targetIP = route.getTargetIP();
        // A configured URL that is not an IP takes the place of the target name.
        if (!IP.isIP(url))
            targetName = url;
        // A missing IP shows one resource text while the trace runs and another once it has
        // finished.
        if (targetIP == null && route.isRunning())
            targetIP = ResourceStrings.getString("TraceRouteAnalysisPane#51");
        else
        if (targetIP == null)
            targetIP = ResourceStrings.getString("TraceRouteAnalysisPane#52");
         String text = (targetName != null ? targetName : "") + (targetName != null ? " (" : "") + targetIP + (targetName != null ? ")" : "");
        SwingUtilities.invokeLater(new Runnable() {
            @Override
			public void run() {
                label.setText(text);
            }

        });
    }

    TraceRouteAnalysisPaneTargetInfoPaneClosure9(final TraceRouteAnalysisPane$TargetInfoPane owner, final JLabel label) {
        this.owner = owner;
        this.label = label;
    }

	final TraceRouteAnalysisPane$TargetInfoPane owner;

	private final JLabel label;
}
