/*
 * Converts a published URL, friendly name and private flag to one slash-separated text record and
 * back again. Both strings pass through Base64, and the flag becomes y or n.
 */
package torberel;

import com.pelvetro.util.Base64;

import java.util.StringTokenizer;

public class AgentPublish {
    public String url;
    public String friendlyName;
    public boolean bPrivate;

    private AgentPublish() {
    }

    public AgentPublish(String url, String friendlyName, boolean bPrivate) {
        this.url = url;
        this.friendlyName = friendlyName;
        this.bPrivate = bPrivate;
    }

    public String toString() {
        // Bytes come from the platform default charset here and in fromString, so both ends must
        // share it.
        return Base64.encode(url.getBytes()) + "/" +
                Base64.encode(friendlyName.getBytes()) + "/" +
                (bPrivate ? "y" : "n");
    }

    public static AgentPublish fromString(String s) {
        try {
            AgentPublish t = new AgentPublish();
            StringTokenizer st = new StringTokenizer(s, "/");
            t.url = new String(Base64.decode(st.nextToken()));
            t.friendlyName = new String(Base64.decode(st.nextToken()));
            // Any third field other than y, including n, reads as not private.
            t.bPrivate = "y".equals(st.nextToken());
            return t;
        }
        catch (Exception ignored) {
        }
        return null;
    }

}
