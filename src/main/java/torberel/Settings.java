/*
 * Exposes each application setting as a pair of static methods over AppSettings, with each getter
 * naming its key and passing the value to fall back on when nothing is stored. Several getters
 * clamp the stored number into a range on every read while their setters write the raw value, so
 * an out-of-range value can sit in storage but is never returned; setWebNumTraces is the one
 * setter that clamps on write instead. Some keys append Boot.versionCode() so that a new version
 * code starts again from the default. Two getter pairs share a single key, and a few getters
 * return fixed numbers while their setters discard the argument.
 */
package torberel;

import java.awt.Dimension;

/*****************************************************************************
* Wrapper class for application settings.
*****************************************************************************/

public class Settings {

	/**
	 * Returns 0 without consulting AppSettings; setUnusedInt below takes an int and stores
	 * nothing, so a value set through it cannot be read back here.
	 */
	public static int getUnusedInt() {
		return 0;
	}
	public static void setUnusedInt(int on) {
	}

	/** Database time. */
	public static long getDatabaseTime() {
		// The fallback passed is 0; the value round-trips with setDatabaseTime through the same
		// "databaseTime" key.
		return AppSettings.getLong("databaseTime", 0);
	}
	
	public static int getRouterLoopCheck() {
		// The stored long is narrowed to int with no clamp, so a value beyond the int range would
		// wrap rather than saturate, unlike the clamped getters further down.
		return (int)AppSettings.getLong("routerLoopCheck", 1);
	}
	
	public static String getTabText(){
		return AppSettings.getString("tabtext", "ipnm");
	}
	
	public static void setTabText(String on) {
		AppSettings.setString("tabtext", on);
	}
	
	public static String getTabWidth() {
		return AppSettings.getString("tabwidth", "m");
	}
	
	public static void setTabWidth(String width) {
		AppSettings.setString("tabwidth", width);
	}
	
	public static String getTabFontSize() {
		return AppSettings.getString("tabfontsize", "m");
	}
	
	public static void setTabFontSize(String size) {
		AppSettings.setString("tabfontsize", size);
	}
	
	public static void setDatabaseTime(long on) {
		AppSettings.setLong("databaseTime", on);
	}
	
	public static boolean getWhoisLocalCacheAuthoritative() {
		return AppSettings.getBoolean("whoisLocalCacheAuthoritative", true);
	}
	
	public static void setWhoisLocalCacheAuthoritative(boolean on) {
		AppSettings.setBoolean("whoisLocalCacheAuthoritative", on);
	}
	
	public static int getAppTestListWidth() {
		// Narrowed from long to int without bounds; the fallback is 240.
		return (int)AppSettings.getLong("appTestListWidth", 240);
	}
	
	public static void setAppTestListWidth(int on) {
		AppSettings.setLong("appTestListWidth", on);
	}
	
	/**
	 * This getter and the three fixed getters after it return literals without touching
	 * AppSettings, and each paired setter ignores its argument, so these values change only by
	 * editing the code.
	 */
	public static int getFixedTwenty() {
		return 20;
	}
	
	public static void setFixedTwenty(int on) {
	}
	
	public static int getFixedFive() {
		return 5;
	}
	
	public static void setFixedFive(int on) {
	}
	
	public static int getFixedSixHundred() {
		return 600;
	}
	
	public static void setFixedSixHundred(int on) {
	}
	
	public static int getFixedThreeHundred() {
		return 300;
	}
	
	public static void setFixedThreeHundred(int on) {
	}
	
	public static boolean getUseCustomFonts() {
		// The fallback is true; DomWhoisLookup.toHtml reads it once before and once after writing
		// the WHOIS lines, to open and close a div that sets a calibri, sans-serif font family.
		return AppSettings.getBoolean("useCustomFonts", true);
	}
	
	public static boolean getWebDbProtect() {
		// Reads the same "webDBProtect" key as getWebDbProtectFlag, so a write through either
		// setter changes what both getters return.
		return AppSettings.getBoolean("webDBProtect", false);
	}
	
	public static void setWebDbProtect(boolean on) {
		AppSettings.setBoolean("webDBProtect", on);
	}
		
	public static boolean getWhoisPopupShowFull() {
		return AppSettings.getBoolean("whoisPopupShowFull", false);
	}
	
