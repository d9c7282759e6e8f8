/*
 * Holds the outcome of one PingRequest: a status code, the replying address, the round-trip time
 * and the TTL, with -1 or null as field defaults. Static helpers map status codes to English
 * messages, and isSpecialError counts a code as special only when such a message exists.
 */
package torberel;

public class PingReply 
{
  public static final int SUCCESS=0;
  public static final int DEST_NET_UNREACHABLE=11002;
  public static final int DEST_HOST_UNREACHABLE=11003;
  public static final int DEST_PROT_UNREACHABLE=11004;
  public static final int DEST_PORT_UNREACHABLE=11005;
  public static final int REQ_TIMED_OUT=11010;
  public static final int BAD_ROUTE=11012;
  public static final int TTL_EXPIRED_TRANSIT=11013;

  private PingRequest m_req;
  private int m_error=-1;
  private String m_ip=null;
  private int m_ms=-1;
  private int m_ttl=-1;

  public PingReply (PingRequest req,int error,String ip,int ms,int ttl)
  {
    m_req=req;
    m_error=error;
    m_ip=ip;
    m_ms=ms;
    m_ttl=ttl;
  }


  public int getError ()
  {
    return(m_error);
  }
  
  public String getIP ()
  {
    return(m_ip);
  }
  
  public int getMS ()
  {
    return(m_ms);
  }
  
  public PingRequest getRequest ()
  {
    return(m_req);
  }
  
  public int getTTL ()
  {
    return(m_ttl);
  }

  public boolean isSpecialError ()
  {
    return(isSpecialError(getError()));
  }
  
  // --- STATIC METHODS ---
  
  public static boolean isSpecialError (int error)
  {
    // True only for the five codes that mapError names; SUCCESS, REQ_TIMED_OUT and
    // TTL_EXPIRED_TRANSIT give null and are not special, so 11003 is special but 11010 is not.
    String serror=mapError(error);
    if (serror!=null)
      return(true);
    return(false);
  }
  
  public static String mapError (int error)
  {
    switch (error)
    {
      case DEST_NET_UNREACHABLE:
        return("The destination network is unreachable");
      case DEST_HOST_UNREACHABLE:
        return("The destination host is unreachable");
      case DEST_PROT_UNREACHABLE:
        return("The destination protocol is unreachable");
      case DEST_PORT_UNREACHABLE:
        return("The destination port is unreachable");
      case BAD_ROUTE:
        return("The 'Loose Source Route' option is not supported");
      // Every unlisted code yields null, which isSpecialError reads as not special.
      default:
        return(null);
    }
  }
  
  public String toString ()
  {
    StringBuffer sb=new StringBuffer();
    sb.append(m_error).append(": ");
    sb.append("ip=").append(m_ip);
    sb.append(" ms=").append(m_ms);
    sb.append(" ttl=").append(m_ttl);
    return(sb.toString());
  }

}
