/*
 * Lets the user pick one stored traceroute by target and start time. The constructor loads every
 * traceroute from a database search running from the epoch to now, groups start dates by a target
 * description in m_routeToTimes, and maps each formatted date and description pair to its database
 * id in m_descToId. The combo box lists the targets, and choosing one refills the list with that
 * target's dates, newest first. getTraceroute turns the current pair of selections back into an
 * id.
 */
package torberel;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LoadTracerouteControl extends JPanel implements ActionListener {
    
	/**
	 * Target description mapped to a Vector of Date start times, kept newest first.
	 */
	private Hashtable	m_routeToTimes;
	/**
	 * Keys are "formatted date-description"; tests with the same target and the same formatted
	 * time share a key, and the one loaded last keeps it.
	 */
	private Hashtable	m_descToId;
	private JComboBox	m_address = new JComboBox();
	private DefaultListModel	m_timeModel = new DefaultListModel();
	private JList	m_time = new JList(m_timeModel);

	public LoadTracerouteControl() {
		super();
		// Loading runs before the listener is added, so selecting the first target here triggers
		// no handler; setAddress fills the list directly.
		loadTraceroutes();
		m_time.setLayoutOrientation(JList.VERTICAL);
		m_time.setVisibleRowCount(5);
		m_address.addActionListener(this);
		
		setLayout(new GridBagLayout());
		UiUtil.addComponent(this, m_address, 1, 1, "x1f1b4");
		UiUtil.addComponent(this, new JScrollPane(m_time), 1, 2, "x1y1f3t2");
	}

	private void loadTraceroutes() {
        m_routeToTimes = new Hashtable();
        m_descToId = new Hashtable();
        
        SearchResult sr = Boot.getDB().search(-1,
                                           -1,
                                           -1,
                                           new Date(0),
                                           new Date(), 
                                           null,
                                           null,
                                           null,
                                           null,
                                           true
                                          );
        
        TraceRoute[] tests = sr == null ? null :sr.tests;
        String tracerouteTarget = null;
        if (tests != null) {
        	for (int i=0; i<tests.length; i++) {
	            // Each record has its own try, so one that fails is printed and skipped while the
	            // rest still load.
	            try {
	                Date date = new Date(tests[i].getStartTime());
	                String desc = getDescription(tests[i].getTargetIP(), tests[i].getEnteredName());
                    
                    Vector times = (Vector)m_routeToTimes.get(desc);
                    if (times == null) {
                        times = new Vector();
                        m_routeToTimes.put(desc, times);
                    }
                    
                    addOrderedElement(times, date);
                    
                    if (!contains(m_address, desc)) m_address.addItem(desc);
                    m_descToId.put(date.toLocaleString() + "-" + desc, new Integer(tests[i].getDatabaseId()));
                    // The first target seen becomes the initial selection.
                    tracerouteTarget = tracerouteTarget == null ? desc : tracerouteTarget;
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
            if (tracerouteTarget != null) setAddress(tracerouteTarget);
        }
    }
    
    private void addOrderedElement(Vector v, Date d) {
        int i = 0;
        // Steps past every date later than d and inserts there, keeping descending order; an equal
        // date goes before the existing one. Example: [10, 5] plus 7 gives [10, 7, 5].
        for (Enumeration e=v.elements(); e.hasMoreElements() && d.before((Date)e.nextElement()); i++);
        v.insertElementAt(d, i);
    }
    
    private boolean contains(JComboBox box, String text) {
		int howMany = box.getItemCount();
		for (int i=0; i<howMany; i++) {
			if (box.getItemAt(i).equals(text)) return true;
		}
		return false;
	}
   
	private String getDescription(String targetIP, String targetName) {
	    // The IP alone when the entered name equals it, otherwise "name (ip)".
	    return targetIP.equals(targetName) ? targetIP : targetName + " (" + targetIP + ")";
	}
	
	private void setAddress(String addr) {
		m_address.setSelectedItem(addr);
		m_timeModel.removeAllElements();
		// The list uses the same date formatting as the id keys, so getTraceroute can rebuild a
		// key from the visible text.
		for (Enumeration e=((Vector)m_routeToTimes.get(addr)).elements(); e.hasMoreElements();) {
		    m_timeModel.addElement(((Date)e.nextElement()).toLocaleString());
		}
	}
	
	public int getTraceroute() {
		String ip = (String)m_address.getSelectedItem();
		String time = (String)m_time.getSelectedValue();
		if (ip != null && time != null) {
		    // Key built as in loadTraceroutes; -1 is returned when either selection is missing or
		    // no id matches.
		    Integer tracerouteDatabaseId = (Integer)m_descToId.get(time + "-" + ip);
		    if (tracerouteDatabaseId != null) return tracerouteDatabaseId.intValue();
		}
		
		return -1;
	}
	
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_address) {
			setAddress((String)m_address.getSelectedItem());
		}
	}
	
    
}