	public static void setWhoisPopupShowFull(boolean on) {
		AppSettings.setBoolean("whoisPopupShowFull", on);
	}
		
	public static boolean getWebReportingShowPrivateAddresses() {
		return AppSettings.getBoolean("webReportingShowPrivateAddresses", true);
	}
	
	public static void setWebReportingShowPrivateAddresses(boolean on) {
		AppSettings.setBoolean("webReportingShowPrivateAddresses", on);
	}
		
	public static boolean getWebAllowFirstAddresses() {
		return AppSettings.getBoolean("webAllowFirstAddresses", true);
	}
		
	public static void setWebAllowFirstAddresses(boolean on) {
		AppSettings.setBoolean("webAllowFirstAddresses", on);
	}
		
	public static String  getRouterLoopIgnoreIPs() {
		// The fallback is null, so callers must handle null when no ignore list has been stored.
		return AppSettings.getString("routerLoopIgnoreIPs", null);
	}
	
	/** The Database password */
	public static String getDbPassword() {
		// Shares the "dbPassword" key and fallback with getDbPasswordAlt, so a write through
		// either pair of methods is seen by both getters.
		return AppSettings.getString("dbPassword", "hello");
	}
	
	public static void setDbPassword(String on) {
		AppSettings.setString("dbPassword", on);
	}
	
	/** If true, pings reveal the sender
	  */
	public static boolean getPingRevealSender() {
		return AppSettings.getBoolean("pingRevealSender", true);
	}
	
	public static void setPingRevealSender(boolean on) {
		AppSettings.setBoolean("pingRevealSender", on);
	}
	
	/** Product message hiding setting */
	public static String  getHideProdMessage() {
		return AppSettings.getString("hideProdMessage", null);
	}
	public static void setHideProdMessage(String hide) {
		AppSettings.setString("hideProdMessage", hide);
	}
	
	/** Hot links flag, stored per version */
	public static boolean getAppGetHotLinksV() {
		// The key is "appGetHotLinksV" followed by Boot.versionCode(), so each version code has
		// its own flag; once the code changes, the value stored under the old key is no longer
		// read and the true fallback applies again.
		return AppSettings.getBoolean("appGetHotLinksV" + Boot.versionCode(), true);
	}
	
	public static void setAppGetHotLinksV(boolean on) {
		AppSettings.setBoolean("appGetHotLinksV" + Boot.versionCode(), on);
	}
	
	public static boolean getAppGetDbHotLinksV() {
		// Uses the same per-version scheme as the hot links flag, under the "appGetDBHotLinksV"
		// prefix, whose capitals differ from the method name's "Db".
		return AppSettings.getBoolean("appGetDBHotLinksV" + Boot.versionCode(), true);
	}
	
	public static void setAppGetDbHotLinksV(boolean on) {
		AppSettings.setBoolean("appGetDBHotLinksV" + Boot.versionCode(), on);
	}
	
	/** Special offers flag */
	public static boolean getAppGetSpecialOffers() {
		return AppSettings.getBoolean("appGetSpecialOffers", true);
	}
	
	public static void setAppGetSpecialOffers(boolean on) {
		AppSettings.setBoolean("appGetSpecialOffers", on);
	}
		
	/** Display the drag panels help message */
	public static boolean getShowPanelDragHelpMessage() {
		return AppSettings.getBoolean("showPanelDragHelpMessage", true);
	}
	
	public static void setShowPanelDragHelpMessage(boolean on) {
		AppSettings.setBoolean("showPanelDragHelpMessage", on);
	}
		
	/** Display the start trace help message */
	public static boolean getShowStartTraceHelpMessage() {
		return AppSettings.getBoolean("showStartTraceHelpMessage", true);
	}
	
	public static void setShowStartTraceHelpMessage(boolean on) {
		AppSettings.setBoolean("showStartTraceHelpMessage", on);
	}
	
	/** Default trace route views */
	public static String getDefaultTraceRouteViews() {
		return AppSettings.getString("defaultTraceRouteViews", null);
	}
	
	public static void setDefaultTraceRouteViews(String list) {
		AppSettings.setString("defaultTraceRouteViews", list);
	}
		
