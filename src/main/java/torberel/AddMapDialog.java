/*
 * Shows a non-modal dialog for defining a new map or redefining an existing one, and on OK turns
 * the entered fields into a MapSpec stored in MapSpecRegistry. The constructor builds three
 * panels. getOptionsPanel fills in defaults and hides the optional sections, and then, when a spec
 * is passed, the constructor overwrites those defaults with the spec's values. Checkbox clicks
 * reach actionPerformed, which calls setIsWorld, setIsZoomable or setIsColourSpecified to show or
 * hide the matching fields and repack. OK runs save, which uses doSave's three-way result to
 * decide between showing an error, staying open, or closing.
 */
package torberel;

import com.pelvetro.sun.awt.JSHTMLPanel;
import com.pelvetro.sun.awt.MouseTrackPanel;
import com.pelvetro.sun.awt.SectionPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** This class puts up a dialog allowing the user to add or edit the spec
 * for a map, it is intended to be called as follows:
 *
 * AddMapDialog newmap = new AddMapDialog();
 */
public class AddMapDialog extends  JDialog implements ActionListener {
    /**
     * Map name; commas in it are turned into underscores when saving.
     */
    private JTextField m_name = new JTextField( 30 );
    private JTextField m_filename = new JTextField( 30 );
    private JCheckBox m_zoom = new JCheckBox( ResourceStrings.getString( "addmapdialog#1" ) );
    private JCheckBox m_colour = new JCheckBox( ResourceStrings.getString( "addmapdialog#2" ) );
    /**
     * Smallest and largest zoom as text; read only when m_zoom is ticked, and text that
     * Double.valueOf cannot parse is reported as an error on save.
     */
    private JTextField m_zoomFrom = new JTextField( 3 );
    private JTextField m_zoomTo = new JTextField( 3 );
    private JLabel m_lZoomFrom = new JLabel( ResourceStrings.getString( "addmapdialog#3" ) );
    private JLabel m_lZoomTo = new JLabel( ResourceStrings.getString( "addmapdialog#4" ) );
    private JLabel m_lX1 = new JLabel( "X" );
    private JLabel m_lX2 = new JLabel( "X" );

    private JButton m_select = new JButton( ResourceStrings.getString( "addmapdialog#5" ) );
    private JCheckBox m_world = new JCheckBox( ResourceStrings.getString( "addmapdialog#6" ) );
    /**
     * Coordinate bounds, shown and checked for order only when m_world is ticked; getOptionsPanel
     * defaults them to -90 to 90 latitude and -180 to 180 longitude.
     */
    private LatLonEntry m_latFrom = new LatLonEntry( true );
    private LatLonEntry m_latTo = new LatLonEntry( true );
    private LatLonEntry m_lonFrom = new LatLonEntry( false );
    private LatLonEntry m_lonTo = new LatLonEntry( false );

    private JButton m_ok = new JButton( ResourceStrings.getString( "IDOK" ) );
    private JButton m_cancel = new JButton( ResourceStrings.getString( "IDCANCEL" ) );

    private JLabel m_lSelectInfo = new JLabel( ResourceStrings.getString( "addmapdialog#7" ) );
    private JLabel m_lMapSpan = new JLabel( ResourceStrings.getString( "addmapdialog#8" ) );
    private JLabel m_lFromLon = new JLabel( ResourceStrings.getString( "addmapdialog#9" ) );
    private JLabel m_lToLon = new JLabel( ResourceStrings.getString( "addmapdialog#4" ) );
    private JLabel m_lFromLat = new JLabel( ResourceStrings.getString( "addmapdialog#9" ) );
    private JLabel m_lToLat = new JLabel( ResourceStrings.getString( "addmapdialog#4" ) );
    private JLabel m_lColour1 = new JLabel( ResourceStrings.getString( "addmapdialog#10" ) );
    private JLabel m_lColour2 = new JLabel( ResourceStrings.getString( "addmapdialog#11" ) );
    /**
     * Swatch for the line colour; clicking it opens a ColourSelector on it, and its colour is
     * stored only when m_colour is ticked.
     */
    private ColourBox m_currentColour = new ColourBox( 55, 35, true );

