/*
 * Shows the preference screen from the settings XML and reacts to two of its entries. While the
 * screen is resumed, the AppSettings singleton is registered as a shared-preference change
 * listener, and it is unregistered on pause. Turning the landscape option off while the device is
 * in portrait locks the activity to portrait, and changing the dark theme option recreates the
 * activity after a short delay.
 */
package app.browse;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.wellarix.jnotepad.pro.R;

import app.settings.AppSettings;

public class SettingsFragment extends PreferenceFragmentCompat {

    private AppSettings preferences;

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters in the pause callback, matching the registration in onResume(), so the listener is
        // active only while the screen is in front.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched here, right before registering, so onPause unregisters the same object.
        preferences = AppSettings.getInstance();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferences);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);

        Preference preference = findPreference(getString(R.string.preference_landscape_key));
        if (preference != null) {
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        int activityOrientation = activity.getRequestedOrientation();
                        // Any value other than Boolean.TRUE counts as off.
                        boolean isLandscape = Boolean.TRUE.equals(newValue);
                        int screenOrientation = activity.getResources().getConfiguration().orientation;

                        // Example: option turned off, activity not already locked to portrait and
                        // device in portrait, so it is locked to portrait. In landscape, or with
                        // the option turned on, nothing changes.
                        if (!isLandscape
                                && activityOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                && screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                    // Always returns true, so the new value is stored.
                    return true;
                }
            });
        }

        preference = findPreference(getString(R.string.preference_dark_theme_key));
        if (preference != null) {
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Runs on a background thread; the listener has already returned
                                // true, so the value is stored before the activity is recreated
                                // 250 ms later on the UI thread.
                                Thread.sleep(250);
                                final FragmentActivity fragmentActivity = getActivity();
                                // The fragment may have been detached during the wait, in which
                                // case nothing is recreated.
                                if (fragmentActivity != null) {
                                    fragmentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            fragmentActivity.recreate();
                                        }
                                    });
                                }
                            } catch (InterruptedException e) {

                            }
                        }
                    })).start();

                    return true;
                }
            });
        }
    }
}