	/** Check for server messages */
	public static boolean getAppGetServerMessages() {
		// The fallback comes from Boot.isFreeEdition() rather than a constant, so the default
		// differs between editions, while a stored value overrides it in either.
		return AppSettings.getBoolean("appGetServerMessages",
			Boot.isFreeEdition());
	}
	
	public static void setAppGetServerMessages(boolean on) {
		AppSettings.setBoolean("appGetServerMessages", on);
	}
		
	/** Reuse tabs. */
	public static boolean getAppReuseTabs() {
		return AppSettings.getBoolean("appReuseTabs", false);
	}
	
	public static void setAppReuseTabs(boolean on) {
		AppSettings.setBoolean("appReuseTabs", on);
	}
	
	/** Use autocomplete dropdown. */
	public static boolean getAppUseAutocomplete() {
		return AppSettings.getBoolean("appUseAutocomplete", false);
	}
	
	public static void setAppUseAutocomplete(boolean on) {
		AppSettings.setBoolean("appUseAutocomplete", on);
	}
		
	/** Use the new whois dialog */
	public static boolean getAppUseNewWhoisDialog() {
		return AppSettings.getBoolean("appUseNewWhoisDialog", true);
	}
	
	public static void setAppUseNewWhoisDialog(boolean on) {
		AppSettings.setBoolean("appUseNewWhoisDialog", on);
	}
	
	/** The trial edition. */
	public static int getAppTrialEdition() {
		// Narrowed from long to int; the fallback is 2.
		return (int)AppSettings.getLong("appTrialEdition", 2);
	}
	
	public static void setAppTrialEdition(int on) {
		AppSettings.setLong("appTrialEdition", on);
	}
	
	/** Show the welcome screen. */
	public static boolean getAppShowWelcomeScreen() {
		// The version code is integer-divided by 10000 before being appended, so many codes share
		// one key: codes 20000 through 29999 all give "appShowWelcomeScreenV2", and the flag
		// returns to its true fallback only when that quotient changes.
		return AppSettings.getBoolean(
			"appShowWelcomeScreenV" + (Boot.versionCode() / 10000),
			true);
	}
	
	public static void setAppShowWelcomeScreen(boolean on) {
		// Must build the key exactly as the getter does, or a stored choice would never be read
		// back.
		AppSettings.setBoolean(
			"appShowWelcomeScreenV" + (Boot.versionCode() / 10000),
			on);
	}

	/** The application language. */
	public static String getAppLanguage20() {
		// The fallback is the empty string, so an unset language comes back as "" rather than
		// null.
		return AppSettings.getString("appLanguage20", "");
	}
	
	public static void setAppLanguage20(String on) {
		AppSettings.setString("appLanguage20", on);
	}

	/** Application columns. */
	public static String getAppColumns() {
		// The only string read in this class without an explicit fallback argument; what comes
		// back for an unset key is decided by AppSettings.
		return AppSettings.getString("appColumns");
	}
	
	public static void setAppColumns(String on) {
		AppSettings.setString("appColumns", on);
	}
	
	/** Base font size. */
	public static int getAppFontSize() {
		// Clamped to 6..36 after reading: a stored 40 returns 36, a stored 2 returns 6, and the
		// fallback 12 passes through unchanged; setAppFontSize stores the raw int, so the clamp
		// runs on every read.
		return (int)Math.min(36, Math.max(6, AppSettings.getLong("appFontSize", 12)));
	}
	
	public static void setAppFontSize(int on) {
		AppSettings.setLong("appFontSize", on);
	}

	/** Map show labels. */
	public static boolean getMapShowLabels() {
		return AppSettings.getBoolean("mapShowLabels", true);
	}
	
	public static void setMapShowLabels(boolean on) {
		AppSettings.setBoolean("mapShowLabels", on);
	}
	
	/** Map show start/end guesses. */
	public static boolean getMapViewStartEndGuesses() {
		return AppSettings.getBoolean("mapViewStartEndGuesses", true);
	}
	
	public static void setMapViewStartEndGuesses(boolean on) {
		AppSettings.setBoolean("mapViewStartEndGuesses", on);
	}
	
	/** Map show crosshairs. */
	public static boolean getMapCrosshairs() {
		return AppSettings.getBoolean("mapCrosshairs", true);
	}
	
