package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * The criteria for a Traceroute history search.
 */
 class HistorySearchPane$TypeTraceRoutePane
   extends JPanel {
  /**
   * Each criterion is skipped when its field is left empty; see appendCriteria(query, c).
   */
  private HistorySearchPane$NumberSearchCriteria maxMs;
  private HistorySearchPane$NumberSearchCriteria endMs;
  private HistorySearchPane$NumberSearchCriteria endLoss;
  private HistorySearchPane$NumberSearchCriteria maxLoss;
  private HistorySearchPane$NumberSearchCriteria hops;
  private HistorySearchPane$FctChoicePane andOr;
  private JTextField adv;
  /** The search pane this panel belongs to. */
  final HistorySearchPane searchPane;


  /// PUBLIC / PROTECTED METHODS ===============================================

  /**
   * Creates a panel with all the criteria inputs.
   * @param pane The search pane this panel belongs to.
   */
  public HistorySearchPane$TypeTraceRoutePane(HistorySearchPane pane) {
    super();
    searchPane = pane;
    maxMs = new HistorySearchPane$NumberSearchCriteria(pane, "maxms", "");
    endMs = new HistorySearchPane$NumberSearchCriteria(pane, "endms", "");
    endLoss = new HistorySearchPane$NumberSearchCriteria(pane, "endloss", "");
    maxLoss = new HistorySearchPane$NumberSearchCriteria(pane, "maxloss", "");
    hops = new HistorySearchPane$NumberSearchCriteria(pane, "numhops", "");
    adv = new JTextField(10);
    setLayout(new GridBagLayout());
    //-----
    andOr = new HistorySearchPane$FctChoicePane(pane, new HistorySearchPane$FctListItem[]{
      new HistorySearchPane$FctListItem(pane, ResourceStrings.getString("HistorySearchPane#20"), HistorySearchQuery.AND),
      new HistorySearchPane$FctListItem(pane, ResourceStrings.getString("HistorySearchPane#21"), HistorySearchQuery.OR)});
    // Row counter for the grid; every section below takes the next row through y++.
    int y = 0;
    JPanel andOrP = new JPanel(new GridBagLayout());
    andOrP.setOpaque(false);
    GraphicsX.gbAdd(andOrP, andOr, 0, 0, "");
    GraphicsX.gbAdd(andOrP, new JLabel(ResourceStrings.getString("HistorySearchPane#22")),
      1, 0, "l2x1a4");
    // The AND/OR selector row spans three columns, so it lines up with the three-cell criteria
    // rows below.
    GraphicsX.gbAdd(this, andOrP, 0, y++, "l1w3x1f1a4b4");
    //-----
    JPanel p = new JPanel(new GridBagLayout());
    GraphicsX.gbAdd(p, blabel(ResourceStrings.getString("HistorySearchPane#32")), 0, 0, "l4b4");
    GraphicsX.gbAdd(p, maxMs.editpane, 1, 0, "l2b4");
    GraphicsX.gbAdd(p, blabel("ms"), 2, 0, "l2x1a4b4");
    GraphicsX.gbAdd(this, p, 0, y++, "x1f1w3");
    //-----
    p = new JPanel(new GridBagLayout());
    GraphicsX.gbAdd(p, blabel(ResourceStrings.getString("HistorySearchPane#33")), 0, 0, "l4b4");
    GraphicsX.gbAdd(p, endMs.editpane, 1, 0, "l2b4");
    GraphicsX.gbAdd(p, blabel("ms"), 2, 0, "l2x1a4b4");
    GraphicsX.gbAdd(this, p, 0, y++, "x1f1w3");
    //-----
    p = new JPanel(new GridBagLayout());
    GraphicsX.gbAdd(p, blabel(ResourceStrings.getString("HistorySearchPane#34")), 0, 0, "l4b4");
    GraphicsX.gbAdd(p, maxLoss.editpane, 1, 0, "l2a4b4");
    GraphicsX.gbAdd(p, blabel("%"), 2, 0, "l2x1a4b4");
    GraphicsX.gbAdd(this, p, 0, y++, "x1f1w3");
    //-----
    p = new JPanel(new GridBagLayout());
    GraphicsX.gbAdd(p, blabel(ResourceStrings.getString("HistorySearchPane#35")), 0, 0, "l4b4");
    GraphicsX.gbAdd(p, endLoss.editpane, 1, 0, "l2b4");
    GraphicsX.gbAdd(p, blabel("%"), 2, 0, "l2x1a4b4");
    GraphicsX.gbAdd(this, p, 0, y++, "x1f1w3");
    //-----
    p = new JPanel(new GridBagLayout());
    GraphicsX.gbAdd(p, blabel(ResourceStrings.getString("HistorySearchPane#36")), 0, 0, "l4b4");
    GraphicsX.gbAdd(p, hops.editpane, 1, 0, "l2b4");
    GraphicsX.gbAdd(p, blabel(ResourceStrings.getString("HistorySearchPane#37")), 2, 0, "l2x1a4b4");
    GraphicsX.gbAdd(this, p, 0, y++, "x1f1w3");
    //-----
    GraphicsX.gbAdd(this, blabel(ResourceStrings.getString("HistorySearchPane#44")), 0, y, "l4");
    // y is only incremented here, so the label and the advanced text field share one row, with the
    // field in column 1 spanning two cells.
    GraphicsX.gbAdd(this, adv, 1, y++, "l2f1x1a4w2");
    //-----
    JTextPane jtp = pane.createInfoText("<div style=\"font: Dialog; font-size: 10;\">"
      + "<i>" + ResourceStrings.getString("HistorySearchPane#38") + "</i></div>", true);
    jtp.addHyperlinkListener(new HistorySearchPaneTypeTraceRoutePaneClosure(this));
    GraphicsX.gbAdd(this, jtp, 0, y++, "w3x1f1a4l5");
    //-----
    GraphicsX.gbAdd(this, new JPanel(), 0, y++, "y1");
  }

  /**
   * Add any collected criteria to the given query.
   * Any criteria that was entered incorrectly will give out an
   * error message, and false is returned.
   * @param query The criteria will be added to this query.
   * @return True if the criteria was all OK and added.
   * false if any criteria was entered incorrectly.
   */
  public boolean appendCriteria(HistorySearchQuery query) {
    // Read first so that this join word applies to every parameter appended below, including the
    // host group.
    query.andOr = andOr.getFct().fct;
    //-----
    if (searchPane.jfhost.getText().length() > 0) {
      // The host text matches either the end name or the end IP, so both comparisons are built
      // from the same text.
      HistorySearchQuery$Param param1 = new HistorySearchQuery$Param("endname", HistorySearchQuery.EQUAL, searchPane.jfhost.getText());
      HistorySearchQuery$Param param2 = new HistorySearchQuery$Param("endip", HistorySearchQuery.EQUAL, searchPane.jfhost.getText());
      // Wrapped in parentheses and appended as one parameter with an empty key and fct, so the OR
      // stays grouped even when the query joins with AND. Example: host "a" gives "(endname=a or
      // endip=a)".
      String val = "(" + param1.toString() + " " + HistorySearchQuery.OR + " " + param2.toString() + ")";
      query.appendParam(new HistorySearchQuery$Param("", "", val));
    }
    //-----
    if (!appendCriteria(query, maxMs)) {
      searchPane.showErrorMessage(
        ResourceStrings.getStringWithArg("HistorySearchPane#39",
          "" + maxMs.getVal(false)));
      return false;
    }
    if (!appendCriteria(query, endMs)) {
      searchPane.showErrorMessage(
        ResourceStrings.getStringWithArg("HistorySearchPane#40",
          "" + endMs.getVal(false)));
      return false;
    }
    if (!appendCriteria(query, maxLoss)) {
      searchPane.showErrorMessage(
        ResourceStrings.getStringWithArg("HistorySearchPane#41",
          "" + maxLoss.getVal(false)));
      return false;
    }
    if (!appendCriteria(query, endLoss)) {
      searchPane.showErrorMessage(
        ResourceStrings.getStringWithArg("HistorySearchPane#42",
          "" + endLoss.getVal(false)));
      return false;
    }
    if (!appendCriteria(query, hops)) {
      searchPane.showErrorMessage(
        ResourceStrings.getStringWithArg("HistorySearchPane#43",
          "" + hops.getVal(false)));
      return false;
    }
    //-----
    String text = adv.getText();
    // Empty advanced text adds nothing; otherwise it is appended as-is, as a parameter with an
    // empty key and fct.
    if (text.length() == 0)
      text = null;
    if (text != null)
      query.appendParam("", "", text);
    //-----
    return true;
  }

  /**
   * append an number into to the query.
   * Does not show error messages - an empty entry is skipped.
   * @param query Query to append this number to.
   * @param c The number to append.
   * @return the validity of the data.
   */
  private boolean appendCriteria(HistorySearchQuery query, HistorySearchPane$NumberSearchCriteria c) {
    // An empty raw entry means the criterion is unused, so it counts as valid and adds nothing.
    if (c.getVal(false).length() == 0)
      return true;
    // A non-empty entry for which getVal() gives null counts as invalid; the caller reports it.
    if (c.getVal() == null)
      return false;
    query.appendParam(c.key, c.getFct(), c.getVal());
    return true;
  }

  /**
   * Creates a key label with the given text.
   * @return The label.
   */
  private JLabel blabel(String text) {
    // Labels take their styling from the owning search pane.
    return searchPane.createKeyLabel(text);
  }
}
