package torberel;

/**
 * View of a network scan. The feature is absent (see NetScanTest): there is no view and no view
 * descriptor, only the class that TestsPanel and JDockPanel$Controlbar name.
 */
public class NetScanView
{
	public static abstract class View extends AbstractTestView
	{
		public View(RouteTest owner)
		{
			super(owner);
		}
	}
}
