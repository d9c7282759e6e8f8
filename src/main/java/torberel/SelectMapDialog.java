/*
 * Lets the user pick a map from MapSpecRegistry, preview it, and either apply it to a
 * TraceRouteMapPanel or only store it as the default. The constructor fills the combo box through
 * updateMapsList and selects a starting map with selectMap. Only after that does it register
 * itself as listener, so the initial selection reaches no handler. selectMap keeps the default
 * checkbox, the per-map buttons and the preview picture in step with the combo box. OK goes
 * through setMap, which applies the spec, saves it as default and disposes the dialog; Add, Edit
 * and Add points open separate dialogs.
 */
package torberel;

import com.pelvetro.util.MiscUtil;

import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SelectMapDialog extends JDialog implements ActionListener
{
	private TraceRouteMapPanel m_hp = null;
	private JComboBox m_map = new JComboBox();
	private JCheckBox m_default = new JCheckBox(ResourceStrings.getString("SelectMapDialog#1"));
	private JButton m_ok = new JButton(ResourceStrings.getString("IDOK"));
	private JButton m_cancel = new JButton(ResourceStrings.getString("IDCANCEL"));
	/**
	 * Preview canvas; its 500 by 250 size is the bound selectMap scales each map image to fit.
	 */
	private Picture m_pic = new Picture(500, 250);
	private JButton m_edit = new JButton(ResourceStrings.getString("SelectMapDialog#2"));
	private JButton m_add = new JButton(ResourceStrings.getString("SelectMapDialog#3"));
	private JButton m_addPoints = new JButton(ResourceStrings.getString("SelectMapDialog#4"));
	private JButton m_remove = new JButton(ResourceStrings.getString("SelectMapDialog#5"));
 
    public SelectMapDialog(TraceRouteMapPanel hp)
    {
		this(hp, false);
	}

    public SelectMapDialog(TraceRouteMapPanel hp, boolean bAddNew)
    {
		// The final false makes the dialog non-modal, so setVisible below returns at once and
		// bAddNew can open the add dialog on top of it.
		super(Boot.mainFrame(), ResourceStrings.getString("SelectMapDialog#6"), false);
		m_hp = hp;
		m_pic.setBorder(true);
		setBackground(Boot.backgroundColor);
		JPanel pc = new JPanel();
		pc.setLayout(new GridBagLayout());
		MiscUtil.addToGridBag(pc, new JLabel(ResourceStrings.getString("SelectMapDialog#7")), 1, 1, "w4");
		MiscUtil.addToGridBag(pc, new JLabel(ResourceStrings.getString("SelectMapDialog#8")), 1, 2, "l10t3");
		MiscUtil.addToGridBag(pc, m_map, 2, 2, "l5t3");
		MiscUtil.addToGridBag(pc, m_edit, 3, 2, "l15t3x1a4");
		MiscUtil.addToGridBag(pc, m_add, 4, 2, "l3t3");
		MiscUtil.addToGridBag(pc, m_remove, 5, 2, "l3t3f1");
		MiscUtil.addToGridBag(pc, m_default, 1, 3, "l10t5w3");
		MiscUtil.addToGridBag(pc, m_addPoints, 5, 3, "l3t3f1");
		MiscUtil.addToGridBag(pc, m_pic, 1, 4, "w5a5t10b10l10r10");
		getContentPane().add("Center", pc);
		getContentPane().add("South", getButtonsPanel());
		// The combo box has no selection yet at this point, so the refill reselects nothing.
		updateMapsList();
        // Without this feature only system maps are listed, and selectMap also disables edit,
        // remove and add points for system maps, so these buttons stay off.
        boolean bCan = Boot.isFeatureAvailable(5);
        m_add.setEnabled(bCan);
        m_edit.setEnabled(bCan);
        m_addPoints.setEnabled(bCan);
        m_remove.setEnabled(bCan);
		// With no panel to apply a map to, the choice can only be saved as the default, so the
		// checkbox is forced on and locked.
		if (m_hp == null)
		{
			m_default.setSelected(true);
			m_default.setEnabled(false);
		}
		if (m_map.getItemCount() > 0)
		{
            // Starts on the panel's current map when it has one, otherwise on the first listed
            // key.
            MapSpec ms = (hp == null ? null : hp.getMapSpec());
			selectMap(ms == null ? (String) m_map.getItemAt(0) : ms.name);
		}
		m_map.addActionListener(this);
		m_ok.addActionListener(this);
		m_cancel.addActionListener(this);
		m_remove.addActionListener(this);
		m_edit.addActionListener(this);
		m_add.addActionListener(this);
		m_addPoints.addActionListener(this);
		m_default.addActionListener(this);
		pack();
		Boot.centerWindow(this);
		setVisible(true);
		if (bAddNew)
		{
			doAdd();
		}
	}
	
	private JPanel getButtonsPanel()
	{
		JPanel pc = new JPanel();
		pc.setLayout(new GridBagLayout());
		MiscUtil.addToGridBag(pc, m_ok, 1, 1, "r5b10t15");
		MiscUtil.addToGridBag(pc, m_cancel, 2, 1, "r5b10t15");
		return pc;
	}
	
	private void updateMapsList()
	{
		updateMapsList((String) m_map.getSelectedItem());
	}

	/**
	 * Clears and refills the combo box from the registry keys, then tries to restore
	 * sKeepSelected; with null it keeps whatever the combo box selects on refill.
	 */
	public void updateMapsList(String sKeepSelected)
	{
		m_map.removeAllItems();
		Enumeration e = MapSpecRegistry.keys();
		while (e.hasMoreElements())
		{
			String sKey = (String) e.nextElement();
			// Without the maps feature only system maps are listed.
			if (Boot.isFeatureAvailable(5) || MapSpecRegistry.get(sKey).isSystem)
			{
				m_map.addItem(sKey);
			}
		}
		if (sKeepSelected != null)
		{
			// Reselecting also refreshes the checkbox, the buttons and the preview through
			// selectMap.
			selectMap(sKeepSelected);
		}
		m_map.invalidate();
		validate();
	}

	private void doRemove()
	{
		String sName = (String) m_map.getSelectedItem();
		// The prompt shows the spec's name field, while removal below uses the combo box entry as
		// the registry key.
		if (JOptionPane.showConfirmDialog(this, ResourceStrings.getStringWithArg("SelectMapDialog#9", MapSpecRegistry.get(sName).name), ResourceStrings.getString("SelectMapDialog#10"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
		{
			MapSpecRegistry.remove(sName);
			// After removal the selection moves to the "Physical World" entry rather than to a
			// neighbour of the removed map.
			updateMapsList("Physical World");
		}
	}

	private void doEdit()
	{
        MapSpec ms = MapSpecRegistry.get((String) m_map.getSelectedItem());
		if (ms != null)
		{
			new AddMapDialog(ms, this);
		}
	}

	private void doAdd()
	{
		new AddMapDialog(null, this);
	}

	private void doAddPoints()
	{
		new AddMapPointsDialog((String) m_map.getSelectedItem());
	}

	public void actionPerformed(ActionEvent e)
	{
		// The null check skips action events the combo box fires while updateMapsList empties and
		// refills it.
		if (e.getSource() == m_map && m_map.getSelectedItem() != null)
		{
			selectMap((String) m_map.getSelectedItem());
		}
		else if (e.getSource() == m_ok)
		{
			setMap(MapSpecRegistry.get((String) m_map.getSelectedItem()));
		}
		else if (e.getSource() == m_cancel)
		{
			close();
		}
		else if (e.getSource() == m_remove)
		{
			doRemove();
		}
		else if (e.getSource() == m_edit)
		{
			doEdit();
		}
		else if (e.getSource() == m_add)
		{
			doAdd();
		}
		else if (e.getSource() == m_addPoints)
		{
			doAddPoints();
		}

		else if (e.getSource() == m_default && m_default.isSelected())
        {
			// Only checking the box stores the current map as default; clearing it leaves the
			// stored default unchanged.
			Settings.setMapDefault((String) m_map.getSelectedItem());
        }
	}

	public boolean handleEvent(Event e)
	{
		if (e.id == Event.WINDOW_DESTROY)
		{
			close();
		}
		return super.handleEvent(e);
	}

	/**
	 * Applies the spec to the panel when there is one, records its name as the default in every
	 * case, then closes; OK is its only caller.
	 */
	private void setMap(MapSpec ms)
	{
		if (m_hp != null)
		{
			m_hp.setMapSpec(ms);
		}
		Settings.setMapDefault(ms.name);
		close();
	}

	private void close()
	{
		hide();
		dispose();
	}

	/**
	 * Makes sMapName the combo selection and brings the rest of the dialog in line with it; the
	 * name is used as a registry key.
	 */
	private void selectMap(String sMapName)
	{
        String sDefault = Settings.getMapDefault();
		m_map.setSelectedItem(sMapName);
        MapSpec ms = MapSpecRegistry.get(sMapName);
        // The checkbox shows whether this map is the stored default, so switching maps can clear
        // it.
        m_default.setSelected(sMapName.equals(sDefault));
		// System maps cannot be edited or removed; add points also excludes world maps.
		m_edit.setEnabled(!ms.isSystem);
        m_remove.setEnabled(!ms.isSystem);
        m_addPoints.setEnabled(!ms.isWorldMap && !ms.isSystem);
		MapImage mi = new MapImage(ms, 1.0);
		// The zoom is the smaller of the two ratios, so the whole map fits 500 by 250 with its
		// aspect kept; a 1000 by 400 map gives min(0.5, 0.625) = 0.5, which yields 500 by 200.
		mi.setZoom(Math.min(500/((double) mi.getOriginalWidth()), 250/((double) mi.getOriginalHeight())));
		mi.makeImage();
		m_pic.setImage(mi.getImage());
	}
}