    /**
     * Null when adding; doSave uses it to let an edited map keep its own name without an overwrite
     * prompt and to remove the old registry entry.
     */
    private String m_oldMapName; // if an existing map is being redefined
    /**
     * Dialog whose map list is refreshed after a successful save; null from the no-argument
     * constructor, in which case no refresh happens.
     */
    private SelectMapDialog m_smd;

    /** constructor */
    public AddMapDialog() {
        // Opens the dialog for adding a new map, with no list to refresh afterwards.
        this( null, null ); 
    }

    /**
     * A non-null ms selects editing mode, which picks the title and fills the fields; the dialog
     * makes itself visible before returning, so callers need not show it.
     */
    public AddMapDialog(MapSpec ms, SelectMapDialog smd) {
        super(Boot.mainFrame(), ms != null ? ResourceStrings.getString("addmapdialog#12") : ResourceStrings.getString("addmapdialog#13"), false);
        m_oldMapName = ms == null ? null : ms.name;
        m_smd = smd;
        setBackground(Boot.backgroundColour);
        
        MouseTrackPanel mainPanel = new MouseTrackPanel();
        mainPanel.setLayout(new GridBagLayout());
        UiUtil.addComponent(mainPanel, getMapImagePanel(), 1, 1, "l3r3t5b5x1f3");
        UiUtil.addComponent(mainPanel, getOptionsPanel(), 1, 2, "l3r3t5b5x1y1f3");
        UiUtil.addComponent(mainPanel, getButtonsPanel(), 1, 3, "t10l3r5a5");
        add("Center", mainPanel);
        
        // This block must run after getOptionsPanel, because that method resets every option field
        // to its default and would otherwise overwrite the spec's values.
        if (ms != null) {
            // we are editing an old map
            double zoomFrom = ms.zooms[0];
            double zoomTo = ms.zooms[ms.zooms.length - 1];
            // A spec whose first and last zoom are both 1.0 matches what doSave writes when
            // zooming is off, so it is shown unticked; otherwise only the end zooms are shown,
            // e.g. levels from 0.2 to 1.0 give "0.2" and "1.0", and the middle three are
            // recomputed on save.
            if (zoomFrom == 1.0 && zoomTo == zoomFrom) {
                setIsZoomable(false);
            } else {
                setIsZoomable(true);
                m_zoomFrom.setText("" + zoomFrom);
                m_zoomTo.setText("" + zoomTo);
            }
            
            m_name.setText(ms.name);
            m_filename.setText(ms.imageFile.getPath());
            setIsWorld(ms.isWorldMap);
            m_latFrom.setValue(ms.lat1);
            m_latTo.setValue(ms.lat2);
            m_lonFrom.setValue(ms.lon1);
            m_lonTo.setValue(ms.lon2);
            
            // A null line colour leaves the colour section hidden, as getOptionsPanel set it.
            if (ms.lineColour != null) {
                setIsColourSpecified(true);
                m_currentColour.setColour(ms.lineColour);
            }
        }
        
        m_cancel.addActionListener(this);
        m_ok.addActionListener(this);
        m_world.addActionListener(this);
        m_select.addActionListener(this);
        m_zoom.addActionListener(this);
        m_colour.addActionListener(this);
        m_currentColour.addActionListener(this);
        
        // pack sizes the dialog to the components visible at this point, so hidden optional
        // sections take no space until their checkboxes are ticked.
        pack();
        Boot.centerWindow(this);
        setVisible(true);
    }
    
    private JPanel getMapImagePanel() {
        JLabel type = new JLabel(ResourceStrings.getString("addmapdialog#14"));
        type.setFont(new Font("Helvetica", Font.ITALIC, 10));
        
        MouseTrackPanel imageDetails = new MouseTrackPanel();
        imageDetails.setLayout(new GridBagLayout());
        UiUtil.addComponent(imageDetails, new JLabel(ResourceStrings.getString("addmapdialog#15")), 1, 1, "l5r3");
        UiUtil.addComponent(imageDetails, new JLabel(ResourceStrings.getString("addmapdialog#16")), 1, 2, "l5r3t3");
        UiUtil.addComponent(imageDetails, m_name, 2, 1, "l5r3y1x1f1");
        UiUtil.addComponent(imageDetails, m_filename, 2, 2, "l5r3t3y1x1f1");
        UiUtil.addComponent(imageDetails, m_select, 3, 2, "l5r5t3");
        UiUtil.addComponent(imageDetails, type, 2, 3, "l5f1");
        
        return new SectionPanel(ResourceStrings.getString("addmapdialog#17"), imageDetails);      
    }
    
