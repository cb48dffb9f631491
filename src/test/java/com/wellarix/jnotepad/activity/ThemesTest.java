/*
 * Opens every screen under the light and the dark theme and checks that each one resolves the
 * matching primary color and shows its expected texts. openAll writes the theme preference, resets
 * the AppSettings singleton by reflection so it reads the preference again, writes a sample file,
 * and then calls open once per activity. open searches the decor view tree with shows, waiting for
 * texts that appear only after background loading. A separate test collects the drawable resource
 * ids of six buttons and icons to check that they are distinct.
 */
package com.wellarix.jnotepad.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.settings.AppSettings;

import com.wellarix.jnotepad.AppTest;
import com.wellarix.jnotepad.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every screen opens, finds its views and shows its texts in the light and the dark theme. */
public class ThemesTest extends AppTest {

    @Test
    public void screensOpenInLightTheme() throws Exception {
        openAll(false);
    }

    @Test
    public void screensOpenInDarkTheme() throws Exception {
        openAll(true);
    }

    @Test
    public void imageButtonsShowSixDifferentImages() {
        Activity browse = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        // EditActivity needs an existing file, so one is written first.
        Activity edit = Robolectric.buildActivity(EditActivity.class,
                EditActivity.newEditIntent(app, write(new File(storage, "a.txt"), "a"))).setup().get();
        Set<Integer> images = new HashSet<>();
        for (int id : new int[]{R.id.button_home, R.id.button_navigate_up}) {
            // getCreatedFromResId yields the drawable's resource id, and collecting these in a set
            // means two equal images would shrink its size below six.
            images.add(Shadows.shadowOf(((ImageButton) browse.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        for (int id : new int[]{R.id.button_prev, R.id.button_next, R.id.button_close}) {
            images.add(Shadows.shadowOf(((ImageButton) edit.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        Toolbar toolbar = browse.findViewById(R.id.toolbar);
        images.add(Shadows.shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        assertEquals(6, images.size());
    }

    private void openAll(boolean dark) throws Exception {
        // AppSettings was read when the app was created; read it again with the theme chosen.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preference_dark_theme_key), dark).commit();
        // The static field has to be named "instance"; if it is renamed, getDeclaredField throws
        // NoSuchFieldException.
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppSettings.init(app);
        File file = write(new File(storage, "theme.txt"), "themed text");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));

        // MainActivity is given no texts, so only its theme color is checked.
        open(MainActivity.class, null, dark);
        open(BrowseActivity.class, null, dark, "Browse Files", "theme.txt");
        open(EditActivity.class, EditActivity.newEditIntent(app, file), dark, "theme.txt", "themed text");
        open(ViewActivity.class, view, dark, "theme.txt", "themed text");
        open(SettingsActivity.class, null, dark, "Settings", "Dark theme");
        open(AboutActivity.class, null, dark, "About", "Version 1.3.0", "Notepad Pro Team (support@example.com)");
        open(HelpActivity.class, null, dark, "Help", "About", "Contact Us", "Privacy Policy");
        // "Loading…" is expected because the page has reported no progress yet.
        open(WebViewActivity.class, WebViewActivity.createIntent(app, "Privacy Policy", "https://example.com/p"),
                dark, "Privacy Policy", "Loading…");
        // The What's New pager is an AppCompatActivity outside BaseActivity: it keeps the
        // manifest's light theme.
        open(WhatsNewActivity.class, null, false, "What's New", "Find Text", "Next");
    }

    private void open(Class<? extends Activity> type, Intent intent, boolean dark, String... texts) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        TypedValue primary = new TypedValue();
        assertTrue(activity.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true));
        // The screen's simple name serves as the failure message; the color resource picked by the
        // flag is compared with the resolved attribute value.
        assertEquals(type.getSimpleName(),
                ContextCompat.getColor(app, dark ? R.color.primary_dark_theme : R.color.primary), primary.data);
        View root = activity.getWindow().getDecorView();
        for (String text : texts) {
            try {
                // The AssertionError from waitFor is rethrown with the screen name, so a failure
                // shows which screen lacks which text.
                waitFor(() -> shows(root, text));
            } catch (AssertionError e) {
                throw new AssertionError(type.getSimpleName() + " does not show " + text, e);
            }
        }
    }

    /** True when a shown TextView under root displays exactly this text. */
    private static boolean shows(View root, String text) {
        // isShown is false when the view or any ancestor is hidden, and the text has to match in
        // full rather than as a substring.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        // Searches the tree depth first and stops at the first match.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
