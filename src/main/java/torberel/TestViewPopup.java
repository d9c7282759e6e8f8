/*
 * Builds and shows a right-click popup of test and whois shortcut buttons for a test view. The
 * static show entry point creates a fresh instance per click, and the instance method builds a new
 * JPopupMenu and shows it at the stored point. addTools chooses a layout from the kind of context
 * object: none (tools for the current test, plus per-hop rows for a trace route), a trace route
 * node, a plain address string, or a string array of address parameters. Each button's listener
 * ends in doMenuAction, which dispatches on a MenuAction type string to start a test or open a
 * whois window, then hides the popup.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;
import com.pelvetro.util.MiscUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * This class handles creating and showing the right-click
 * popup menus from the trace route view and other test views.
 */
public class TestViewPopup implements ActionListener 
{

	/**
	 * Replaced by createPopup on every show, so it always refers to the menu built for the current
	 * click; doMenuAction hides it after any action.
	 */
	JPopupMenu m_popup; 				//popup

	private TestRunner m_test;			//test running when we are building the popup
	private AbstractTestView m_testView;//test view when we are building the popup
	private Component m_comp;			//source component for the popup
	private Point m_pt;					//coordinates to show the popup
	/**
	 * Read only by addTools to choose which layout to build, and passed as element 0 of a
	 * NewOwnPanel action's argument array.
	 */
	Object m_arg;						//object specific for the popup, either TraceRouteNode, String or String[]
	/**
	 * Looked up by the source JMenuItem in actionPerformed; an item without an entry is ignored.
	 */
	private Hashtable m_ht = new Hashtable();	//keeps track of menu actions for menu items

	/**
	 * Show a popup.
	 * @param argTestView the current test view
	 * @param argTest the current test
	 * @param arg an implementation-specific object
	 * @param pt coordinates to show the popup menu
	 */
	public static void show(AbstractTestView argTestView, TestRunner argTest, 
							Object arg, Component comp, Point pt)
	{
		//Don't allow RIGHT_CLICK popup in the FREE edition.
		if (Boot.isFreeEdition())
		{
			// No popup is created or shown at all, so the caller sees nothing happen.
			return;
		}

		// Each click gets its own instance, so the fields below never carry state from one popup
		// to the next.
		new TestViewPopup(argTestView, argTest, arg, comp, pt).show();
	}
   
   
	/**
	 *  Constructs the test view popup. 
	 */

	private TestViewPopup(AbstractTestView argTestView, TestRunner argTest, Object arg,
								Component comp, Point pt)
	{
		m_testView = argTestView;
		m_test = argTest;
		m_arg = arg;
		m_comp = comp;
		m_pt = pt;
	}


	/**
	 * Shows the popup menu. This must be run in the Swing event thread.
	 * @return the JPopupMenu
	 */
	public JPopupMenu show()
	{
		createPopup();
	
		// createPopup must run first, because m_popup is null until it assigns the new menu.
		m_popup.show(m_comp, m_pt.x, m_pt.y);
		return getPopup();
	}

   
	/**
	 * Create the JMenuPopup
	 */
	private void createPopup()
	{
		m_popup = new JPopupMenu();
		// Set before addTools fills the menu; the panels added later mostly turn opacity off so
		// this colour shows through.
		m_popup.setBackground(MultiLineToolTip.BACKGROUND_COLOR);
		addTools();
	}
   

	private JPanel createToolHeader(String str)
	{
		JLabel l = new JLabel(str);
      	// Non-opaque so the gradient painted by the header panel behind it stays visible.
      	l.setOpaque(false);
      	return createToolHeader(l);
	}


	/**
	 * panel header / shadow
	 */
	private JPanel createToolHeader(Component comp)
	{
      	final JPanel panel = new JPanel(new GridBagLayout())
      	{
	      	@Override
	      	public void paintComponent(Graphics g)
	      	{
				super.paintComponent(g);
	      	  	// Size is read on every paint, so the gradient follows the panel as it is resized.
	      	  	int cy = getSize().height;
	      	  	int cx = getSize().width;

	      		int pc = 3;
	      		int wd = 4;
				// Four gradient stops: the top, three quarters of the height, one pixel below
				// that, and the bottom; with integer division a 21-pixel-high panel gives 63/4 =
				// 15, so the stops are 0, 15, 16, 21, matched in order to the four colours below.
				int dimy[] = { 0, cy * pc / wd, cy * pc / wd + 1, cy };
	      		GraphicsX.gradHorz(g, cy, cx, dimy, new Color[] { new Color(0xa8c5eb), 
	                                                              new Color(0x94baeb),
	                                                              new Color(0xacc7eb),
	                                                              new Color(0xcddaeb) }, true);
	      		}
      	};

		GraphicsX.gbAdd(panel, comp, 0, 0, "x1a4");
		
      	return panel;
	}
   

