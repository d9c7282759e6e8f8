package torberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Point;

import org.junit.Test;

/**
 * Placing addresses on a custom map (Maps > Add Addresses to Map).
 */
public class MapPointsRulesTest
{
	@Test
	public void anAddressInARuleRangeGoesToItsPointAndOneOutsideToNone()
	{
		MapPointsRules rules = new MapPointsRules();
		// addRule gives null when it takes a rule and a non-null reply when it refuses one.
		assertNull(rules.addRule("192.168.0.1 - 192.168.0.9", 7, 8));
		assertNull(rules.addRule("10.1.0.0/16", 5, 6));
		assertNull(rules.addRule("192.168.0.0/24", 1, 2));	// after the range: only for the addresses the range leaves

		// Where rules overlap, the earlier rule wins.
		assertEquals(new Point(7, 8), rules.getLocFor("192.168.0.9"));
		assertEquals(new Point(1, 2), rules.getLocFor("192.168.0.10"));
		assertEquals(new Point(5, 6), rules.getLocFor("10.1.255.255"));
		assertNull(rules.getLocFor("10.2.0.0"));
		// No rule covers an IPv6 address.
		assertNull(rules.getLocFor("2001:db8::1"));

		// Rules are numbered in the order they were added.
		assertEquals("10.1.0.0", rules.getStartAddressFor(1));
		assertEquals("10.1.255.255", rules.getEndAddressFor(1));
	}

	@Test
	public void aRangeNotOfAddressesIsRefused()
	{
		MapPointsRules rules = new MapPointsRules();
		assertNotNull(rules.addRule("10.0.0.300", 1, 1));
		assertNotNull(rules.addRule("10.0.0.9 - 10.0.0.1", 1, 1));
		assertNotNull(rules.addRule("10.0.0.0/33", 1, 1));
		// Refused rules are not stored.
		assertNull(rules.getRuleText(0));
	}
}
