package torberel;

import com.pelvetro.crypt.SHA;
import com.pelvetro.io.FileStore;
import com.pelvetro.util.MyVector;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds {@link Agent} definitions and {@link AgentInstance}s.
 *
 * <p>
 * Two storage databases are used:
 * <ul>
 *  <li>Agent definitions (propfile): agent.definitions
 *  <li>Agent instances (propfile): agent.instances
 * </ul>
 */
public class AgentRegistry {

  /**
   * Shared key block.
   */
  final public static int[] KEY_BLOCK = new int[] {
    0x00000000,0x00000000,0x00000000,0x00000000
  };

  /**
   * Template distribution image.  The options file is appended to a copy
   * of this file when an options file is built.
   */
  final static private File TEMPLATE_FILE =
    new File(Boot.dataDir(), "vrnta.exe.template");

  final static private File INSTANCES_FILE =
    new File(Boot.saveDir(), "agent.instances");

  final static private File DEFINITIONS_FILE =
    new File(Boot.saveDir(), "agent.definitions");

  final static private SecureRandom RANDOM = new SecureRandom();

  /** Mapped instances, by instance ID */
  private Hashtable         instances;

  /** Mapped agents */
  private Hashtable         agents;

  /**
   * Last time prune was called.
   * Do a prune-expired operation only if >5 minutes past this
   * setting.
   * @see #pruneExpired
   */
  private long              lastPruneTime = 0L;

  final static public String USER_MARKER = "*user*";

  public static String newToken() {
    return SHA.compute("alex" + System.currentTimeMillis() +
      "river" + RANDOM.nextLong()+
      "stone" + Boot.fullVersionLabel()+
      "wrote" + ((new Object()).hashCode())+
      "this");
  }

  public AgentRegistry() {
    initialize();
  }

  private void initialize() {
    instances = new Hashtable();
    agents = new Hashtable();
    loadInstances();
    loadAgents();
  } // initialize

  /**
   * Returns number of agents in this registry.
   */
  public int agentCount() {
    return agents.size();
  }

  public Agent[] getAgents() {
    MyVector v = new MyVector();
    for (Enumeration e = agents.elements(); e.hasMoreElements(); ) {
      v.addElement(e.nextElement());
    } // for
    return (Agent[])v.render(Agent.class);
  } // getAgents

  /**
   * Creates a new {@link AgentInstance} using the given Agent ID and
   * registers it in this AgentRegistry under a newly generated instance ID.
   *
   * @param agtid The Agent ID associated with the Agent object used
   *  to create this instance.
   * @param friendlyName The friendly name of the new instance.
   * @param timeout The timeout of the Agent Instance.
   * @param bPrivate The private flag of the new instance.
   * @return the newly created AgentInstance if successful or null if not.
   */
  public AgentInstance createInstance(String agtid, String friendlyName,
    long timeout, boolean bPrivate)
  {
    if (agtid == null  ||  agents.get(agtid) == null) return null;
    String instanceId = newToken();
    registerInstance(agtid, instanceId, friendlyName, timeout, bPrivate);
    return (AgentInstance)instances.get(instanceId);
  } // createInstance(String,String,long,boolean)

  /**
   * Returns the Agent definition that is associated with the given published
   * URL or null of no such association is on record.
   */
  public Agent findAgentByPublishUrl(String publishedUrl) {
    for (Enumeration e = agents.elements(); e.hasMoreElements(); ) {
      Agent agt = (Agent)e.nextElement();
      if (agt.getAgentPublishFromUrl(publishedUrl) != null) return agt;
    } // for
    return null;
  } // findAgentByPublishUrl

