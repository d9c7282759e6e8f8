/*
 * Shows a dialog that edits the point rules of one non-world map. The combo box picks a map, and a
 * clone of its MapSpec is loaded into m_ms. The rule texts are listed beside a scaled preview
 * image. Up, down and remove act on the clone through its rules object and then rebuild the list,
 * while add and edit open AddMapPointDialog with the same clone. Only OK hands the clone to
 * MapSpecRegistry.add; cancel or closing the window just disposes the dialog. The constructor
 * builds, centres and shows the dialog itself.
 */
package torberel;

import com.pelvetro.sun.awt.JSHTMLPanel;
import com.pelvetro.sun.awt.JSectionPanel;
import com.pelvetro.sun.awt.MouseTrackPanel;

import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the single listener for every button, the map combo box and the list, dispatching on the
 * event source.
 */
public class AddMapPointsDialog extends JDialog implements ActionListener, ListSelectionListener {

	/**
	 * Holds one rule text per entry in the same order as the rules in m_ms, so a list index is
	 * also the rule index passed to swapRules, removeRule and the rule getters.
	 */
	private DefaultListModel m_listModel = new DefaultListModel();
	private JList m_list = new JList(m_listModel);
	
	private JComboBox m_map = new JComboBox();
	private JSHTMLPanel m_tasks = new JSHTMLPanel(3, false);
	
	/**
	 * Clone of the selected map's spec that all edits apply to; null when no map is loaded or
	 * cloning failed.
	 */
	private MapSpec m_ms;
	private JButton m_up = new JButton(ResourceStrings.getString("addmappointsdialog#1"));
	private JButton m_down  = new JButton(ResourceStrings.getString("addmappointsdialog#2"));
	
	private JButton m_ok	 = new JButton(ResourceStrings.getString("IDOK"));
	private JButton m_cancel = new JButton(ResourceStrings.getString("IDCANCEL"));
	
	private JButton m_edit	 = new JButton(ResourceStrings.getString("addmappointsdialog#3"));
	private JButton m_remove = new JButton(ResourceStrings.getString("addmappointsdialog#4"));
	private JButton m_add	 = new JButton(ResourceStrings.getString("addmappointsdialog#5"));
	
	/**
	 * Preview area of 500 by 250; selectMap scales the map to fit these same bounds.
	 */
	private Picture m_pic = new Picture(500, 250);

	public AddMapPointsDialog() {
		this(null);
	}

	/**
	 * mapname picks the initial map, and null means the first combo entry. If no map qualifies,
	 * the list and add button stay disabled, the preview is hidden and no map is loaded.
	 */
	public AddMapPointsDialog(String mapname) {
		super(Boot.mainFrame(), ResourceStrings.getString("addmappointsdialog#6"));
		
		m_pic.setBorder(true);
		
		m_list.setLayoutOrientation(JList.VERTICAL);
		m_list.setVisibleRowCount(5);
		
		// only maps that are not world maps can have points added
		Enumeration kss = MapSpecRegistry.keys();
		// Stays false when the registry has no non-world maps; it then decides which controls are
		// enabled and which select-map layout is built.
		boolean bItems = false;
		while (kss.hasMoreElements()) {
			String s = (String) kss.nextElement();
			MapSpec ms = MapSpecRegistry.get(s);
			if (ms != null && !ms.isWorldMap) {
				m_map.addItem(s);
				bItems = true;
			}
		}
		
		// Up, down, edit and remove need a selected rule, so they start disabled; selectRule
		// enables them once a valid index is chosen.
		m_up.	setEnabled(false);
		m_down.	setEnabled(false);
		m_add.	setEnabled(bItems);
		m_remove.setEnabled(false);
		m_edit.	setEnabled(false);
		m_list. setEnabled(bItems);
		m_pic.	setVisible(bItems);
		
		// Listeners are attached only after the combo box is filled, so adding items during setup
		// does not trigger selectMap.
		m_map.		addActionListener(this);
		m_list.		addListSelectionListener(this);
		m_cancel.	addActionListener(this);
		m_ok.		addActionListener(this);
		m_add.		addActionListener(this);
		m_edit.		addActionListener(this);
		m_up.		addActionListener(this);
		m_down.		addActionListener(this);
		m_remove.	addActionListener(this);
		
		// Runs before the panels are built, so the list and preview already hold the first map's
		// rules when the dialog is packed.
		if (bItems)
			selectMap(mapname == null ? (String) m_map.getItemAt(0) : mapname);
		
		setBackground(Boot.BACKGROUND_COLOR);
		
		m_tasks.setBackground(Boot.BACKGROUND_COLOR);
		m_tasks.setBorder(Boot.BACKGROUND_COLOR);
		
		JSHTMLPanel src = new JSHTMLPanel(3, false);
		src.setText(ResourceStrings.getString("addmappointsdialog#7"));
		src.setBorder(Boot.NOTE_BORDER_COLOR);
		src.setBackground(Boot.NOTE_BACKGROUND_COLOR);
		
		JPanel ps = new JPanel();
		ps.setLayout(new GridBagLayout());
		UiUtil.addComponent(ps, src, 	 1, 1, "x1f1t10l10r10");
		UiUtil.addComponent(ps, getSelectMapPanel(bItems),  1, 2, "x1f1t10");
		UiUtil.addComponent(ps, getPointsPanel(), 	        1, 3, "x1y1f3");
		UiUtil.addComponent(ps, getButtonsPanel(bItems),     1, 4, "x1f1");
		
		getContentPane().add("Center", ps);
		
		// pack sizes the window from the components' preferred sizes before it is centred;
		// setVisible comes last so the dialog appears fully built.
		pack();
		Boot.centerWindow(this);
		setVisible(true);
	}

