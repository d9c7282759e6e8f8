/*
 * Panel that shows trace-route statistics as a two-column, scrollable table of rows. The
 * constructor builds a transparent content panel inside a scroll pane that scrolls vertically
 * only. Rows appear only after init, which adds analysis, round-trip, loss, route length and
 * alternate routes in that order, then a filler. Each make method builds a title component and a
 * value component, creates a test action that fills the value, runs it once straight away and
 * registers it with the route. add places each pair in row indx and shades odd rows.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

  class TraceRouteAnalysisPane$RouteInfoPane extends JPanel
  {
    /**
     * Bold font for row titles, plain for values, small for subtitles.
     */
    Font fkey = new Font("Dialog", Font.BOLD, 13);
    Font fval = new Font("Dialog", Font.PLAIN, 13);
    Font fsmall = new Font("Dialog", Font.PLAIN, 10);

    /**
     * Also read by the analysis closure, which invalidates content and revalidates scroll after
     * setting new text.
     */
    TraceRouteAnalysisPane$ContentPane content = null;
    JScrollPane scroll = null;
    /**
     * Next free grid row in content; add increments it, and init places the filler at its final
     * value.
     */
    int indx = 0;
    final TraceRouteAnalysisPane owner;
    
    public TraceRouteAnalysisPane$RouteInfoPane(TraceRouteAnalysisPane analysisPane)
    {
      this.owner = analysisPane;
      this.content = new TraceRouteAnalysisPane$ContentPane(analysisPane);
      this.indx = 0;
      
      setLayout(new GridBagLayout());
      setOpaque(false);

      this.content.setLayout(new GridBagLayout());
      this.content.setOpaque(false);
      this.scroll = new JScrollPane(this.content, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      this.scroll.setOpaque(false);
      this.scroll.setBorder(null);
      this.scroll.getViewport().setOpaque(false);
      GraphicsX.gbAdd(this, this.scroll, 0, 0, "x1y1f3");
    }
    
    final void init(TraceRoute route) {
      add(makeAnalysis(route));
      add(makeRTT(route));
      add(makeLoss(route));
      add(makeRouteLength(route));
      add(makeAlternateRoutes(route));

      JPanel filler = new JPanel();
      filler.setOpaque(false);
      GraphicsX.gbAdd(this.content, filler, 0, this.indx, "y1");
      // Scrolls back to the top once all rows are in place.
      this.scroll.getVerticalScrollBar().setValue(0);
    }
    
    /**
     * Expects exactly two components, title first; odd rows (indx 1, 3, …) first get a shaded
     * background panel in each of their two cells.
     */
    private void add(JComponent[] components) {
      if (this.indx % 2 == 1) {
        GraphicsX.gbAdd(this.content, createBackground(), 0, this.indx, "f3");
        GraphicsX.gbAdd(this.content, createBackground(), 1, this.indx, "f3");
      }

      GraphicsX.gbAdd(this.content, components[0], 0, this.indx, "a1");
      GraphicsX.gbAdd(this.content, components[1], 1, this.indx++, "l3x1f1a1");
    }
    
    private JPanel createBackground() {
      JPanel panel = new JPanel();
      // Alpha 50 of 255 keeps the row shading translucent.
      panel.setBackground(new Color(100, 100, 200, 50));
      return panel;
    }
    
    private JComponent[] makeAlternateRoutes(TraceRoute route) {
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setOpaque(false);
      JLabel titleLabel = new JLabel(ResourceStrings.getString("TraceRouteAnalysisPane#3"));
      titleLabel.setOpaque(false);
      titleLabel.setFont(this.fkey);
      GraphicsX.gbAdd(panel, titleLabel, 0, 0, "x1a4");
      JLabel subtitleLabel = new JLabel(ResourceStrings.getString("TraceRouteAnalysisPane#4"));
      subtitleLabel.setOpaque(false);
      subtitleLabel.setFont(this.fkey);
      GraphicsX.gbAdd(panel, subtitleLabel, 0, 1, "y1x1a1");

      JLabel valueLabel = TraceRouteAnalysisPane.makeTooltipJLabel("");
      valueLabel.setOpaque(false);
      valueLabel.setFont(this.fval);

      Test$TestAction action = new TraceRouteAnalysisPaneRouteInfoPaneClosure(this, valueLabel);
      // The first direct call passes a null name and fills the label from the route's current
      // state before the action is registered.
      action.testAction(null, route);
      route.addTestAction(action);
      return new JComponent[] { panel, valueLabel };
    }

    private JComponent[] makeRouteLength(TraceRoute route)
    {
      JLabel titleLabel = new JLabel(ResourceStrings.getString("TraceRouteAnalysisPane#8"));
      titleLabel.setOpaque(false);
      titleLabel.setFont(this.fkey);

      JLabel valueLabel = TraceRouteAnalysisPane.makeTooltipJLabel("");
      valueLabel.setOpaque(false);
      valueLabel.setFont(this.fval);

      Test$TestAction action = new TraceRouteAnalysisPaneRouteInfoPaneClosure2(this, valueLabel);
      action.testAction(null, route);
      route.addTestAction(action);
      return new JComponent[] { titleLabel, valueLabel };
    }

    private JComponent[] makeLoss(TraceRoute route)
    {
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setOpaque(false);
      JLabel titleLabel = new JLabel(ResourceStrings.getString("TraceRouteAnalysisPane#12"));
      titleLabel.setOpaque(false);
      titleLabel.setFont(this.fkey);
      GraphicsX.gbAdd(panel, titleLabel, 0, 0, "");
      JLabel subtitleLabel = new JLabel(ResourceStrings.getString("TraceRouteAnalysisPane#13"));
      subtitleLabel.setOpaque(false);
      subtitleLabel.setFont(this.fsmall);
      GraphicsX.gbAdd(panel, subtitleLabel, 0, 1, "a4");

      JLabel valueLabel = TraceRouteAnalysisPane.makeTooltipJLabel("");
      valueLabel.setOpaque(false);
      valueLabel.setFont(this.fval);

      Test$TestAction action = new TraceRouteAnalysisPaneRouteInfoPaneClosure3(this, valueLabel);
      action.testAction(null, route);
      route.addTestAction(action);
      return new JComponent[] { panel, valueLabel };
    }

    private JComponent[] makeRTT(TraceRoute route)
    {
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setOpaque(false);
      JLabel titleLabel = new JLabel(ResourceStrings.getString("TraceRouteAnalysisPane#14"));
      titleLabel.setOpaque(false);
      titleLabel.setFont(this.fkey);
      GraphicsX.gbAdd(panel, titleLabel, 0, 0, "");
      // Reuses the loss row's subtitle string.
      JLabel subtitleLabel = new JLabel(ResourceStrings.getString("TraceRouteAnalysisPane#13"));
      subtitleLabel.setOpaque(false);
      subtitleLabel.setFont(this.fsmall);
      GraphicsX.gbAdd(panel, subtitleLabel, 0, 1, "a2");

      JLabel valueLabel = TraceRouteAnalysisPane.makeTooltipJLabel("");
      valueLabel.setOpaque(false);
      valueLabel.setFont(this.fval);

      Test$TestAction action = new TraceRouteAnalysisPane$RouteInfoPane$4(this, valueLabel);
      action.testAction(null, route);
      route.addTestAction(action);
      return new JComponent[] { panel, valueLabel };
    }

    private JComponent[] makeAnalysis(TraceRoute route)
    {
      JLabel titleLabel = new JLabel(ResourceStrings.getString("TraceRouteAnalysisPane#15"));
      titleLabel.setOpaque(false);
      titleLabel.setFont(this.fkey);

      // Unlike the other rows, the value here is a non-editable text pane that holds the
      // multi-sentence analysis.
      JTextPane textPane = new JTextPane();
      textPane.setEditable(false);
      textPane.setOpaque(false);
      textPane.setFont(this.fval);

      Test$TestAction action = new TraceRouteAnalysisPane$RouteInfoPane$5(this, textPane);
      action.testAction(null, route);
      route.addTestAction(action);
      return new JComponent[] { titleLabel, textPane };
    }
  }