	public static void setMapCrosshairs(boolean on) {
		AppSettings.setBoolean("mapCrosshairs", on);
	}
	
	/** Map show physical. */
	public static boolean getMapPhysical() {
		return AppSettings.getBoolean("mapPhysical", true);
	}
	
	public static void setMapPhysical(boolean on) {
		AppSettings.setBoolean("mapPhysical", on);
	}
	
	/** Default map id. */
	public static String getMapDefault() {
		return AppSettings.getString("mapDefault", "Political World");
	}
	
	public static void setMapDefault(String on) {
		AppSettings.setString("mapDefault", on);
	}
	
	/** Map plot guesses. */
	public static boolean getMapPlotGuesses() {
		return AppSettings.getBoolean("mapPlotGuesses", false);
	}
	
	public static void setMapPlotGuesses(boolean on) {
		AppSettings.setBoolean("mapPlotGuesses", on);
	}
	
	/** Map label boxes. */
	public static boolean getMapLabelBoxes() {
		return AppSettings.getBoolean("mapLabelBoxes", true);
	}
	
	public static void setMapLabelBoxes(boolean on) {
		AppSettings.setBoolean("mapLabelBoxes", on);
	}

	/** Map autozoom. */
	public static boolean getMapAutoZoom() {
		return AppSettings.getBoolean("mapAutoZoom", true);
	}
	
	public static void setMapAutoZoom(boolean on) {
		AppSettings.setBoolean("mapAutoZoom", on);
	}
	
	/** Omni on. */
	public static boolean getOmniOn() {
		return AppSettings.getBoolean("omniOn", true);
	}
	
	public static void setOmniOn(boolean on) {
		AppSettings.setBoolean("omniOn", on);
	}
	
	/** Omni no-response timeout. */
	public static long getOmniNoRespTimeout() {
		// Has no setter in this class, so only a value written to "omniNoRespTimeout" by other
		// code, or the 60000 fallback, can be returned.
		return AppSettings.getLong("omniNoRespTimeout", 60000);
	}
	
	/** Omni purge life. */
	public static long getOmniPurgeLife() {
		return AppSettings.getLong("omniPurgeLife", 180000);
	}
	
	public static void setOmniPurgeLife(long on) {
		AppSettings.setLong("omniPurgeLife", on);
	}
	
	/** Omni timeout. */
	public static long getOmniTimeout() {
		return AppSettings.getLong("omniTimeout", 10000);
	}
	
	public static void setOmniTimeout(long on) {
		AppSettings.setLong("omniTimeout", on);
	}
	
	/** Omni min node count. */
	public static int getOmniMinNodeCount() {
		// Narrowed from long to int with no bounds; the fallback is 6.
		return (int)AppSettings.getLong("omniMinNodeCount", 6);
	}
	
	public static void setOmniMinNodeCount(int on) {
		AppSettings.setLong("omniMinNodeCount", on);
	}
	
	/** Use cache for hops. */
	public static boolean getUseHopsCache() {
		return AppSettings.getBoolean("useHopsCache", true);
	}
	
	public static void setUseHopsCache(boolean on) {
		AppSettings.setBoolean("useHopsCache", on);
	}
	
	/** Cache time for DNS addresses. */
	public static int getCacheDnsDays() {
		// Clamped to 1..365 with a fallback of 7: a stored 0 reads as 1 and a stored 1000 reads as
		// 365; the three cache-day getters below use the same bounds with their own fallbacks.
		return (int)Math.min(365, Math.max(1, AppSettings.getLong("cacheDnsDays", 7)));
	}
	
	public static void setCacheDnsDays(int on) {
		AppSettings.setLong("cacheDnsDays", on);
	}

	/** Cache time for Hop relations. */
	public static int getCacheHopsDays() {
		return (int)Math.min(365, Math.max(1, AppSettings.getLong("cacheHopsDays", 30)));
	}
	
	public static void setCacheHopsDays(int on) {
		AppSettings.setLong("cacheHopsDays", on);
	}
	
	/** Cache time for Reverse DNS addresses. */
	public static int getCacheRdnsDays() {
		return (int)Math.min(365, Math.max(1, AppSettings.getLong("cacheRdnsDays", 7)));
	}
	
	public static void setCacheRdnsDays(int on) {
		AppSettings.setLong("cacheRdnsDays", on);
	}

