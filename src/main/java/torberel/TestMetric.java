/*
 * Pairs a free-text description with one of six integer type codes; both are set once in the
 * constructor and read back through getters.
 */
package torberel;

public class TestMetric {
    /**
     * The codes run from 0 to 5, and the constructor stores any int without checking it against
     * them.
     */
    public static final int TYPE_INT = 0;
    public static final int TYPE_LONG = 1;
    public static final int TYPE_SHORT = 2;
    public static final int TYPE_DOUBLE = 3;
    public static final int TYPE_FLOAT = 4;
    public static final int TYPE_STRING = 5;
    
    
    private String m_desc;
    private int m_type;
    
    public TestMetric(String desc, int type){
	this.m_type = type;
	this.m_desc = desc;
    }
    
    public String getDesc(){return this.m_desc;}
    public int getType(){return this.m_type;}
}