  /**
   * Builds an options file for the specified instance using the
   * agent definitions and instance definition.
   * @param passkey Instance ID of the instance record in the registry.
   * @param optTarget If non-null, this publish location URL will be used to
   *  initialize the OPT file.  Otherwise, the web server's host address
   *  and port are used.
   * @return the template image with the options appended, or null on failure.
   */
  public byte[] buildOptionsFile(String passkey, String optTarget) {
    AgentInstance inst = (passkey == null) ? null :
      (AgentInstance)instances.get(passkey);
    Agent        agent = (inst == null) ? null :
      getAgent(inst.agentId);
    if (agent == null) return null;

  int service = (agent.isAdhocOnly()) ? 0 : 1;
  byte[] bytes = null;

    if (optTarget == null) {
      AutoWebServer awws = Boot.getAutoWebServer();
      optTarget = "http://"+awws.getHostAddress()+":"+awws.getPort();
    }
    if (optTarget.indexOf("://") < 0) optTarget = "http://"+optTarget;
  StringBuffer sb = new StringBuffer();
    sb.append("service="+((service != 0) ? "1" : "0")+"\n");
    sb.append("id="+passkey+"\n");
    sb.append("pass="+inst.pass+"\n");
    sb.append("host="+optTarget+"\n");
    sb.append("timeout="+inst.timeout+"\n");
    byte[] optbytes = sb.toString().getBytes();
    try {
      byte[] tbytes = FileStore.readFile(TEMPLATE_FILE.toString());
      if (tbytes == null) return null;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.write(tbytes);
      dos.writeBytes("options.ini");
      dos.writeByte(0);
      dos.writeInt(toBigEndian(optbytes.length));
      dos.write(optbytes);
      bytes = baos.toByteArray();
      baos.close();
    } catch (Exception e) {
      // a failed build yields null
    }
    return bytes;
  } // buildOptionsFile(String,String)

  public Agent getAgent(String id) {
    return (id == null) ? null : (Agent)agents.get(id);
  } // getAgent

  public void addAgent(Agent agent) {
    agents.put(agent.getId(), agent);
    saveAgents();
  } // addAgent

  public void removeAgent(String agentId) {
    if (((Agent)agents.get(agentId)) == null) return;
    AgentInstance[] instances = getInstances(agentId);
    for (int ix = 0; ix < instances.length; ix++) {
      instances[ix].setUninstall(true);
    }
    agents.remove(agentId);
    saveAgents();
  } // removeAgent(String)

  /**
   * @return All instances for the specified agentId.  If agentId is null,
   *  all instances are returned.  The returned array is never null, though
   *  it may be zero-length.
   */
  public AgentInstance[] getInstances(String agentId) {
    pruneExpired();
    MyVector v = new MyVector();
    for (Enumeration e = instances.elements(); e.hasMoreElements(); ) {
      AgentInstance ins = (AgentInstance)e.nextElement();
      if (agentId != null  &&  !agentId.equals(ins.agentId)) continue;
      v.addElement(ins);
    } // for
    return (AgentInstance[])v.render(AgentInstance.class);
  } // getInstances(String)

  /**
   * Returns an individual AgentInstance or null of the specified instance
   * ID corresponds to one not currently in the registry.
   */
  public AgentInstance getInstance(String id) {
    pruneExpired();
    return (id == null) ? null : (AgentInstance)instances.get(id);
  } // getInstance(String)

  /**
   * Returns all AgentInstances currently in the registry.  Returned
   * array is never null, but may be zero length.
   */
  public AgentInstance[] getAllInstances() {
    return getInstances(null);
  } // getAllInstances

  /**
   * Removes expired instances.
   * The criteria is whether current time is greater than lastContact+timeout.
   */
  private void pruneExpired() {
    if (System.currentTimeMillis() > (lastPruneTime+(5*60*1000))) {
      AutoWebServer awws = Boot.getAutoWebServer();
      long bootTime = (awws == null) ? 0L : awws.getUptimeMillis();
      long now      = System.currentTimeMillis();
      if (bootTime > (5*60*1000)) {
        for (Enumeration e = instances.elements(); e.hasMoreElements(); ) {
          AgentInstance inst = (AgentInstance)e.nextElement();
          if (inst == null) continue;
          long expires = inst.timeout;
          if (expires <= 0) continue;

            /*
             * An instance is only expired once the server has also been up
             * longer than the instance's timeout.
             */
          if ((now-inst.lastContact()) > expires) {
            if (bootTime > expires)
              removeInstance(inst.instanceId);
          } // if
        } // for
      } // if

      lastPruneTime = System.currentTimeMillis();
    } // if
  } // pruneExpired

  /**
   * Removes the specified instance from the registry.
   * Changes are immediately flushed to disk.
   */
  public void removeInstance(String id) {
    instances.remove(id);
    persistAll();
  } // removeInstance