	/** Cache time for Whois addresses. */
	public static int getCacheWhoisDays() {
		return (int)Math.min(365, Math.max(1, AppSettings.getLong("cacheWhoisDays", 30)));
	}
	
	public static void setCacheWhoisDays(int on) {
		AppSettings.setLong("cacheWhoisDays", on);
	}
	
	/** The main frame size. */
	public static Dimension getAppFrameSize() {
		// Width and height live under two separate keys with fallbacks of 1000 and 700 and are
		// read without clamping; setAppFrameSize writes both in one call so the two values are
		// stored together.
		int w = (int)AppSettings.getLong("appFrameWidth", 1000);
		int h = (int)AppSettings.getLong("appFrameHeight", 700);
		return new Dimension(w, h);
	}
	public static void setAppFrameSize(int w, int h) {
		AppSettings.setLong("appFrameWidth", w);
		AppSettings.setLong("appFrameHeight", h);
	}
	/** The main frame was maximized when last resized. */
	public static boolean isMaximized() {
		return AppSettings.getBoolean("appFrameMaximized", false);
	}
	public static void setMaximized(boolean on) {
		AppSettings.setBoolean("appFrameMaximized", on);
	}
	
	/** The number of ping iterations. */
	public static int getPingIterations() {
		// Clamped to 3..100 with a fallback of 5; a stored 1 reads as 3 and a stored 500 reads as
		// 100.
		return (int)Math.min(100, Math.max(3, AppSettings.getLong("pingIterations", 5)));
	}
	public static void setPingIterations(int on) {
		AppSettings.setLong("pingIterations", on);
	}
	
	
	/** The ping packet size. */
	public static int getPingPacketSize() {
		// Clamped to 4..4096 with a fallback of 32; a stored 0 reads as 4.
		return (int)Math.min(4096, Math.max(4, AppSettings.getLong("pingPacketSize", 32)));
	}
	public static void setPingPacketSize(int on) {
		AppSettings.setLong("pingPacketSize", on);
	}
	
	
	/** The ping TCP port. */
	public static int getPingPort() {
		// Clamped to 1..65535, the TCP and UDP port range without 0, with a fallback of 80; a
		// stored 0 reads as 1 and a stored 70000 reads as 65535.
		return (int)Math.min(65535, Math.max(1, AppSettings.getLong("pingPort", 80)));
	}
	public static void setPingPort(int on) {
		AppSettings.setLong("pingPort", on);
	}
	
	
	/** The ping timeout (ms). */
	public static int getPingTimeout() {
		// Clamped to 500..10000 with a fallback of 8000; a stored 20000 reads as 10000 and a
		// stored 100 reads as 500.
		return (int)Math.min(10000, Math.max(500, AppSettings.getLong("pingTimeout", 8000)));
	}
	public static void setPingTimeout(int on) {
		AppSettings.setLong("pingTimeout", on);
	}
	
	/** The ping TCP probe. */
	public static boolean getPingTcp() {
		return AppSettings.getBoolean("pingTCP", false);
	}
	public static void setPingTcp(boolean on) {
		AppSettings.setBoolean("pingTCP", on);
	}
	
	
	/** The ping UDP probe. */
	public static boolean getPingUdpV10() {
		return AppSettings.getBoolean("pingUDPV10", false);
	}
	public static void setPingUdpV10(boolean on) {
		AppSettings.setBoolean("pingUDPV10", on);
	}
	
	/** The ping ICMP probe. */
	public static boolean getPingIcmp() {
		return AppSettings.getBoolean("pingICMP", true);
	}
	public static void setPingIcmp(boolean on) {
		AppSettings.setBoolean("pingICMP", on);
	}
	
	/** The ping network scan flag. */
	public static boolean getPingScanNetwork() {
		return AppSettings.getBoolean("pingScanNetwork", false);
	}
	public static void setPingScanNetwork(boolean on) {
		AppSettings.setBoolean("pingScanNetwork", on);
	}
	
	
	/** The ping time marked fast (ms). */
	public static int getPingFastTime() {
		// The fast and slow thresholds are read independently and without clamping, so nothing
		// here keeps the fast time (fallback 100) below the slow time (fallback 200).
		return (int)AppSettings.getLong("pingFastTime", 100);
	}
	public static void setPingFastTime(int on) {
		AppSettings.setLong("pingFastTime", on);
	}
	
