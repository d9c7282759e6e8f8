/*
 * Shows a dialog where the user enters an IP address range and a pixel position on a map, either
 * adding a rule to the given MapSpec's rules or editing an existing one. The map is drawn scaled
 * to fit a 500 by 250 picture, and clicking it fills the x and y boxes with the matching position
 * on the unscaled image. On OK, save parses the coordinates and hands them to the spec's rules. On
 * success it asks the owning AddMapPointsDialog to refresh its rule list before closing.
 */
package torberel;

import com.pelvetro.sun.awt.JSHTMLPanel;
import com.pelvetro.sun.awt.MouseTrackPanel;

import java.awt.Event;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** This class puts up a dialog allowing the user to add a map point
 */
public class AddMapPointDialog extends JDialog implements ActionListener {
    private JButton m_ok = new JButton( ResourceStrings.getString( "IDOK" ) );
    private JButton m_cancel = new JButton( ResourceStrings.getString( "IDCANCEL" ) );
    private JTextField m_iprange = new JTextField( 35 );
    private JTextField m_xPos = new JTextField( 4 );
    private JTextField m_yPos = new JTextField( 4 );
    private Picture m_map = new Picture( 500, 250 );
    private MapSpec m_ms;
    private AddMapPointsDialog m_ampd;
    /**
     * Index of the rule being edited, or -1 when a new rule is being added.
     */
    private int m_nRule = -1;
    /**
     * Scale from original image pixels to displayed pixels, used to turn clicks back into image
     * coordinates.
     */
    private double m_zoom;

    /** Constructor */
    public AddMapPointDialog( AddMapPointsDialog ampd, MapSpec ms ) {
        // Opens the dialog to add a new rule rather than edit one.
        this( ampd, ms, -1 );
    }

    /** Constructor for editing a rule */
    public AddMapPointDialog( AddMapPointsDialog ampd, MapSpec ms, int nRule ) {
        super( Boot.mainFrame(), ResourceStrings.getString( "addmappointdialog#1" ) );

        m_ampd = ampd;
        m_ms = ms;
        m_nRule = nRule;

        MapImage mi = new MapImage( ms, 1.0 );
        // The zoom is the smaller of the two fits, so the whole map lies inside 500 by 250; a 1000
        // by 400 image gives min(0.5, 0.625) = 0.5 and is shown at 500 by 200.
        m_zoom = 500.0 / mi.getOriginalWidth();
        m_zoom = Math.min( m_zoom, 250.0 / mi.getOriginalHeight() );
        mi.setZoom( m_zoom );
        mi.makeImage();
        m_map.setBorder( true );
        m_map.setImage( mi.getImage() );

        m_cancel.addActionListener(this);
        m_ok.addActionListener(this);

        if ( nRule != -1 ) {
            String startip = ms.rules.getStartAddressFor( m_nRule );
            String endip = ms.rules.getEndAddressFor( m_nRule );
            Point p = ms.rules.getLocationFor( m_nRule );
            String iprange = startip + " - " + endip;
            // A range whose start and end are the same address is shown as that single address.
            if ( startip.equals( endip ) ) {
                iprange = startip;
            }
            m_iprange.setText( iprange );
            m_xPos.setText( "" + p.x );
            m_yPos.setText( "" + p.y );
        }

        setBackground( Boot.backgroundColour );
      
        MouseTrackPanel mainPanel = new MouseTrackPanel();
        mainPanel.setLayout(new GridBagLayout());
        UiUtil.addComponent(mainPanel, getEnterDetailsPanel(), 1, 1, "x1f1l10t15r10");
        UiUtil.addComponent(mainPanel, m_map, 1, 2, "t15l10r10");
        UiUtil.addComponent(mainPanel, getButtonsPanel(), 1, 3, "t10l10r10b6x1f1");
    
        add("Center", mainPanel);
        pack();
        Boot.centerWindow(this);
        show();
    }
    
