package torberel;

/**
 * Network scan (feature 4). The feature is absent from this program: no scan test is ever made,
 * this class only lets TestsPanel.addTest ask whether a test is one.
 */
public abstract class NetScanTest extends TestRunner
{
}
