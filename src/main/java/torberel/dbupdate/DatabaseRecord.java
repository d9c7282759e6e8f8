/*
 * One user database entry: a domain (or RAWIP for an IP entry), a string and a place key. The
 * string constructor reads its comma-separated form and toParsableString writes it.
 */
package torberel.dbupdate;

public class DatabaseRecord {
     public String domain;  // could also be RAWIP
	 public String string;
	 public String placekey;
	 
	 public static final String RAWIP = "RAWIP";
	 
	 public DatabaseRecord(String domain, String string, String placekey) {  
	   this.domain = domain;  this.string = string;  this.placekey = placekey;
	 }
	 /**
	  * Splits at the first and last comma, so the string part may itself contain commas:
	  * "a.com,x,y,k1" gives domain "a.com", string "x,y" and placekey "k1". With fewer than two
	  * commas, or a leading comma, all three fields stay null.
	  */
	 public DatabaseRecord(String s) {
        int c1 = s.indexOf(',');
	    int c2 = s.lastIndexOf(',');
		if (c1 != c2 && c1 > 0) {
            domain = s.substring(0, c1);
			string = s.substring(c1+1, c2);
			placekey = s.substring(c2+1);
        }
     }
	 public boolean isIP() { return RAWIP.equals(domain); }

	 /**
	  * Also prints the fields to standard output. It returns null when the place key is not found
	  * in Places, and addRecordToList skips such records. IP records omit the domain prefix.
	  */
	 public String toString() {
	    System.out.println("domain=" + domain + ", string=" + string + ", placekey=" + placekey);
		Place p = Places.getPlace(placekey);
		if (p == null) return null;
		return ((isIP()) ? "" : (domain + ": ")) + string + " --> " + p.placename + ", " + p.country;
	 }
	 public String toParsableString() {
         return domain + "," + string + "," + placekey;
     }
	 /**
	  * Compares all three fields; a record with null fields, such as one that failed to parse,
	  * throws NullPointerException here.
	  */
	 public boolean equals(Object o) {
		if (!(o instanceof DatabaseRecord))
			return false;
		DatabaseRecord r = (DatabaseRecord) o;
		if (r.domain.equals(domain) && r.placekey.equals(placekey) && r.string.equals(string))
			return true;
		return false;
	 }
} /* class DatabaseRecord */