	private JPanel getButtonsPanel(boolean bItems) {
		MouseTrackPanel mtp = new MouseTrackPanel();
		mtp.setLayout(new GridBagLayout());
		UiUtil.addComponent(mtp, m_ok, 		1, 1, "r5b10" + (bItems ? "" : "t20"));
		UiUtil.addComponent(mtp, m_cancel, 	2, 1, "r5b10" + (bItems ? "" : "t20"));
		return mtp;
	}

	/**
	 * Shows the map chooser with its label when maps exist, otherwise only a text panel, wrapped
	 * in a titled section.
	 */
	private JPanel  getSelectMapPanel(boolean bItems) {
		JPanel mcp = new JPanel();
		mcp.setLayout(new GridBagLayout());
		JSHTMLPanel src = new JSHTMLPanel(1, false);
		src.setText(ResourceStrings.getString("addmappointsdialog#8"));
		src.setBorder(Boot.BACKGROUND_COLOR);
		src.setBackground(Boot.BACKGROUND_COLOR);
		if (bItems) {
			UiUtil.addComponent(mcp, new JLabel(ResourceStrings.getString("addmappointsdialog#9")), 1, 2, "l10");
			UiUtil.addComponent(mcp, m_map,   	2, 2, "l5x1a4");
		} else {
			UiUtil.addComponent(mcp, src,   	2, 2, "l10x1a4");
		}
	    return new JSectionPanel(ResourceStrings.getString("addmappointsdialog#10"), mcp);
	}

	private JPanel getPointsPanel() {
		
		JSHTMLPanel src = new JSHTMLPanel(2, false);
		src.setText(ResourceStrings.getString("addmappointsdialog#11"));
		src.setBorder(Boot.NOTE_BORDER_COLOR);
		src.setBackground(Boot.NOTE_BACKGROUND_COLOR);
	
		JPanel mcp = new JPanel();
		mcp.setLayout(new GridBagLayout());
		
		UiUtil.addComponent(mcp, new JLabel(ResourceStrings.getString("addmappointsdialog#12")), 1, 1, "l10w5");
		UiUtil.addComponent(mcp, new JScrollPane(m_list),  		1, 2, "l10t5h3x1f1");
		UiUtil.addComponent(mcp, m_up,  						2, 2, "f1t5l3");
		UiUtil.addComponent(mcp, m_down,						2, 4, "f1a8l3");
		UiUtil.addComponent(mcp, m_edit,    					4, 4, "x1l10a9t3");
		UiUtil.addComponent(mcp, m_remove,  					5, 4, "l3t3a8f1");
		UiUtil.addComponent(mcp, m_add,     					5, 3, "l3t3f1");
		UiUtil.addComponent(mcp, m_pic,							1, 5, "w5a5t15b10");
		
		return new JSectionPanel(ResourceStrings.getString("addmappointsdialog#13"), mcp);
		
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#handleEvent(java.awt.Event)
	 */
	@Override
	public boolean handleEvent(Event event) {
		// Closing the window from its frame disposes the dialog without saving, like cancel.
		if (event.id == Event.WINDOW_DESTROY) {
			close();			
		}
		return super.handleEvent(event);
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e) {
		// A cleared selection gives -1, which selectRule ignores. The setSelectedIndex inside
		// selectRule sets the index already selected, so it fires no further event and does not
		// loop.
		if (e.getSource() == m_list) {
			int n = m_list.getSelectedIndex();
			selectRule(n);
		}
		
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_map) {
			selectMap((String) m_map.getSelectedItem());
		} else if (e.getSource() == m_cancel)  {
			close();
		} else if (e.getSource() == m_ok) {
			save();
		} else if (e.getSource() == m_add) {
			// Add and edit both pass this dialog and the working clone m_ms; edit also passes the
			// selected rule index.
			new AddMapPointDialog(this, m_ms);
		} else if (e.getSource() == m_edit) {
			new AddMapPointDialog(this, m_ms, m_list.getSelectedIndex());
		} else if (e.getSource() == m_up) {
			moveRule(m_list.getSelectedIndex(), true);
		} else if (e.getSource() == m_down) {
			moveRule(m_list.getSelectedIndex(), false);
		} else if (e.getSource() == m_remove) {
			deleteRule(m_list.getSelectedIndex());
		}	
	}

