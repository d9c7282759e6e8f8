/*
 * Shows whois results in one shared dialog attached to the main frame, built the first time it is
 * needed. Both show methods run init first and load the result into the single WhoisBox. They then
 * pack and reposition the dialog and make it visible only if it is hidden. Domain lookups replace
 * the box's content, while network lookups clear its history before adding the new entry.
 */
package torberel;

import java.awt.Event;

import javax.swing.JDialog;

public class WhoisPopup
{
    private static WhoisBox m_box = null;
    private static JDialog m_dialog = null;

    //================================================================
    public static void show(DomWhoisLookup whois)
    //================================================================
    {
        init();
        m_box.setWhois(whois);

        m_dialog.pack();
        Boot.positionRelativeTo(m_dialog, Boot.mainFrame());

        if (!m_dialog.isVisible())
        {
            m_dialog.setVisible(true);
        }
    }

    //================================================================
    public static void show(NetWhois whois)
    //================================================================
    {
        init();

        m_box.clearHistory();
        m_box.addWhois(whois);

        m_dialog.pack();
        Boot.positionRelativeTo(m_dialog, Boot.mainFrame());

        if (!m_dialog.isVisible())
        {
            m_dialog.setVisible(true);
        }
    }

    //================================================================
    private static void init()
    //================================================================
    {
        // The dialog and its box are built only once and kept in static fields, so every later
        // call reuses both.
        if (m_dialog != null)
            return;

        m_dialog = new JDialog(Boot.mainFrame())
        {
            //Closing the window only hides the dialog
            @Override
            public boolean handleEvent(Event e)
            {
                if (e.id == Event.WINDOW_DESTROY)
                    setVisible(false);

                // The event still reaches the default handling after the dialog is hidden.
                return super.handleEvent(e);
            }
        };

        m_box = new WhoisBox(m_dialog);
        m_dialog.getContentPane().add(m_box);
    }
}
