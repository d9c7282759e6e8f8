/*
 * Modal dialog that collects a city's name, latitude and longitude with hemisphere letters, a
 * country and, for the USA only, a state, then passes them to UserDatabase.addCity. The
 * constructor builds the details and location sections and fills the country and state combos from
 * Places. It registers itself as listener for both buttons and the country combo, preselects USA,
 * and shows itself, so the constructor returns only after the dialog closes. The Swing
 * actionPerformed path and the older AWT action path handle the same three events in the same way.
 */
package torberel.dbupdate;

import com.pelvetro.sun.awt.SectionPanel;

import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import torberel.UiUtil;
import torberel.ResourceStrings;

public class AddCityDialog extends JDialog implements ActionListener {
	/**
	 * Free text, but doOK parses the two coordinate fields below with Double.valueOf, so they must
	 * hold decimal numbers.
	 */
	private JTextField m_name = new JTextField(20);
	private JTextField m_lon  = new JTextField(5);
	private JTextField m_lat  = new JTextField(5);

	private JComboBox  m_country = new JComboBox();
	private JComboBox  m_state   = new JComboBox();
	/**
	 * Hemisphere choices, "n"/"s" for latitude and "w"/"e" for longitude, appended as a letter
	 * after each number in the georef.
	 */
	private JComboBox  m_ns      = new JComboBox();
	private JComboBox  m_we      = new JComboBox();

	private JButton	   m_ok      = new JButton(ResourceStrings.getString("IDOK"));
	private JButton	   m_cancel  = new JButton(ResourceStrings.getString("IDCANCEL"));

	/**
	 * Shown and hidden together with m_state by setCountrySelection.
	 */
	private JLabel     m_lState  = new JLabel(ResourceStrings.getString("addcity#8"));
	
	public AddCityDialog() {
		// The parent is the DatabaseUpdater singleton, which is null if the updater has not been
		// created yet; the final true makes the dialog modal.
		super(DatabaseUpdater.getInstance(), ResourceStrings.getString("addcity#1"), true);
		JPanel top = new JPanel();
		top.setLayout(new GridBagLayout());
		UiUtil.addComponent(top, getCityDetailsPanel(), 1, 1, "i10f1");
		UiUtil.addComponent(top, getCityLocationPanel(), 1, 2, "i10f1");

		getContentPane().setLayout(new GridBagLayout());
		UiUtil.addComponent(getContentPane(), top, 0, 0, "x1y1f3");
		UiUtil.addComponent(getContentPane(), getButtonsPanel(), 0, 1, "x1y1f3");

		m_ok.addActionListener(this);
		m_cancel.addActionListener(this);
		m_country.addActionListener(this);
		// Runs after the country listener is attached, so selecting USA here also fires
		// actionPerformed, which repeats the same visibility update.
		setCountrySelection("USA");
		
		setBackground(DatabaseUpdater.DIALOG_BACKGROUND);
		// pack sizes the window before centerWindow, because centerWindow computes the position
		// from the current size.
		pack();
		DatabaseUpdater.centerWindow(this);
		// Because the dialog is modal, show blocks here until close() hides it.
		show();
	}
	
	private JPanel getCityDetailsPanel() {
		m_ns.removeAll(); m_ns.addItem("n"); m_ns.addItem("s");
		m_we.removeAll(); m_we.addItem("w"); m_we.addItem("e");
		JPanel p2 = new JPanel(new FlowLayout());
		p2.add(new JLabel(ResourceStrings.getString("addcity#5")));	p2.add(m_lat);  p2.add(m_ns);
		p2.add(new JLabel(ResourceStrings.getString("addcity#6")));   p2.add(m_lon);  p2.add(m_we);
		
		JPanel p1 = new JPanel(); p1.setLayout(new GridBagLayout());
		UiUtil.addComponent(p1, new JLabel(ResourceStrings.getString("addcity#4")), 1, 1, "l10t5");     UiUtil.addComponent(p1, m_name, 2, 1, "t5f1");
		UiUtil.addComponent(p1, p2, 1, 2, "w2l10");
		
		return new SectionPanel(ResourceStrings.getString("addcity#2"), p1);
	}
	private JPanel getCityLocationPanel() {
		m_country.removeAllItems();
		Enumeration  i = Places.getCountries();
		// populateComboBox reads exactly getNumCountries() entries from the enumeration and adds
		// them sorted.
		DatabaseUpdater.populateComboBox(m_country, i, Places.getNumCountries());
		
		m_state.removeAllItems();
		Enumeration  j = Places.getUSStates();
		DatabaseUpdater.populateComboBox(m_state, j, Places.getNumUSStates());
		
		JPanel p1 = new JPanel(); p1.setLayout(new GridBagLayout());
		UiUtil.addComponent(p1, new JLabel(ResourceStrings.getString("addcity#7")), 1, 1, "l10t5");		UiUtil.addComponent(p1, m_country,  2, 1, "l3t5x1a4");
		UiUtil.addComponent(p1, m_lState,          1, 2, "l10");		                                    UiUtil.addComponent(p1, m_state,    2, 2, "l3");
		
		return new SectionPanel(ResourceStrings.getString("addcity#3"), p1);
	}
	private JPanel getButtonsPanel() {
		JPanel p1 = new JPanel();
		p1.setLayout(new GridBagLayout());
		UiUtil.addComponent(p1, m_ok,      1, 1, "r5b10t20x1a6");
		UiUtil.addComponent(p1, m_cancel,  2, 1, "r5b10t20");
		return p1;
	}

	private void close() { hide(); dispose(); }
	/**
	 * Reads both coordinates, builds the georef, stores the city and then closes. Any exception,
	 * such as from a blank or non-numeric coordinate, is caught: nothing is stored and the dialog
	 * stays open.
	 */
	private void doOK() {
	  try {
		  double lat = Double.valueOf(m_lat.getText()).doubleValue();
		   double lon = Double.valueOf(m_lon.getText()).doubleValue();
		   // Example: latitude 51.5 with "n" and longitude 0.1 with "w" give "51.5n,0.1w". The
		   // doubles print in Java's default form, so a typed "40" becomes "40.0".
		   String georef = "" + lat + ((String) m_ns.getSelectedItem()) + "," + lon + m_we.getSelectedItem();
		   // The state is passed even while its field is hidden for a non-USA country, so it
		   // carries whatever state is currently selected.
		   UserDatabase.addCity(m_name.getText(), (String) m_country.getSelectedItem(), (String) m_state.getSelectedItem(), georef);
		   close();
		} catch(Exception e) {}
	}
	
	/**
	 * Shows the state row only for the exact string "USA"; any other country, or null, hides it.
	 */
	private void setCountrySelection(String c) {
		m_country.setSelectedItem(c);
		boolean b = "USA".equals(c);
		m_state.setVisible(b);
		m_lState.setVisible(b);
	}
	
	
	public boolean handleEvent(Event evt) {
		if (evt.id == Event.WINDOW_DESTROY)
			close();
		return super.handleEvent(evt);
	}
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == this.m_cancel)
			close();
		else if (evt.getSource() == this.m_ok)
			doOK();
		else if (evt.getSource() == this.m_country)
			setCountrySelection((String) m_country.getSelectedItem());
	}
	
	/**
	 * Older AWT event hook kept in step with actionPerformed. It returns true for every event,
	 * reporting each one as handled.
	 */
	public boolean action(Event evt, Object what) {
		if (evt.target == this.m_cancel)
			close();
		else if (evt.target == this.m_ok)
			doOK();
		else if (evt.target == this.m_country)
			setCountrySelection((String) m_country.getSelectedItem());
	    return true;
	}
}
