package torberel;

/**
 * Made by Boot.initLicensing and handed out by Boot.getSettingsStore, which nothing calls: the
 * settings themselves are kept by Settings (startup.ini), so this holds nothing.
 */
public class SettingsStore
{
}
