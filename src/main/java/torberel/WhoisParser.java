/*
 * Turns raw whois text lines into a Hashtable of named fields that WhoisPanel reads. parse chooses
 * a rule set from the source code and caches the table. Sources 2 to 5 get RIPE-style keys, source
 * 100 gets a domain registrar pass followed by the ARIN pass, and any other source gets the ARIN
 * pass. Most values are found with getLine, which collects the consecutive lines that start with a
 * handle. They are stored through addField, which keeps the first non-null value for each key, so
 * earlier lookups take priority over later ones.
 */
package torberel;

import java.util.Hashtable;

/** Parses the whois information broken up as a sequence of lines.
    The resulting Hashtable maps field keys such as orgname, orgaddr,
    orgemail, adname, ademail, techname, abuseemail or neterr to their values.
 */
public class WhoisParser
{
    private String[] m_whois;
    private int m_source;
    /**
     * Parse result; stays null until parse first runs.
     */
    private Hashtable m_lines = null;

    /** Constructs a parser for the whois information.
     * @param whois the whois information on which a parse should be done
     * @param source the kind of whois source, which selects the parsing rules
     */
    //=====================================================================
    public WhoisParser(String[] whois, int source)
    //=====================================================================
    {
        m_whois = whois;
        m_source = source;
    }

    /**Parses the given information. The result is computed once and then reused. */
    //======================================================================
    public Hashtable parse()
    //======================================================================
    {
        // Repeated calls return the same table object without reading the lines again.
        if (m_lines != null)
            return m_lines;

        m_lines = new Hashtable(10);

        if (m_whois != null)
        {
            switch(m_source)
            {
                case 2:
                case 3:
                case 4:
                case 5:
                    parseRipeLines(m_whois);
                    break;

                case 100:
                    // Domain data is read first, so through first-wins addField its values take
                    // priority over ARIN values for the same key.
                    parseDomainLines(m_whois);
                    parseArinLines(m_whois);
                    break;

                default:
                    parseArinLines(m_whois);
                    break;
            }
        }
        else
            m_lines.put("neterr", ResourceStrings.getStringWithArg("WhoisParser#1", Boot.productName()));

        return m_lines;
    }