    /**
     * Besides building the panel, this sets the option defaults and hides the world, zoom and
     * colour sections, so it has to be called before the constructor applies an edited spec.
     */
    private JPanel getOptionsPanel() {
        // set initial values
        m_lonFrom.setValue(-180.0);
        m_lonTo.setValue(180.0);
        m_latFrom.setValue(-90.0);
        m_latTo.setValue(90.0);
        m_zoomFrom.setText("0.2");
        m_zoomTo.setText("1.0");
        
        // deal with visibility of various components
        setIsWorld(false);
        setIsZoomable(false);
        setIsColourSpecified(false);
        
        MouseTrackPanel options = new MouseTrackPanel();
        options.setLayout(new GridBagLayout());
        
        JSHTMLPanel coordinateSpecifier = new JSHTMLPanel(4, false);
        coordinateSpecifier.setText(ResourceStrings.getString("addmapdialog#18"));
        coordinateSpecifier.setBorder(Boot.infoBorderColour);
        coordinateSpecifier.setBackground(Boot.infoBackgroundColour);
        
        UiUtil.addComponent(options, m_world, 1, 1, "x1l5w5");
        UiUtil.addComponent(options, coordinateSpecifier, 1, 2, "x1l20b5f3w5");
        UiUtil.addComponent(options, m_lSelectInfo, 1, 3, "l20t5w5");
        UiUtil.addComponent(options, m_lMapSpan, 1, 4, "l20t5");
        UiUtil.addComponent(options, m_lFromLon, 2, 4, "l3t5");
        UiUtil.addComponent(options, m_lonFrom, 3, 4, "t5");
        UiUtil.addComponent(options, m_lToLon, 4, 4, "l3t5");
        UiUtil.addComponent(options, m_lonTo, 5, 4, "t5");
        UiUtil.addComponent(options, m_lFromLat, 2, 5, "l3");
        UiUtil.addComponent(options, m_latFrom, 3, 5, "");
        UiUtil.addComponent(options, m_lToLat, 4, 5, "l3");
        UiUtil.addComponent(options, m_latTo, 5, 5, "");
        
        MouseTrackPanel zoomer = new MouseTrackPanel();
        zoomer.setLayout(new GridBagLayout());
        UiUtil.addComponent(zoomer, m_zoom, 1, 1, "w6b2");
        UiUtil.addComponent(zoomer, m_lZoomFrom, 1, 2, "l20");
        UiUtil.addComponent(zoomer, m_zoomFrom, 2, 2, "l4");
        UiUtil.addComponent(zoomer, m_lX1, 3, 2, "");
        UiUtil.addComponent(zoomer, m_lZoomTo, 4, 2, "l4");
        UiUtil.addComponent(zoomer, m_zoomTo, 5, 2, "l4");
        UiUtil.addComponent(zoomer, m_lX2, 6, 2, "");
        UiUtil.addComponent(options, zoomer, 1, 6, "l5w5t10");
        
        MouseTrackPanel colourSpecifier = new MouseTrackPanel();
        colourSpecifier.setLayout(new GridBagLayout());
        UiUtil.addComponent(colourSpecifier, m_colour, 1, 1, "b2w3");
        UiUtil.addComponent(colourSpecifier, m_lColour1, 1, 2, "l20");
        UiUtil.addComponent(colourSpecifier, m_currentColour, 2, 2, "l4");
        UiUtil.addComponent(colourSpecifier, m_lColour2, 3, 2, "l4");
        UiUtil.addComponent(options, colourSpecifier, 1, 7, "l5w5t10");
        
        return new SectionPanel(ResourceStrings.getString("addmapdialog#19"), options);
    }
    
