/*
 * Holds one static accessor, getIP, which returns a fixed string and queries nothing.
 */
package torberel;

public class LocalHostInfo {

    public static String getIP() {
        return "";
    }
}