    private void parseDomainLines(String[] lines)
    {
        // The trimmed copies are edited in place below, for example to strip an email or fax,
        // without touching the caller's array.
        String[] noTabs = new String[lines.length]; // remove the tabs in the beginning of lines

        for (int i = 0; i < lines.length; i++)
            noTabs[i] = lines[i].trim();

        String addr = null;
        boolean registrantFound = false;

        for (int i=0; i < noTabs.length; i++)
        {
            // A section header counts only when no section is open (at the start or after a blank
            // line) and a following line exists; that next line is the name, and i skips past it.
            if (noTabs[i].toLowerCase().equals("registrant:") && i != noTabs.length - 1 && addr == null)
            {
                registrantFound = true;
                addField("orgname", cutHandle(noTabs[i + 1]));
                i++;

                addr = "orgaddr";
            }
            else
            if (noTabs[i].toLowerCase().startsWith("administrative contact") && i != noTabs.length - 1 && addr == null)
            {
                // The name line may end with a tab and an email; the email is split off first so
                // the stored name leaves it out.
                int j = noTabs[i+1].lastIndexOf('\t');

                if (j > 0 && isEmail(noTabs[i+1].substring(j+1)))
                {
                    addField("ademail", noTabs[i+1].substring(j+1));
                    noTabs[i+1] = noTabs[i+1].substring(0, j).trim();          // remove email
                }

                addField("adname", cutHandle(noTabs[i + 1]));
                i++;

                addr = "adaddr";
            }
            else
            if (noTabs[i].equals(""))
            {
                // A blank line closes the current section.
                addr = null;
            }
            else
            if (addr != null)
            {
                // In phone mode a fax: part is moved to the matching fax key, and a line that is
                // not a phone number switches back to address mode; for example, adphone gives the
                // prefix ad and the keys adfax or adaddr.
                if (addr.endsWith("phone"))
                {
                    String beginInit = addr.substring(0, addr.indexOf("phone"));
                    int j = noTabs[i].toLowerCase().indexOf("fax:");

                    if (j >= 0)
                    {
                        addField(beginInit + "fax", noTabs[i].substring(j + 4));
                        noTabs[i] = noTabs[i].substring(0, j).trim();          // remove fax
                    }

                    if (!isPhoneNumber(noTabs[i]))
                        addr = beginInit + "addr";
                }

                // Section lines are appended directly with \r\n separators, bypassing the
                // first-wins rule of addField.
                String s = (String)m_lines.get(addr);

                m_lines.put(addr, (s == null) ? noTabs[i] : s + "\r\n" + noTabs[i]);

                // An address line of exactly two characters switches the section to its phone key
                // for the following line.
                if (addr.endsWith("addr") && noTabs[i].length() == 2)
                    addr = addr.substring(0, addr.indexOf("addr")) + "phone";
            }
        }

        // Without a Registrant header, the labelled-line format is tried instead; the separator
        // entries go through addField like any other key.
        if (!registrantFound)
        {
            addField("Owner:", "sep");
            addField("orgemail",   getLine(noTabs, "email") );
            addField("orgname",    getLine(noTabs, "organisation name") );
            addField("orgaddr",    getLine(noTabs, "organisation address") );

            addField("Administration Contacts:", "sep");
            addField("adname",      getLine(noTabs, "admin name") );
            addField("adaddr",      getLine(noTabs, "admin address") );
            addField("ademail",     getLine(noTabs, "admin email") );
            addField("adphone",     getLine(noTabs, "admin phone") );
            addField("adfax",       getLine(noTabs, "admin fax") );

            addField("Technical Contacts:", "sep");
            addField("techname",    getLine(noTabs, "tech name") );
            addField("techaddr",    getLine(noTabs, "tech address") );
            addField("techemail",   getLine(noTabs, "tech email") );
            addField("techphone",   getLine(noTabs, "tech phone") );
            addField("techfax",     getLine(noTabs, "tech fax") );
        }
    }

    /** Parses RIPE-style whois data. */
    //=====================================================================
    private void parseRipeLines(String[] lines)
    //=====================================================================
    {
        addField("orgaddr",  getLine(lines, "descr")); // the descr field takes precedence over the address field
        addField("orgaddr",  getLine(lines, "address") );
        addField("orgphone", getLine(lines, "phone") );
        addField("orgemail", getLine(lines, "e-mail") );
        addField("orgfax",   getLine(lines, "fax-no") );
    }

    /** Parses ARIN whois data. */
    //======================================================================
    private void parseArinLines(String[] lines)
    //======================================================================
    {
        addField("Organization:", "sep");
        addField("orgname",     getLine(lines, "orgname") );
        addField("orgaddr",     getArinAddress(lines) );

        addField("Administration Contacts:", "sep");
        // The organisation NOC contact is tried before the admin contact, so admin values fill
        // only the keys the NOC lines left empty.
        addField("adminname",   getLine(lines, "orgnocname") );
        addField("adminemail",  getLine(lines, "orgnocemail") );
        addField("adminphone",  getLine(lines, "orgnocphone") );

        addField("adminname",   getLine(lines, "adminname") );
        addField("adminphone",  getLine(lines, "adminphone") );
        addField("adminemail",  getLine(lines, "adminemail") );

        addField("Technical Contacts:", "sep");
        addField("techname",    getLine(lines, "orgtechname") );
        addField("techemail",   getLine(lines, "orgtechemail") );
        addField("techphone",   getLine(lines, "orgtechphone") );

        addField("Abuse Contacts:", "sep");
        addField("abusename",   getLine(lines, "orgabusename") );
        addField("abuseemail",  getLine(lines, "orgabuseemail") );
        addField("abusephone",  getLine(lines, "orgabusephone") );
    }

