/*
 * Holds an in-memory copy of five boolean settings whose preference keys come from string
 * resources. init must run before getInstance, which throws otherwise. The constructor resolves
 * the keys, then load fills the fields from the default shared preferences. When registered as a
 * preference change listener, the object refreshes the matching field on each change and reports
 * the full settings to analytics.
 */
package app.settings;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import androidx.preference.PreferenceManager;

import app.analytics.AnalyticsLogger;

import com.crashlytics.android.Crashlytics;
import com.wellarix.jnotepad.pro.R;

public class AppSettings implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Resolved once in the constructor and compared with changed keys; they must be set before
     * load or the listener runs.
     */
    private final String landscapeKey;
    private final String darkThemeKey;
    private final String showHiddenFilesKey;
    private final String saveWithoutExtKey;
    private final String createHiddenFilesKey;

    private boolean landscape;
    private boolean darkTheme;
    private boolean showHiddenFiles;
    private boolean saveWithoutExt;
    private boolean createHiddenFiles;


    //
    // Initialization
    //

    private static AppSettings instance;

    public static void init(Application application) {
        // Later calls are ignored, so the instance and its cached values are built only once.
        if (instance == null) {
            instance = new AppSettings(application);
        }
    }

    public static AppSettings getInstance() {
        if (instance == null)
            throw new IllegalStateException("SettingsPreference is not initialized");
        return instance;
    }


    //
    // Class
    //

    private AppSettings(Context context) {
        final Resources resources = context.getResources();
        landscapeKey = resources.getString(R.string.preference_landscape_key);
        darkThemeKey = resources.getString(R.string.preference_dark_theme_key);
        showHiddenFilesKey = resources.getString(R.string.preference_show_hidden_files_key);
        saveWithoutExtKey = resources.getString(R.string.preference_save_without_ext_key);
        createHiddenFilesKey = resources.getString(R.string.preference_create_hidden_files_key);
        // Runs only after every key is resolved, because load looks each one up; a setting that
        // was never stored reads as false.
        load(context);
    }

    /**
     * The getters return cached fields; those fields change after construction only through
     * onSharedPreferenceChanged.
     */
    public boolean isLandscape() {
        return landscape;
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }

    public boolean isShowHiddenFiles() {
        return showHiddenFiles;
    }

    public boolean isSaveWithoutExt() {
        return saveWithoutExt;
    }

    public boolean isCreateHiddenFiles() {
        return createHiddenFiles;
    }

    //
    // Private
    //

    final private void load(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        landscape = prefs.getBoolean(landscapeKey, false);
        darkTheme = prefs.getBoolean(darkThemeKey, false);
        showHiddenFiles = prefs.getBoolean(showHiddenFilesKey, false);
        saveWithoutExt = prefs.getBoolean(saveWithoutExtKey, false);
        createHiddenFiles = prefs.getBoolean(createHiddenFilesKey, false);
        // Called after all five fields are filled, so analytics receives a complete snapshot.
        AnalyticsLogger.logSettings(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the field for the changed key is reread; the other fields keep their cached values,
        // and a removed key reads back as false.
        if (landscapeKey.equals(key)) {
            landscape = prefs.getBoolean(key, false);
            Crashlytics.log(Log.DEBUG, "SettingsPreference", key + " = " + landscape);
        }
        else if (darkThemeKey.equals(key)) {
            darkTheme = prefs.getBoolean(key, false);
            Crashlytics.log(Log.DEBUG, "SettingsPreference", key + " = " + darkTheme);
        }
        else if (showHiddenFilesKey.equals(key)) {
            showHiddenFiles = prefs.getBoolean(key, false);
            Crashlytics.log(Log.DEBUG, "SettingsPreference", key + " = " + showHiddenFiles);
        }
        else if (saveWithoutExtKey.equals(key)) {
            saveWithoutExt = prefs.getBoolean(key, false);
            Crashlytics.log(Log.DEBUG, "SettingsPreference", key + " = " + saveWithoutExt);
        }
        else if (createHiddenFilesKey.equals(key)) {
            createHiddenFiles = prefs.getBoolean(key, false);
            Crashlytics.log(Log.DEBUG, "SettingsPreference", key + " = " + createHiddenFiles);
        }
        else return;

        // Unrelated keys return before this point, so analytics is logged only when one of the
        // five tracked settings changed.
        AnalyticsLogger.logSettings(this);
    }
}
