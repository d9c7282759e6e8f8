/*
 * Shows two traceroutes side by side and writes a comparison of them into a given editor pane.
 * load turns each traceroute into a node array and pads both arrays with null gaps so that shared
 * IPs sit at the same index. It then flags the indexes where the two differ and passes the aligned
 * arrays and flags to ComparisonAnalysis. The two tables themselves show the original traceroutes.
 * Painting draws a vertical gradient background.
 */
package torberel;

import com.pelvetro.util.MiscUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;

public class DoubleTablePanel extends JPanel {

    private TraceRoute m_tr1, m_tr2;
    private TraceRouteNode[] m_trn1, m_trn2;
    private boolean[] m_bDiff;
    private Cols m_cols1, m_cols2;
    
    private TraceRouteTableOld m_table1 = new TraceRouteTableOld(null);
    private TraceRouteTableOld m_table2 = new TraceRouteTableOld(null);
    
    private JEditorPane m_analysis;


    public DoubleTablePanel(JEditorPane analysis) {
        m_analysis = analysis;
        
        // build the default columns; the first set hides network, name, location and time zone
        m_cols1 = TraceRouteTableOld.makeDefaultCols();
        m_cols2 = TraceRouteTableOld.makeDefaultCols();
        m_cols1.findCol("network").show(false);
        m_cols1.findCol("name").show(false);
        m_cols1.findCol("loc").show(false);
        m_cols1.findCol("tz").show(false);
        m_cols1.bind();
        m_cols2.bind();
        
        m_table1.setCols(m_cols1);
        m_table2.setCols(m_cols2);

        setLayout(new GridBagLayout());

        UiUtil.addComponent(this, m_table1, 1, 1, "x1y1f3l4r2t4b4");
        UiUtil.addComponent(this, m_table2, 2, 1, "x1y1f3l2r4t4b4");
    }
    
    
    public void load(TraceRoute tr1, TraceRoute tr2) {
        m_tr1 = tr1;
        m_tr2 = tr2;
        m_trn1 = TraceRoute.convertToNodeArray(m_tr1);
        m_trn2 = TraceRoute.convertToNodeArray(m_tr2);

        // arrange the array
        m_trn2 = arrangeHops(m_trn1, m_trn2);
        m_trn1 = arrangeHops(m_trn2, m_trn1);
        
        // look for the entries that are different
        m_bDiff = markDifferentIPs(m_trn1, m_trn2);
        
        m_table1.setTraceRoute(m_tr1);
        m_table2.setTraceRoute(m_tr2);

        
        // do an analysis
        ComparisonAnalysis analysis = new ComparisonAnalysis();
        analysis.setData(m_tr1, m_trn1, m_tr1.getStartTime(), m_tr2, m_trn2, m_tr2.getStartTime(), m_bDiff);
        if (Settings.getUseCustomFonts()) {
			// With custom fonts on, the comparison HTML is wrapped in a div that sets the font
			// family.
			m_analysis.setText("<div style=\"font-family: calibri, sans-serif;\">" + analysis.getComparison() + "</div>");
        } else {
			m_analysis.setText(analysis.getComparison());
        }
    }
    
    
    // for each hop of trn2, look for its IP in trn1.  If it sits at a later
    //  index there, shift the hop forward in trn2 by inserting nulls so
    //  that the two line up
    private TraceRouteNode[] arrangeHops(TraceRouteNode[] trn1, TraceRouteNode[] trn2) {
        for (int i=0; i<trn2.length; i++) {
            if (trn2[i] == null) {
                continue;
            }
            
            // look for trn2[i] in trn1
            int nIndex = posOf(trn1, trn2[i].getIP());
            // A hop is only ever moved later, never earlier. Its IP is not found (-1) or found at
            // or before i leaves it in place, and null slots are skipped.
            if (nIndex > i) {
                trn2 = pushTo(trn2, i, nIndex);
            }
        }
        return trn2;
    }
    
    
    private int posOf(TraceRouteNode[] nodes, String ip) {
        for (int i=0; i<nodes.length; i++) {
        	if (nodes[i] != null && ip.equals(nodes[i].getIP())) {
                return i;
            }
        }
        return -1;
    }
    
    
    private TraceRouteNode[] pushTo(TraceRouteNode[] array, int from, int to) {
        // The array grows by to-from. Elements before from stay in place, the rest move to start
        // at to, and the gap is left null. For example, from=1 and to=2 on [A,C,D] gives
        // [A,null,C,D].
        TraceRouteNode[] newarray = new TraceRouteNode[array.length+(to-from)];
        if (from > 0) {
            System.arraycopy(array, 0, newarray, 0, from);
        }
        if (array.length - from > 0) {
            System.arraycopy(array, from, newarray, to, array.length-from);
        }
        for (int i=from; i<to; i++) {
            newarray[i] = null;
        }
        return newarray;
    }
    
    
    // work out what IPs are different
    private boolean[] markDifferentIPs(TraceRouteNode[] trn1, TraceRouteNode[] trn2) {
        int nLen2 = trn2.length;
        boolean[] bArr = new boolean[trn1.length];
        for (int i=0; i<trn1.length; i++) {
            if (trn1[i] == null) {
                bArr[i] = true;
            } else {
                String s1 = trn1[i].getIP();
                // A hop counts as different when trn2 is shorter, has a gap there, or holds
                // another IP. Extra hops past the end of trn1 get no flag.
                if (i >= nLen2 || trn2[i] == null || !s1.equals(trn2[i].getIP())) {
                    bArr[i] = true;
                }
            }
        }
        return bArr;
    } 
  


    
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The gradient is painted over the default background.
        MiscUtil.fillVerticalGradient(g, 0, 0, getSize().width-1, getSize().height, new Color(247, 247, 247), new Color(226, 234, 243));
    }
	
}
