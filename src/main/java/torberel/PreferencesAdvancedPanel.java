/*
 * Builds the advanced ping preferences tab and copies values between its controls and Settings.
 * The constructor lays out the analysis section, and then init() loads the stored values into the
 * checkboxes and text fields. When a TabbedPanel sends an action whose argument is "OK",
 * performOkay() checks that at least one ping protocol is selected and writes the controls back to
 * Settings. Feature flags from Boot decide which extra rows and which TCP option are shown or
 * enabled.
 */
package torberel;

import com.pelvetro.awt.SHTMLPanel;
import com.pelvetro.sun.awt.SectionPanel;
import com.pelvetro.sun.awt.TabbedPanel;

import java.awt.Event;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PreferencesAdvancedPanel extends JPanel {
    private JCheckBox iScanNetwork = new JCheckBox(ResourceStrings.getString("appFrame#11"));
    private JCheckBox iPingUDP = new JCheckBox("UDP");
    private JCheckBox iPingTCP = new JCheckBox("TCP");
    private JCheckBox iPingICMP = new JCheckBox("ICMP");
    
    private JTextField m_numPings = new JTextField(8);
    private JTextField m_pingPacketSize = new JTextField( 8 );
    private JTextField m_pingTimeout = new JTextField( 8 );
    private JTextField m_pingPort = new JTextField( 8 );

    /**
     * init loads these three fields and performOkay saves them, whether or not feature 2 puts them
     * on screen.
     */
    private JTextField m_parisPingTimeout = new JTextField(8);
    private JTextField m_parisPurgeTime = new JTextField(8);
    private JTextField m_parisNodeCount = new JTextField(8);
    private SHTMLPanel m_protoHelp;

    public PreferencesAdvancedPanel() {
        setLayout(new GridBagLayout());

        UiUtil.addComponent(this, getAnalysisPanel(),
                0, 1, "x1y1f3t10");
        init();
    }

    /**
     * Label/field rows use column 1 for labels, column 2 for fields and column 3 for units. The
     * protocol checkboxes and help text sit in a nested panel at row 10, and the whole grid is
     * wrapped in a SectionPanel titled with appPrefs#69.
     */
    private JPanel getAnalysisPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        UiUtil.addComponent( panel, new JLabel( ResourceStrings.getString("appPrefs#14")),
                            1, 3, "t15" );
        UiUtil.addComponent(panel,m_numPings,2,3,"l5t15");
        
        UiUtil.addComponent( panel, new JLabel( ResourceStrings.getString("appPrefs#15")),
                             1, 4, "t5" );
        UiUtil.addComponent(panel,m_pingPacketSize,2,4,"l5t1");
        UiUtil.addComponent( panel, new JLabel( ResourceStrings.getString("UNITS_BYTES")),
                             3, 4, "t1" );
        
        UiUtil.addComponent( panel, new JLabel( ResourceStrings.getString("appPrefs#16")),
                             1, 5, "t1" );
        UiUtil.addComponent(panel,m_pingTimeout,2,5,"l5t1");
        UiUtil.addComponent( panel, new JLabel( ResourceStrings.getString("UNITS_MS")),
                             3, 5, "t1" );
        
        UiUtil.addComponent( panel, new JLabel( ResourceStrings.getString("appPrefs#55")),
                             1, 6, "t1" );
        UiUtil.addComponent(panel, m_pingPort, 2, 6, "l5t1");
        
        if( Boot.isFeatureAvailable( 2 ) ) {

           // first paris parameter
           UiUtil.addComponent( panel, new JLabel( ResourceStrings.getString("appPrefs#81")), 1, 7, "t1" );
           UiUtil.addComponent(panel,m_parisNodeCount, 2, 7, "l5t1");

           // second
           UiUtil.addComponent(panel, new JLabel(ResourceStrings.getString("appPrefs#82")), 1, 9, "t1");
           UiUtil.addComponent(panel,m_parisPingTimeout,2,9,"l5t1");
           UiUtil.addComponent(panel,new JLabel(ResourceStrings.getString("UNITS_MS")),3,9,"t1");
        }

        JPanel proto = new JPanel();
        proto.setLayout( new GridBagLayout() );
        UiUtil.addComponent( proto, new JLabel( ResourceStrings.getString("appPrefs#68")), 1, 1, "t5x1w2" );
        UiUtil.addComponent( proto, iPingICMP, 1, 2, "l20t5" );
        UiUtil.addComponent( proto, iPingUDP, 1, 3, "l20" );
        // Placed only when feature 3 is available; init() also requires that feature before it
        // enables the box.
        if( Boot.isFeatureAvailable( 3 )) {
           UiUtil.addComponent( proto, iPingTCP, 1, 4, "l20" );
        }
        m_protoHelp = new SHTMLPanel( 5, false );
        m_protoHelp.setText(ResourceStrings.getString("appPrefs#70"));
        m_protoHelp.setBackground( Boot.helpBackground );
        m_protoHelp.setBorder( Boot.helpBorder );
        UiUtil.addComponent(proto, m_protoHelp, 2, 2, "l20h3x1f3" );
        UiUtil.addComponent( panel, proto, 1, 10, "t10x1f1w6y1a2" );

        return new SectionPanel( ResourceStrings.getString("appPrefs#69"), panel);
    }
    
    public String getTabName() {
        return ResourceStrings.getString("appPrefs#69");
    }
    
    @Override
    public boolean action(Event evt, Object arg) {
      if( evt.target instanceof TabbedPanel ) {
         if( "OK".equals(arg)) {
            performOkay();
         }
      }
      
      return super.action( evt, arg );
    }
    
    private void init() {
        iPingTCP.setSelected( Settings.getPingTcp() );
        iPingICMP.setSelected( Settings.getPingIcmp() );
        iPingUDP.setSelected( Settings.getPingUdpV10() );
        
        m_numPings.setText(""+Settings.getPingIterations());
        m_pingPacketSize.setText(""+Settings.getPingPacketSize());
        m_pingTimeout.setText( ""+Settings.getPingTimeout());
        m_pingPort.setText( ""+Settings.getPingPort());
        
        // The box is checked only when both the stored setting and feature 4 allow it, so without
        // the feature it shows cleared and disabled.
        iScanNetwork.setSelected( Settings.getPingScanNetwork() && Boot.isFeatureAvailable( 4 ) );
        iScanNetwork.setEnabled( Boot.isFeatureAvailable( 4 ) );

        m_parisPingTimeout.setText(""+Settings.getOmniTimeout());
        m_parisPurgeTime.setText(""+Settings.getOmniPurgeLife());
        m_parisNodeCount.setText(""+Settings.getOmniMinNodeCount());

        // os.name is lowercased and must exactly match one of four names. "Windows XP" passes,
        // while "Windows 10" or any non-Windows system leaves isNT64 false and the TCP box
        // disabled.
        String os = System.getProperty("os.name");
        boolean isNT64 = false;
        if( os != null ) {
           os = os.toLowerCase();
           isNT64 = os.equals( "windows xp" ) ||
                    os.equals( "windows 2000" ) ||
                    os.equals( "windows nt" ) ||
                    os.equals( "windows 2003" );
        }
        iPingTCP.setEnabled( isNT64 && Boot.isFeatureAvailable( 3 ));
    }

    public boolean performOkay() {
        // With all three protocols cleared, nothing is saved: an error dialog is shown and false
        // is returned.
        if (!iPingUDP.isSelected()&&!iPingTCP.isSelected()&&!iPingICMP.isSelected()) {
            JOptionPane.showMessageDialog( this,
                                           ResourceStrings.getString("appPrefs#87"),
                                          ResourceStrings.getString("IDERROR"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        Settings.setPingUdpV10( iPingUDP.isSelected() );
        Settings.setPingTcp( iPingTCP.isSelected() );
        Settings.setPingIcmp( iPingICMP.isSelected() );
        Settings.setPingScanNetwork( iScanNetwork.isSelected() );

	// Each number is parsed and saved on its own. Text that does not parse, such as an empty
	// field, "abc" or a value with surrounding spaces, is skipped, so that setting keeps its
	// earlier value while the other settings are still saved.
	try{ Settings.setPingIterations( Integer.parseInt( m_numPings.getText()));}catch(Exception e){}
	try{ Settings.setPingTimeout( Integer.parseInt( m_pingTimeout.getText()));}catch(Exception e){}
	try{ Settings.setPingPacketSize( Integer.parseInt( m_pingPacketSize.getText()));}catch(Exception e){}
	try{ Settings.setPingPort( Integer.parseInt( m_pingPort.getText()));}catch(Exception e){}

        try{ Settings.setOmniMinNodeCount(Integer.parseInt(m_parisNodeCount.getText()));}catch(Exception e){}
        // Timeout and purge life are parsed as long values, unlike the int fields above.
        try{ Settings.setOmniTimeout(Long.parseLong(m_parisPingTimeout.getText()));}catch(Exception e){}
        try{ Settings.setOmniPurgeLife(Long.parseLong(m_parisPurgeTime.getText()));}catch(Exception e){}
        
        return true;
    }
}
