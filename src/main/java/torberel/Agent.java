/*
 * Holds an agent template: an id, a display name, active and uninstall flags, its repeating tests
 * keyed by test id and its publish targets keyed by URL. Instances are not stored here but looked
 * up in the agent registry by this agent's id. Setters for the name, tests and publish URLs call
 * flushAgents so the change is re-persisted, and toString and fromString define the
 * comma-separated record used for that. getModifyAgentHTML renders the instances and tests into a
 * page template, passing user-supplied names through escapeHtml.
 */
package torberel;

import com.pelvetro.util.Base64;
import com.pelvetro.util.MiscUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

// An agent: a named group of instances that share a set of tests
// and publish URLs.
public class Agent 
{
    /**
     * Fixed id of the on-demand agent; isAdhocOnly, makeAdhocAgent and the template choice in
     * getModifyAgentHTML all use it.
     */
    public static String ADHOC_ID = "1000000000000000000000000000000000000000";

    private String m_id;
    /**
     * test id -> AgentTest; a test stored under an existing id replaces the old one.
     */
    private Hashtable m_tests;
    private String m_friendlyName;
    private boolean m_bActive;
    private boolean m_bUninstall;
    private Hashtable m_publishUrls;    // url -> AgentPublish
    
    /**
     * Takes a fresh registry token as its id; the private constructor leaves the id unset for
     * fromString and makeAdhocAgent to fill.
     */
    public Agent(String friendlyName)
    {
        m_id = AgentRegistry.newToken();
        m_friendlyName = friendlyName;
        m_tests = new Hashtable();
        m_publishUrls = new Hashtable();
    }

    private Agent()
    {
        m_tests = new Hashtable();
        m_publishUrls = new Hashtable();
    }

    public String getFriendlyName()
    {
        return m_friendlyName;
    }

    public void setFriendlyName(String s)
    {
        m_friendlyName = s;
        Boot.getAgentRegistry().flushAgents();
    }

    public String getId()
    {
        return m_id;
    }
    
    /**
     * Finds the lowest n from 1 such that 'name #n' is not already the name of one of this agent's
     * instances. With instances 'Agent #1' and 'Agent #2' it returns 'Agent #3'. A null name falls
     * back to 'Agent', and getInstances never returns null, so the loop always runs.
     */
    public String getUniqueFriendlyName()
    {
        AgentInstance[] ai = getInstances();
        int n = 0;
        boolean bFound = false;
        String x = m_friendlyName;
        if (x == null)
            x = "Agent";
        
        while (!bFound && ai != null)
        {
            n++;
            bFound = true;
            for (int i = 0; i < ai.length; i++)
            {   if (   (x + " #" + n).equals(ai[i].friendlyName))
                {   bFound = false;
                    break;
                }
            }
        }
        return x + " #" + n;
    }
    
    /**
     * Returns the registry's instance only when its agentId matches this agent, so an id that
     * belongs to another agent yields null.
     */
    public AgentInstance getInstance(String id)
    {
        // see if the instance id exists and that it belongs to this agent
        AgentInstance ai = Boot.getAgentRegistry().getInstance(id);
        return (ai != null && m_id.equals(ai.agentId)) ? ai : null;    
    }
    
    /**
     * A null registry result becomes an empty array, so callers can loop without a null check.
     */
    public AgentInstance[] getInstances()
    {
        AgentInstance[] ai = Boot.getAgentRegistry().getInstances(m_id);
        return ai == null ? (new AgentInstance[0]) : ai;
    }
    
    public boolean isAdhocOnly()
    {   return ADHOC_ID.equals(m_id);
    }

