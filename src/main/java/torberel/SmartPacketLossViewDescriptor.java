/*
 * Describes an always-enabled view for packet-loss runs, shown under a fixed name and icon file;
 * newInstance creates a RouteTestView bound to this descriptor.
 */
package torberel;

public class SmartPacketLossViewDescriptor extends RouteTest
{
  public SmartPacketLossViewDescriptor() {}
  
  @Override
  public Class[] getSupportedTests()
  {
    return new Class[] { PacketLossRun.class };
  }
  
  @Override
  public Class getTestView()
  {
    return RouteTestView.class;
  }
  
  @Override
  public boolean isEnabled()
  {
    return true;
  }
  
  @Override
  public String getName()
  {
    return "Smart Packet Loss View";
  }
  
  @Override
  public String getImageFile()
  {
    return "viewspl.png";
  }
  
  @Override
  public AbstractTestView newInstance()
  {
    return new RouteTestView(this);
  }
}
