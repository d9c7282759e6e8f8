/*
 * Describes one outgoing probe: destination, TTL, payload size, timeout, protocol, port and IP
 * options, plus an optional parent that notifyParent forwards replies to. Each request takes an ID
 * from a process-wide counter when it is built or when reInitId is called. Helpers build the
 * payload text, a fixed-size options buffer and a reply buffer sized from the payload.
 */
package torberel;

public class PingRequest
{

  private IPingResponse m_tr;

  private String m_dest;
  private int m_ttl;
  private int m_size;
  private int m_timeout;
  private String m_agentInst;
  private int m_tos;

  private String m_src = "";
  private boolean m_df;
  private int m_prot;
  private int m_port = 80;
  private long m_id;
  
  /**
   * Shared by all instances and changed only under the PingRequest class lock, so concurrent
   * constructions never receive the same ID.
   */
  private static long g_lPings = 0;


  public PingRequest(String ip,int ttl,int size,int timeout)
  {
    // Protocol 2 is the default, which protocolToString reports as icmp.
    this(ip, ttl, size, timeout, 2);
  }

  public PingRequest(String ip,int ttl,int size,int timeout,int protocol)
  {
    m_dest=ip;
    m_ttl=ttl;
    m_size=size;
    m_timeout=timeout;
    m_prot = protocol;
    
    // Must run after m_size is set, since makeData reads it to decide the payload length.
    m_src = makeData();

    synchronized (PingRequest.class) {
      m_id = ++g_lPings;
    }
  }

  public void setParent (IPingResponse tr)
  {
    m_tr=tr;
  }

  public void setAgentInstanceId (String instance)
  {
    m_agentInst=instance;
  }

  public String getAgentInstanceId ()
  {
    return(m_agentInst);
  }

  public IPingResponse getParent ()
  {
    return(m_tr);
  }

  public void notifyParent (PingReply reply)
  {
    if (getParent()!=null) {
      getParent().pingResponse(reply);
    }
  }
  
  public void reInitId ()
  {
    synchronized (PingRequest.class) {
      m_id = ++g_lPings;
    }   
  }
  
  public String getData () {
    return m_src;
  }

  public long getID ()
  {
    return(m_id);
  }
  
  public String getIP ()
  {
    return(m_dest);
  }
  
  public int getPort () {
    return(m_port);
  }
  
  public int getProtocol () {
    return m_prot;
  }
  
  public int getSize ()
  {
    return(m_size);
  }
  
  public int getTimeout ()
  {
    return(m_timeout);
  }
  
  public int getTTL ()
  {
    return(m_ttl);
  }

  public int makeAddress ()
  {
    long addri=IP.toNum(m_dest);
    return(IP.reorder((int)addri));
  }
  
  public String makeData ()
  {
    StringBuffer sb=new  StringBuffer();
    char[] map=new String("ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();
    // Repeats the alphabet to fill m_size characters: a size of 30 gives A through Z followed by
    // ABCD, and a size of 0 gives an empty string.
    for (int i=0;i<m_size;i++)
    {
      int c=map[i%map.length];
      sb.append((char)c);
    }
    return(sb.toString());
  }
  
  public byte[] makeOptions ()
  {
    // Only the first four bytes are filled, from TTL, type-of-service and the don't-fragment flag
    // (stored as 2 when set); the rest stay zero.
    byte[] buf=new byte[48];
    buf[0]=(byte)m_ttl;
    buf[1]=(byte)m_tos;
    buf[2]=(byte)(m_df?2:0);
    buf[3]=(byte)0;
    return(buf);
  }
  
  public byte[] makeReply ()
  {
    // the size parameter does not include the packet headers.
    // so if we build a reply buffer from this value, we should
    // consider this fact
    byte[] reply=new byte[m_size+256];
    return(reply);
  }
  
  public void setData (String data)
  {
    m_src=data;
  }
  
  public void setID (long id)
  {
    m_id=id;
  }
  
  public void setOptions (String data,int tos,boolean df)
  {
    m_src=data;
    m_tos=tos;
    m_df=df;
  }
  
  public void setPort (int port)
  {
    m_port=port;
  }

  public void setProtocol (int protocol) {
    m_prot = protocol;
  }

  private static String protocolToString(int protocol) {
    switch(protocol) {
      case 1 :
        return "udp";
      case 2 :
        return "icmp";
      case 3 :
        return "tcp";
    }
    
    // Any value other than 1, 2 or 3 is also reported as icmp.
    return "icmp";
  }
  
  public String toString ()
  {
    StringBuilder sb=new StringBuilder();
    sb.append("id=").append(m_id);
    sb.append(",ip=").append(getIP());
    sb.append(",ttl=").append(getTTL());
    sb.append(",type=").append(protocolToString(getProtocol()));
    sb.append(",size=").append(getSize());
    sb.append(",to=").append(getTimeout());        
    
    long uid=0;
    sb.append(",userid=").append(uid);

    return(sb.toString());
  }
}
