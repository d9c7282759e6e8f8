/*
 * Describes the OmniPath view: it supports only TraceRoute tests, is enabled when Boot reports
 * feature 2 available, and each newInstance call builds a fresh NetworkNodePanel$View bound to
 * this descriptor.
 */
package torberel;

public class NetworkNodePanel$ViewDescriptor extends RouteTest {

    @Override
    @SuppressWarnings("unchecked")
    public Class[] getSupportedTests() {
        return new Class[]{TraceRoute.class};
    }

    @Override
    @SuppressWarnings("unchecked")
    public Class getTestView() {
        return NetworkNodePanel$View.class;
    }

    @Override
    public String getName() {
        return "OmniPath";
    }

    @Override
    public boolean isEnabled() {
        return Boot.isFeatureAvailable(2);
    }

    @Override
    public String getImageFile() {
        return "viewnetnode.png";
    }

    @Override
    public AbstractTestView newInstance() {
        return new NetworkNodePanel$View(this);
    }

}