    /**Get the concatenated arin address  */
    private String getArinAddress(String[] lines)
    {
        String address   = getLine(lines, "address");
        String city      = getLine(lines, "city");
        String stateProv = getLine(lines, "stateprov");
        String zip       = getLine(lines, "postalcode");
        String country   = getLine(lines, "country");

        // The address is returned only when all five parts exist; one missing part yields null, so
        // this source gives no orgaddr.
        if (address == null || city == null || stateProv == null || zip == null || country == null)
            return null;
        else
            return address + "\n" + city + "\n" + stateProv + "\n" + zip + "\n" + country;
    }

    /**Get the values of the consecutive lines that start with a handle, joined by newlines,
        or null if the handle is not found or has no values.
        A handle is assumed to be in the following format: handle:
     */
    public static String getLine(String[] lines, String handle)
    {
        boolean firstLine = false; // whether the first line was already found
        StringBuffer sb = new StringBuffer();

        // Only the first run of matching lines is collected: after a match, the first non-matching
        // line ends the scan.
        for (int i=0; i < lines.length; i++)
        {
            String line = lines[i].toLowerCase().trim();

            // Handles match regardless of case and may be followed by a colon or a dot, as in
            // layouts with dotted leaders.
            if (line.startsWith(handle.toLowerCase() + ":") || line.startsWith(handle.toLowerCase() + "."))
            {
                firstLine = true;

                // Skipping the handle length plus 2 drops the handle, its colon or dot and one
                // more character; for OrgName:  Example Net the value read is Example Net after
                // trimming. A line with nothing after that still counts as a match but adds
                // nothing.
                if (lines[i].trim().length() > handle.length() + 2)
                {
                    sb.append(removeDots(lines[i].trim().substring(handle.length() + 2)).trim());
                    sb.append("\n");
                }
            }
            else
            if (firstLine)
                break;

        }

        String result = sb.toString();

        // The trailing newline is dropped; with no values the result is null, so addField ignores
        // it.
        if (result.equals(""))
            return null;
        else
            return result.substring(0, result.length() - 1);
    }

    /** Removes a run of leading dots. */
    private static String removeDots(String s)
    {
        if (s.startsWith("."))
            return removeDots(s.substring(1));
        else
        if (s.startsWith("."))
            return removeDots(s.substring(0, s.length() - 1));

        return s;
    }

    /** Cuts off RIPE handle, if any.
        Example usage: addField("adname", cutHandle(whois[i + 1]));
     */
    //======================================================================
    private String cutHandle(String s)
    //======================================================================
    {
        int pos1 = s.lastIndexOf("(");
        int pos2 = s.lastIndexOf(")");

        // Only a parenthesised part that ends the string and does not start it is treated as a
        // handle.
        if (pos2 != s.length() - 1 || pos1 <= 0)
            return s;

        String s2 = s.substring(pos1+1, pos2);

        // The part is removed only when it is all upper case with no spaces, so Example Corp
        // (EXAM-DOM) becomes Example Corp while Example Corp (main office) is kept whole.
        return (s2.toUpperCase().equals(s2) && s2.indexOf(' ') == -1) ? s.substring(0, pos1).trim() : s;
    }


    private boolean isEmail(String s)
    {
        // A rough check: an @ and a dot each appear somewhere after the first character, and there
        // are no spaces.
        if ( s.indexOf('@') > 0 && s.indexOf('.') > 0 && s.indexOf(' ') == -1)
            return true;
        else
            return false;
    }

    private boolean isPhoneNumber(String s)
    {
        // Accepts only digits, spaces, +, - and parentheses; an empty string counts as a phone
        // number.
        for (int i=0; i < s.length(); i++)
        {
            char ch = s.charAt(i);

            if (!Character.isDigit(ch)  &&
                ch != '-' && ch != '+' && ch != '('&& ch != ')'&& ch != ' ')
                return false;
        }

        return true;
    }

    private void addField(String key, String value)
    {
        // The first non-null value wins; later values for the same key are dropped.
        if (value != null && m_lines.get(key) == null)
            m_lines.put(key, value);
    }
}
