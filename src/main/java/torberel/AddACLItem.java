/*
 * Modal dialog that collects an address and one of five fixed access types, then passes both to
 * the AutoWebGeneralPrefs given to the constructor. The constructor builds the two input panels
 * and the button row, packs, positions the dialog relative to the main frame and shows it. Because
 * it is modal, show() does not return until the dialog closes. OK saves and then closes; Cancel or
 * closing the window only hides and disposes it, so nothing is added.
 */
package torberel;

import com.pelvetro.sun.awt.JSHTMLPanel;

import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AddACLItem extends JDialog implements ActionListener {
 
    private JTextField m_ip = new JTextField(15);
    private JComboBox m_type = new JComboBox();
    private JButton m_ok = new JButton (ResourceStrings.getString("IDOK"));
    private JButton m_cancel = new JButton (ResourceStrings.getString("IDCANCEL"));
    /**
     * Receives the new entry; it is used only by save().
     */
    private AutoWebGeneralPrefs m_awgp;

    public AddACLItem (AutoWebGeneralPrefs awgp) {
        super (Boot.mainFrame(), ResourceStrings.getString("addaclitem#1"));
        setBackground (Boot.dialogBackground);
        m_awgp = awgp;
        m_ok.addActionListener (this);
        m_cancel.addActionListener (this);
        // A non-editable box means the selected item is always one of the five strings added
        // below, which keeps the String cast in save() valid.
        m_type.setEditable (false);
        m_type.addItem ("deny");
        m_type.addItem ("trace");
        m_type.addItem ("full");
        m_type.addItem ("super");
        m_type.addItem ("denyping");
        JPanel content = new JPanel();
        content.setLayout (new GridBagLayout());
        UiUtil.addComponent (content, getIPPanel(), 0, 0, "t10l10r10b20x1y1f3");
        UiUtil.addComponent (content, getTypePanel(), 0, 1, "l10r10b10x1f1");
        getContentPane().add ("Center", content);
        getContentPane().add ("South", getButtonsPanel());
        pack();
        Boot.positionRelativeTo (this, Boot.mainFrame());
        // Modal is set before show() so that construction blocks the caller until the user presses
        // OK or Cancel or closes the window.
        setModal(true);
        show();
    } //ctor

    private JPanel getIPPanel () {
        JSHTMLPanel t = new JSHTMLPanel (4, false);
        t.setBackground (Boot.infoPanelBackground);
        t.setBorder (Boot.infoPanelBorder);
        t.setText (ResourceStrings.getString("addaclitem#4"));
        JPanel sub = new JPanel();
        sub.setLayout (new GridBagLayout());
        UiUtil.addComponent (sub, new JLabel (ResourceStrings.getString("addaclitem#2")), 0, 0, "");
        UiUtil.addComponent (sub, m_ip, 1, 0, "x1f1l10");
        UiUtil.addComponent (sub, t, 0, 1, "w2x1f3t10");
        UiUtil.addComponent (sub, new JPanel(), 0, 2, "w2y1f2");
        return sub;
    } //getIPPanel

    private JPanel getTypePanel () {
        JSHTMLPanel t = new JSHTMLPanel (5, false);
        t.setBackground (Boot.infoPanelBackground);
        t.setBorder (Boot.infoPanelBorder);
        t.setText (ResourceStrings.getString("addaclitem#5"));
        JPanel sub = new JPanel();
        sub.setLayout (new GridBagLayout());
        UiUtil.addComponent (sub, new JLabel (ResourceStrings.getString("addaclitem#3")), 0, 0, "");
        UiUtil.addComponent (sub, m_type, 1, 0, "x1f1l10");
        UiUtil.addComponent (sub, t, 0, 1, "w2x1f3t10");
        return sub;
    }

    private JPanel getButtonsPanel () {
        JPanel btns = new JPanel();
        btns.setLayout (new GridBagLayout());
        UiUtil.addComponent (btns, m_ok, 0, 0, "b10l10");
        UiUtil.addComponent (btns, m_cancel, 1, 0, "b10l10");
        return btns;
    } //getButtonsPanel

    @Override
    public boolean handleEvent (Event evt) {
        // Handles the window's close box through the older AWT event path, closing without saving,
        // then still lets the superclass process the event.
        if (evt.id == Event.WINDOW_DESTROY) close();
        return super.handleEvent (evt);
    }

    public void actionPerformed (ActionEvent evt) {
        if (evt.getSource() == m_ok) {
            // Saves before closing; the field text is passed as typed, so an empty or malformed
            // address reaches addACLItem unchanged.
            save();
            close();
        }
        else if (evt.getSource() == m_cancel)
            close();
    }

    private void close () {
        hide();
        dispose();
    }

    private boolean save () {
        m_awgp.addACLItem ((String)m_type.getSelectedItem(), m_ip.getText());
        return true;
    }
}