    public String getModifyAgentHTML()
    {
        // get list of current instances
        StringBuffer sb1 = new StringBuffer();
        AgentInstance[] ai = Boot.getAgentRegistry().getInstances(m_id);
        for (int i = 0; i < ai.length; i++)
        {
            // Each listed instance gets an uninstall link, or a force-delete link when uninstall
            // is already pending, plus a test link while logged on.
            if (ai[i].isDisplay())
            {
                sb1.append(escapeHtml(ai[i].friendlyName));
                if (ai[i].isUninstall())
                    sb1.append("(<i>will uninstall on next contact</i> - <a href=\"/agent/modify?agentid=" + m_id + "&forcedelinst=" + ai[i].instanceId + "\">force delete now</a>)");
                else
                    sb1.append("(<a href=\"/agent/modify?agentid=" + m_id + "&delinst=" + ai[i].instanceId + "\">uninstall</a>)");
                
                if (ai[i].isLoggedOn())
                {
                    // generate link which brings up trace page with this agent instance id
                    sb1.append(" (<a href=\"/trace.html?instanceid=" + ai[i].instanceId + "&friendlyname=" + AutoWebClient.encode(ai[i].friendlyName) + "\">test using this NTA</a>)");
                }
                sb1.append("<br/>");
            }
        }
        // Keyed on the raw instance count, so this note is not added when instances exist but none
        // is displayed.
        if (ai.length == 0)
            sb1.append("(This agent is not currently running on any computer)");
        
        // get list of tests being performed
        StringBuffer sb2 = new StringBuffer();
        Enumeration tests = m_tests.elements();
        boolean        bfound = false;
        while (tests.hasMoreElements())
        {
            bfound = true;
            AgentTest test = (AgentTest) tests.nextElement();
            // bfound is set for any test, but only tests with a positive delay are listed; if
            // every test has delay 0 or less the list is empty and the no-tests note is not shown.
            if (test.delay > 0)
            {
                sb2.append(toTestString(test));
                sb2.append("<br/>");
            }
        }
        
        if (!bfound)
            sb2.append("(This agent does not currently have any tests running)");
        // The on-demand agent uses its own template. Both templates receive the same five
        // placeholders, with the name and suggested instance name escaped.
        return HTML.getTemplate(ADHOC_ID.equals(m_id) ? "agent_createondemand.html" : "agent_modify.html", 
                new String[] {"AGENTID", "NAME", "INSTANCESTABLE", "TESTSPERFORMED", "NEWFRIENDLYNAME"},
                new String[] {m_id,       escapeHtml(m_friendlyName), sb1.toString(), sb2.toString(), escapeHtml(getUniqueFriendlyName())});
        
    }
    /**
     * Builds one HTML line: the test kind, the escaped target, the repeat delay in seconds, and
     * modify and delete links carrying the agent and test ids.
     */
    private String toTestString(AgentTest test)
    {
        String sTest = test instanceof AgentTestTraceroute ? "Traceroute to" : "Ping";
        sTest += " ";
        sTest += escapeHtml(String.valueOf(test.target));
        sTest += " every ";
        sTest += test.delay;
        sTest += " seconds.";
        sTest += " (<a href=\"/agent/testmodify?agentid=" + m_id + "&testid=" + test.id + "\">modify</a>)";
        sTest += " (<a href=\"/agent/testdelete?agentid=" + m_id + "&testid=" + test.id + "\">delete</a>)";
        return sTest;
    }
    
    // escapes text placed into generated HTML
    static String escapeHtml(String s)
    {
        // Null passes through as null; each of the five listed characters becomes its entity, so
        // a<b becomes a&lt;b.
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '&':  sb.append("&amp;");  break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }
    
    public void addTest(AgentTest test)
    {
        // replaces any existing test with the same id
        synchronized (m_tests)
        {
            // The put is locked on the table itself, the same lock removeTest takes.
            m_tests.put(test.id, test);    
        }
        
        // force re-persist
        Boot.getAgentRegistry().flushAgents();
    }
    
    public AgentTest getTest(String testId)
    {
        // A null id returns null directly, since Hashtable.get throws on a null key.
        return testId == null ? null : (AgentTest) m_tests.get(testId);
    }
    
    /**
     * AgentInstance.getWork appends these tests after its own one-off ones.
     */
    public Enumeration getTests()
    {   return m_tests.elements();
    }
    
    public void removeTest(String testId)
    {
        synchronized (m_tests)
        {   m_tests.remove(testId);
        }
        // force re-persist
        Boot.getAgentRegistry().flushAgents();
    }

    /**
     * Replaces any publish entry already stored under the same URL, then persists.
     */
    public void addPublishURL(String url, String who, boolean bClear)
    {
        AgentPublish ap = new AgentPublish(url, who, bClear);
        m_publishUrls.put(url, ap);
        Boot.getAgentRegistry().flushAgents();
    }
    
    public AgentPublish getAgentPublishFromUrl(String url)
    {
        return (AgentPublish) m_publishUrls.get(url);
    }