	/** 
	 * Create a pane with a button for each test, when that test supports the parameters.
	 * 
	 * @param name domain name (can be null)
	 * @param address IP address
	 * @param protocol desired protocol
	 * @param from desired host to initiate test from
	 * @param port desired port
	 * @param includeWhoisButton not used; whois buttons are added whenever available
	 * @return a JComponent, possibly an empty JPanel only
	 */
	private JComponent createTestPane(String name, String address, String protocol,
										String from, String port, boolean includeWhoisButton)
	{
		final JPanel panel = new JPanel(new GridBagLayout());
	
		// Next free grid column; every button in this pane goes in row 0, so buttons line up left
		// to right in the order they are added.
		int col = 0;
		Class tname[] = Tests.getTests();
		for (int i = 0; i < tname.length; i++)
		{
			final TestDescriptor descrip = Tests.getDescriptor(tname[i]);
			// Disabled tests contribute no buttons.
			if (!descrip.isEnabled()) continue;

			TestConfig cfg[] = descrip.getToolbarConfigs();
			for (int k = 0; k < cfg.length; k++)
			{
				TestConfig tconfig = (TestConfig)cfg[k].clone();
				tconfig.add(TestConfig.URL,      address);
				tconfig.add(TestConfig.PROTOCOL, protocol);
				tconfig.add(TestConfig.FROM,     from);
				try {
					// A null or non-numeric port throws from parseInt and the catch sets 80
					// instead; for example "8080" gives 8080, while "abc" or null gives 80.
					tconfig.add(TestConfig.PORT, Integer.parseInt(port));
				} catch(Exception ex) {
					tconfig.add(TestConfig.PORT, 80);
				}

				final TestConfig tconfig_ = tconfig;
				Image img = tconfig_.get(TestConfig.IMAGE, (Image) null);
				// Only configs that carry an IMAGE get a button; configs without one are filled in
				// and then dropped.
				if (img != null)
				{
					MiniButton butt = new MiniButton(img, 30, 20);
					butt.setToolTipText(substitute(tconfig_.getDescription(), address));
					butt.setAlwaysDrawBorder(true);

					butt.addActionListener(new TestViewPopupClosure2(this, address, protocol, port, from, descrip, tconfig_));

					GraphicsX.gbAdd(panel, butt, col++, 0, "l2");
				}
			}
		}

		// The network whois button needs a literal IP address and a NetWhois for it; the lookup is
		// called again inside to get the same object.
		if (IP.isIP(address) && NetWhois.getNetWhoisFor(address) != null)
		{
			final NetWhois nw = NetWhois.getNetWhoisFor(address);
	        
			// A zero initial query RIR means no button is added even though a NetWhois exists.
			if (nw.getInitialQueryRIR() != 0)
			{
				Image img = Boot.loadImage("netwhois.png");
				MiniButton butt = new MiniButton(img, img.getWidth(null), img.getHeight(null));
				butt.setAlwaysDrawBorder(true);
				butt.setToolTipText(ResourceStrings.getString("testviewpopup#1") + address);

				butt.addActionListener(new TestViewPopupClosure3(this, nw));

				// Trial and free editions still see the button, but disabled.
				if (Boot.isTrial())					//Whois buttons are disabled in trialware.
				{
					butt.setEnabled(false);
				}
				else if (Boot.isFreeEdition()) 		//and disabled in the free edition
				{
					butt.setEnabled(false);
				}
		
				GraphicsX.gbAdd(panel, butt, col++, 0, "l2");
			}
		}
		
		// The domain whois button is offered only for a name that is not itself an IP address and
		// for which DomWhoisLookup returns a lookup.
		if (!IP.isIP(name) && DomWhoisLookup.lookup(name) != null)
		{
			final DomWhoisLookup lkup = DomWhoisLookup.lookup(name);
		
			Image img = Boot.loadImage("domwhois.png");
			MiniButton butt = new MiniButton(img, img.getWidth(null), img.getHeight(null));
			butt.setAlwaysDrawBorder(true);
			butt.setToolTipText(ResourceStrings.getString("testviewpopup#2") + name);

			butt.addActionListener(new TestViewPopupClosure4(this, lkup));

			if (Boot.isTrial())						//Whois buttons are disabled in trialware.
			{
				butt.setEnabled(false);
			}
			else if (Boot.isFreeEdition()) 			//and disabled in the free edition
			{
				butt.setEnabled(false);
			}

			GraphicsX.gbAdd(panel, butt, col++, 0, "l2");
		}
	
		// When no test has an image and neither whois applies, this is an empty panel.
		return panel;
	}


