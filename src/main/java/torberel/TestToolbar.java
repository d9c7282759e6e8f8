/*
 * Builds the toolbar strip shown above a test: a gradient panel holding a control group (start
 * time or progress, start/stop button, tools button, schedule editor) followed by a views group
 * (view mini-buttons and a select button). Listeners attached to the runner and its schedule keep
 * the progress display and the start/stop button in step with the test while it runs. Each view
 * button registers a sync listener in vsynchs, and resynch posts one event to all of them.
 * showViewPopup lists the other open panels, each with its target label and view buttons.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;
import com.pelvetro.sun.awt.JRibbonLongButton;
import com.pelvetro.sun.awt.ProgressPanel;
import com.pelvetro.sun.awt.RibbonPanel2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

class TestToolbar extends JPanel
{
	   /**
	    * Read by the tools button to find the primary test for its popup.
	    */
	   final TestsPanel testsPanel;
	   /**
	    * Gets one listener per view button built by createViewPane, including the rows built for
	    * each popup, so the list grows every time showViewPopup runs.
	    */
	   private Vector vsynchs = new Vector();
	
		public TestToolbar(final TestsPanel testsPanel,final TestRunner testRunner)
		{
			super();
			this.testsPanel = testsPanel;

			// All toolbar content goes into this gradient panel, which fills the toolbar, rather
			// than into the toolbar itself.
			HorzGradJPanel pnl = new HorzGradJPanel(new Color[]{new Color(0x0AFD2FF),new Color(0x0E3EFFF)},new double[]{0, 1});
			int x=0,y=0;
			setLayout(new GridBagLayout());
			GraphicsX.gbAdd(this,pnl, x++,y++,"x1y1f3");

			// This is null for a static runner that is not a TraceRoute; the views group then
			// takes column 0.
			JComponent corner=createTestControls(testRunner);
			x=0;
			if(corner!=null)
			{
				GraphicsX.gbAdd(pnl,corner,x++,0,"l2t2b2");
			}
			GraphicsX.gbAdd(pnl,createTestViews(testRunner),x++,0,"l2t2b2");

			// A transparent filler added after the two groups.
			JPanel pnl2 = new JPanel();
			pnl2.setOpaque(false);
			GraphicsX.gbAdd(pnl,pnl2,x++,0,"x1f1");
	}

	/**
	 * Returns a panel that the trace-route listener shows only while a non-continuous schedule
	 * runs. Running and continuous hides it and returns at once, skipping the TEST_START reset.
	 * Running and not continuous shows it, sets the percentage and updates the text later on the
	 * event thread. Not running sets 100% and hides it.
	 */
	private JComponent createPercentagePane(final TraceRoute traceRoute)
	{
		    final JPanel pnl = new TestsPanelTestToolbarClosure(this, new GridBagLayout());
					pnl.setOpaque(false);
	    final ProgressPanel progressPanel = new ProgressPanel();
	    progressPanel.setContinuous(false);
	    final JLabel text=new JLabel("0%");
	     text.setFont(new Font("Dialog",Font.BOLD,12));
	     text.setForeground(new Color(112,106,185));
	
	traceRoute.addTestAction(new Test$TestAction() {
					public void testAction(String cmd,TestRunner te)
					{
				           	    if(te.isRunning())
	                            {
							    			if(te.getSchedule().isContinuous())
							    			{
							    				pnl.setVisible(false);
							    				return;
	                                        }
							    			else
							    			{
		                                        pnl.setVisible(true);
		                                        progressPanel.setPercent(te.getPercentComplete());
		                                        SwingUtilities.invokeLater(new TestsPanelTestToolbarClosure2x1(this, text, te));
					    			}
	                            }
	                            else
	                            {
	                                progressPanel.setPercent(100);
	                                pnl.setVisible(false);
	                            }
				           	    if("TEST_START".equals(cmd))
	                            {
	                                progressPanel.reset();
	                                SwingUtilities.invokeLater(new TestsPanelTestToolbarClosure2x2(this, text, pnl));
	                            }
						}
	});
		   // The percentage label sits inside the progress panel, which is then placed in the
		   // returned panel.
		   GraphicsX.gbAdd(progressPanel,text,0,0,"x1a5t2b2");
		   GraphicsX.gbAdd(pnl,progressPanel,0,0,"l2x1y1f3");
	return pnl;
	}
	

	private JComponent createTestControls(final TestRunner testRunner)
	{
   			final JPanel pnl = new JPanel(new GridBagLayout());
			pnl.setOpaque(false);

			int x =0;
			int y =0;
			
			// A static runner gets no live controls; only a TraceRoute gets a label with its start
			// time.
			if(testRunner.isStatic())
			{
					if(testRunner instanceof TraceRoute)
					{
						// Formatted below as hours:minutes:seconds day/month/year.
						long tmEnd=((TraceRoute)testRunner).getStartTime();		
				    		SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm:ss dd/MM/yyyy" );
						JLabel text=new JLabel(ResourceStrings.getStringWithArg("testsPanel#2",sdf.format(new Date(tmEnd))));
						
						text.setForeground(new Color(112,106,185));
						text.setFont(new Font("Dialog",Font.BOLD,12));
						GraphicsX.gbAdd(pnl,text,x++,y,"l2");
	
						GraphicsX.gbAdd(pnl,createSepPane(),x++,y,"l2y1f2");
					}
					else
					{
						return null;
					}
			}
			else
			{
				if(testRunner instanceof TraceRoute)
				{
						GraphicsX.gbAdd(pnl,createPercentagePane((TraceRoute)testRunner),x,y,"r3");
				}
				// the start/stop button keeps its column whether or not a progress pane was added
				x++;


					final Image imSTOP=Boot.loadImage("StopRed.png");
				final JRibbonLongButton pnlStop = new JRibbonLongButton(imSTOP,ResourceStrings.getString("IDSTOP"),Boot.buildRibbonImages());
				pnlStop.setDropType(false);
				pnlStop.setOpaque(false);
		
				// Toggles the schedule. A running schedule is stopped and the button switches to
				// the green start look. Otherwise trial builds only show the upgrade dialog and
				// start nothing, while other builds start the schedule and switch back to the red
				// stop look.
				pnlStop.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e)
					{
						if(testRunner.getSchedule().isRunning())
						{
							testRunner.getSchedule().stop();
							pnlStop.setImageText(Boot.loadImage("PlayGreen.png"),ResourceStrings.getString("IDSTART"));
							pnlStop.setToolTipText(ResourceStrings.getString("IDSTART"));
						}
						else
						{
							if(Boot.isTrial())
							{
								Boot.showUpgradeDialog();
							}
							else
							{
								testRunner.getSchedule().start();
								pnlStop.setImageText(Boot.loadImage("StopRed.png"),ResourceStrings.getString("IDSTOP"));
								pnlStop.setToolTipText(ResourceStrings.getString("IDSTOP"));
							}
						}
					}
				});
				GraphicsX.gbAdd(pnl,pnlStop,x++,y,"r3");
		
		// Of the runner's commands, only TEST_START changes the button, resetting it to the stop
		// look.
		testRunner.addTestAction(new Test$TestAction() {
			public void testAction(String cmd,TestRunner te)
			{
					if("TEST_END".equals(cmd) || "TEST_STOPPED".equals(cmd))
					{
					}
					else
				if("TEST_START".equals(cmd))
				{
					pnlStop.setImageText(Boot.loadImage("StopRed.png"),ResourceStrings.getString("IDSTOP"));
					pnlStop.setToolTipText(ResourceStrings.getString("IDSTOP"));
				}
 			}
 		});
																	// Keeps the button in step with the schedule even
																	// when the schedule is started or finished without
																	// this button: STARTED gives the stop look, FINISHED
																	// the start look, and CHANGED only prints the
																	// running state.
																	testRunner.getSchedule().addActionListener(new ActionListener(){
									public void actionPerformed(ActionEvent e)
									{
											if(TestSchedule.CHANGED.equals(e.getActionCommand()))
											{
													System.out.println("Test changed" + "-" + testRunner.getSchedule().isRunning());
											}
											else
											if(TestSchedule.STARTED.equals(e.getActionCommand()))
											{
												pnlStop.setImageText(Boot.loadImage("StopRed.png"),ResourceStrings.getString("IDSTOP"));
												pnlStop.setToolTipText(ResourceStrings.getString("IDSTOP"));
											}
											else
											if(TestSchedule.FINISHED.equals(e.getActionCommand()))
											{
												pnlStop.setImageText(Boot.loadImage("PlayGreen.png"),ResourceStrings.getString("IDSTART"));
												pnlStop.setToolTipText(ResourceStrings.getString("IDSTART"));
											}
									}
								});
											// Only non-free editions get the tools button and the
											// schedule editor.
											if(!Boot.isFreeEdition())
		{
			Image imTOOLS=Boot.loadImage("toolbox.png");
			final JRibbonLongButton pnlTools = new JRibbonLongButton(imTOOLS,ResourceStrings.getString("IDTOOLS"),Boot.buildRibbonImages());
			pnlTools.setOpaque(false);
        			pnlTools.setToolTipText(ResourceStrings.getString("IDTOOLS"));
			GraphicsX.gbAdd(pnl,pnlTools,x++,y,"r3");
			pnlTools.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
	           // Opens the popup for the primary test, 3 pixels below the button's bottom edge.
	           TestViewPopup.show(null,testsPanel.getPrimaryTest(),null, pnlTools, new Point(0,pnlTools.getSize().height+3));
	}
	});
		
			   JPanel editorPane = testRunner.getSchedule().getEditorPane();
			  // The editor pane, between two separators, is added only when its preferred width is
			  // not zero.
			  if(editorPane.getPreferredSize().width != 0)
			  {
				 GraphicsX.gbAdd(pnl, createSepPane(), x++, 0, "l2y1f2");
				 GraphicsX.gbAdd(pnl, editorPane, x++, 0, "l2");
				 GraphicsX.gbAdd(pnl, createSepPane(), x++, 0, "l2y1f2");
			  }
    			}
       }
	 return pnl;
	}
	
	/**
	 * Builds the label naming a runner's target. When only the list item name is wanted it shows
	 * that. Otherwise it shows the configured URL and starts a lookup whose result rewrites the
	 * text later. An IP address gets a reverse lookup, giving "name (address)". A host name gets a
	 * forward lookup, giving "host (ip)" or the not-found text. Each rewrite is posted to the
	 * Swing event thread.
	 */
	public JComponent createTo(final TestRunner traceRoute)
	{
		if(traceRoute.useListItemNameOnly())
	{
			JLabel pnl=makeTooltipJLabel(""+traceRoute.getListItem().toString());
			pnl.setFont(new Font("Dialog",Font.BOLD,12));
			pnl.setOpaque(false);
			return pnl;
	}
	else
	{
			final String url=traceRoute.getTestConfig().get(TestConfig.URL,(String)null);
			// String concatenation makes the label read "null" when no URL is configured.
			final JLabel pnl=makeTooltipJLabel(""+url);
			pnl.setFont(new Font("Dialog",Font.BOLD,12));
			pnl.setOpaque(false);
	
			if(IP.isIP(url))
			{
				NameResolver.lookupNameAsync(url,new IPToName$IPToNameLookup(){
					public void ipToNameReply(final String name,String name2)
	                {
	                    // With no name found, the label keeps showing the bare address.
	                    if(name==null)
                           return;
	                    SwingUtilities.invokeLater(new java.lang.Runnable() {
	                       public void run()
	                       {
								pnl.setText(""+name+" ("+url+")");
						   }
	                    });

	                }
				});
			}
			else
			{
	NameToIP.getFirstIP(url, new ActionListener() {
		public void actionPerformed(ActionEvent e)	
		{
			final String ip=e.getActionCommand();
			if(ip == null)
			{
	             SwingUtilities.invokeLater(new java.lang.Runnable() {
	                       public void run()
	                       {
						pnl.setText(""+url+" ("+ResourceStrings.getString("IDNAMENOTFOUND") 	+")");
						}
		             });
			}
			else                          
			{			
	             SwingUtilities.invokeLater(new java.lang.Runnable() {
	                       public void run()
	                       {
						 pnl.setText(""+url+" ("+ip+")");
						}
			  });
			}
		}
	});

			}
			
	        return pnl;
	}

	}

	    private JLabel makeTooltipJLabel(String txt)
    {
       // The preferred width is held at 150 pixels, with the height from the text, so long names
       // do not widen the toolbar or the popup rows.
       final JLabel label=new JLabel(txt==null?"" : txt){
            @Override
            public Dimension getPreferredSize()
            {
               Dimension r=super.getPreferredSize();
               return(new Dimension(150,r.height));
            }

       };
       label.setOpaque(false);
       label.addMouseListener(new TestsPanelTestToolbarClosure10(this, label));
       return label;
  }


	/**
	 * Posts one ACTION_PERFORMED event with an empty command to every listener in vsynchs.
	 */
	public void resynch()
	{
		   ActionEvent e=new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"");
        	      UiUtil.postAction(vsynchs,e);
       }

	private void addSynchListener(final ActionListener action)
	{
		   vsynchs.add(action);
	}

	/**
	 * A 2x2 separator; the matching minimum size keeps GridBagLayout from shrinking it away when
	 * space is short.
	 */
	private JComponent createSepPane()
	{
		    final JPanel pnl = new TestsPanelTestToolbarClosure11(this);
				pnl.setPreferredSize(new Dimension(2,2));
				pnl.setMinimumSize(new Dimension(2,2));
				pnl.setBackground( new Color(112,106,185));
				pnl.setOpaque(false);
	
		return pnl;
	}

	private JComponent createTestViews(final TestRunner testRunner)
	{
		    final JPanel pnl = new JPanel(new GridBagLayout());
		    	pnl.setOpaque(false);
			int x =0;
            // Passing true makes this null when the runner has at most one view, so no Views label
            // is shown and the select button uses the testsPanel#3 text instead of testsPanel#4.
            JComponent pnlViewsList=createViewPane(testRunner,true);
			if(pnlViewsList!=null)
			{
                       
		    final JLabel text=new JLabel(ResourceStrings.getString("IDVIEWS")+":");
		    	text.setForeground(new Color(162,156,235));
	text.setFont(new Font("Dialog",Font.BOLD,12));
		    	GraphicsX.gbAdd(pnl,text,x++,0,"l2t2b2");
                UiUtil.addComponent(pnl,pnlViewsList,x++,0,"");
			}
			if(!Boot.isFreeEdition())
			{
                final String selectText = pnlViewsList == null ? ResourceStrings.getString("testsPanel#3") : ResourceStrings.getString("testsPanel#4"); 
                final JRibbonLongButton pnlSelect = new RibbonPanel2(Boot.buildRibbonImages()).createSection("",false).createLongButton(selectText,null);
                pnlSelect.addActionListener(new TestsPanelTestToolbarClosure12(this, testRunner, pnlSelect));
                UiUtil.addComponent(pnl,pnlSelect,x++,0,"");
       }	
				return pnl;
	}

	private JComponent createViewPane(final TestRunner testRunner,boolean singleOnly)
	{
		// Returns null when no views are supported, or when singleOnly is set and there is at most
		// one. For example, one supported view gives null in the toolbar but a single button in
		// the popup, where singleOnly is false.
		RouteTest []rtests = TestViews.getSupportedViewsFor(testRunner.getClass());
		final JPanel pnl = new JPanel();
						pnl.setOpaque(false);
		if(rtests == null || (singleOnly && rtests.length<=1))
			return null;
	
		for(int ix = 0;rtests != null && ix < rtests.length; ix++)
		{
								final RouteTest rt=rtests[ix];
				final MiniButton mb= new MiniButton(Boot.loadImage(rtests[ix].getImageFile()),20,16);
												mb.setToolTipText(""+rtests[ix].getName());
											mb.setDrawBorder(true);
	
	// The sync listener is registered for later resynch calls and also run once now with a null
	// event, so the new button matches the current state from the start.
	final ActionListener sync=new TestsPanelTestToolbarClosure13(this, testRunner, rt, mb);
	addSynchListener(sync);
	mb.addActionListener(new TestsPanelTestToolbarClosure14(this, mb, testRunner, rt));
	sync.actionPerformed(null);
  		
	           // Buttons go left to right by index; only the first gets the extra "x1a6"
	           // constraint.
	           UiUtil.addComponent(pnl,mb,ix,0,(ix==0?"x1a6":"")+"r2");
	
		}
            
		return pnl;
	}


	    /**
	     * Fills a popup with one row for each open panel whose primary test is not this runner.
	     * Each row holds the optional image in column 0, the target label in column 1 and the view
	     * buttons in column 2. The row index moves on only for rows that are added, so the skipped
	     * panel leaves no gap. With one open panel or none, an italic message replaces the list.
	     */
	    final void showViewPopup(final TestRunner testRunner,final Component component,final Point location)
    {
        final JPopupMenu popup=new JPopupMenu();
        final JPanel pnl=new JPanel(new GridBagLayout());
          pnl.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black),ResourceStrings.getString("testsPanel#5")));
        final Vector v=Boot.mainPanel().getOpenPanels();

        if(v.size()>1)
        {
            final JPanel pnl2=new JPanel(new GridBagLayout());
            final Enumeration e=v.elements();
            for(int x=0;e.hasMoreElements();)
            {
                TestsPanel tp=(TestsPanel)e.nextElement();
                if(tp.getPrimaryTest()==testRunner)
                    continue;

                 Image img=tp.getPrimaryTest().getTestConfig().get(TestConfig.IMAGE,(Image)null);
                if(img!=null)
                   GraphicsX.gbAdd(pnl2,new JLabel(new ImageIcon(img)),0,x,"");

		GraphicsX.gbAdd(pnl2,createTo(tp.getPrimaryTest()),1,x,"l2");
                GraphicsX.gbAdd(pnl2,createViewPane(tp.getPrimaryTest(),false),2,x++,"x1a4");
            }
   
            // Scrolls vertically only, at 30 pixels per unit step, with no border.
            JScrollPane sp=new TestsPanelTestToolbarClosure15(this,pnl2,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                   sp.getVerticalScrollBar().setUnitIncrement(30);
                   sp.setBorder(null);
                   GraphicsX.gbAdd(pnl,sp,0,0,"x1y1f3");
        }
        else
        {
          final JLabel l=new JLabel(ResourceStrings.getString("testsPanel#6"));
            l.setFont(new Font("Dialog",Font.ITALIC,13));
           GraphicsX.gbAdd(pnl,l,0,0,"x1a4");
        }
		
		
        popup.add(pnl);    
        // The latest popup is kept in the popup field.
        this.popup=popup;
        popup.show(component,location.x,location.y);    
    }
    JPopupMenu popup = null;

}
