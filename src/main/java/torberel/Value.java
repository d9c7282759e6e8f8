package torberel;

public class Value implements Cloneable{
	public static final String INT = "i";
	public static final String LONG = "l";
	public static final String STRING = "s";
	public static final String DOUBLE = "d";
	public static final String FLOAT = "f";
	private String m_type;
	/**
	 * True for every numeric type code, even when parsing failed and m_value is null.
	 */
	private boolean m_bNumber = false;
	private Object m_value;
	
	
	/**
	 * For STRING the type field stays null, unlike the (String, String) constructor, so checks of
	 * STRING.equals(m_type) don't match these values and comparisons fall through to false. For
	 * other types, value must be the box matching type, or the getters throw ClassCastException.
	 */
	public Value(String type, Object value){
		if(STRING.equals(type))
			m_value = value;
		else{
			m_value = value;
			m_type = type;
			m_bNumber = true;
		}
	}
	
	public Value(int nValue){
		m_value = new Integer(nValue);
		m_type = INT;
		m_bNumber = true;
	}
	public Value(long lValue){
		m_value = new Long(lValue);
		m_type = LONG;
		m_bNumber = true;
	}
	public Value(double dValue){
		m_value = new Double(dValue);
		m_type = DOUBLE;
		m_bNumber = true;
	}
	/**
	 * An unknown type code leaves m_value null and m_bNumber false. A numeric code whose text
	 * fails to parse leaves the value flagged as a number but invalid.
	 */
	public Value(String type, String value){
		m_type = type;
		if(STRING.equals(type))
			m_value = value;
		else if(DOUBLE.equals(type)){
			m_bNumber = true;
			try{
				m_value = new Double(Double.parseDouble(value));
			}
			catch(Exception ex){}
		}
		else if(FLOAT.equals(type)){
			m_bNumber = true;
			try{
				m_value = new Float(Float.parseFloat(value));
			}
			catch(Exception ex){}
		}
		else if(INT.equals(type)){
			m_bNumber = true;
			try{
				m_value = new Integer(Integer.parseInt(value));
			}
			catch(Exception ex){}
		}
		else if(LONG.equals(type)){
			m_bNumber = true;
			try{
				m_value = new Long(Long.parseLong(value));
			}
			catch(Exception ex){}
		}
	}
	
	
	/**
	 * The other operand is converted to this value's type, so INT 5 plus DOUBLE 2.7 gives 7
	 * because toInt truncates 2.7 to 2. Int and long sums wrap on overflow.
	 */
	public void add(Value other){
		if(STRING.equals(m_type))
			return;
		if(isValid() == false)
			return;
		if(DOUBLE.equals(m_type))
			m_value = new Double(getDouble() + other.toDouble());
		else if(FLOAT.equals(m_type))
			m_value = new Float(getFloat() + other.toFloat());
		else if(INT.equals(m_type))
			m_value = new Integer(getInt() + other.toInt());
		else if(LONG.equals(m_type))
			m_value = new Long(getLong() + other.toLong());
	}
	
	public void add(int value){
		if(STRING.equals(m_type))
			return;
		if(isValid() == false)
			return;
		if(DOUBLE.equals(m_type))
			m_value = new Double(getDouble() + value);
		else if(FLOAT.equals(m_type))
			m_value = new Float(getFloat() + value);
		else if(INT.equals(m_type))
			m_value = new Integer(getInt() + value);
		else if(LONG.equals(m_type))
			m_value = new Long(getLong() + value);
	}
	
	/**
	 * Adds the magnitude of other, so INT 5 with INT -3 gives 8.
	 */
	public void addAbs(Value other){
		if(STRING.equals(m_type))
			return;
		if(isValid() == false)
			return;
		if(DOUBLE.equals(m_type))
			m_value = new Double(getDouble() + Math.abs(other.toDouble()));
		else if(FLOAT.equals(m_type))
			m_value = new Float(getFloat() + Math.abs(other.toFloat()));
		else if(INT.equals(m_type))
			m_value = new Integer(getInt() + Math.abs(other.toInt()));
		else if(LONG.equals(m_type))
			m_value = new Long(getLong() + Math.abs(other.toLong()));
	}
	
	
	public void subtract(Value other){
		if(STRING.equals(m_type))
			return;
		if(isValid() == false)
			return;
		if(DOUBLE.equals(m_type))
			m_value = new Double(getDouble() - other.toDouble());
		else if(FLOAT.equals(m_type))
			m_value = new Float(getFloat() - other.toFloat());
		else if(INT.equals(m_type))
			m_value = new Integer(getInt() - other.toInt());
		else if(LONG.equals(m_type))
			m_value = new Long(getLong() - other.toLong());
	}
	
