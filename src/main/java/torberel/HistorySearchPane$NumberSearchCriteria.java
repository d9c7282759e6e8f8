/*
 * Holds one numeric search condition: a field key, an operator chooser and a value text field,
 * laid out side by side in editpane. getVal checks the text as a non-negative number, and toString
 * joins key, operator and value into a single term.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

class HistorySearchPane$NumberSearchCriteria
{

    public JPanel editpane;
    public HistorySearchPane$FctChoicePane jfunction;
    public JTextField jvalue;
    public String key;
    final HistorySearchPane pane;

    public HistorySearchPane$NumberSearchCriteria(HistorySearchPane pane, String key, String text)
    {
        super();
        this.pane = pane;
        jfunction = new HistorySearchPane$FctChoicePane(pane);
        this.key = key;
        // The minimum size equals the preferred size so GridBagLayout never shrinks the field
        // below its 8-column width.
        jvalue = new JTextField(8) {

            public java.awt.Dimension getMinimumSize()
            {
                return super.getPreferredSize();
            }
        }
;
        jvalue.setText(text != null ? text : "");
        editpane = new JPanel(new GridBagLayout());
        GraphicsX.gbAdd(editpane, jfunction, 0, 0, "");
        GraphicsX.gbAdd(editpane, jvalue, 1, 0, "l2x1a4");
        jfunction.setOpaque(false);
        editpane.setOpaque(false);
    }

    public String getFct()
    {
        return jfunction.getFct().fct;
    }

    public String getVal()
    {
        return getVal(true);
    }

    /**
     * With flag true, "abc", "" and "-1" all give null while "2.5" is returned; with flag false
     * the parse is skipped by short-circuit, so the raw text is returned unchecked.
     */
    public String getVal(boolean flag)
    {
        String s = jvalue.getText();
        try
        {
            if(flag && Double.parseDouble(s) < 0.0D)
                throw new Exception();
        }
        catch(Exception exception)
        {
            return null;
        }
        return s;
    }

    public String toString()
    {
        String s = jvalue.getText();
        try
        {
            if(Double.parseDouble(s) < 0.0D)
                throw new Exception();
        }
        catch(Exception exception)
        {
            return null;
        }
        // Empty, non-numeric or negative text returns null above; otherwise key "rtt", operator
        // ">" and text "50" give "rtt>50".
        return (new StringBuilder(String.valueOf(key))).append(jfunction.getFct().fct).append(jvalue.getText()).toString();
    }
}