	private void selectMap(String mapname) {
		// Cleared first so a failed clone does not leave the previous map's clone in place.
		m_ms = null;
		try {
			// work on a copy so that changes only apply on save
			m_ms = MapSpecRegistry.get(mapname).clone();
		} catch (CloneNotSupportedException e) {
		}
		updateRules();
		if (null != m_ms) {
			MapImage mi = new MapImage(m_ms, 1.0);
			// The smaller ratio wins so the whole map fits with its aspect kept; a 1000x250 map
			// gives min(0.5, 1.0) = 0.5, drawn at 500x125.
			double zoom = Math.min(500.0/mi.getOriginalWidth(), 250.0/mi.getOriginalHeight());
			mi.setZoom(zoom);
			mi.makeImage();
			m_pic.setImage(mi.getImage());
		}
	}

	/**
	 * Moving up at index 0 or down at the last index does nothing. Otherwise the list is rebuilt
	 * with the moved rule reselected; moving index 2 up swaps rules 2 and 1 and selects 1.
	 */
	private void moveRule(int n, boolean bUp) {
		if (bUp) {
			if (n != 0) {	
				m_ms.rules.swapRules(n, n-1);
				updateRules(n-1);
			}
		} else {
			if (n < m_listModel.getSize()-1) {
				m_ms.rules.swapRules(n, n+1);
				updateRules(n+1);
			}
		}
	}

	/**
	 * Rebuilds the list with the first rule selected instead of the removed index.
	 */
	public void deleteRule(int n) {
		m_ms.rules.removeRule(n);
		updateRules();
	}

	public void updateRules() {
		updateRules(0);
	}
	/**
	 * Reads getRuleText for n = 0, 1, ... until it returns null, then selects index i. Edit and
	 * remove are disabled first so they stay off when i is out of range, as when no rules are
	 * left.
	 */
	private void updateRules(int i) {
		m_listModel.removeAllElements();
		m_edit.  setEnabled(false);
		m_remove.setEnabled(false);
		if (m_ms.rules != null) {
			String rule;
			for (int n = 0; (rule = m_ms.rules.getRuleText(n)) != null; n++) {
				m_listModel.addElement(rule);
			}
		}
		selectRule(i);
		// Invalidate and validate make the layout pick up the new list content.
		m_list.invalidate();
		validate();
	}

	private void selectRule(int n) {
		int count = m_listModel.getSize();
		// Only a valid index changes anything; a negative or too large n leaves the buttons and
		// text as they were.
		if (m_ms != null && m_ms.rules != null && n < count && n >= 0) {
			
			// With a single rule both up and down are off.
			m_up.setEnabled(n != 0);
			m_down.setEnabled(n < count-1);
			m_edit.  setEnabled(true);
			m_remove.setEnabled(true);
					
			Point p = m_ms.rules.getLocationFor(n);
	    	String fromAddr = m_ms.rules.getStartAddressFor(n);
	    	String toAddr = m_ms.rules.getEndAddressFor(n);
	    	
	    	m_list.setSelectedIndex(n);
	    	// Shows the start and end addresses with the point's coordinates, or one address when
	    	// both match; if any part is missing, a fallback message is shown.
	    	if (p != null && fromAddr != null && toAddr != null) {
	    		boolean bDifferent = (!fromAddr.equals(toAddr));
		    	if (bDifferent) {
		    		m_tasks.setText(ResourceStrings.getFormatted("addmappointsdialog#14", new String[] {fromAddr, toAddr, ""+p.x, ""+p.y}));
		    	} else {
		    		m_tasks.setText(ResourceStrings.getFormatted("addmappointsdialog#15", new String[] {fromAddr, ""+p.x, ""+p.y}));
		    	}
	    	} else
	    		m_tasks.setText(ResourceStrings.getString("addmappointsdialog#16"));
	    	
		}
	}
	
	/**
	 * Used by cancel, window close and save.
	 */
	private void close() {
		hide();
		dispose();
	}

	/**
	 * The only path that hands edits to MapSpecRegistry; cancel and window close skip it.
	 */
	private void save() {
		MapSpecRegistry.add(m_ms);
		close();
	}
}
