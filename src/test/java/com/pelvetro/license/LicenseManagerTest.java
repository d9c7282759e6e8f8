package com.pelvetro.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseManagerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LicenseManager manager (File dir)
	{
		return new LicenseManager(dir, "TorbeRel", "VR", 14, 1400);
	}

	// Changes a value of the saved state, in the file the manager keeps it in.
	private void setSaved (LicenseManager lm, String name, String value) throws Exception
	{
		Properties p = new Properties();
		// Rewrites the state file; only a manager made afterwards reads the change.
		InputStream in = new FileInputStream(lm.getStateFile());
		p.load(in);
		in.close();
		p.setProperty(name, value);
		OutputStream out = new FileOutputStream(lm.getStateFile());
		p.store(out, null);
		out.close();
	}

	@Test
	public void freshInstallWithoutKeyIsInItsTrial () throws Exception
	{
		File dir = tmp.getRoot();
		LicenseManager lm = manager(dir);
		assertNull(lm.getKeyString());
		assertEquals(0, lm.getKeyField('E'));
		assertEquals(0, lm.getKeyField('D'));
		assertEquals(0, lm.getKeyField('X'));
		// A null key string also gives 0 for every field.
		assertEquals(0, new SignedLicenseKey(lm.getKeyString()).getField('E'));
		assertEquals(0, lm.getTrialDaysLeft());
		assertFalse(lm.isExpired());
		assertFalse(lm.needsKeyWarning(0));
		// the install time is kept
		assertEquals(lm.getInstallTime(), manager(dir).getInstallTime());
	}

	@Test
	public void unsignedOrAlteredKeysAreRefused () throws Exception
	{
		File dir = tmp.getRoot();
		LicenseManager lm = manager(dir);
		StringBuffer sig = new StringBuffer("1");
		// 331 characters from a 62-character alphabet, the right shape but not a signature of this
		// key.
		for (int i = 0; i < 330; i++)
			sig.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt((i * 37 + 11) % 62));
		StringBuffer big = new StringBuffer();
		for (int i = 0; i < 344; i++)
			big.append('z');
		String[] keys = {
			"VR-E7R10",                      // no signature
			"VR-E7R10-" + sig,               // a signature that does not verify
			"VR-E7R10-" + big,              // not below the modulus
			"VRF-E7R10-" + sig,              // another product
		};
		for (int i = 0; i < keys.length; i++)
		{
			// Each key is refused by every path: description, parse, field and store.
			assertNull(keys[i], lm.getKeyDescription(keys[i]));
			assertNull(keys[i], lm.parseKey(keys[i]));
			assertEquals(keys[i], 0, new SignedLicenseKey(keys[i]).getField('E'));
			assertFalse(keys[i], lm.storeKey(keys[i]));
		}
		assertNull(lm.getKeyString());
		assertTrue(lm.getTrialDaysLeft() >= 0);

		// a key written into the saved state by hand is not taken either
		setSaved(lm, "key", keys[1]);
		LicenseManager lm2 = manager(dir);
		assertNull(lm2.getKeyString());
		assertEquals(0, lm2.getKeyField('E'));
		assertTrue(lm2.getTrialDaysLeft() >= 0);
	}

	@Test
	public void trialPastItsDaysIsExpired () throws Exception
	{
		File dir = tmp.getRoot();
		LicenseManager lm = manager(dir);
		long now = System.currentTimeMillis();
		int max = lm.getMaxTrialDays();
		// Placing the install time max + 1 days back ends the trial.
		setSaved(lm, "installtime", Long.toString(now - (max + 1) * LicenseManager.DAY));
		lm = manager(dir);
		assertEquals(max + 1, lm.getTrialDaysLeft());
		assertTrue(lm.isExpired());
		assertTrue(lm.needsKeyWarning(0));
		assertNull(lm.getKeyString());

		// setting the clock back gains nothing: days count from the latest time seen
		setSaved(lm, "installtime", Long.toString(now - 10 * LicenseManager.DAY));
		// lastrun lies max - 5 days ahead and the install 10 days back, so counting from lastrun
		// gives max + 5 days, past the trial.
		setSaved(lm, "lastrun", Long.toString(now + (max - 5) * LicenseManager.DAY));
		lm = manager(dir);
		assertTrue(lm.isExpired());
		assertTrue(lm.isClockSetBack());

		// a damaged install time does not start a new trial
		setSaved(lm, "installtime", "x");
		assertTrue(manager(dir).isExpired());
	}

	@Test
	public void featureTrialRunsOnce () throws Exception
	{
		File dir = tmp.getRoot();
		LicenseManager lm = manager(dir);
		FeatureTrial trial = new FeatureTrial(lm, "triale2", 2);
		assertFalse(trial.isFeatureUsed());
		assertEquals(2, trial.getRemainingDays());
		trial.recordUse();
		assertTrue(trial.isFeatureUsed());
		// A use on the same day still leaves the whole 2 days.
		assertEquals(2, trial.getRemainingDays());

		// recorded in the saved state
		lm = manager(dir);
		assertTrue(new FeatureTrial(lm, "triale2", 2).isFeatureUsed());
		assertFalse(new FeatureTrial(lm, "triale5", 2).isFeatureUsed());

		// once over, using it again does not restart it
		setSaved(lm, "trial.triale2", Long.toString(System.currentTimeMillis() - 3 * LicenseManager.DAY));
		lm = manager(dir);
		trial = new FeatureTrial(lm, "triale2", 2);
		assertTrue(trial.getRemainingDays() <= 0);
		trial.recordUse();
		assertTrue(new FeatureTrial(manager(dir), "triale2", 2).getRemainingDays() <= 0);
	}
}
