/*
 * Wraps the default shared preferences with typed accessors for a first-run time, a one-shot
 * what's-new flag, the last seen version code, a recents limit and a device id. Each getInstance
 * call builds a new wrapper, and all writes use apply, which commits asynchronously.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

    private final SharedPreferences prefs;


    private AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static final AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public boolean isFirstRun() {
        // A stored time of 0 and an absent key both count as a first run.
        return getFirstRunTime() == 0;
    }

    public void recordFirstRun() {
        if (!isFirstRun()) return;
        // Written only while no time is stored, so later calls keep the original timestamp.
        prefs.edit().putLong("firstRunTime", System.currentTimeMillis()).apply();
    }

    public long getFirstRunTime() {
        return prefs.getLong("firstRunTime", 0);
    }

    public boolean consumeShowWhatsNew() {
        // Reading clears the flag, so only the first call after setShowWhatsNew returns true.
        boolean show = prefs.getBoolean("showWhatsNew", false);
        if (show) {
            prefs.edit().putBoolean("showWhatsNew", false).apply();
        }
        return show;
    }

    public void setShowWhatsNew() {
        prefs.edit().putBoolean("showWhatsNew", true).apply();
    }

    public int getLastAppVersionCode() {
        return prefs.getInt("lastAppVersionCode", 0);
    }

    public void setLastAppVersionCode(int versionCode) {
        prefs.edit().putInt("lastAppVersionCode", versionCode).apply();
    }

    public int getRecentsLimit() {
        // -1 is returned when no limit has been stored.
        return prefs.getInt("recentsLimit", -1);
    }

    public final String getDeviceUuid() {
        return prefs.getString("deviceUUID", null);
    }

    public final void setDeviceUuid(String s) {
        prefs.edit().putString("deviceUUID", s).apply();
    }

}
