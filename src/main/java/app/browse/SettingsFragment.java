package app.browse;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.g;

import com.wellarix.jnotepad.pro.R;

import app.settings.AppSettings;

/**
 * Settings screen. While the screen is resumed, AppSettings listens for preference changes.
 */
public class SettingsFragment extends g {

    private AppSettings preferences;

    @Override
    public void T() {
        super.T();
        // Unregisters in the pause callback, matching the registration in U(), so the listener is
        // active only while the screen is in front.
        p0().h().unregisterOnSharedPreferenceChangeListener(preferences);
    }

    @Override
    public void U() {
        super.U();
        preferences = AppSettings.getInstance();
        p0().h().registerOnSharedPreferenceChangeListener(preferences);
    }

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
        a(R.xml.settings, rootKey);

        Preference preference = a(a(R.string.preference_landscape_key));
        if (preference != null) {
            preference.a(new Preference.d_2() {
                @Override
                public boolean a(Preference preference, Object newValue) {
                    Activity activity = f();
                    if (activity != null) {
                        int activityOrientation = activity.getRequestedOrientation();
                        boolean isLandscape = Boolean.TRUE.equals(newValue);
                        int screenOrientation = activity.getResources().getConfiguration().orientation;

                        // When landscape is turned off while the screen is portrait but the
                        // activity is not locked to portrait, the activity is locked to portrait.
                        if (!isLandscape
                                && activityOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                && screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                    return true;
                }
            });
        }

        preference = a(a(R.string.preference_dark_theme_key));
        if (preference != null) {
            preference.a(new Preference.d_2() {
                @Override
                public boolean a(Preference preference, Object newValue) {
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(250);
                                final androidx.fragment.app.d_2 fragmentActivity = f();
                                // The fragment may have been detached during the wait. With no
                                // activity, nothing is recreated.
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
