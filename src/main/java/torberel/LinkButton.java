/*
 * AWT button holding a link string beside its label, returned unchanged by getLink.
 */
package torberel;

import java.awt.Button;

public class LinkButton extends Button
{
	private String m_link;

    public LinkButton(String label, String link)
    {
		super(label);
		m_link = link;
    }

    public String getLink()
    {
		return m_link;
    }
	}
