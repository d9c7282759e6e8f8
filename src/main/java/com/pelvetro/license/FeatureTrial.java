package com.pelvetro.license;

/**
 * A one-time trial of a feature (e.g. a higher edition) for some days. Its start is recorded in the licence state, so it runs once only.
 */
public class FeatureTrial
{
	// Prefix of the feature trial starts in the licence state.
	private static final String TRIAL = "trial.";

	private LicenseManager m_lm;

	private String m_feature;

	private int m_days;

	/**
	 * @param lm the licence manager keeping the record
	 * @param feature the feature name
	 * @param days the length of the trial in days
	 */
	public FeatureTrial (LicenseManager lm, String feature, int days)
	{
		m_lm = lm;
		m_feature = feature;
		m_days = days;
	}

	/**
	 * @return true once the trial has been started
	 */
	public boolean isFeatureUsed ()
	{
		return m_lm.getState(TRIAL + m_feature) != null;
	}

	/**
	 * @return the trial length in days before it is started, the whole days left (rounded up) while it runs, zero or less after
	 */
	public int getRemainingDays ()
	{
		String start = m_lm.getState(TRIAL + m_feature);
		if (start == null)
			return m_days;
		// a damaged record, or a start later than any time seen, counts as a trial long over
		long now = m_lm.now();
		long since = LicenseManager.parseTime(start, 0);
		long left = (since > now ? 0 : since) + m_days * LicenseManager.DAY - now;
		return left <= 0 ? (int) Math.max(Integer.MIN_VALUE, left / LicenseManager.DAY) : (int) ((left + LicenseManager.DAY - 1) / LicenseManager.DAY);
	}

	/**
	 * Starts the trial, unless it was started before.
	 */
	public void recordUse ()
	{
		synchronized (m_lm)
		{
			if (!isFeatureUsed())
				m_lm.setState(TRIAL + m_feature, Long.toString(m_lm.now()));
		}
	}
}