	public void multiply(Value other){
		if(STRING.equals(m_type))
			return;
		if(isValid() == false)
			return;
		if(DOUBLE.equals(m_type))
			m_value = new Double(getDouble() * other.toDouble());
		else if(FLOAT.equals(m_type))
			m_value = new Float(getFloat() * other.toFloat());
		else if(INT.equals(m_type))
			m_value = new Integer(getInt() * other.toInt());
		else if(LONG.equals(m_type))
			m_value = new Long(getLong() * other.toLong());
	}
	
	/**
	 * For INT and LONG the product is truncated toward zero, so 7 * 0.5 gives 3.
	 */
	public void multiply(double dValue){
		if(STRING.equals(m_type))
			return;
		if(isValid() == false)
			return;
		if(DOUBLE.equals(m_type))
			m_value = new Double(getDouble() * dValue);
		else if(FLOAT.equals(m_type))
			m_value = new Float((float)(getFloat() * dValue));
		else if(INT.equals(m_type))
			m_value = new Integer((int)(getInt() * dValue));
		else if(LONG.equals(m_type))
			m_value = new Long((long)(getLong() * dValue));
	}
	
	/**
	 * For INT and LONG, dividing by zero throws ArithmeticException, while DOUBLE and FLOAT give
	 * infinity or NaN. Integer division truncates, so 7 / 2 gives 3.
	 */
	public void divide(int nValue){
		if(STRING.equals(m_type))
			return;
		if(isValid() == false)
			return;
		if(DOUBLE.equals(m_type))
			m_value = new Double(getDouble() / nValue);
		else if(FLOAT.equals(m_type))
			m_value = new Float(getFloat() / nValue);
		else if(INT.equals(m_type))
			m_value = new Integer(getInt() / nValue);
		else if(LONG.equals(m_type))
			m_value = new Long(getLong() / nValue);
	}
	
	public void multiply(int nValue){
		if(STRING.equals(m_type))
			return;
		if(isValid() == false)
			return;
		if(DOUBLE.equals(m_type))
			m_value = new Double(getDouble() * nValue);
		else if(FLOAT.equals(m_type))
			m_value = new Float(getFloat() * nValue);
		else if(INT.equals(m_type))
			m_value = new Integer(getInt() * nValue);
		else if(LONG.equals(m_type))
			m_value = new Long(getLong() * nValue);
	}
	
	/**
	 * A string or invalid other converts to 0, so INT and LONG values throw ArithmeticException
	 * here, while DOUBLE and FLOAT give infinity or NaN.
	 */
	public void divide(Value other){
		if(STRING.equals(m_type))
			return;
		if(isValid() == false)
			return;
		if(DOUBLE.equals(m_type))
			m_value = new Double(getDouble() / other.toDouble());
		else if(FLOAT.equals(m_type))
			m_value = new Float(getFloat() / other.toFloat());
		else if(INT.equals(m_type))
			m_value = new Integer(getInt() / other.toInt());
		else if(LONG.equals(m_type))
			m_value = new Long(getLong() / other.toLong());
	}
	
	public boolean greaterThan(Value other){
		// Strings compare by String.compareTo of their texts, so "10" is not greater than "9".
		// This is the only comparison that handles strings.
		if(STRING.equals(m_type)){
			String one = other.toString();
			String two = m_value.toString();
			if(two.compareTo(one) > 0)
				return true;
			return false;
		}
		if(isValid() == false) 
			return false;
		if(DOUBLE.equals(m_type)){
			if(getDouble() > other.toDouble()) 
				return true;
			return false;
		}
		if(FLOAT.equals(m_type)){
			if(getFloat() > other.toFloat())
				return true;
			return false;
		}
		if(INT.equals(m_type)){
			if(getInt() > other.toInt()) 
				return true;
			return false;
		}
		if(LONG.equals(m_type)){
			if(getLong() > other.toLong()) return true;
			return false;
		}
		return false;
	}
	
	/**
	 * Works on invalid values too, making them valid again. An unknown or STRING type leaves the
	 * value unchanged.
	 */
	public void setVal(int other){
		if(STRING.equals(m_type))
			return;
		if(DOUBLE.equals(m_type))
			m_value = new Double(other);
		else if(FLOAT.equals(m_type))
			m_value = new Float(other);
		else if(INT.equals(m_type))
			m_value = new Integer(other);
		else if(LONG.equals(m_type))
			m_value = new Long(other);
	}
	
	/**
	 * An overload, not an override of Object.equals, so collections and other callers of
	 * Object.equals still compare by identity. Numbers compare after conversion, so INT 2 equals
	 * DOUBLE 2.9.
	 */
	public boolean equals(Value other){
		if(STRING.equals(m_type)){
			String one = other.toString();
			String two = toString();
			return two.equals(one);
		}
		if(isValid() == false) 
			return false;
		if(DOUBLE.equals(m_type)){
			if(getDouble() == other.toDouble()) 
				return true;
			return false;
		}
		if(FLOAT.equals(m_type)){
			if(getFloat() == other.toFloat()) 
				return true;
			return false;
		}
		if(INT.equals(m_type)){
			if(getInt() == other.toInt()) 
				return true;
			return false;
		}
		if(LONG.equals(m_type)){
			if(getLong() == other.toLong()) 
				return true;
			return false;
		}
		return false;
	}
	
