/*
 * Builds the scrollable "target info" panel of the trace-route analysis view as a two-column table
 * of name and value rows. init adds each row in a fixed order through add, which gives every odd
 * row a tinted stripe behind it. Each make method pairs a bold name label with a value component
 * and builds a Test$TestAction closure over that component. The method runs the closure once at
 * once with a null key, then hands it to the TraceRoute through addTestAction. A trailing filler
 * panel takes up the spare height so the rows stay at the top.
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

class TraceRouteAnalysisPane$TargetInfoPane extends JPanel {
   
   /**
    * Fonts are shared by all rows: fkey for row names, fval for values, and fsmall only for the
    * RTT subtitle.
    */
   Font fkey = new Font("Dialog", Font.BOLD, 13);
   Font fval = new Font("Dialog", Font.PLAIN, 13);
   Font fsmall = new Font("Dialog", Font.PLAIN, 10);   
       
   /**
    * Grid that holds every row; it sits inside scroll and is what add fills.
    */
   TraceRouteAnalysisPane$ContentPane content;
   JScrollPane scroll;
      
   /**
    * Next free grid row in content; it starts at 0 and only add advances it, so each init call
    * appends rows after any earlier ones.
    */
   int indx;
   final TraceRouteAnalysisPane owner;
   
   public TraceRouteAnalysisPane$TargetInfoPane(TraceRouteAnalysisPane pane) {
      this.owner = pane;
      setLayout(new GridBagLayout());
      setOpaque(false);
      this.content = new TraceRouteAnalysisPane$ContentPane(pane);
      this.indx = 0;
      content.setLayout(new GridBagLayout());
      content.setOpaque(false);
      // Horizontal scrolling is turned off, so the rows always fit the width and only the height
      // can scroll.
      scroll = new JScrollPane(content, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      scroll.setOpaque(false);
      scroll.setBorder(null);
      scroll.getViewport().setOpaque(false);
      GraphicsX.gbAdd(this, scroll, 0, 0, "x1y1f3");
      
        
   }
   
   /**
    * Rows are added in this order, which sets both their positions and their striping. With
    * feature 8 the rows run from To at row 0 to TTL at row 8, and the expander lands at row 9.
    * Without feature 8 the port row is skipped, so every later row moves up one and its stripe
    * parity flips.
    */
   final void init(final TraceRoute tr) {
        
      add(makeTo(tr));
      add(makeTargetLocation(tr));
      add(makeTargetNetwork(tr));
      add(makeTargetRTT(tr));
      add(makeTargetFirewall(tr));
      if (Boot.isFeatureAvailable(8)) add(makeTargetPortInfo(tr));        
      add(makeTargetPacketLoss(tr));
      add(makeTargetDNSTime(tr));
      add(makeTargetTTL(tr));
      
      //Make is so that the last empty label expands in order to push the rest
      //of the content of the scroll pane towards the top of content pane.
      javax.swing.JPanel expander = new javax.swing.JPanel();      
      expander.setOpaque(false);
      // indx already points one past the last row here, so the expander always sits below all the
      // content.
      GraphicsX.gbAdd(content, expander, 0, indx, "y1");
      // Resets the view to the top after filling, so the panel opens on the first row.
      scroll.getVerticalScrollBar().setValue(0);
      
   }//init
   
   /**
    * pair[0] goes in column 0 and pair[1] in column 1 of the same row, because indx is only
    * increased after the second add. For example, the call that finds indx at 3 places both
    * components in row 3 and leaves indx at 4.
    */
   private void add(final JComponent[] pair) {
      // Odd rows get two translucent panels, one per column, giving alternating stripes. Row 1 is
      // striped and rows 0 and 2 are not.
      if (indx % 2 == 1) {
         GraphicsX.gbAdd(content, createBackground(), 0, indx, "f3");
         GraphicsX.gbAdd(content, createBackground(), 1, indx, "f3");
      }
      GraphicsX.gbAdd(content, pair[0], 0, indx, "a1");
      GraphicsX.gbAdd(content, pair[1], 1, indx++, "l3x1f1a1");
   }//add
   
   private JPanel createBackground() {
      JPanel ans = new JPanel();
      // An alpha of 50 out of 255 keeps the stripe light and lets the parent show through.
      ans.setBackground(new Color(100, 100, 200, 50));
      return ans;
   }
         
   /**
    * The value cell stacks two labels, ports above label, in one panel. Both are handed to the
    * same closure, so a single action run can set both lines.
    */
   private JComponent[] makeTargetPortInfo(final TraceRoute tr) {
      JLabel labelName = new JLabel(ResourceStrings.getString("TraceRouteAnalysisPane#17"));
      labelName.setOpaque(false);
      labelName.setFont(fkey);
      
      final JLabel ports = TraceRouteAnalysisPane.makeTooltipJLabel("");
      ports.setOpaque(false);
      ports.setFont(fval);
      final JLabel label = new JLabel();
      label.setOpaque(false);
      label.setFont(fval);
      
      JPanel pane = new JPanel(new GridBagLayout());
      pane.setOpaque(false);
      GraphicsX.gbAdd(pane, ports, 0, 0, "x1f1a1");
      GraphicsX.gbAdd(pane, label, 0, 1, "x1f1a1");
      
      // The closure gets this pane along with the two labels it may update.
      Test$TestAction action = new TraceRouteAnalysisPaneTargetInfoPaneClosure(this, label, ports);
      
      // The first run with a null key fills the labels from the current TraceRoute state before
      // the action is handed on through addTestAction.
      action.testAction(null, tr);
      tr.addTestAction(action);   
      
      return new JComponent[]{labelName, pane};
   }//makeTargetPortInfo
      
   /**
    * Same two-line layout as the port row: isFirewall sits on top and info below, and both go to
    * one closure.
    */
   private JComponent[] makeTargetFirewall(final TraceRoute tr) {
      JLabel labelName = new JLabel(ResourceStrings.getString("TraceRouteAnalysisPane#23"));
      labelName.setOpaque(false);
      labelName.setFont(fkey);
 
      final JLabel isFirewall = TraceRouteAnalysisPane.makeTooltipJLabel("");
      isFirewall.setOpaque(false);
      isFirewall.setFont(fval);     
      final JLabel info = TraceRouteAnalysisPane.makeTooltipJLabel("");
      info.setOpaque(false);
      info.setFont(fval);
      
      JPanel pane = new JPanel(new GridBagLayout());
      pane.setOpaque(false);
      GraphicsX.gbAdd(pane, isFirewall, 0, 0, "x1f3a1");
      GraphicsX.gbAdd(pane, info, 0, 1, "x1f3a1");
               
      Test$TestAction action = new TraceRouteAnalysisPaneTargetInfoPaneClosure2(this, info, isFirewall);
      
      action.testAction(null, tr);
      tr.addTestAction(action);   
      
      return new JComponent[]{labelName, pane};
   }//makeTargetFirewall
   
   private JComponent[] makeTargetTTL(final TraceRoute tr) {
      JLabel labelName = new JLabel(ResourceStrings.getString("TraceRouteAnalysisPane#33"));
      labelName.setOpaque(false);
      labelName.setFont(fkey);
            
      final JLabel label = TraceRouteAnalysisPane.makeTooltipJLabel("");
      label.setOpaque(false);
      label.setFont(fval);      
      Test$TestAction action = new TraceRouteAnalysisPaneTargetInfoPaneClosure3(this, label);
      
      action.testAction(null, tr);
      tr.addTestAction(action);   
      
      return new JComponent[]{labelName, label};
   }//makeTargetTTL
   
   /**
    * In the free edition the label gets a fixed resource string and no action is created or handed
    * to the TraceRoute, so this row is never updated by test actions.
    */
   private JComponent[] makeTargetNetwork(final TraceRoute tr) {
      JLabel labelName = new JLabel(ResourceStrings.getString("TraceRouteAnalysisPane#35"));
      labelName.setOpaque(false);
      labelName.setFont(fkey);
        
      final JLabel label = TraceRouteAnalysisPane.makeTooltipJLabel("");
      label.setOpaque(false);
      label.setFont(fval);
      
      if (Boot.isFreeEdition()) {
         label.setText(ResourceStrings.getString("TraceRouteAnalysisPane#36"));
      } else {
         Test$TestAction action = new TraceRouteAnalysisPaneTargetInfoPaneClosure4(this, label);
         
         action.testAction(null, tr);
         tr.addTestAction(action);           
      }//else               

      return new JComponent[]{labelName, label};
   }//makeTargetNetwork
   
   private JComponent[] makeTargetPacketLoss(final TraceRoute tr) {
      JLabel labelName = new JLabel(ResourceStrings.getString("TraceRouteAnalysisPane#38"));
      labelName.setOpaque(false);
      labelName.setFont(fkey);
        
      final JLabel label = TraceRouteAnalysisPane.makeTooltipJLabel("");
      label.setOpaque(false);
      label.setFont(fval);
      
      Test$TestAction action = new TraceRouteAnalysisPaneTargetInfoPaneClosure5(this, label);
      
      action.testAction(null, tr);
      tr.addTestAction(action);           
      
      return new JComponent[]{labelName, label};
   }//makeTargetPacketLoss
   
   private JComponent[] makeTargetDNSTime(final TraceRoute tr) {
      JLabel labelName = new JLabel(ResourceStrings.getString("TraceRouteAnalysisPane#42"));
      labelName.setOpaque(false);
      labelName.setFont(fkey);
        
      final JLabel label = TraceRouteAnalysisPane.makeTooltipJLabel("");
      label.setOpaque(false);
      label.setFont(fval);
      
      Test$TestAction action = new TraceRouteAnalysisPaneTargetInfoPaneClosure6(this, label);
      
      action.testAction(null, tr);
      tr.addTestAction(action);           
      
      return new JComponent[]{labelName, label};
   }//makeTargetDNSTime
   
   private JComponent[] makeTargetLocation(final TraceRoute tr) {
      JLabel labelName = new JLabel(ResourceStrings.getString("TraceRouteAnalysisPane#45"));
      labelName.setOpaque(false);
      labelName.setFont(fkey);
        
      final JLabel label = TraceRouteAnalysisPane.makeTooltipJLabel("");
      label.setOpaque(false);
      label.setFont(fval);
      
      Test$TestAction action = new TraceRouteAnalysisPaneTargetInfoPaneClosure7(this, label);
      
      action.testAction(null, tr);
      tr.addTestAction(action);           
      
      return new JComponent[]{labelName, label};
   }//makeTargetLocation
   
   /**
    * The name cell is a small panel with the bold title and a smaller subtitle under it, so this
    * row returns a panel instead of a bare label in column 0.
    */
   private JComponent[] makeTargetRTT(final TraceRoute tr) {
      JPanel nameP = new JPanel(new GridBagLayout());
      nameP.setOpaque(false);
      JLabel labelName = new JLabel(ResourceStrings.getString("TraceRouteAnalysisPane#47"));
      labelName.setOpaque(false);
      labelName.setFont(fkey);
      GraphicsX.gbAdd(nameP, labelName, 0, 0, "");
      JLabel sub = new JLabel(ResourceStrings.getString("TraceRouteAnalysisPane#48"));
      sub.setOpaque(false);
      sub.setFont(fsmall);
      GraphicsX.gbAdd(nameP, sub, 0, 1, "a2");
      
      final JLabel label = TraceRouteAnalysisPane.makeTooltipJLabel("");
      label.setOpaque(false);
      label.setFont(fval);
      
      Test$TestAction action = new TraceRouteAnalysisPaneTargetInfoPaneClosure8(this, label);
      
      action.testAction(null, tr);
      tr.addTestAction(action);           
      
      return new JComponent[]{nameP, label};
   }//makeTargetRTT
   
   /**
    * Builds the first row shown by init.
    */
   private JComponent[] makeTo(final TraceRoute tr) {
      JLabel labelName = new JLabel(ResourceStrings.getString("TraceRouteAnalysisPane#50"));
      labelName.setOpaque(false);
      labelName.setFont(fkey);
      
      final JLabel label = TraceRouteAnalysisPane.makeTooltipJLabel("");
      label.setOpaque(false);
      label.setFont(fval);
      
      Test$TestAction action = new TraceRouteAnalysisPaneTargetInfoPaneClosure9(this, label);
      
      action.testAction(null, tr);
      tr.addTestAction(action);
      
      return new JComponent[]{labelName, label};
   }//makeTo
}//TraceRouteAnalysisPane$TargetInfoPane
