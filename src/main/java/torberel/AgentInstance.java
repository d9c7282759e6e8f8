/*
 * Represents one running copy of an agent, identified by instanceId and tied to its Agent through
 * agentId. fromString and toString convert it to and from a comma-separated record with the name
 * Base64-encoded. Log-on changes are reported to the registry with notifyChanged, display and
 * uninstall changes with persistAll. getWork builds the text handed out on contact: 'uninstall' if
 * flagged, otherwise pending one-off tests followed by the agent's tests, one per line.
 */
package torberel;

import com.pelvetro.util.Base64;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class AgentInstance
{
    public String instanceId;
    public String agentId;
    public String friendlyName;    
    public String pass;
    public String authkey;
    public boolean bPrivate = true;
    public long    timeout;

    private boolean m_bUninstall;
    private Vector  m_instanceTests = new Vector();
    private long    m_lLastContact = 0;
    private boolean m_bLoggedOn    = false;
    private boolean m_bDisplay     = false;
    
    /**
     * The first five fields are required; a missing one or a non-numeric timeout gives null. The
     * name, timeout, display and private fields are optional and default to no name, 172800000 ms,
     * false and false.
     */
    public static AgentInstance fromString(String s)
    {
        AgentInstance ai = null;
        StringTokenizer st = new StringTokenizer(s, ",");
        
        try
        {
            ai = new AgentInstance();
            ai.instanceId = st.nextToken();
            ai.agentId    = st.nextToken();
            ai.pass       = st.nextToken();
            ai.m_bUninstall  = st.nextToken().equals("y");
            String x      = st.nextToken();
            ai.authkey    = "null".equals(x) ? null : x;
            
            x = st.hasMoreTokens() ? st.nextToken() : "-";
            // '-' or an empty value means no name was stored
            ai.friendlyName = ("-".equals(x) || "".equals(x)) ? null : decode(x);
            
            // optional trailing fields
            ai.timeout    = st.hasMoreTokens() ? Long.parseLong(st.nextToken()) : 172800000;
            ai.m_bDisplay = st.hasMoreTokens() ? st.nextToken().equals("y") : false;
            ai.bPrivate   = st.hasMoreTokens() ? st.nextToken().equals("y") : false;
        }
        catch (Exception e)
        {
            ai = null;
        }
        return ai;
    }

    public String toString()
    {
        // Writes the nine fields in the order fromString reads them; a null authkey is written as
        // the text 'null', which fromString maps back to null.
        return instanceId + "," + 
               agentId + "," +
               pass + "," +
               (m_bUninstall ? "y" : "n") + "," + 
               authkey + "," + 
               (friendlyName == null || "".equals(friendlyName) ? "-" : encode(friendlyName)) + "," + 
               timeout + "," + 
               (m_bDisplay ? "y" : "n") + "," + 
               (bPrivate ? "y" : "n");
    }

    /**
     * Only real state changes reach the registry. The first logon calls notifyChanged, and the
     * first one that sets the display flag calls persistAll; nothing in this class clears that
     * flag again.
     */
    public void logon()
    {
        if (m_bLoggedOn == false)
        {
            m_bLoggedOn = true; 
            Boot.getAgentRegistry().notifyChanged();
        }
            
        if (m_bDisplay == false)
        {
            m_bDisplay = true;
            Boot.getAgentRegistry().persistAll(); 
        }
    }

    public void logoff()
    {
        if (m_bLoggedOn == true)
        {
            m_bLoggedOn = false; 
            Boot.getAgentRegistry().notifyChanged();
        }
    }
    
    public boolean isLoggedOn()
    {   return m_bLoggedOn && m_lLastContact > (System.currentTimeMillis() - 300000) ? true : false;
    }
    
    public long lastContact()
    {   return m_lLastContact;
    }
    
    /**
     * Without further calls, isLoggedOn turns false five minutes after this time.
     */
    public void hadContact()
    {   m_lLastContact = System.currentTimeMillis();
    }
    
    public void setUninstall(boolean bUninstall)
    {
        if (m_bUninstall != bUninstall)
        {
            m_bUninstall = bUninstall;
            Boot.getAgentRegistry().persistAll();
        }
    }
    
    public boolean isUninstall()
    {   return m_bUninstall;
    }

    public boolean isDisplay()
    {   return isLoggedOn();
    }
    
    // routines for dealing with this instances test list
    public void addInstanceTest(AgentTest test)
    {
        // only one-time tests are kept per instance
        if (test.delay <= 0)
            m_instanceTests.addElement(test);
    }

    // get the tests that this agent instance needs to perform - will delete one-time tests
    public String getWork()
    {
        // if this instance is to be uninstalled, return 'uninstall'
        if (m_bUninstall)
            return "uninstall";

        // add one-time only tests to list
        StringBuffer sb = new StringBuffer();
        // Iterates over a clone so that removing handed-out tests does not disturb the
        // enumeration.
        Enumeration tests = ((Vector) m_instanceTests.clone()).elements();
        while (tests.hasMoreElements())
        {
            // Only tests with delay 0 are removed after being sent; tests with a negative delay
            // stay and are sent on each call.
            AgentTest test = (AgentTest) tests.nextElement();
            sb.append(test.toString());
            sb.append("\n");
            
            // one-time tests are handed out only once
            if (test.delay == 0)
                m_instanceTests.removeElement(test);
        }
        
        // now add on the tests defined by the agent template
        Agent a = agentId == null ? null : Boot.getAgentRegistry().getAgent(agentId);
        // A null or unknown agentId just skips the agent's tests.
        tests = a == null ? null : a.getTests();
        while (tests != null && tests.hasMoreElements())
        {
            sb.append(tests.nextElement().toString());
            sb.append("\n");
        }

        return sb.toString();
    }
    
    // display form; 'toString' is the persisted form
    public String toListString()
    {
        // Gives 'agent name / instance name', or only the instance name for the on-demand agent.
        Agent a = Boot.getAgentRegistry().getAgent(agentId);
        if (a == null)
        {    
            return "(Unknown)";
        }
        return (a.isAdhocOnly() ? "" : a.getFriendlyName() + " / ") + friendlyName;
    }
    
    /**
     * Strips every leading and trailing c; decode uses it to remove zero characters around the
     * decoded name.
     */
    private static String trim(String s, char c)
    {
        while (s.charAt(0) == c)
            s = s.substring(1);

        while (s.charAt(s.length()-1) == c)
            s = s.substring(0, s.length()-1);

        return s;
    }

    private static String decode(String a)
    {
        return trim(new String(Base64.decode(a)), (char) 0);
    }

    private static String encode(String a)
    {
        return Base64.encode(a.getBytes());
    }
}
