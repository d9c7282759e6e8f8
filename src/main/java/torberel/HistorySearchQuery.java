package torberel;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
This class is an object of searching criteria for a regular PING or TRACEROUTE.
*/
public class HistorySearchQuery {
  /** One minute milliseconds (60000). */
  public static final long MIN = 1000 * 60;
  /** One hour milliseconds (3600000). */
  public static final long HOUR = MIN * 60;
  /** One day in milliseconds (86400000). */
  public static final long DAY = HOUR * 24;
  /** The type of query is traceroute. */
  public static final int TYPE_TRACEROUTE = 0;
  /** The type of query is ping. */
  public static final int TYPE_PING = 1;
  /** The criteria is a 'AND' criteria */
  public static final String AND = "and";
  /** The criteria is a 'OR' criteria */
  public static final String OR = "or";
  /** The key is greater than the value -- '>' */
  public static final String GREATER_THAN = ">";
  /** The key is greater than or equal to the value -- '>=' */
  public static final String GREATER_THAN_EQUAL = ">=";
  /** The key is less than the value -- '<' */
  public static final String LESS_THAN = "<";
  /** The key is less than or equal to the value -- '<=' */
  public static final String LESS_THAN_EQUAL = "<=";
  /** The key is equal to the value -- '=' */
  public static final String EQUAL = "=";
  /** The key is not equal to the value -- '!=' */
  public static final String NOT_EQUAL = "!=";

  /** if it is the last few traceroutes */
  public boolean blast = true;
  /** if blast, the last couple traces -- otherwise undefined */
  public int last;
  /** if blast, the units of last -- otherwise undefined */
  public long lastunits;
  /** The connection of all the parameters - either 'or' or 'and' */
  public String andOr;
  /** The list of all the parameters of this query. */
  public Vector params = new Vector();
  /** if !blast, the time interval required -- otherwise undefined */
  public long[] linterval = new long[2];
  /** type is one of the constants */
  public int type;

  /// PUBLIC / PROTECTED METHODS ===============================================

  /**
   * Create a query string from this object and return it.
   *@return the query string -- null if there are no parameters.
   */
  public String createAdvancedString() {
    // Parameters are joined by the andOr word with spaces, e.g. "maxms<100 and numhops>5". Null is
    // returned instead of an empty string when nothing printed.
    String r = "";
    for (Enumeration e = params.elements(); e.hasMoreElements();) {
      HistorySearchQuery$Param aval = (HistorySearchQuery$Param) e.nextElement();
      // The join word is added only once r holds text, so there is no leading separator, and a
      // leading parameter that prints empty adds nothing.
      if (r.length() > 0)
        r += " " + andOr + " ";
      r += aval.toString();
    }
    return r.length() == 0 ? null : r;
  }

  /**
  Append another Param to the list.
  @param aVal param to append
  */
  public void appendParam(HistorySearchQuery$Param aVal) {
    // Duplicates are kept. Insertion order is the order used by createAdvancedString and getParam.
    params.add(aVal);
  }

  /**
  Create a new Param with these attributes, and then,
  append it to the list.
  */
  public void appendParam(String akey, String afct, String aval) {
    HistorySearchQuery$Param val = new HistorySearchQuery$Param();
    val.key = akey;
    val.fct = afct;
    val.val = aval;
    params.add(val);
  }

  /**
  Get the parameter with the given key from the list.
  @param key get the parameter with this key
  @return the parameter -- null if not found
  */
  public HistorySearchQuery$Param getParam(String key) {
    // Returns the first match only. Grouped parameters with an empty key match "".
    if (key == null)
      return null;
    for (Enumeration e = params.elements(); e.hasMoreElements();) {
      HistorySearchQuery$Param val = (HistorySearchQuery$Param) e.nextElement();
      if (key.equals(val.key))
        return val;
    }
    return null;
  }

  /**
   *@return a human readable description of the query.
   */
  public String toString() {
    String r = "";
    // Any other type value adds no prefix.
    if (type == TYPE_TRACEROUTE) {
      r += ResourceStrings.getString("HistorySearchQuery#1");
    } else if (type == TYPE_PING) {
      r += ResourceStrings.getString("HistorySearchQuery#2");
    }
    r += ResourceStrings.getString("HistorySearchQuery#3");
    // linterval is printed whatever blast is; unset entries are 0, so they print the epoch start.
    r += new Date(linterval[0]).toLocaleString();
    r += ResourceStrings.getString("HistorySearchQuery#4");
    r += new Date(linterval[1]).toLocaleString();
    return r;
  }
}