    private JPanel getEnterDetailsPanel() {
        MouseTrackPanel enterDetails = new MouseTrackPanel();
        enterDetails.setLayout(new GridBagLayout());
        
        JSHTMLPanel label1 = new JSHTMLPanel( 1, false );
        label1.setText(ResourceStrings.getString( "addmappointdialog#2" ) );
        label1.setBackground( Boot.backgroundColour );
        label1.setBorder( Boot.backgroundColour );
        label1.setFont( new Font( "Helvetica", Font.PLAIN, 11 ) );
        
        MouseTrackPanel coords = new MouseTrackPanel();
        coords.setLayout( new GridBagLayout() );
        UiUtil.addComponent( coords, new JLabel( "x:" ), 1, 1, "" );
        UiUtil.addComponent( coords, m_xPos, 2, 1, "l3r25" );
        UiUtil.addComponent( coords, new JLabel( "y:" ), 3, 1, "" );
        UiUtil.addComponent( coords, m_yPos, 4, 1, "l3" );
        
        UiUtil.addComponent( enterDetails, new JLabel( ResourceStrings.getString( "addmappointdialog#3" ) ), 1, 1, "" );
        UiUtil.addComponent( enterDetails, m_iprange, 2, 1, "x1f1l5" );
        UiUtil.addComponent( enterDetails, label1, 2, 2, "l5" );
        UiUtil.addComponent( enterDetails, new JLabel( ResourceStrings.getString( "addmappointdialog#4" ) ), 1, 3, "t15w2" );
        UiUtil.addComponent( enterDetails, coords, 1, 4, "w2t5b3" );
        UiUtil.addComponent( enterDetails, new JLabel( ResourceStrings.getString( "addmappointdialog#5" ) ), 1, 5, "w2" );
    
        return enterDetails;
    }
    
    private JPanel getButtonsPanel() {
        MouseTrackPanel buttons = new MouseTrackPanel();
        buttons.setLayout(new GridBagLayout());
        UiUtil.addComponent(buttons, m_ok, 1, 1, "r5b10");
        UiUtil.addComponent(buttons, m_cancel, 2, 1, "r5b10");
        return buttons;
    }

    /**
     * A window-close request closes and disposes the dialog, and the event is still passed on to
     * the superclass.
     */
    public boolean handleEvent(Event evt) {
        if ( evt.id == Event.WINDOW_DESTROY ) {
            close();
        }
        return super.handleEvent( evt );
    }

    //Handle events
    public void actionPerformed( ActionEvent evt ) {
        if ( evt.getSource() == m_cancel ) {
            close();
        } else if ( evt.getSource() == m_ok ) {
            save();
        }
    }

    public boolean action( Event e, Object arg ) {
        if ( e.target == m_map ) {
            // The clicked point arrives in displayed pixels and is divided by the zoom, then
            // truncated, so at zoom 0.3 a click at x 10 becomes 33.
            m_xPos.setText( "" + (int)(((Point)arg).x/m_zoom) );
            m_yPos.setText( "" + (int)(((Point)arg).y/m_zoom) );
        }
        // Returns true for every target, marking the event as handled.
        return true;
    }

    /** Save what has been said */
    private void save() {
        int xPos = -1;
        int yPos = -1;
        String error = null;

        // Each coordinate is parsed separately; if both fail, the y message replaces the x one, so
        // only one error is shown.
        try {
            xPos = Integer.parseInt(m_xPos.getText());
        } catch (Exception e) { 
            error = ResourceStrings.getString( "addmappointdialog#6" );
        }

        try {
            yPos = Integer.parseInt(m_yPos.getText());
        } catch (Exception e) { 
            error = ResourceStrings.getString( "addmappointdialog#7" );
        }

        // A null result from addRule counts as success and any other string is shown as the error;
        // when editing, the rule index goes along with the new values.
        if ( error == null ) {
            if ( m_nRule == -1 ) {
                error = m_ms.rules.addRule( m_iprange.getText(), xPos, yPos );
            } else {
                error = m_ms.rules.addRule( m_iprange.getText(), xPos, yPos, m_nRule );
            }
        }

        if ( error != null ) {
            JOptionPane.showMessageDialog( 
                Boot.mainFrame(), error, ResourceStrings.getString( "addmappointdialog#8" ), JOptionPane.ERROR_MESSAGE );
        } else {
            // The parent list is refreshed before closing, so m_ampd must be non-null for a
            // successful save.
            m_ampd.updateRules();
            close();
        }
  }
  
    private void close() {
        hide();
        dispose();
    }
}