	/** The ping time marked slow (ms). */
	public static int getPingSlowTime() {
		return (int)AppSettings.getLong("pingSlowTime", 200);
	}
	public static void setPingSlowTime(int on) {
		AppSettings.setLong("pingSlowTime", on);
	}
	
	/** Max number of hosts to keep in the recent host list. */
	public static int getRecentHostListMaxLength() {
		// Has no setter in this class, so the fallback of 50 applies unless the key is written by
		// other code; the value is narrowed to int without bounds.
		return (int)AppSettings.getLong("recentHostListMaxLength", 50);
	}
	
	/** If true, private-address traces are allowed from the web server. */
	public static boolean getWebAllowPrivateTrace() {
		return AppSettings.getBoolean("webAllowPrivateTrace", false);
	}
	public static void setWebAllowPrivateTrace(boolean on) {
	 	AppSettings.setBoolean("webAllowPrivateTrace", on);
	}
	
	/** If true, the applet may be detached. */
	public static boolean getWebAllowAppletDetach() {
		return AppSettings.getBoolean("webAllowAppletDetach", true);
	}
	public static void setWebAllowAppletDetach(boolean on) {
	 	AppSettings.setBoolean("webAllowAppletDetach", on);
	}
	
	/**  If true, client-side whois lookups are allowed */
	public static boolean getWebAllowClientWhois() {
		return AppSettings.getBoolean("webAllowClientWhois", true);
	}
	public static void setWebAllowClientWhois(boolean on) {
	 	AppSettings.setBoolean("webAllowClientWhois", on);
	}
	
	/** The number of days to cache map files for. */
	public static int getWebMapCacheDays() {
		// Unlike the cache-day getters above, this count is not clamped, so a stored 0 or a
		// negative number is returned as is.
		return (int)AppSettings.getLong("webMapCacheDays", 30);
	}
	public static void setWebMapCacheDays(int on) {
		AppSettings.setLong("webMapCacheDays", on);
	}
	
	/** Web port probing flag. */
	public static boolean getWebPortProbingV11() {
		return AppSettings.getBoolean("webPortProbingV11", true);
	}
	public static void setWebPortProbingV11(boolean on) {
		AppSettings.setBoolean("webPortProbingV11", on);
	}
	
	/** Maximum web map zoom. */
	public static int getWebMaxMapZoom() {
		// Narrowed to int without bounds; the fallback is 2.
		return (int)AppSettings.getLong("webMaxMapZoom", 2);
	}
	public static void setWebMaxMapZoom(int on) {
		AppSettings.setLong("webMaxMapZoom", on);
	}
	
	/** Web simple mode. */
	public static boolean getWebSimpleMode() {
		return AppSettings.getBoolean("webSimpleMode", true);
	}
	public static void setWebSimpleMode(boolean on) {
		AppSettings.setBoolean("webSimpleMode", on);
	}
	
	/** Web map id. */
	public static String getWebMapId() {
		return AppSettings.getString("webMapId", "phys");
	}
	public static void setWebMapId(String on) {
		AppSettings.setString("webMapId", on);
	}
	
	/** Web show details flag. */
	public static boolean getWebShowDetails() {
		return AppSettings.getBoolean("webShowDetails", true);
	}
	public static void setWebShowDetails(boolean on) {
		AppSettings.setBoolean("webShowDetails", on);
	}
	
	/** Address to bind to */
	public static String getWebBindTo() {
		return AppSettings.getString("webBindTo", "any/all");
	}
	public static void setWebBindTo(String on) {
		AppSettings.setString("webBindTo", on);
	}
	
			/** The port to run on. */
			public static int getWebPort() {
				// Not clamped, unlike getPingPort, so a stored port outside 1..65535 is returned
				// unchanged.
				return (int)AppSettings.getLong("webPort", 80);
			}
			
			public static void setWebPort(int on) {
				AppSettings.setLong("webPort", on);
			}
			
			/** The flag indicating web domain checks. */
			public static boolean getWebCheckDomains() {
				return AppSettings.getBoolean("webCheckDomains", false);
			}
			
			public static void setWebCheckDomains(boolean on) {
				AppSettings.setBoolean("webCheckDomains", on);
			}
			
