/*
 * Builds a short HTML text comparing two trace routes. It states both targets and times, then
 * compares their average hop latencies and hop counts. Last, it counts how many separate runs of
 * differing hops the first route has. setData must be called before getComparison; the deviation
 * flags are indexed by hop.
 */
package torberel;

import java.util.Date;

public class ComparisonAnalysis {
  private TraceRoute m_tr1, m_tr2;
  private TraceRouteNode m_trn1[];
  private long m_lTime1, m_lTime2;
  private boolean[] m_bDiff;
  public ComparisonAnalysis() { }

  public void setData(TraceRoute tr1, TraceRouteNode trn1[], long lTime1,
                      TraceRoute tr2, TraceRouteNode trn2[], long lTime2,
                      boolean bDiff[])
  {
    m_tr1 = tr1;
    m_tr2 = tr2;
    m_trn1 = trn1;
    m_lTime1 = lTime1;
    m_lTime2 = lTime2;
    m_bDiff  = bDiff;
  }

  public String getComparison()
  {
    StringBuffer html = new StringBuffer();

    html.append("<font color=#CC0000>"+ResourceStrings.getFormatted("ComparisonAnalysis#1",
          new String[] {getTerminal(m_tr1),new Date(m_lTime1).toLocaleString(),
                        getTerminal(m_tr2),new Date(m_lTime2).toLocaleString()})+
                      "</font>");

    html.append("<br>");
    int nAve1 = getAverageMS(m_tr1);
    int nAve2 = getAverageMS(m_tr2);
    // sBest labels the route with the lower average and nBest holds that average; sFastest and
    // nFastest hold the other route's label and its higher average.
    String sBest = nAve1 > nAve2 ? "B" : "A";
    String sFastest = nAve1 > nAve2 ? "A" : "B";
    int nBest = Math.min(nAve1,nAve2);
    int nFastest = Math.max(nAve1,nAve2);

    // An average of -1 means the route has no timed hops, and then the latency sentence is left
    // out.
    if (nAve1 != -1 && nAve2 != -1)
    {
      if (nAve1 == nAve2)
      { html.append(ResourceStrings.getStringWithArg("ComparisonAnalysis#2",(nAve1+1)+"")); }
      else
      {
        // The stronger wording needs a gap of at least 100 and the higher value to be at least 1.5
        // times the lower. So 200 vs 320 qualifies (gap 120, 320 >= 300), while 150 vs 200 does
        // not.
        if (nFastest - nBest >= 100 && nFastest >= (nBest * 1.5))
        { html.append(ResourceStrings.getFormatted("ComparisonAnalysis#3",
                        new String[] {sBest,(nBest+1)+"",sFastest,(nFastest)+""})); }
        else
        { html.append(ResourceStrings.getFormatted("ComparisonAnalysis#4",
                        new String[] {sBest,(nBest)+"",sFastest,(nFastest)+""})); }
      }
    }

    int nHops1 = getNumHops(m_tr1);
    int nHops2 = getNumHops(m_tr2);
    if (nHops1 != nHops2)
    {
      html.append(" ");
      html.append(ResourceStrings.getFormatted("ComparisonAnalysis#5",
                          new String[] {nHops1+"",nHops2+""}));
    }

    // Deviations are counted over the first route's nodes only.
    int nDiffs = getNumDeviations(m_trn1);
    html.append(" ");
    if (nDiffs == 1)
    { html.append(ResourceStrings.getString("ComparisonAnalysis#6")); }
    else if (nDiffs > 1)
    { html.append(ResourceStrings.getStringWithArg("ComparisonAnalysis#7",nDiffs+"")); }
    else
    { html.append(ResourceStrings.getString("ComparisonAnalysis#8")); }


    return html.toString();
  }

  private static String getTerminal(TraceRoute tr)
  {
    String sName = tr.getEnteredName();
    return sName;
  }

  private static int getNumHops(TraceRoute tr)
  {
    return TraceRoute.convertToNodeArray(tr).length;
  }

  /**
   * Averages the hops whose average is not -1. The float total is truncated before the integer
   * division, so 10.6 and 20.7 give 31 / 2 = 15.
   */
  private static int getAverageMS(TraceRoute tr)
  {
    float nTotal = 0;
    int nCount = 0;
    TraceRouteNode trn[] = TraceRoute.convertToNodeArray(tr);
    for (int i = 0 ; i < trn.length ; ++i)
    {
      TraceRouteNode t = trn[i];
      if (t.getAverage() != -1.0f)
      {
        nTotal += t.getAverage();
        ++nCount;
      }
    }
    return nCount != 0 ? (int)nTotal / nCount : -1;
  }

  /**
   * Counts runs, not hops: a run starts each time a deviating hop follows a non-deviating one or
   * the start. So deviating, deviating, normal, deviating gives 2.
   */
  private int getNumDeviations(TraceRouteNode trn[])
  {
    int nRet = 0;
    boolean bIsNow = false;
    for (int i = 0 ; i < trn.length ; ++i)
    {
      boolean bIs = isDeviation(trn[i],i);
      if (bIs != bIsNow)
      {
        bIsNow = !bIsNow;
        if (bIsNow)
        { ++nRet; }
      }
    }
    return nRet;
  }

  /**
   * A null node always counts as a deviation; otherwise the flag for its hop decides. m_bDiff must
   * be at least as long as the node array.
   */
  private boolean isDeviation(TraceRouteNode tr,int nHop)
  {
    boolean bReturn = true;
    if (tr != null && !m_bDiff[nHop])
    { bReturn = false; }
    return bReturn;
  }
}
