package torberel;

/**
This class contains one parameter: a key, a fct (one of the comparison
constants of HistorySearchQuery) and a value.
*/
public class HistorySearchQuery$Param {
  public String key = "";
  public String fct = "";
  public String val = "";

  public HistorySearchQuery$Param() {}

  public HistorySearchQuery$Param(String key, String fct, String val) {
    this.key = key;
    this.fct = fct;
    this.val = val;
  }

  /**
   * Parts are joined with no separators. Example: key "endip", fct "=", val "x" gives "endip=x"; a
   * Param built with no arguments prints "".
   */
  public String toString() {
    return key + fct + val;
  }
}