	public boolean equals(int other){
		if(STRING.equals(m_type))
			return false;
		if(isValid() == false) 
			return false;
		
		if(DOUBLE.equals(m_type)){
			if(getDouble() == other) 
				return true;
			return false;
		}
		if(FLOAT.equals(m_type)){
			if(getFloat() == other) 
				return true;
			return false;
		}
		if(INT.equals(m_type)){
			if(getInt() == other) 
				return true;
			return false;
		}
		if(LONG.equals(m_type)){
			if(getLong() == other) 
				return true;
			return false;
		}
		return false;
	}
	
	/**
	 * Strings always give false here, unlike greaterThan.
	 */
	public boolean greaterEqualThan(Value other){
		if(STRING.equals(m_type))
			return false;
		if(isValid() == false) 
			return false;
		
		if(DOUBLE.equals(m_type)){
			if(getDouble() >= other.toDouble()) 
				return true;
			return false;
		}
		if(FLOAT.equals(m_type)){
			if(getFloat() >= other.toFloat()) 
				return true;
			return false;
		}
		if(INT.equals(m_type)){
			if(getInt() >= other.toInt()) 
				return true;
			return false;
		}
		if(LONG.equals(m_type)){
			if(getLong() >= other.toLong()) 
				return true;
			return false;
		}
		return false;
	}
	
	public boolean lessThan(Value other){
		if(STRING.equals(m_type))
			return false;
		if(isValid() == false) 
			return false;
		
		if(DOUBLE.equals(m_type)){
			if(getDouble() < other.toDouble()) 
				return true;
			return false;
		}
		if(FLOAT.equals(m_type)){
			if(getFloat() < other.toFloat()) 
				return true;
			return false;
		}
		if(INT.equals(m_type)){
			if(getInt() < other.toInt()) 
				return true;
			return false;
		}
		if(LONG.equals(m_type)){
			if(getLong() < other.toLong()) 
				return true;
			return false;
		}
		return false;
	}
	public boolean lessEqualThan(Value other){
		if(STRING.equals(m_type))
			return false;
		if(isValid() == false) 
			return false;
		
		if(DOUBLE.equals(m_type)){
			if(getDouble() <= other.toDouble()) 
				return true;
			return false;
		}
		if(FLOAT.equals(m_type)){
			if(getFloat() <= other.toFloat()) 
				return true;
			return false;
		}
		if(INT.equals(m_type)){
			if(getInt() <= other.toInt()) 
				return true;
			return false;
		}
		if(LONG.equals(m_type)){
			if(getLong() <= other.toLong()) 
				return true;
			return false;
		}
		return false;
	}
	
	public boolean isNumber(){
		return m_bNumber;
		
	}
	
	public boolean isValid(){
		if(m_value != null)
			return true;
		return false;
	}
	
	public String getType(){
		return m_type;
	}
	/**
	 * The plain getters cast directly: they throw ClassCastException when the box doesn't match
	 * and NullPointerException when the value is invalid.
	 */
	public String getString(){
		return (String)m_value;
	}
	public float getFloat(){
		return ((Float)m_value).floatValue();
	}
	public double getDouble(){
		return ((Double)m_value).doubleValue();	
	}
	public int getInt(){
		return ((Integer)m_value).intValue();
	}
	public long getLong(){
		return ((Long)m_value).longValue();	
	}
	
	/**
	 * The to* converters accept any numeric box and return 0 for strings and invalid values.
	 */
	public float toFloat(){
		if((isNumber() == false) || (isValid() == false))
			return 0;
		return ((Number)m_value).floatValue();
	}
	public double toDouble(){
		if((isNumber() == false) || (isValid() == false))
			return 0;
		return ((Number)m_value).doubleValue();
	}
	public long toLong(){
		if((isNumber() == false) || (isValid() == false))
			return 0;
		return ((Number)m_value).longValue();
	}
	public int toInt(){
		if((isNumber() == false) || (isValid() == false))
			return 0;
		return ((Number)m_value).intValue();
	}
	
	public String toString(){
		return isValid() ? m_value.toString() : "";
	}

	/**
	 * Shallow field copy via Object.clone. Since operations replace m_value instead of changing
	 * it, the copy and the original then change independently. Returns null if clone throws.
	 */
	public Value doClone()
	{
		try{
			Value other = (Value)clone();
			return other;
		}
		catch(Exception ex){
			return null;
		}
	}
}