    private JPanel getButtonsPanel() {
        MouseTrackPanel buttons = new MouseTrackPanel();
        buttons.setLayout(new GridBagLayout());
        UiUtil.addComponent(buttons, m_ok, 1, 1, "r5b10");
        UiUtil.addComponent(buttons, m_cancel, 2, 1, "r5b10");
        return buttons;
    }
    
    /** closes the window */
    private void close() {
        // dispose releases the window's native resources after it has been hidden.
        hide();
        dispose();
    }

    /**
     * doSave returns null on success, which closes the dialog; a message, which is shown in an
     * error box; or "" when the user declined to overwrite another map, in which case nothing
     * happens and the dialog stays open for a different name.
     */
    private void save() {
        String error = doSave();
        if (!"".equals(error)) {
            if (error != null) {
                JOptionPane.showMessageDialog( 
                        Boot.mainFrame(), error, ResourceStrings.getString("addmapdialog#20"), JOptionPane.ERROR_MESSAGE );
            } else {
        close();
            }
        }
        
    }
    
    /**
     * Save the details.
     *
     * @return "" if the user chose not to overwrite an existing map, null if success, error if problem.
     */
    private String doSave() {
        
        // Commas are replaced, so "Europe, West" is saved as "Europe_ West".
        String name = m_name.getText().replace( ',', '_' );
        if ( name.equals( "") ) {
            return ResourceStrings.getString( "addmapdialog#21" );
        }

        String fileName = m_filename.getText();
        if ( fileName.equals( "" ) ) {
            return ResourceStrings.getString( "addmapdialog#22" );
        }
        
        boolean bWorld = m_world.isSelected();

        double lat1,lat2,lon1,lon2;

        lat1 = m_latFrom.getValue();
        lat2 = m_latTo.getValue();
        // Latitude bounds are compared only for a world map, and equal values are rejected as well
        // as reversed ones.
        if ( bWorld && lat1>=lat2 ) {
            return ResourceStrings.getString( "addmapdialog#23" );
        }

        lon1 = m_lonFrom.getValue();
        lon2 = m_lonTo.getValue();
        // Same rule as for latitude: only checked for a world map, and equal bounds fail.
        if ( bWorld && lon1>=lon2 ) {
            return ResourceStrings.getString( "addmapdialog#24" );
        }

        // These starting values are always replaced, by the parsed fields when zooming is on or by
        // 1.0 and 1.0 when it is off.
        double smallestZoom = 0.2;
        double largestZoom = 1.0;
        if ( m_zoom.isSelected() ) {
            try {
                smallestZoom = Double.valueOf( m_zoomFrom.getText() ).doubleValue();
            } catch (Exception e) {
                return ResourceStrings.getString( "addmapdialog#25" );
            }

            try {
                largestZoom = Double.valueOf( m_zoomTo.getText() ).doubleValue();
            } catch (Exception e) {
                return ResourceStrings.getString( "addmapdialog#26" );
            }

            // Equal ends pass this check and give five identical zoom levels.
            if ( largestZoom < smallestZoom ) {
                return ResourceStrings.getString( "addmapdialog#27" );
            }
        } else {
            smallestZoom = 1.0;
            largestZoom = 1.0;
        }

        // The five zoom levels form a geometric series between the two ends: with 0.2 and 1.0 the
        // ratio is 5 to the power 0.25, about 1.495, giving about 0.2, 0.299, 0.447, 0.669 and
        // 1.0.
        double[] zooms;
        zooms = new double[5];

        zooms[0] = smallestZoom;
        zooms[4] = largestZoom;

        double zoomRatio = Math.pow( largestZoom/smallestZoom, 0.25 );
        for ( int i=1; i<4; i++ ) {
            zooms[i] = smallestZoom * Math.pow( zoomRatio, i );
        }
        
        Color colour = null;
        if ( m_colour.isSelected() ) {
            colour = m_currentColour.getColour();
        }

        // The spec is built with a newly generated id and a new MapPointsRules instance, not those
        // of the spec being edited.
        MapSpec newMap = new MapSpec(MapSpec.generateId(), name, new File( fileName ), 
            m_world.isSelected(), lat1, lat2, lon1, lon2, zooms, colour, new MapPointsRules(), false);
            
        // Keeping the edited map's own name skips this check, so only a clash with a different map
        // prompts; declining returns "" and save leaves the dialog open.
        if (!newMap.name.equals(m_oldMapName) && MapSpecRegistry.get(newMap.name) != null) {
            // a map with the new name already exists, warn about this
            if (JOptionPane.showConfirmDialog(Boot.mainFrame(), 
                "A map with the name you specified already exists. Would you like to overwrite it?",
                "Overwrite warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                    return "";
                }
        }
            
        // When editing, the old entry is removed by its old name before the new spec is added, so
        // a renamed map is not left under both names.
        if (m_oldMapName != null) {
            // remove the old entry
            MapSpecRegistry.remove(m_oldMapName);
        }
            
        // add the new one in
        MapSpecRegistry.add(newMap);

        // Passes the saved name to the list dialog, when one was given.
        if (m_smd != null) {
            m_smd.updateMapsList(newMap.name);
        }
        return null;
    }

    /** User has changed whether this is a world map or not. */
    private void setIsWorld( boolean b ) {

        // Sets the checkbox as well as the visibility so the constructor can apply a spec's value;
        // pack then resizes the dialog to the shown or hidden coordinate rows.
        m_world.setSelected( b );
        m_latFrom.setVisible( b );
        m_latTo.setVisible( b );
        m_lonFrom.setVisible( b );
        m_lonTo.setVisible( b );
        m_lSelectInfo.setVisible( b );
        m_lMapSpan.setVisible( b );
        m_lFromLon.setVisible( b );
        m_lFromLat.setVisible( b );
        m_lToLon.setVisible( b );
        m_lToLat.setVisible( b );
        pack();

    }

    /** User has changed whether this is a zoomable map or not. */
    private void setIsZoomable( boolean b ) {

        // Shows or hides the zoom range fields and repacks; unticking does not clear the text,
        // which doSave then ignores in favour of 1.0 and 1.0.
        m_zoom.setSelected( b );
        m_lZoomFrom.setVisible( b );
        m_lZoomTo.setVisible( b );
        m_lX1.setVisible( b );
        m_lX2.setVisible( b );
        m_zoomFrom.setVisible( b );
        m_zoomTo.setVisible( b );
        pack();

    }

    /** User has changed whether they have specified a line colour. */
    private void setIsColourSpecified( boolean b ) {

        // Shows or hides the colour swatch and its labels and repacks; when unticked, doSave
        // stores no colour.
        m_colour.setSelected( b );
        m_lColour1.setVisible( b );
        m_lColour2.setVisible( b );
        m_currentColour.setVisible( b );
        pack();

    }

    /** Opens the file selection dialog */
    private void selectFile() {
        JFileChooser fileSelector = new JFileChooser();
        // The path is replaced only when the user approves a non-null selection, so cancelling
        // keeps the typed text.
        if (fileSelector.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            if (fileSelector.getSelectedFile() != null) {
                m_filename.setText(fileSelector.getSelectedFile().toString());
            }
        }
    }

    /**
     * Old-style AWT event hook: a window-close request closes and disposes the dialog, and the
     * event is still passed on to the superclass.
     */
    public boolean handleEvent( Event evt ) {
        if ( evt.id == Event.WINDOW_DESTROY ) {
            close();
        }
        return super.handleEvent( evt );
    }

    //Handle events
    public void actionPerformed( ActionEvent evt ) {
        // Dispatches by source component; a checkbox has already changed state when this runs, so
        // its isSelected value decides whether its section is shown.
        if ( evt.getSource() == m_cancel )
            close();
        else if ( evt.getSource() == m_ok )
            save();
        else if ( evt.getSource() == m_world )
            setIsWorld( m_world.isSelected() );
        else if ( evt.getSource() == m_select )
            selectFile();
        else if ( evt.getSource() == m_zoom )
            setIsZoomable( m_zoom.isSelected() );
        else if ( evt.getSource() == m_colour )
            setIsColourSpecified( m_colour.isSelected() );
        else if ( evt.getSource() == m_currentColour )
      new ColourSelector( m_currentColour );
    }
}
