/*
 * Drives the settings screen's switches and checks their effect on the app-wide settings and on
 * the browse screen. Each test flips switches through flip, which finds the settings fragment,
 * clicks the preference with the given key and idles the looper so listeners run. Browse
 * activities are paused and stopped around the settings screen and restarted afterwards, as when a
 * user goes to settings and back. This lets the tests check what the browse screen picks up on its
 * return.
 */
package app.browse;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.TypedValue;

import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import app.settings.AppSettings;
import app.settings.SortPreferences;

import com.wellarix.jnotepad.AppTest;
import com.wellarix.jnotepad.activity.BrowseActivity;
import com.wellarix.jnotepad.activity.SettingsActivity;
import com.wellarix.jnotepad.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class SettingsFragmentTest extends AppTest {

    /**
     * Controller of the settings activity opened by openSettings; tests drive its lifecycle
     * through it and reach the current instance after a recreate.
     */
    private ActivityController<SettingsActivity> settings;

    private void openSettings() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the switch with this key on the settings screen. */
    private void flip(int keyId) {
        SettingsFragment fragment = (SettingsFragment) settings.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // The key is looked up from its string resource; the cast expects a switch preference
        // under that key.
        SwitchPreferenceCompat preference = fragment.findPreference(app.getString(keyId));
        preference.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Resolves the theme attribute; a nonzero data value means the active theme declares itself
     * light.
     */
    private static boolean isLight(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    @Test
    public void fileSwitchesChangeListAndRenameRules() {
        // Pins the default sort option so the browse list comes back in the order the assertions
        // expect.
        SortPreferences.getInstance(app).setDefaultSortOpt(11);
        write(new File(storage, ".hidden.txt"), "h");
        write(new File(storage, "notes.txt"), "n");
        ActivityController<BrowseActivity> browse = Robolectric.buildActivity(BrowseActivity.class).setup();
        // Before the switches are flipped, the dot file is left out of the list.
        assertEquals(Collections.singletonList("notes.txt"), BrowseFragmentTest.names(browse.get()));

        browse.pause().stop();
        openSettings();
        flip(R.string.preference_show_hidden_files_key);
        flip(R.string.preference_save_without_ext_key);
        flip(R.string.preference_create_hidden_files_key);
        settings.pause();
        // Once the screen has left the front, preference edits no longer reach the app.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preference_show_hidden_files_key), false).commit();
        assertTrue(AppSettings.getInstance().isShowHiddenFiles());
        settings.stop().destroy();

        // Back at the front, the browse screen reloads and now lists the hidden file too.
        browse.restart().resume();
        assertEquals(Arrays.asList(".hidden.txt", "notes.txt"), BrowseFragmentTest.names(browse.get()));
        // A dot name without extension is taken as typed.
        BrowseFragment fragment = (BrowseFragment) browse.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        BrowseFragmentTest.longPress(fragment, 3, "notes.txt");
        // The rename dialog no longer showing means the name was accepted; the file checks below
        // confirm the rename.
        assertFalse(BrowseFragmentTest.enter(".memo").isShowing());
        assertTrue(new File(storage, ".memo").isFile());
        assertFalse(new File(storage, "notes.txt").exists());
    }

    @Test
    public void landscapeSwitchFreesOrientationOnResume() {
        openSettings();
        Activity activity = settings.get();
        // A new settings screen starts locked to portrait while the landscape switch is off.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        flip(R.string.preference_landscape_key);
        assertTrue(AppSettings.getInstance().isLandscape());
        // The switch alone does not free the screen; the requested orientation changes only once
        // the activity resumes again.
        settings.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // Turning it off while upright locks the screen at once.
        flip(R.string.preference_landscape_key);
        assertFalse(AppSettings.getInstance().isLandscape());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void darkThemeRecreatesSettingsAndBrowse() {
        SortPreferences.getInstance(app).setDefaultSortOpt(11);
        ActivityController<BrowseActivity> browse = Robolectric.buildActivity(BrowseActivity.class).setup();
        BrowseActivity lightBrowse = browse.get();
        assertTrue(isLight(lightBrowse));
        browse.pause().stop();

        openSettings();
        final SettingsActivity lightSettings = settings.get();
        flip(R.string.preference_dark_theme_key);
        assertTrue(AppSettings.getInstance().isDarkTheme());
        // The theme change recreates the activity after the click returns, so the test polls until
        // the controller holds a new instance.
        waitFor(() -> settings.get() != lightSettings);
        assertFalse(isLight(settings.get()));
        settings.pause().stop().destroy();

        // The browse screen, stopped during the change, is rebuilt on return; the idle runs the
        // posted recreation before the instance and theme are compared.
        browse.restart().resume();
        ShadowLooper.idleMainLooper();
        assertNotSame(lightBrowse, browse.get());
        assertFalse(isLight(browse.get()));
    }
}