	private void addTools()
	{
		// Null argument with a running test: tools for that test's own address, and for a trace
		// route also a scrollable list of per-hop tools. A null argument with no test, or an
		// argument of any other type, matches no branch and leaves the popup empty.
		if (m_arg == null && m_test != null) //no argument: tools for the current test
		{
			final JPanel panel = new JPanel(new GridBagLayout());
			panel.setOpaque(false);
			int yp = 0;
			JPanel jpop = new JPanel(new GridBagLayout());
			// The test's URL is passed both as the name and as the address, so the whois checks in
			// createTestPane see the same value twice.
			JComponent mainpop = createTestPane(
						m_test.getTestConfig().get(TestConfig.URL, (String) null),
						m_test.getTestConfig().get(TestConfig.URL, (String) null),
						m_test.getTestConfig().get(TestConfig.PROTOCOL, (String) null),
						m_test.getTestConfig().get(TestConfig.FROM, (String) null),
						m_test.getTestConfig().get(TestConfig.PORT, (String) null),
						true);
			GraphicsX.gbAdd(jpop, mainpop, 0, 0, "");
			GraphicsX.gbAdd(jpop, new JPanel(), 0, 0, "x1f1");
			// Trace routes and other tests differ only in the title resource used for this border.
			if (m_test instanceof TraceRoute)
			{
				jpop.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.black), ResourceStrings.getString("testviewpopup#6") + ":"));
			}
			else
			{
				jpop.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.black), ResourceStrings.getString("IDTOOLS") + ":"));
			}
			// yp is one counter shared by several nested containers below; each container gets a
			// single child, so the values only set vertical order.
			GraphicsX.gbAdd(panel, jpop, 0, yp++, "x1f1");

			if (m_test instanceof TraceRoute)
			{
				final JPanel jpop2 = new JPanel(new GridBagLayout());
				jpop2.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.black), ResourceStrings.getString("testviewpopup#7") + ":"));

				final JPanel panel2 = new JPanel(new GridBagLayout());

				JComponent comp = createTraceRoutePane((TraceRoute) m_test);
				// createTraceRoutePane returns null when there are no hops, leaving the titled box
				// with just an empty scroll pane.
				if (comp != null)
				{
					GraphicsX.gbAdd(panel2, comp, 0, yp++, "x1y1f3");
				}			             
				final JScrollPane jsp = new TestViewPopupClosure5(this, panel2, 22, 31);
				
				// Scrolling by arrow or wheel moves 30 pixels per unit.
				jsp.getVerticalScrollBar().setUnitIncrement(30);
				GraphicsX.gbAdd(jpop2, jsp, 0, yp++, "x1y1f3");
				GraphicsX.gbAdd(panel, jpop2, 0, yp++, "x1f1");
			}
	        
			m_popup.add(panel);

		} 
		else if (m_arg instanceof TraceRouteNode)
		{
			// Node branch: a header naming the node, then one row with whois buttons first and
			// test buttons after.
			final TraceRouteNode node = (TraceRouteNode) m_arg;

			String s = ipNameString(node);
			
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setOpaque(false);
			GraphicsX.gbAdd(panel, createToolHeader(
				ResourceStrings.getStringWithArg("testviewpopup#8", s)), 0, 0, "x1f1");
			// The panel is added now and filled afterwards; panel2 is attached to it on the next
			// lines.
			m_popup.add(panel);
			
			JPanel panel2 = new JPanel(new GridBagLayout());
			
			panel2.setOpaque(false);
			GraphicsX.gbAdd(panel, panel2, 0, 1, "x1f3y1t2");        
	
			int col = 0;

			if (NetWhois.getNetWhoisFor(node.getIP()) != null)
			{
				final NetWhois nw = NetWhois.getNetWhoisFor(node.getIP());
	        
				// As in createTestPane, a zero initial query RIR suppresses the network whois
				// button.
				if (nw.getInitialQueryRIR() != 0)
				{
					Image img = Boot.loadImage("netwhois.png");
					MiniButton butt = new MiniButton(img, img.getWidth(null), img.getHeight(null));
					butt.setAlwaysDrawBorder(true);
					butt.setToolTipText(ResourceStrings.getString("testviewpopup#1") + node.getIP());

					butt.addActionListener(new TestViewPopupClosure6(this, nw));

					if (Boot.isTrial())					//Whois buttons are disabled in trialware.
					{
						butt.setEnabled(false);
					}
					else if (Boot.isFreeEdition()) 		//and disabled in the free edition
					{
						butt.setEnabled(false);
					}

					GraphicsX.gbAdd(panel2, butt, col++, 0, "");
				}
			}
	        
			String name;
	        
			// The assignment inside the condition stores the node name for the tooltip; a node
			// without a name gets no domain whois button.
			if ((name = node.getName()) != null && DomWhoisLookup.lookup(name) != null)
			{
				final DomWhoisLookup lkup = DomWhoisLookup.lookup(name);
				Image img = Boot.loadImage("domwhois.png");
				MiniButton butt = new MiniButton(img, img.getWidth(null), img.getHeight(null));
				butt.setAlwaysDrawBorder(true);
				butt.setToolTipText(ResourceStrings.getString("testviewpopup#2") + name);

				butt.addActionListener(new TestViewPopupClosure7(this, lkup));

				if (Boot.isTrial())						//Whois buttons are disabled in trialware.
				{
					butt.setEnabled(false);
				}
				else if (Boot.isFreeEdition()) 			//and disabled in the free edition
				{
					butt.setEnabled(false);
				}

				GraphicsX.gbAdd(panel2, butt, col++, 0, "");
			}

			// Skips one column index between the whois buttons and the test buttons.
			col++;

			Class tname[] = Tests.getTests();
			for (int i = 0; i < tname.length; i++)
			{
				final TestDescriptor descrip = Tests.getDescriptor(tname[i]);
				if (!descrip.isEnabled()) continue;
		
				// Unlike the argument and test panes, this uses default configs and sets only the
				// URL to the node's IP, leaving protocol, origin and port as the defaults give
				// them.
				TestConfig cfg[] = descrip.getDefaultConfigs();
				for (int k = 0; k < cfg.length; k++)
				{
					TestConfig tconfig = (TestConfig)cfg[k].clone();
					tconfig.add(TestConfig.URL, node.getIP());
					final TestConfig tconfig_ = tconfig;
					Image img = tconfig_.get(TestConfig.IMAGE, (Image) null);
					if (img != null)
					{
						MiniButton butt = new MiniButton(img, 30, 20);
						butt.setToolTipText(substitute(tconfig_.getDescription(), node.getIP()));
						butt.setAlwaysDrawBorder(true);
						butt.addActionListener(new TestViewPopupClosure8(this, node, descrip, tconfig_));

						GraphicsX.gbAdd(panel2, butt, col++, 0, "h2a2l2");
					}
				}
			}
		}
		else if (m_arg instanceof String)
		{
			// String branch: the string is both the header text and the URL for each test's
			// default configs.
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setOpaque(false);
			GraphicsX.gbAdd(panel, createToolHeader(
				ResourceStrings.getStringWithArg("testviewpopup#8", (String) m_arg)), 0, 0, "x1f1");
			
			JPanel panel2 = new JPanel(new GridBagLayout());
			
			int col = 0;

			Class tname[] = Tests.getTests();
			for (int i = 0; i < tname.length; i++)
			{
				final TestDescriptor descrip = Tests.getDescriptor(tname[i]);
				if (!descrip.isEnabled()) continue;

				TestConfig cfg[] = descrip.getDefaultConfigs();
				for (int k = 0; k < cfg.length; k++)
				{
					TestConfig tconfig = (TestConfig)cfg[k].clone();
					tconfig.add(TestConfig.URL, (String) m_arg);
	
					final TestConfig tconfig_ = tconfig;
					Image img = tconfig_.get(TestConfig.IMAGE, (Image) null);
					if (img != null)
					{
						MiniButton butt = new MiniButton(img, 30, 20);
						butt.setToolTipText(substitute(tconfig_.getDescription(), (String) m_arg));
						butt.setAlwaysDrawBorder(true);
						butt.addActionListener(new TestViewPopupClosure9(this, descrip, tconfig_));

						GraphicsX.gbAdd(panel2, butt, col++, 0, "l2");
					}
				}
			}			
			// The row of buttons sits under the header, row 1 of the outer panel.
			GraphicsX.gbAdd(panel, panel2, 0, 1, "x1f1t2");
			m_popup.add(panel);
		}
		else if (m_arg instanceof String[])
		{
			// Array branch: elements are read by fixed position, 0 address, 1 protocol, 2 port, 3
			// origin host, so a shorter array throws ArrayIndexOutOfBoundsException while the
			// popup is being built.
			JPanel panel = new JPanel(new GridBagLayout());
			int col = 0;
			Class tname[] = Tests.getTests();
			for (int i = 0; i < tname.length; i++)
			{
				final TestDescriptor descrip = Tests.getDescriptor(tname[i]);
				if (!descrip.isEnabled()) continue;
				TestConfig cfg[] = descrip.getToolbarConfigs();
				for (int k = 0; k < cfg.length; k++)
				{
					TestConfig tconfig = (TestConfig)cfg[k].clone();
					tconfig.add(TestConfig.URL,      ((String[]) m_arg)[0]);
					tconfig.add(TestConfig.PROTOCOL, ((String[]) m_arg)[1]);
					tconfig.add(TestConfig.FROM,     ((String[]) m_arg)[3]);
					try {
						// Same port fallback as createTestPane: an unparsable element 2 gives port
						// 80.
						tconfig.add(TestConfig.PORT, Integer.parseInt(((String[]) m_arg)[2]));
					} catch(Exception ex) {
						tconfig.add(TestConfig.PORT, 80);
					}

					final TestConfig tconfig_ = tconfig;
					Image img = tconfig_.get(TestConfig.IMAGE, (Image) null);
					if (img != null)
					{
						MiniButton butt = new MiniButton(img, 30, 20);
						butt.setToolTipText(substitute(tconfig_.getDescription(), ((String[]) m_arg)[0]));
						butt.setAlwaysDrawBorder(true);
						butt.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent e)
							{
								// The action argument is an Object array whose slots 1 and 2
								// doMenuAction casts to the descriptor and config; slot 0 is the
								// raw argument array.
								final MenuAction action = 
									new MenuAction("NewOwnPanel",
										new Object[]{ m_arg, descrip, tconfig_ });
								doMenuAction(action);
								m_popup.setVisible( false ); // Hide the popup
							}
						});

						GraphicsX.gbAdd(panel, butt, col++, 0, "l2");
					}
				}
			}

			m_popup.add(panel);
		}
	}


	/**
	 * we are parsing the trace route hops and adding
	 * one row for each hop node, with the tools executed against that node
	 */
	private JComponent createTraceRoutePane(TraceRoute tr)
	{
		// Only terminated hops are listed; no data or an empty array returns null rather than an
		// empty panel.
		TraceRouteHop[] hops = tr.getTerminatedHopsData();
		if (hops == null || hops.length == 0) 
		{
			return null; 		
		} 
		final JPanel panel = new JPanel(new GridBagLayout());
		
		int row = 0;
		for (int k = 0; k < hops.length; k++)
		{
			final TraceRouteHop hop = hops[k];

			// Hops that are null or have no nodes add no row.
			if (hop == null || hop.getNodeCount() == 0) continue;
			
			TraceRouteNode[] nodearr = hop.getNodesArray();
			
			for (int j = 0; j < nodearr.length; j++)
			{
				final TraceRouteNode node = nodearr[j];

				String tname = "t2"; //for the sub GBL columns
		
				// One row per node across all hops: column 0 the address label, column 1 that
				// node's tool buttons; for two hops with one and three nodes the rows run 0 to 3.
				GraphicsX.gbAdd(panel, new JLabel(ipNameString(node)), 0, row, "a4" + tname);
				// Protocol, origin and port come from the trace route's own config, so every hop's
				// tools reuse the original test parameters with the hop's address.
				GraphicsX.gbAdd(panel, createTestPane(
								node.getName(), node.getIP(), tr.getTestConfig().get(TestConfig.PROTOCOL, (String) null),
								tr.getTestConfig().get(TestConfig.FROM, (String) null),
								tr.getTestConfig().get(TestConfig.PORT, (String) null),
								true) , 1, row++, "x1a4" + tname);
			}

		}
		
		return panel;
		
	}
   

	private static String ipNameString(TraceRouteNode node)
	{
		String shost = "";
		String name;

		// Always starts with the IP; the name is appended only when present.
		shost += node.getIP();
					
		if (node.getName() != null)
		{
			name = node.getName();
			if (name.length() > 20)			//Shorten long domain names.
			{
				// Names over 20 characters keep only their last 20, behind "..."; a 25-character
				// name becomes 23 characters, and the result reads "IP (...last20chars)".
				name = "..." + name.substring(name.length() - 20);
			}
	        
			shost += " (" + name + ")";
		}	
		
		return shost;
	}


	/**
	 * Create a JLabel for the host name, trying to resolve it.
	 */
	public JComponent createTo(TestRunner argTest)
	{
		final TestRunner test = argTest;

		JLabel label;
		// List-item mode shows the item text in a larger 14-point font and starts no name lookup.
		if (test.useListItemNameOnly())
		{
			// Appending "" turns a null toString result into the text "null".
			label = makeTooltipJLabel(test.getListItem().toString() + "");
			label.setFont(new Font("Dialog", Font.BOLD, 14));
			label.setOpaque(false);
		}
		else
		{
			final String parsedInput = test.getTestConfig().get(TestConfig.URL, (String) null);
			label = makeTooltipJLabel(parsedInput + "");
			label.setFont(new Font("Dialog", Font.BOLD, 12));
			label.setOpaque(false);

			// An IP is resolved to a name; anything else is resolved to an address. Both lookups
			// are asynchronous, and the label starts with the raw input and is updated later.
			if (IP.isIP(parsedInput))
			{
				final String url = parsedInput;
				NameResolver.lookupNameAsync(parsedInput, new IPToName$IPToNameLookup()
				{
					public void ipToNameReply(String name, String ip)
					{
						// No name found means the label keeps showing the raw address.
						if (name == null) return;

						// invokeLater puts the text change on the Swing event thread, whatever
						// thread delivers the reply.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								label.setText(name + " (" + url + ")");
							}
						});
					}
				});
			}
			else
			{
				final String url = parsedInput;
				NameToIP.getFirstIP(parsedInput, new ActionListener()
				{
					public void actionPerformed(final ActionEvent e)
					{
						final String actionCommand = e.getActionCommand();
						// A null command is treated as a failed lookup and shown with the
						// not-found text beside the input.
						if (actionCommand == null)
						{
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									label.setText(url + " (" + ResourceStrings.getString("IDNAMENOTFOUND") + ")");
								}
							});
						}
						else
						{
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									// The command string from the reply is shown in brackets after
									// the original input.
									label.setText(url + " (" + actionCommand + ")");
								}
							});
						}
					}
				});
			}
		}
		
		return label;
	}

	/**
	 * Create a JLabel with a tooltip with text.
	 */

	private JLabel makeTooltipJLabel(String text)
	{		
		// Null becomes an empty label; since createTo appends "", a null URL reaches here as the
		// text "null".
		String label = (text == null) ? "" : text;
		final JLabel labl = new JLabel(label);
		labl.setOpaque(false);
		
		labl.addMouseListener(new TestViewPopupClosure13(this, labl));
		
		return labl;
	}


	private static String substitute(String msg, String ipaddr)
	{
		// Null descriptions give an empty tooltip; without the token the description is returned
		// as is.
		if (msg == null) return "";
		if (msg.indexOf("$ADDR$") < 0) return msg;
		// Message, token and address are handed to MiscUtil.replaceAll, so the tooltip names the
		// address this button targets.
		return MiscUtil.replaceAll(msg, "$ADDR$", ipaddr);
	}


	//Start menu code
	
	/**
	 * A menu action: its type and its argument.
	 */
	class MenuAction
	{
		/**
		 * One of NewInPanel, NewOwnPanel, DomainWhois or NetworkWhois for doMenuAction to act on;
		 * any other value only hides the popup.
		 */
		String type;
		/**
		 * An Object array holding the context, descriptor and config for the two test actions, or
		 * the whois lookup object for the two whois actions.
		 */
		Object arg;

		MenuAction(String type, Object arg)
		{
			this.type = type;
			this.arg = arg;
		}
	}

	/**
	 * Get a MenuAction for the component.
	 * @param c the component
	 * @return the MenuAction
	 */
	private MenuAction get(JMenuItem c)
	{
		// Null when the item was not registered by this instance.
		return (MenuAction) m_ht.get(c);
	}
	
	
	/**
	 * common action callback for menu actions
	 * see if this action handler belongs to a menu item generated from this instance.
	 * If so, handle it, otherwise ignore.
	 * @param e the action event
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Events from sources other than menu items are ignored.
		if (e.getSource() instanceof JMenuItem)
		{
			final MenuAction action = get((JMenuItem)e.getSource());
			if (action == null) return;

			//Show upgrade panel for trialware.
			if (Boot.isTrial())
			{
				// Trial builds get the upgrade dialog in place of the action.
				Boot.showUpgradeDialog();
			}
			else
			{
				doMenuAction(action);
			}
		}
	}


	/**
	 * Generic dispatching method for menu actions.
	 * @param action the menu action.
	 */
	final void doMenuAction(MenuAction action)
	{
		// Slot 1 of the argument array must be a TestDescriptor and slot 2 a TestConfig; a wrong
		// shape throws a ClassCastException that the catch prints.
		if ("NewInPanel".equals(action.type))
		{
			try 
			{
				TestRunner tr = ((TestDescriptor)
					((Object[])action.arg)[1])
					.newInstance((TestConfig)
					((Object[])action.arg)[2]);
				
				// Adds the new runner to the view's tests panel and then brings that panel to the
				// front.
				m_testView.getTestsPanel().addTest(tr); 
				Boot.mainPanel().showPanel(m_testView.getTestsPanel());
			}
			catch (Exception e)
			{
				System.out.println("ViewPopup: Exception in menu " +
								"action '" + action.type + "':");
				e.printStackTrace();
			}
		}
		else if ("NewOwnPanel".equals(action.type))
		{
			try 
			{			
				TestDescriptor descrip = (TestDescriptor)((Object[])action.arg)[1];
				TestConfig config = (TestConfig)((Object[])action.arg)[2];
				
				Object nodes = null;
				
				// The runner is created here and handed to the main panel together with its
				// descriptor and config to run.
				TestRunner tr = descrip.newInstance(config);
				Boot.mainPanel().runTest(descrip, config, tr);
			}
			catch (Exception e)
			{
				System.out.println("ViewPopup: Exception in menu " +
								"action '" + action.type + "':");
				e.printStackTrace();
			}
		}
		else if ("DomainWhois".equals(action.type))
		{
			try
			{
				// The argument must be the DomWhoisLookup stored when the button was made.
				WhoisPopup.show((DomWhoisLookup) action.arg);
			}
			catch (Exception e)
			{
				System.out.println("ViewPopup: Exception in menu " +
						"action '" + action.type + "':");
				e.printStackTrace();
			}
		}
		else if ("NetworkWhois".equals(action.type))
		{
			try
			{
				// The argument must be the NetWhois stored when the button was made.
				WhoisPopup.show((NetWhois) action.arg);
			}
			catch (Exception e)
			{
				System.out.println("ViewPopup: Exception in menu " +
						"action '" + action.type + "':");
				e.printStackTrace();
			}
		}

		// Runs after every branch, including failed and unrecognised actions, so the popup always
		// closes.
		m_popup.setVisible(false);
	}


	private JPopupMenu getPopup()
	{
		return m_popup;
	}

}
