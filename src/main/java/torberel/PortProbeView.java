/*
 * Shows a port probe test as a two-column key/value table with rows for destination, protocol,
 * port and connection status. Each make* method builds a label/value pair, and add() places each
 * pair in the shared content grid at row indx. The destination and status values are filled in
 * later by asynchronous name lookups and test action callbacks, which always post their text
 * changes through SwingUtilities.invokeLater. View wraps this panel for the test framework, and
 * ViewDescriptor registers View for PortProbeTest runners.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public class PortProbeView extends JPanel {
	private static Font fkey = new java.awt.Font("Dialog", Font.BOLD, 13);
	private static Font fval = new java.awt.Font("Dialog", Font.PLAIN, 13);

    /**
     * Row grid: keys go in column 0 and values in column 1, at the row given by indx.
     */
    private JPanel content = new JPanel(new GridBagLayout());

    private JEditorPane m_pane;

    /**
     * Next free row in content; add() uses it for both cells of a pair and then advances it, and
     * setProbe puts its filler panel in the final value.
     */
    private int indx = 0;

    public PortProbeView(View view) {
        init();
    }

    private void init() {
        super.setLayout(new GridBagLayout());
        m_pane = new JEditorPane("text/html", "");
        m_pane.setEditable(false);
        m_pane.setOpaque(false);
        content.setOpaque(false);
        ContentInfoPane ci = new ContentInfoPane();
        // Nests the row grid inside the painted ContentInfoPane, which is then added as the child
        // of this panel.
        GraphicsX.gbAdd(ci, content, 0, 0, "x1y1f3");
        UiUtil.addComponent(this, ci, 0, 0, "x1y1f3");
    }

    /**
     * Expects the key at q[0] and the value at q[1]. Odd rows also get a translucent gray panel in
     * each cell, which gives striped rows: the four rows from setProbe fall in rows 0 to 3, so
     * rows 1 (protocol) and 3 (status) are shaded.
     */
    private void add(JComponent[] q) {
        if (indx % 2 == 1) {
            GraphicsX.gbAdd(content, createBackground(), 0, indx, "f3");
            GraphicsX.gbAdd(content, createBackground(), 1, indx, "f3");
        }
        GraphicsX.gbAdd(content, q[0], 0, indx, "l2a1");
        // indx is incremented only here, after the key has been placed, so the key and value share
        // one row.
        GraphicsX.gbAdd(content, q[1], 1, indx++, "l3x1f1a1");
    }

    private JPanel createBackground() {
        JPanel p = new JPanel();
        p.setBackground(new Color(100, 100, 100, 50));
        return p;
    }

    /**
     * Rows are appended in a fixed order. The transparent panel in the next free row carries the
     * vertical weight and takes the leftover height.
     */
    public void setProbe(PortProbeTest probe) {
        JComponent q[] = null;
        q = makeTo(probe);
        add(q);
        q = makeProtocol(probe);
        add(q);
        q = makePort(probe);
        add(q);
        q = makeStatus(probe);
        add(q);
        JPanel p = new JPanel();
        p.setOpaque(false);
        GraphicsX.gbAdd(content, p, 0, indx, "y1");
    }

    /**
     * Builds the status row. When the probe has no port info, the pane is left as it is. With no
     * connected description it shows one message while the test is running and another once it has
     * stopped. Otherwise it shows the trimmed description, or a fallback text if that is blank,
     * and, when the connect time is above zero, a second line built from it; a connect time of 42
     * gives a line that contains "42".
     */
    private JComponent[] makeStatus(final PortProbeTest probe) {
        final JLabel k = new JLabel(ResourceStrings.getString("portProbeView#13"));
        k.setOpaque(false);
        k.setFont(fkey);
        final JTextPane pane = new JTextPane();
        pane.setOpaque(false);
        pane.setEditable(false);
        pane.setFont(fval);

        Test$TestAction action = new Test$TestAction() {
            public void testAction(String action, TestRunner runner) {
                final PortProbeTest test = (PortProbeTest) runner;
                final PortInfo portInfo = test.getPortInfo();
                if (portInfo == null) return;
                String check = portInfo.getConnectedDesc();
                if (check == null && test.isRunning()) {
                    // Each branch posts its text change, so the pane is touched only on the event
                    // dispatch thread, whatever thread calls testAction.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            pane.setText(ResourceStrings.getString("portProbeView#14"));
                        }
                    });
                } else if (check == null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            pane.setText(ResourceStrings.getString("portProbeView#15"));
                        }
                    });
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            int connectTime = portInfo.getConnectTime();
                            String text = portInfo.getConnectedDesc().trim();
                            if (text.length() == 0) {
                                text = null;
                            }
                            String connectText2 = "";
                            String hostName = text;
                            if (hostName != null) {
                                connectText2 = ResourceStrings.
                                               getStringWithArg("portProbeView#6",
                                                                hostName);
                            } else {
                                connectText2 = ResourceStrings.getString(
													"portProbeView#16");
                            }
                            String connectText = connectText2;
                            if (connectTime > 0) {
                                connectText += "\r\n"+ResourceStrings.getStringWithArg(
												"portProbeView#17", 
                                                                "" + connectTime);
                            }
                            pane.setText(connectText);
                        }
                    });
                }
            }
        };
        // Called once directly so the pane shows the probe's current state before any callback
        // arrives, then registered for later updates.
        action.testAction(null, probe);
        probe.addTestAction(action);

        return new JComponent[]{k, pane};
    }

    /**
     * Shows the configured protocol, with "http" passed as the default.
     */
    private JComponent[] makeProtocol(PortProbeTest probe) {
        JLabel k = new JLabel(ResourceStrings.getString("portProbeView#18"));
        k.setOpaque(false);
        k.setFont(fkey);
        JLabel v = makeTooltipJLabel(
                "" + probe.getTestConfig().get(TestConfig.PROTOCOL, "http"));
        v.setOpaque(false);
        v.setFont(fval);
        return new JComponent[]{k, v};
    }

    /**
     * Shows the configured port, with 80 as the default; the string concatenation turns the value
     * into text.
     */
    private JComponent[] makePort(PortProbeTest probe) {
        JLabel k = new JLabel(ResourceStrings.getString("portProbeView#19"));
        k.setOpaque(false);
        k.setFont(fkey);
        JLabel v = makeTooltipJLabel("" +
                                     probe.getTestConfig().get(TestConfig.PORT, 80));
        v.setOpaque(false);
        v.setFont(fval);
        return new JComponent[]{k, v};
    }

    /**
     * The value label starts empty and is filled by a lookup callback. An IP address gets a
     * reverse lookup, shown as the reply followed by the address in parentheses; a null reply
     * leaves the label empty. Any other string gets its first address shown as "url (address)",
     * or, when the reply command is null, the url followed by the portProbeView#21 text.
     */
    private JComponent[] makeTo(PortProbeTest probe) {
        JLabel k = new JLabel(ResourceStrings.getString("portProbeView#20"));
        k.setOpaque(false);
        k.setFont(fkey);
        final String url = probe.getTestConfig().get(TestConfig.URL, (String) null);
        final JLabel v = makeTooltipJLabel("");
        v.setOpaque(false);
        v.setFont(fval);
        if (IP.isIP(url)) {
            NameResolver.lookupNameAsync(url, new IPToName$IPToNameLookup() {
                public void ipToNameReply(final String ip, String cmd) {
                    if (ip == null) {
                        return;
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            v.setText(ip + " (" + url + ")");
                        }
                    });
                }
            });
        } else {
            NameToIP.getFirstIP(url, new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    final String ctext = evt.getActionCommand();
                    if (ctext == null) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                v.setText(url+" "+ResourceStrings.getString(
                                          "portProbeView#21"));
                            }
                        });

                    } else {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                v.setText(url + " (" + ctext + ")");
                            }
                        });
                    }
                }
            });
        }

        return new JComponent[]{k, v};
    }

    /**
     * Null text gives an empty label. Truncation is checked again on every mouse entry, so a
     * resize between hovers is taken into account.
     */
    private static JLabel makeTooltipJLabel(String text) {
        final JLabel v = new JLabel(text == null ? "" : text);
        v.setOpaque(false);
        v.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // only show the full text as a tooltip when the label is truncated
                if (v.getSize().width < v.getPreferredSize().width) {
                    v.setToolTipText(v.getText());
                } else {
                    v.setToolTipText(null);
                }
            }
        });

        return v;
    }

    class ContentInfoPane extends JPanel {
        Color cLine = new Color(200, 200, 220);

        public ContentInfoPane() {
            super();
            setBackground(Color.white);
            setLayout(new GridBagLayout());
        }

        /**
         * Paints a gradient header strip and a gradient in the lower half,
         * framed by a border line.
         */
        @Override
        public void paintComponent(Graphics gc) {
            super.paintComponent(gc);

            int vW = getSize().width;
            int vH = getSize().height;

            GraphicsX.setAntiAliasing(gc, true);
            Color c3[] = new Color[]{cLine,Color.white};
            // The header gradient runs across the top 10 pixels, with stops at 0 and 10 using
            // cLine and white.
            GraphicsX.gradHorz(gc, 10, vW, new int[]{0,10},c3,false);
            // Moves the origin to mid-height so the second gradient covers the lower half; for a
            // height of 200 it covers y 100 to 200. The next translate restores the origin before
            // the border is drawn.
            gc.translate(0, vH/2);
            GraphicsX.gradHorz(gc, vH/2, vW, new int[]{0,vH/2},c3,true);
            gc.translate(0, -vH/2);

            gc.setColor(cLine);
            // Starting at y -1 with height vH puts the top edge outside the component, so only the
            // sides and the bottom line show.
            gc.drawRect(0, -1, vW-1, vH);
        }
    }

    /**
     * Test view for port probe tests; its panel is a PortProbeView.
     */
    public static class View extends AbstractTestView {
        /**
         * Set by _setTest; it stays null until then, and testAction returns early while it is
         * null.
         */
        private TestRunner m_test;
        private PortProbeView m_view;

        public View(RouteTest description) {
           super(description);
           m_view = new PortProbeView(this);
        }

        @Override
        public void _setTest( TestRunner test ) {
           // Builds the rows for this test. The cast accepts only PortProbeTest runners, which
           // matches ViewDescriptor.getSupportedTests.
           m_test = test;
           m_view.setProbe((PortProbeTest)test);
        }

        public void testAction(String action, TestRunner test) {
           if (m_test == null) return;
        }

        @Override
        public TestRunner getTest() {
            return m_test;
        }

        @Override
        public JPanel getPanel() {
            return m_view;
        }
    }

    /**
     * Offers View for PortProbeTest runners; isEnabled makes it available only when
     * Boot.isFeatureAvailable(8) is true.
     */
    public static class ViewDescriptor extends RouteTest {
        @Override
        public Class[] getSupportedTests() {
            return new Class[]{PortProbeTest.class};
        }

        @Override
        public Class getTestView() {
            return View.class;
        }

        @Override
        public boolean isEnabled() {
            return Boot.isFeatureAvailable( 8 );
        }

        @Override
        public String getName() {
           return ResourceStrings.getString("portProbeView#22");
        }

        @Override
        public String getImageFile() {
           return "viewportprobe.png";
        }

        @Override
        public AbstractTestView newInstance() {
           return new View( this );
        }
    }
}
