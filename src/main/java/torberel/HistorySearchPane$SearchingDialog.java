/*
 * A non-modal "searching" dialog runs a history query on its own thread while showing an animated
 * label. init builds the UI and starts an animation thread that cycles trailing dots every 300 ms.
 * The constructor then starts a worker that shows the dialog, runs a trace-route search for query
 * type 0 or a ping search for type 1 when pane.mapIP accepts the query, then hides the dialog and
 * interrupts the animation thread so its loop ends. animThread is set in init before the worker
 * starts, so the worker always has a thread to interrupt.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;
import com.pelvetro.sun.awt.ProgressPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class HistorySearchPane$SearchingDialog extends JDialog
{

    final HistorySearchPane pane;
    private Thread animThread;

    public HistorySearchPane$SearchingDialog(HistorySearchPane pane, final HistorySearchQuery query)
    {
        // Non-modal (false), so setVisible(true) on the worker thread returns at once and the
        // search can run while the dialog is shown.
        super(Boot.mainFrame(), ResourceStrings.getString("HistorySearchPane#30"), false);
        this.pane = pane;
        init();
        Runnable runnable = new Runnable() {

            public void run()
            {
                setVisible(true);
                // Any other type value runs no search, and the dialog is hidden again right away.
                if(query.type == 0)
                    pane.doTraceRouteSearch(query);
                else
                if(query.type == 1 && pane.mapIP(query))
                    pane.doPingSearch(query);
                setVisible(false);
                // The interrupt makes Thread.sleep in the animation loop throw, which returns from
                // its run method.
                animThread.interrupt();
            }
        }
;
        // Including hashCode in the name ties this worker and the animation thread to the same
        // dialog.
        Thread thread = new Thread(runnable, (new StringBuilder("VR-HistorySearch-")).append(hashCode()).toString());
        thread.start();
    }

    private void init()
    {
        final JLabel jlabel = new JLabel((new StringBuilder(String.valueOf(ResourceStrings.getString("HistorySearchPane#31")))).append("...").toString());
        jlabel.setOpaque(false);
        jlabel.setFont(new Font("Dialog", Font.BOLD, 13));
        jlabel.setForeground(new Color(112, 106, 185));
        getContentPane().setLayout(new GridBagLayout());
        ProgressPanel progresspanel = new ProgressPanel();
        progresspanel.setContinuous(true);
        progresspanel.setPercent(100);
        GraphicsX.gbAdd(getContentPane(), jlabel, 0, 0, "x1t8b5l10r10");
        // Placed in the same grid cell (0,0) as the label, so the two overlap.
        GraphicsX.gbAdd(getContentPane(), progresspanel, 0, 0, "x1y1f3t3b3r3l3");
        pack();
        Boot.positionRelativeTo(this, Boot.mainFrame());
        // len is the length of the base text plus three dots, the label's starting text.
        final int len = (new StringBuilder(String.valueOf(ResourceStrings.getString("HistorySearchPane#31")))).append("...").toString().length();
        Runnable runnable = new Runnable() {

            public void run()
            {
                // Cycles the number of trailing dots on the label
                while(true)
                {
                    String s = jlabel.getText();
                    final String s1;
                    // Cycle: three dots (len) becomes no dots; no dots falls to the last branch
                    // and gets one; one dot (len-2) gets two; two dots (len-1) get three, so a
                    // full cycle takes 4 × 300 ms = 1.2 s.
                    if(s.length() == len)
                        s1 = ResourceStrings.getString("HistorySearchPane#31");
                    else
                    if(s.length() == len - 1)
                        s1 = (new StringBuilder(String.valueOf(ResourceStrings.getString("HistorySearchPane#31")))).append("...").toString();
                    else
                    if(s.length() == len - 2)
                        s1 = (new StringBuilder(String.valueOf(ResourceStrings.getString("HistorySearchPane#31")))).append("..").toString();
                    else
                        s1 = (new StringBuilder(String.valueOf(ResourceStrings.getString("HistorySearchPane#31")))).append(".").toString();
                    // The label is changed on the event dispatch thread; s1 is final so the inner
                    // Runnable can capture it.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run()
                        {
                            jlabel.setText(s1);
                        }
                    }
);
                    try
                    {
                        Thread.sleep(300L);
                    }
                    catch(Exception exception) { return; }
                }
            }
        }
;
        Thread thread1 = new Thread(runnable, (new StringBuilder("VR-HistorySearch-Anim-")).append(hashCode()).toString());
        animThread = thread1;
        thread1.start();
    }
}