			/** The admin username and password */
			public static String getWebUsername() {
				return AppSettings.getString("webUsername", "admin");
			}
			
			public static void setWebUsername(String on) {
				AppSettings.setString("webUsername", on);
			}
	
		
			public static String getWebPassword() {
				return AppSettings.getString("webPassword", "hello");
			}
			
			public static void setWebPassword(String on) {
				AppSettings.setString("webPassword", on);
			}
		
		
			public static String getWebAdminAccount() {
				String v = AppSettings.getString("webAdminAccount11", null);
				// A stored value that is empty or only whitespace becomes null, so callers see the
				// same result for "" or "   " as for the null fallback; a non-blank value is
				// returned untrimmed, so " root " stays " root ".
				if(v != null && v.trim().equals(""))
				{
					v = null;
				}
				return v;
			}
			
			public static void setWebAdminAccount(String on) {
				AppSettings.setString("webAdminAccount11", on);
			}
		
		
			public static boolean getWebDbProtectFlag() {
				// Same key and fallback as getWebDbProtect, so the two getters cannot disagree.
				return AppSettings.getBoolean("webDBProtect", false);
			}
			
			public static void setWebDbProtectFlag(boolean on) {
				AppSettings.setBoolean("webDBProtect", on);
			}
		
			public static String getDbUsername() {
				return AppSettings.getString("dbUsername", "admin");
			}
			
			public static void setDbUsername(String on) {
				AppSettings.setString("dbUsername", on);
			}
		
		
			public static String getDbPasswordAlt() {
				// Same key and fallback as getDbPassword; both setters write the one "dbPassword"
				// entry.
				return AppSettings.getString("dbPassword", "hello");
			}
			
			public static void setDbPasswordAlt(String on) {
				AppSettings.setString("dbPassword", on);
			}
		
		
		
			public static long getWebMaxSessionTime() {
				// The fallback expression 5 * 60000 evaluates to 300000.
				return AppSettings.getLong("webMaxSessionTime", 5 * 60000);
			}
			
			public static void setWebMaxSessionTime(long on) {
				AppSettings.setLong("webMaxSessionTime", on);
			}

			/** The flag indicating that only trace-related actions are permitted
			  * on the client interface.
			  */
			public static boolean getWebClientTraceOnly() {
				return AppSettings.getBoolean("webClientTraceOnly", false);
			}
			
			public static void setWebClientTraceOnly(boolean on) {
				AppSettings.setBoolean("webClientTraceOnly", on);
			}

			/** The maximum number of web users, at least one */
			public static int getWebMaxUsers() {
				// Raised to at least 1 with no upper bound: a stored 0 or a negative number reads
				// as 1, the fallback is 50, and setWebMaxUsers stores the raw value, so the floor
				// is applied on read.
				return (int)Math.max(1,
					AppSettings.getLong("webMaxUsers", 50));
			}
		
			public static void setWebMaxUsers(int on) {
				AppSettings.setLong("webMaxUsers", on);
			}
		
			public static boolean getWebRunning() {
				return AppSettings.getBoolean("webRunning", false);
			}
			
			public static void setWebRunning(boolean on) {
				AppSettings.setBoolean("webRunning", on);
			}
				
				/** Number of web traces; never stored below zero. */
				public static int getWebNumTraces() {
					// Read without clamping; the non-negative rule is kept only by
					// setWebNumTraces, so a negative value written to "webNumTraces" by other code
					// would come back negative.
					return (int)AppSettings.getLong("webNumTraces", 0);
				}
			
				public static void setWebNumTraces(int on) {
					// Negative counts are stored as 0, so setWebNumTraces(-3) writes 0 while
					// setWebNumTraces(7) writes 7.
					AppSettings.setLong("webNumTraces", Math.max(on, 0));
				}
		
					
				/** Period for the "getWebNumTraces" count. */
				public static int getWebNumTracesPeriod() {
					// Stored under its own key and linked to the trace count only by name; nothing
					// in this class updates the two together.
					return (int)AppSettings.getLong("webNumTracesPeriod", 1);
				}
			
				public static void setWebNumTracesPeriod(int on) {
					AppSettings.setLong("webNumTracesPeriod", on);
				}

}
