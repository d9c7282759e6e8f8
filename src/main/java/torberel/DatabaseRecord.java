/*
 * Holds one record of three comma-separated text fields, built from given strings or parsed from a
 * line, and writes them back in that comma form. Parsing splits at the first and last comma, so
 * the middle field may itself contain commas.
 */
package torberel;

/**
 * Database record as taken from a comma separated line..
 *
 */
public class DatabaseRecord {

    public String domain;
    public String string;
    public String placekey;

    public static final String RAWIP =  "RAWIP";

    public DatabaseRecord(String domain, String string,String placekey){
        this.domain = domain;
        this.string = string;
        this.placekey = placekey;
    } // constructor..

    public DatabaseRecord(String line){
        int iFirst = line.indexOf(',');
        int iLast = line.lastIndexOf(',');

        // Fewer than two commas, or a comma at index 0, leaves all three fields null.
        if (iFirst == iLast || iFirst <= 0){
            // didnt find enough , or found at beginning.. skip..
            return;
        }

        domain = line.substring(0,iFirst);
        // For "a,b,c,d" this gives domain "a", string "b,c" and placekey "d".
        string = line.substring(iFirst + 1,iLast);
        placekey = line.substring(iLast + 1);
    } // copnstructor..

    public boolean isIP(){
        return RAWIP.equals(domain);
    } // isIP..

    public String toParsableString(){
        // String.valueOf and append both render null as "null", so an unparsed record yields
        // "null,null,null".
        return new StringBuilder(String.valueOf(domain)).
                append(',').
                    append(string).
                        append(',').
                            append(placekey).
                                toString();
    } // toParsableString..

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DatabaseRecord)) {
            return false;
        }

        DatabaseRecord record = (DatabaseRecord) obj;
        if (!record.domain.equals(domain)){
            return false;
        }
        if (!record.placekey.equals(placekey)){
            return false;
        }
        if (!record.string.equals(string)){
            return false;
        }

        return true;
    }
} // DatabaseRecord..