  /**
   * Reverses the byte order of the value.
   */
  private static int toBigEndian(int val) {
  int nval = 0;
  int b;
    for (int ix = 0; ix < 4; ix++) {
      b = ((val >> ((3-ix)*8)) & 0xff);
      nval |= ((b << (ix*8)));
    } // for
    return nval;
  } // toBigEndian

  /**
   * Directly adds an agent instance to the registry under the given
   * instance ID.  Changes are immediately flushed to disk.
   * @return passkey Returns the newly generated password of the instance.
   */
  private String registerInstance(String agtId, String instanceId,
    String instanceName, long timeout, boolean spt)
  {
    AgentInstance inst = new AgentInstance();
    inst.agentId = agtId;
    inst.instanceId = instanceId;
    inst.pass = newToken();
    inst.friendlyName = instanceName;
    inst.timeout = timeout;
    inst.bPrivate = spt;

    instances.put(instanceId, inst);
    saveInstances();
    return inst.pass;
  } // registerInstance

  private synchronized void saveInstances() {
  StringBuffer sb = new StringBuffer();
    for (Enumeration e = instances.elements(); e.hasMoreElements(); ) {
      AgentInstance inst = (AgentInstance)e.nextElement();
      sb.append(inst.toString()+"\r\n");
    } // for
    FileStore.writeFile(INSTANCES_FILE.toString(), sb.toString().getBytes());
  } // saveInstances

  private synchronized void loadInstances() {
  String[] ss = FileStore.readLines(INSTANCES_FILE.toString());
    for (int ix = 0; (ss != null) && (ix < ss.length); ix++) {
      AgentInstance inst = AgentInstance.fromString(ss[ix]);
      if (inst != null) instances.put(inst.instanceId, inst);
    } // for
  } // loadInstances

  private synchronized void saveAgents() {
  StringBuffer sb = new StringBuffer();
    for (Enumeration e = agents.elements(); e.hasMoreElements(); ) {
      Agent agent = (Agent)e.nextElement();
      sb.append(agent.toString()+"\r\n");
    } // for
    FileStore.writeFile(DEFINITIONS_FILE.toString(), sb.toString().getBytes());
  } // saveAgents

  private synchronized void loadAgents() {
  String[] ss = FileStore.readLines(DEFINITIONS_FILE.toString());
    for (int ix = 0; (ss != null) && (ix < ss.length); ix++) {
      Agent agt = Agent.fromString(ss[ix]);
      if (agt != null) agents.put(agt.getId(), agt);
    } // for

      /*
       * Ensure the default ad hoc agent is always present.
       */
    if (agents.get(Agent.ADHOC_ID) == null)
      agents.put(Agent.ADHOC_ID, Agent.makeAdhocAgent());
  } // loadAgents

  public void flushAgents() {
    saveAgents();
  } // flushAgents

  /**
   * Saves the instances database and notifies the main panel.
   */
  public void persistAll() {
    saveInstances();
    notifyChanged();
  } // persistAll

  public void notifyChanged() {
  LicensedTestPanel mt = Boot.mainPanel();
    if (mt != null) mt.reloadAgentList();
  } // notifyChanged

  public boolean hasInstance(String id) {
    return (instances.get(id) != null) ? true : false;
  } // hasInstance

  /**
   * Creates an authentication key ({@link AgentInstance#authkey}) for the
   * specified instance from a new token and the instance password.
   * @return the token, or null if the instance is unknown.
   */
  public String createAuthKey(String instanceid) {
  AgentInstance inst = getInstance(instanceid);
    if (inst == null) return null;
  String token = AgentRegistry.newToken();
    inst.authkey = SHA.compute(token+inst.pass);
    return token;
  } // createAuthKey(String)

  /**
   * Tests whether an AgentInstance (specified by its instanceid) has
   * an authentication key matching the given key.
   */
  public boolean checkAuthKey(String instanceid, String clientToken) {
  AgentInstance inst = getInstance(instanceid);
    if (inst == null  ||
        inst.authkey == null || !inst.authkey.equals(clientToken))
      return false;
  return true;
  } // checkAuthKey(String,String)

  /**
   * Conducts a manual update pass on the registry.
   */
  public void refresh() {
    pruneExpired();
  } // refresh

}
