package torberel;

/**
 * Keeps a ring buffer of ping reply times and computes loss and
 * round-trip statistics over it.  A value of -1 marks a lost reply.
 */
public class RTTHandler {

  private int[]         rtt;
  private int           indx = 0;

  public RTTHandler(int rttEntries) {
    rtt = new int[rttEntries];
  } // RTTHandler(int)

  public void addReply(PingReply reply) {
    if (reply == null) return;
    add(reply.getMS());
  } // addReply

  private synchronized void add(int val) {
    rtt[indx++%rtt.length] = val;
  } // add

  /**
   * Returns percentage loss.
   * @return Integer indicating percentage 0-100 of losses.
   */
  public int getLoss() {
  int[] ints = getLossStats(); 
    if (ints[1] == 0) return 0;
    return (100*ints[0])/ints[1];
  } // getLoss

  /**
   * Returns number of losses and total.
   * @return Integer array (never null).  Index 0 == # losses, index 1 == total
   */
  public int[] getLossStats() {
  int l = 0;
  int t = 0;
  int start = (indx < rtt.length) ? 0 : ((indx+1)%rtt.length);
    for (int ix = 0, max = Math.min(rtt.length, indx); ix < max; ix++) {
      if (rtt[(start+ix)%rtt.length] == -1) l++;
      t++;
    } // for
    return new int[] {l, t};
  } // getLossStats

  /**
   * Returns average of non-lost entries.
   * @return Milliseconds of the average reply, excluding entries with a
   *  value of -1, or -1 if there are none.
   */
  public float getAvg() {
  int start = (indx < rtt.length) ? 0 : ((indx+1)%rtt.length);
  int c = 0;
  int t = 0;
    for (int ix = 0, max = Math.min(rtt.length, indx); ix < max; ix++) {
    int v = rtt[(start+ix)%rtt.length];
      if (v == -1) continue;
      t += v;
      c++;
    } // for
  float avg = (c == 0) ? -1 : (t / c);
    return avg;
  } // getAvg

  /**
   * Returns maximum value in this run.
   * @return Integer indicating max ms value, or else -1 if there are no non-lost values
   */
  public int getMax() {
  int start = (indx < rtt.length) ? 0 : ((indx+1)%rtt.length);
  int max = -1;
    for (int ix = 0, mx = Math.min(rtt.length, indx); ix < mx; ix++) {
    int v = rtt[(start+ix)%rtt.length];
      if (v == -1) continue;
      if (max == -1) max = v;
      else if (v > max) max = v;
    } // for
    return max;
  } // getMax

  /**
   * Returns minimum value in this run.
   * @return Integer indicating minimum ms value, or else -1 if there are no non-lost values
   */
  public int getMin() {
  int start = (indx < rtt.length) ? 0 : ((indx+1)%rtt.length);
  int min = -1;
    for (int ix = 0, mx = Math.min(rtt.length, indx); ix < mx; ix++) {
    int v = rtt[(start+ix)%rtt.length];
      if (v == -1) continue;
      if (min == -1) min = v;
      else if (v < min) min = v;
    } // for
    return min;
  } // getMin

}
