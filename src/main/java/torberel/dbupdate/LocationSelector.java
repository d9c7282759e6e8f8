package torberel.dbupdate;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import torberel.UiUtil;
import torberel.ResourceStrings;

/** Picks a place of the location database: a country, then optionally a city in it; or adds a city */
public class LocationSelector extends JPanel implements ActionListener {
	private static final String NO_COUNTRY = ResourceStrings.getString("locationselector#4");
	private static final String NO_CITY    = ResourceStrings.getString("locationselector#6");

	private JComboBox m_country = new JComboBox();
	private JComboBox m_city    = new JComboBox();
	private JButton   m_addCity = new JButton(ResourceStrings.getString("locationselector#5"));
	private Hashtable m_cityKeys = new Hashtable();	// name shown -> placekey

	public LocationSelector() {
		setLayout(new GridBagLayout());
		UiUtil.addComponent(this, new JLabel(ResourceStrings.getString("locationselector#1")), 0, 0, "w3b5");
		UiUtil.addComponent(this, new JLabel(ResourceStrings.getString("locationselector#2")), 0, 1, "t5");
		UiUtil.addComponent(this, m_country, 1, 1, "t5l5x1f1");
		UiUtil.addComponent(this, new JLabel(ResourceStrings.getString("locationselector#3")), 0, 2, "t5");
		UiUtil.addComponent(this, m_city,    1, 2, "t5l5x1f1");
		UiUtil.addComponent(this, m_addCity, 2, 2, "t5l5");

		fillCountries();
		m_country.addActionListener(this);
		m_addCity.addActionListener(this);
	}

	/** The key of the city chosen, else of the country chosen, else null */
	public String getPlacekey() {
		String city = (String) m_city.getSelectedItem();
		if (city != null && m_cityKeys.get(city) != null)
			return (String) m_cityKeys.get(city);
		String country = (String) m_country.getSelectedItem();
		return (country == null) ? null : Places.getCountryKey(country);
	}

	public void setPlacekey(String placekey) {
		Place p = Places.getPlace(placekey);
		if (p == null)
			return;
		m_country.setSelectedItem(p.country);
		fillCities();
		if (!p.isCountry())
			m_city.setSelectedItem(p.placename);
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		m_country.setEnabled(b);
		m_city.setEnabled(b);
		m_addCity.setEnabled(b);
	}

	private void fillCountries() {
		m_country.removeAllItems();
		m_country.addItem(NO_COUNTRY);
		DatabaseUpdater.populateComboBox(m_country, Places.getCountries(), Places.getNumCountries());
		fillCities();
	}

	private void fillCities() {
		m_city.removeAllItems();
		m_cityKeys.clear();
		m_city.addItem(NO_CITY);
		String country = (String) m_country.getSelectedItem();
		if (country == null)
			return;
		for (Enumeration e = Places.getPlacesIn(country).elements(); e.hasMoreElements(); ) {
			Place p = (Place) e.nextElement();
			m_cityKeys.put(p.placename, p.placekey);
		}
		DatabaseUpdater.populateComboBox(m_city, m_cityKeys.keys(), m_cityKeys.size());
	}

	private void addCity() {
		Object country = m_country.getSelectedItem();
		new AddCityDialog();
		m_country.removeActionListener(this);
		fillCountries();
		m_country.setSelectedItem(country);
		m_country.addActionListener(this);
		fillCities();
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == m_country)
			fillCities();
		else if (evt.getSource() == m_addCity)
			addCity();
	}
} /* class LocationSelector */
