/*
 * Builds and drives a modal search form over stored traceroute and ping history. The user picks a
 * test type, a time range (either a recent span or two typed timestamps), a host and type-specific
 * criteria, then runs a search. One dialog and its pane are created lazily and reused, so form
 * contents persist between openings. A search runs createQuery for the type and interval, then
 * appendTypeCriteria through the visible type pane, then hides the dialog and hands the query to
 * HistorySearchPane$SearchingDialog. doPingSearch and doTraceRouteSearch take a finished query,
 * query the matching store, and either open a result test or report no matches.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;
import com.pelvetro.sun.awt.JRibbonLongButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HistorySearchPane extends JPanel
{
	/**
	 * The type values double as array indexes: TYPES lists them in order 0, 1, so jcbTypes[i] and
	 * jpTypes[i] belong to TYPES[i], and setType indexes jpTypes with a type value directly.
	 */
	private static int TYPE_TRACEROUTE = 0;
	private static int TYPE_PING = 1;
	static int TYPES[] = new int[] { TYPE_TRACEROUTE, TYPE_PING };
	/**
	 * HOUR is 3,600,000 ms, DAY is 86,400,000 ms and WEEK is 604,800,000 ms.
	 */
	private static final long HOUR = 60L * 60L * 1000L;
	private static final long DAY = HOUR * 24L;
	private static final long WEEK = DAY * 7L;
	JRadioButton jcbTypes[] ;
	private JPanel jpTypes[] ;
	JRadioButton jbTimeLast;
	JRadioButton jbTimeSpec;
	private JComboBox jbTimeChoiceLast;
	private JTextField jbTimeSmall;
	private JTextField jbTimeBig;
	private JPanel typeChoicePane = new JPanel(new GridBagLayout());
	private JPanel timeChoicePane = new JPanel(new GridBagLayout());
	JPanel typespane = new JPanel(new GridBagLayout());
	private JPanel buttonspane = new JPanel(new GridBagLayout());
	JScrollPane scroll;
	JTextField jfhost = new JTextField(40);
	/**
	 * The same pattern formats the prefilled range fields and parses the typed ones in
	 * createQuery, so typed text must follow hour:minute:second then day/month/year.
	 */
	private static SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
	/**
	 * Holds the single reused dialog; it stays null until the first showDialog call, and close
	 * depends on it being set.
	 */
	private static JDialog dialog;
	private Font fInfo = new Font("Dialog", Font.ITALIC, 10);
	private Font fKey = new Font("Dialog", Font.BOLD, 12);
	
	/**
	 * Builds the dialog and pane only on the first call. Later calls reshow the same modal dialog,
	 * resized to 500x270 and repositioned over the main frame, and setVisible blocks until close
	 * or doSearch hides it.
	 */
	public static void showDialog() {
		JDialog i = dialog;
		if (dialog == null) {
			HistorySearchPane hpane = new HistorySearchPane();
			i = new JDialog(Boot.mainFrame(), ResourceStrings.getString("HistorySearchPane#1"), true);
			i.getContentPane().setLayout(new GridBagLayout());
			GraphicsX.gbAdd(i.getContentPane(), hpane, 0, 0, "x1y1f3");
			i.pack();
		}
		// Applied on every showing, so this fixed size overrides whatever pack computed.
		i.setSize(500, 270);
		Boot.positionRelativeTo(i, Boot.mainFrame());
		dialog = i;
		dialog.setResizable(false);
		dialog.setVisible(true);
	}
	
	public HistorySearchPane()
	{
		super();
		setLayout(new GridBagLayout());
		init();
	}
	
	/**
	 * The order matters: initTypes fills jpTypes and typespane, which initPanels and setType use,
	 * and initPanels assigns scroll, which the last line reads.
	 */
	private void init()
	{
		initTypes();
		initTimeChoice();
		initButtons();
		initPanels();
		setType(TYPE_TRACEROUTE);
		scroll.getVerticalScrollBar().setValue(0);
	}
	
	private void initPanels()
	{
		int y = 0;
		// The y counter stacks the sections top to bottom: type choice, separator, time choice,
		// separator, host row, separator, buttons.
		GraphicsX.gbAdd(this, typeChoicePane, 0, y++, "x1f1l4t2r4");
		GraphicsX.gbAdd(this, createSepPane(), 0, y++, "x1f1l4t2r4");
		GraphicsX.gbAdd(this, timeChoicePane, 0, y++, "x1f1l4r4t2");
		GraphicsX.gbAdd(this, createSepPane(), 0, y++, "x1f1l4t2r4");
		
		JPanel fpane = new JPanel(new GridBagLayout());
		GraphicsX.gbAdd(fpane, createKeyLabel(ResourceStrings.getString("HistorySearchPane#2") + ":"), 0, 0, "l4r4t2");
		
		GraphicsX.gbAdd(fpane, jfhost, 1, 0, "x1f1l4");
		GraphicsX.gbAdd(fpane, createInfoText("<div style=\"font: Dialog; font-size: 10;\"><i>" + ResourceStrings.getString("HistorySearchPane#3") + "</i></div>", true), 1, 1, "x1f1l4");
		
		final JRibbonLongButton newtypebutton = new JRibbonLongButton(null, ResourceStrings.getString("HistorySearchPane#4"), Boot.buildRibbonImages());
		// Each press builds a fresh popup holding typespane (the criteria pane of the chosen type)
		// and opens it just below the button. Adding typespane to the popup moves it out of
		// whatever container held it before.
		newtypebutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				JPopupMenu typespopup = new JPopupMenu();
				typespopup.add(typespane);
				typespopup.show(newtypebutton, 0, newtypebutton.getSize().height);
			}
		});
		GraphicsX.gbAdd(fpane, newtypebutton, 1, 2, "x1a4");
		
		
		GraphicsX.gbAdd(this, fpane, 0, y++, "x1f1r20");
		
		
		// This scroll pane reports its content width plus 30 pixels with a fixed 200-pixel height,
		// and never scrolls horizontally. It is kept only in scroll, which init uses to reset the
		// vertical position.
		JScrollPane spane = new JScrollPane(typespane) {
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				return new Dimension(d.width + 30, 200);
			}
		};
		spane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		spane.getVerticalScrollBar().setUnitIncrement(20);
		
		scroll = spane;


		GraphicsX.gbAdd(this, createSepPane(), 0, y++, "x1f1l4t2r4");
		GraphicsX.gbAdd(this, buttonspane, 0, y++, "x1f1l4t2b2r4");


	}
	
	private void initButtons()
	{
		JButton infobutton = new JButton(ResourceStrings.getString("IDHELP"));
		infobutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				Boot.openUrl2(ResourceStrings.getString("urlHistorySearch"));
			}
		});
		GraphicsX.gbAdd(buttonspane, infobutton, 0, 0, "l4");
		
		JButton ok = new JButton(ResourceStrings.getString("IDSEARCH"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				doSearch();
			}
		});
		GraphicsX.gbAdd(buttonspane, ok, 0, 0, "x1a6");
		JButton cancel = new JButton(ResourceStrings.getString("IDCANCEL"));
		
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		GraphicsX.gbAdd(buttonspane, cancel, 1, 0, "l4");
	}
	
	/**
	 * Returns a 3-pixel strip. Its painter passes GraphicsX.gradVert three stops at 0, width/2 and
	 * width (for example 0, 200 and 400 on a 400-pixel strip), with the light blue at alpha 150 at
	 * both ends and fully opaque in the middle.
	 */
	public JComponent createSepPane()
	{
		JPanel pane = new JPanel() {
			public void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				int width = getSize().width; 
				int height = getSize().height;
				int stops[] = new int[3], i = 0;
				stops[i++] = 0;
				stops[i++] = width / 2;
				stops[i++] = width;
				final Color gradcolor = new Color(220, 220, 255);
				GraphicsX.gradVert( 
					g,
					height,
					width, 
					stops, 
					new Color[] {
						GraphicsX.setColourAlpha(gradcolor, 150),
						gradcolor,
						GraphicsX.setColourAlpha(gradcolor, 150)
					},
					false);
			}
		};
		
		pane.setPreferredSize(new Dimension(3, 3));
		pane.setMinimumSize(new Dimension(3, 3));
		return pane;
	}
	
	/**
	 * Returns a read-only, transparent text pane in the small italic font. With html true, the
	 * content type is set before the text so Swing renders the markup instead of showing it
	 * literally.
	 */
	final JTextPane createInfoText(String text, boolean html)
	{
		JTextPane pane = new JTextPane();
		pane.setFont(fInfo);
		pane.setOpaque(false);
		pane.setEditable(false);
		if (html) pane.setContentType("text/html");
		pane.setText(text);
		return pane;
	}
	
	final JLabel createKeyLabel(String text)
	{
		JLabel l = new JLabel(text);
		l.setFont(fKey);
		l.setForeground(new Color(112, 106, 185));
		
		return l;
	}
	
	/**
	 * Only hides the dialog, keeping the pane and its inputs for the next showDialog, which must
	 * already have run once.
	 */
	final void close()
	{
		dialog.setVisible(false);
	}

	private void initTimeChoice()
	{
		// "Last" starts selected, so by default a search covers the span chosen in the combo box.
		jbTimeLast = new JRadioButton(ResourceStrings.getString("HistorySearchPane#5"), true);
		jbTimeSpec = new JRadioButton(ResourceStrings.getString("HistorySearchPane#6") + ":", false);
		jbTimeChoiceLast = new JComboBox(new Object[] { 
				new HistorySearchPane$TimeListItem(this, HOUR, "1 " + ResourceStrings.getString("hour")), 
				new HistorySearchPane$TimeListItem(this, HOUR * 6, "6 " + ResourceStrings.getString("hours")),
				new HistorySearchPane$TimeListItem(this, HOUR * 12, "12 " + ResourceStrings.getString("hours")),
				new HistorySearchPane$TimeListItem(this, DAY, ResourceStrings.getString("day")),
				new HistorySearchPane$TimeListItem(this, WEEK, ResourceStrings.getString("week")),
			});
		jbTimeSmall = new JTextField(14);
		jbTimeBig = new JTextField(14);
		// The explicit range is prefilled with the hour ending now.
		jbTimeSmall.setText(dateformat.format(new Date(System.currentTimeMillis() - HOUR)));
		jbTimeBig.setText(dateformat.format(new Date()));
		// Pressing a timestamp field selects the explicit-range radio, and pressing the combo box
		// selects the "last" radio, so the radio always follows the control the user touched.
		jbTimeBig.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				jbTimeSpec.setSelected(true);
			}
		});
		jbTimeSmall.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				jbTimeSpec.setSelected(true);
			}
		});
		jbTimeChoiceLast.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				jbTimeLast.setSelected(true);  
			}
		});
		
		jbTimeChoiceLast.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{
			}
		});
		
		jbTimeLast.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
			}
		});
		
		setTimeChoice(true);
		
		JPanel plast = new JPanel(new GridBagLayout());
		GraphicsX.gbAdd(plast, jbTimeLast, 0, 0, "");
		GraphicsX.gbAdd(plast, jbTimeChoiceLast, 1, 0, "x1a4");
		
			JPanel pspec = new JPanel(new GridBagLayout());
			int i = 0;
			GraphicsX.gbAdd(pspec, jbTimeSpec, i++, 0, "y1a2");
			GraphicsX.gbAdd(pspec, new JLabel(ResourceStrings.getString("HistorySearchPane#7")), 1, 0, "");
			GraphicsX.gbAdd(pspec, jbTimeSmall, 2, 0, "l2x1a4");
			GraphicsX.gbAdd(pspec, new JLabel(ResourceStrings.getString("HistorySearchPane#8")), 1, 1, "");
			GraphicsX.gbAdd(pspec, jbTimeBig, 2, 1, "l2x1a4");
		 
		GraphicsX.gbAdd(timeChoicePane, createKeyLabel(ResourceStrings.getString("HistorySearchPane#9") + ":"), 0, 0, "");
		GraphicsX.gbAdd(timeChoicePane, plast, 1, 0, "x1f1");
		GraphicsX.gbAdd(timeChoicePane, pspec, 1, 1, "x1y1f3");
		
		// The group keeps the two time modes exclusive, and createQuery picks its branch from
		// jbTimeLast alone.
		ButtonGroup btst = new ButtonGroup();
		btst.add(jbTimeLast);
		btst.add(jbTimeSpec);
		
	}

	private void setTimeChoice(boolean last)
	{
		// currently a no-op
	}
	
	
	private void initTypes()
	{
		// Both arrays are sized from TYPES and filled in TYPES order, which keeps the index
		// pairing that setType and appendTypeCriteria rely on.
		jcbTypes = new JRadioButton[TYPES.length];
		jpTypes = new JPanel[TYPES.length];
		int i;
		for (i = 0; i < TYPES.length; i++) {
			jcbTypes[i] = initType(TYPES[i]);
		}
		for (i = 0; i < TYPES.length; i++) {
			jpTypes[i] = initTypePane(TYPES[i]);
		}
		
		GraphicsX.gbAdd(typeChoicePane, createKeyLabel(ResourceStrings.getString("HistorySearchPane#10")), 0, 0, "");
		for (i = 0; i < TYPES.length; i++) {
			GraphicsX.gbAdd(typeChoicePane, jcbTypes[i], 1, i, "l2x1a4" + ((i == 0) ? "" : ""));
		}
		ButtonGroup bst = new ButtonGroup();
		for (i = 0; i < TYPES.length; i++) {
			bst.add(jcbTypes[i]);
		}
		for (i = 0; i < jcbTypes.length; i++) {
			// The listener fires for both selection and deselection. Each time, it re-applies the
			// type of whichever button is currently selected, so an extra event only rebuilds
			// typespane with the same pane.
			jcbTypes[i].addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e)
				{
					for (int i = 0; i < jcbTypes.length; i++) {
						if (jcbTypes[i].isSelected()) setType(TYPES[i]);
					}
				}
			});
		}
		
	}
	
	/**
	 * Only the traceroute button starts selected. A type value outside the two known ones yields
	 * null.
	 */
	private JRadioButton initType(int type)
	{
		if (type == TYPE_TRACEROUTE) {
			return new JRadioButton(ResourceStrings.getString("HistorySearchPane#11"), true);
		} else if (type == TYPE_PING) {
			return new JRadioButton(ResourceStrings.getString("HistorySearchPane#12"), false);
		} else return null;
	}
	
	
	private JPanel initTypePane(int type)
	{
		if (type == TYPE_TRACEROUTE) {
			return new HistorySearchPane$TypeTraceRoutePane(this);
		} else if (type == TYPE_PING) {
			return new HistorySearchPane$TypePingPane(this);
		} else return null;
	}
	
	/**
	 * Empties typespane, marks only jpTypes[type] visible, and adds it back. The visibility flag
	 * it sets is what appendTypeCriteria later uses to choose the criteria source.
	 */
	final void setType(int type)
	{
		typespane.removeAll();
		for (int i = 0; i < jpTypes.length; i++) {
			jpTypes[i].setVisible(i == type);
		}
		GraphicsX.gbAdd(typespane, jpTypes[type], 0, 0, "x1y1f3l2r2b2t2");
	}
	
	/////////////////////////// search /////////////////////////////////////////////////////
	private HistorySearchQuery createQuery(boolean check)
	{
		// Fills the query's type and time interval from the form. It returns null after showing an
		// error if either typed timestamp cannot be parsed; in "last" mode it never fails.
		HistorySearchQuery query = new HistorySearchQuery(); 
		
		int i;
		//   get type
		for (i = 0; i < jcbTypes.length; i++) {
			// If no type button is selected, query.type keeps whatever value HistorySearchQuery
			// starts with.
			if (jcbTypes[i].isSelected()) query.type = TYPES[i];
		}
		if (jbTimeLast.isSelected()) {
			query.blast = true;
			long cur = System.currentTimeMillis();
			// The interval ends now and starts the selected item's span earlier. For example, with
			// "6 hours" and cur = T, millis is 21,600,000, giving [T − 21,600,000, T].
			long diff = cur - ((HistorySearchPane$TimeListItem) jbTimeChoiceLast.getSelectedItem()).millis;
			query.linterval[0] = diff; 
			query.linterval[1] = cur;
		} else {
			query.blast = false;
			long date[] = new long[2];
			try {
				// Each bound is parsed separately so the error message can quote the exact text
				// that failed.
				date[0] = dateformat.parse(jbTimeSmall.getText()).getTime();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(
						this, 
						ResourceStrings.getStringWithArg("HistorySearchPane#13", jbTimeSmall.getText()), 
						ResourceStrings.getString("IDERROR"), 
						JOptionPane.ERROR_MESSAGE);
				return null;
			}
			try {
				date[1] = dateformat.parse(jbTimeBig.getText()).getTime();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(
						this, 
						ResourceStrings.getStringWithArg("HistorySearchPane#13", jbTimeBig.getText()), 
						ResourceStrings.getString("IDERROR"), 
						JOptionPane.ERROR_MESSAGE);
				return null;
			}
			query.linterval[0] = date[0]; 
			query.linterval[1] = date[1];
		}
		
		
		
		return query;
	}


	final void doSearch()
	{
		// A null query or rejected criteria stop the search with the dialog still open; only a
		// complete query hides the dialog and goes on to the searching dialog.
		HistorySearchQuery query = createQuery(false);
		if (query == null) return;
		if (!appendTypeCriteria(query, false)) return;
		
		HistorySearchPane.dialog.setVisible(false);
		new HistorySearchPane$SearchingDialog(this, query);
	}
	
	/**
	 * Searches ping records between the query's two interval bounds, filtered by its advanced
	 * string. Null or empty results show the no-result message; otherwise the dialog is hidden and
	 * a PingHistoryTest over the records runs in the main panel.
	 */
	final void doPingSearch(HistorySearchQuery query)
	{
		long date[] = new long[2];
		date[0] = query.linterval[0]; 
		date[1] = query.linterval[1]; 
		DBPing.PingDBRecord res[] = DBPing.search(date[0], date[1], query.createAdvancedString());
		if (isNoResults(res)) {
			showNoResultDialog();
		} else {
			close();
			Boot.mainPanel().runTest(null, null, new PingHistoryTest(query, res));
		}
	}
	
	/**
	 * Checks "ipto" and then "ipresp", stopping at the first failure so at most one error dialog
	 * appears.
	 */
	final boolean mapIP(HistorySearchQuery query)
	{
		if (!validIP(query, "ipto", ResourceStrings.getString("HistorySearchPane#14"))) return false;
		if (!validIP(query, "ipresp", ResourceStrings.getString("HistorySearchPane#15"))) return false;
		return true;
	}

	final void showErrorMessage(String msg)
	{
		JOptionPane.showMessageDialog(
				this, 
				msg, 
				ResourceStrings.getString("IDERROR"), 
				JOptionPane.ERROR_MESSAGE);
	}
	
	
	/**
	 * An absent parameter passes. Otherwise it accepts, in this order, a literal IP, a wildcard
	 * IP, or a name that NameToIP resolves, in which case the value is replaced in place by the
	 * first resolved IP. An unresolved value gets a wildcard-name error if it contains '*', and a
	 * plain error otherwise.
	 */
	private boolean validIP(HistorySearchQuery query, String key, String errTestName)
	{
		HistorySearchQuery$Param qparam = query.getParam(key);
		if (qparam == null) return true;
		
		if (IP.isIP(qparam.val)) return true;
		if (isWildcardIP(qparam.val)) return true;
		String ip = NameToIP.getFirstIP(qparam.val);
		if (ip != null) {
			qparam.val = ip;
			return true;
		}
		if (isWildcardName(qparam.val)) {
			JOptionPane.showMessageDialog(
					this, 
					ResourceStrings.getFormatted("HistorySearchPane#16", new String[] { errTestName, qparam.val }), 
					ResourceStrings.getString("IDERROR"), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		JOptionPane.showMessageDialog(
				this, 
				ResourceStrings.getFormatted("HistorySearchPane#17", new String[] { errTestName, qparam.val }), 
				ResourceStrings.getString("IDERROR"), 
				JOptionPane.ERROR_MESSAGE);
		return false;
	}

	private boolean isWildcardName(String sval)
	{
		int i = sval.indexOf('*');
		if (i < 0) return false;
		return true;
	}
	
	/**
	 * Each '*' is treated as the digit 1. For example, "10.2*" becomes "10.21". If the whole
	 * string is still not an IP, it passes when it has at most four dot-separated tokens, each
	 * parsing to 0–255, so "10.*" gives tokens 10 and 1 and passes, while "1*5a" fails to parse
	 * and is rejected.
	 */
	private boolean isWildcardIP(String val)
	{
		if (IP.isIP(val.replace('*', '1'))) return true;
		
		StringTokenizer st = new StringTokenizer(val, ".");
		int n = st.countTokens();
		if (n > 4) return false;
		while(st.hasMoreTokens()) {
			String tok = st.nextToken();
			try {
				int i = Integer.parseInt(tok.replace('*', '1'));
				if ((i < 0) || (i > 255)) return false;
			} catch (Exception e) { return false; }
		}
		return true;
	}

	
	/**
	 * Delegates to the criteria pane made visible by setType, casting it by its TYPES entry. It
	 * returns false when no pane is visible, which makes doSearch stop.
	 */
	private boolean appendTypeCriteria(HistorySearchQuery query, boolean check)
	{
		for (int i = 0; i < jpTypes.length; i++) {
			if (jpTypes[i].isVisible()) {
				if (TYPES[i] == TYPE_TRACEROUTE) return ((HistorySearchPane$TypeTraceRoutePane) jpTypes[i]).appendCriteria(query);
				else if (TYPES[i] == TYPE_PING) return ((HistorySearchPane$TypePingPane) jpTypes[i]).appendCriteria(query);
			}
		}
		return false;
	}
	
	/**
	 * Searches the traceroute store between the interval bounds using the query's advanced string.
	 * Null results, a null tests array or an empty one show the no-result message; otherwise the
	 * dialog is hidden and a TraceRouteHistoryTest runs in the main panel.
	 */
	final void doTraceRouteSearch(HistorySearchQuery query)
	{
		long end = query.linterval[1];
		long start = query.linterval[0];
		String sql = query.createAdvancedString();
		SearchResult result = Boot.getDB().search(new Date(start), new Date(end), null, null, null, sql, true);
		if (isNoResults(result)) {
			showNoResultDialog();
		} else {
			close();
			Boot.mainPanel().runTest(null, null, new TraceRouteHistoryTest(query, result));
		}
	}
	
	private void showDialog(String title, String msg, int type)
	{
		JOptionPane.showMessageDialog(this, msg, title, type, null);
	}
	
	private void showNoResultDialog()
	{
		showDialog(ResourceStrings.getString("HistorySearchPane#18"), ResourceStrings.getString("HistorySearchPane#19"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Null and zero-length arrays both count as no results.
	 */
	private boolean isNoResults(DBPing.PingDBRecord res[])
	{
		if ((res == null) || (res.length == 0)) return true;
		return false;
	}
	
	private boolean isNoResults(SearchResult result)
	{
		if ((result == null) || (result.tests == null) || (result.tests.length == 0)) return true;
		return false;
	}
	
}
