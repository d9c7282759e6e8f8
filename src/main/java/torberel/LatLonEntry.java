/*
 * Panel for entering one latitude or longitude as degrees plus a hemisphere choice, read back as a
 * signed number.
 */
package torberel;

import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LatLonEntry extends JPanel
{
     private JComboBox m_nsew = new JComboBox();
     private JTextField m_deg = new JTextField(3);

    public LatLonEntry(boolean bLatitude)
    {
        m_nsew.addItem(bLatitude ? "N" : "W");
        m_nsew.addItem(bLatitude ? "S" : "E");

        setLayout(new GridBagLayout());
        UiUtil.addComponent(this, m_deg, 1,1,"t2b2l2");
        UiUtil.addComponent(this, new JLabel("\u00B0"), 2,1,"t2b2");
        UiUtil.addComponent(this, m_nsew, 3,1,"t2b2");
    }

    public double getValue()
    {
        // Text that does not parse falls back to -180 before the sign is applied.
        double deg = -180;
        try {
            deg = Double.valueOf(m_deg.getText());
        } catch (Exception e) {}

        // The first choice (N or W) gives a negative value: 12.5 with S returns 12.5, and with N
        // returns -12.5; setValue maps the sign back the same way.
        return deg*(m_nsew.getSelectedIndex() == 0 ? -1 : 1);
    }

    public void setValue(double deg)
    {
        m_nsew.setSelectedIndex(deg < 0 ? 0 : 1);
        m_deg.setText(""+Math.abs(deg));
    }

    public void setEnabled(boolean bEnabled)
    {
        super.setEnabled(bEnabled);
        m_nsew.setEnabled(bEnabled);
        m_deg.setEnabled(bEnabled);
    }
}
