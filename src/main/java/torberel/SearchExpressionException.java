/*
 * Checked exception whose message says why an expression failed.
 */
package torberel;

public class SearchExpressionException extends Exception {
	
	public SearchExpressionException(String message){ super(message); }

}
