/*
 * Holds one string and returns it from toString, so anything that displays items through toString
 * shows that text.
 */
package torberel;

public class Util$JComboItem{
	private String m_s;
	public Util$JComboItem(String s){
		m_s = s;
	}
	public String toString(){
		return m_s;
	}
}
