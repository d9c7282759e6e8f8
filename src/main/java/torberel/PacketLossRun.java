/*
 * Holds the target, config and descriptor for one packet-loss run. Starting and stopping do
 * nothing, progress always reads 100, and the list label is built from the descriptor name, the
 * target and the configured ping count.
 */
package torberel;

import javax.swing.JPanel;

public class PacketLossRun extends TestRunner
{
  /**
   * Config key under which PacketLossTest$Descriptor stores each preset's ping count.
   */
  public static final String NUMBER_OF_PINGS = "NumberOfPings";

  private PacketLossTest$Descriptor descriptor;
  private String target;
  private TestConfig config;

  public PacketLossRun(String target, TestConfig config, PacketLossTest$Descriptor descriptor)
  {
    this.descriptor = descriptor;
    this.target = target;
    this.config = config;
  }

  @Override
  public void stopTest() {
  }

  @Override
  public void startTest() {
  }
  @Override
  public TestConfig getTestConfig()
  {
    return config;
  }

  public void setTestConfig(TestConfig config)
  {
    this.config = config;
  }

  public JPanel getConfigPanel()
  {
    return null;
  }

  @Override
  public String toString(boolean asHTML)
  {
    return null;
  }

  @Override
  public void setPercentComplete(int percent)
  {
  }

  @Override
  public int getPercentComplete()
  {
    return 100;
  }


  @Override
  public Object getListItem()
  {
    // Falls back to -1 when the config has no ping count; with the Quick preset and target "host",
    // the label begins "Smart Packet Loss to host - 12 pings".
    int numPings = config.get(NUMBER_OF_PINGS, -1);

    return descriptor.getName() + " to "+target+" - "+numPings+" pings"+", X% loss";
  }

  @Override
  public String getTestName()
  {
    return descriptor.getName();
  }
}
