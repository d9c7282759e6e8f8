package torberel;

import com.pelvetro.crypt.SHA;

import java.security.SecureRandom;

// Rotating security keys: a new key is made each minute and
// the most recent keys stay valid.

public class SecurityTokens {

	private static final SecureRandom RANDOM = new SecureRandom();

	private long m_last = -1;

	private String m_keys[];
	
	private int m_on = 0;
	private int m_hits = 0;
	
	public SecurityTokens(int keysAvailable){
		// There are at least two slots, so the previous key survives a rotation.
		m_keys = new String[Math.max(2,keysAvailable)];
	}
	
	public synchronized String getCurrentKey(){
		
		// Create new keys every minute
		long now = System.currentTimeMillis();
		long thisRun = now / 60000L;
		// Rotation happens only when a key is requested in a new minute. With n slots, a key stays
		// valid through at least n-1 later minutes.
		if (thisRun != m_last){
			m_last = thisRun;
			m_on = (m_on + 1) % m_keys.length;
			// Any objects will do...the hash code is best effort
			m_keys[m_on] = SHA.compute(
					new Object().hashCode() 
					+ "A"
					+ RANDOM.nextDouble() 
					+ "B"
					+ now 
					+ "C"
					+ m_hits);
		}
		
		return m_keys[m_on];
	}
	
	public synchronized boolean isKeyValid(String key){
		
		m_hits++;
		
		if (key != null){
			for (int lp=0; lp<m_keys.length; lp++)
				if (key.equals(m_keys[lp]))
					return true;
			return false;
		}
		else
			return false;
	}
	
}