    @Override
    public String toString()
    {
        // output all fields as 'token' 'friendlyName' 'y/n active flag' 'y/n uninstall flag' 'tests' 'publish urls'
        StringBuffer sb2 = new StringBuffer();
        Enumeration tests = m_tests.elements();
        while (tests.hasMoreElements())
        {
            String s = tests.nextElement().toString();
            // A comma inside a test's text would split the record, so it becomes '|'; fromString
            // turns it back.
            s = s.replace(',','|');
            sb2.append(s);
            sb2.append(";");
        }
        
        StringBuffer sb3 = new StringBuffer();
        Enumeration urls = m_publishUrls.keys();
        while (urls.hasMoreElements())
        {
            String url = (String) urls.nextElement();
            // Base64 output has no commas or semicolons, so a URL containing them cannot break the
            // record's fields or entries.
            sb3.append(Base64.encode(url.getBytes()));
            sb3.append("/");
            sb3.append((AgentPublish) m_publishUrls.get(url));
            sb3.append(";");
        }
            
        // The tests and URL fields are empty when those tables are empty; fromString pads such
        // empty fields.
        return m_id + "," + 
               Base64.encode(m_friendlyName.getBytes()) + "," + 
               (m_bActive ? "y" : "n") + "," + 
               (m_bUninstall ? "y" : "n") + "," + 
               sb2.toString() + "," + 
               sb3.toString();
               
    }
    
    /**
     * Returns null if any of the first four fields is missing or fails to decode; errors in the
     * later fields are ignored and the tests and URLs read so far are kept.
     */
    public static Agent fromString(String s)
    {
        Agent a = null;
        StringTokenizer st = null;
        // For 'id,X,y,n,,' the padding yields 'id,X,y,n,-,_', so the empty tests field arrives as
        // '-' and is skipped below.
        try
        {
            // StringTokenizer skips empty tokens, so empty fields are filled with '-'
            // and a trailing comma gets an underscore
            st = new StringTokenizer(MiscUtil.replaceAll(s.endsWith(",") ? s + "_" : s, ",,", ",-,"), ",");
            
            a = new Agent();
            a.m_id = st.nextToken();
            a.m_friendlyName = new String(Base64.decode(st.nextToken()));
            // Any value other than 'y' counts as false.
            a.m_bActive = st.nextToken().equals("y") == true;
            a.m_bUninstall = st.nextToken().equals("y") == true;
        }
        catch (Exception e)
        {
            a = null;
        }
        
        // now try to deal with extra stuff in the string
        // - we will ignore any other errors (other tokens missing) and just take what we can get
        if (a != null)
        {
            try
            {
                // a field of '-' was empty
                String x = st.nextToken();
                StringTokenizer testTokens = x.trim().equals("-") ? null : new StringTokenizer(x, ";");
                // Each test's '|' is turned back into ',' before parsing, and tests that
                // AgentTest.fromString rejects are dropped.
                while (testTokens != null && testTokens.hasMoreTokens())
                {   AgentTest at = AgentTest.fromString(testTokens.nextToken().replace('|', ','));
                    if (at != null)
                    {
                        a.m_tests.put(at.id, at);
                    }
                }
            
                x = st.nextToken();
                StringTokenizer urlTokens = x.trim().equals("-") ? null : new StringTokenizer(x, ";");
                while (urlTokens != null && urlTokens.hasMoreTokens())
                {   String s1 = urlTokens.nextToken();
                    // The text before the first '/' is decoded as the URL key and the rest goes to
                    // AgentPublish.fromString; entries it rejects are skipped.
                    int n = s1.indexOf("/");
                    AgentPublish ap = AgentPublish.fromString(s1.substring(n+1));
                    if (ap != null)
                    {
                        a.m_publishUrls.put(new String(Base64.decode(s1.substring(0, n))), ap);
                    }
                }
            }
            catch (Exception e)
            {   
            }
        }
        return a;
    }

	// static method to return a new agent for on-demand
	public static Agent makeAdhocAgent()
	{
		// Takes no registry token and does not persist; the agent starts with no tests or publish
		// URLs.
		Agent a = new Agent();
		a.m_friendlyName = "OnDemand";
		a.m_id = ADHOC_ID;
		return a;
	}
}
