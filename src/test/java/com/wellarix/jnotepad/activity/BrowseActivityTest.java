/*
 * Exercises the browse activity's navigation drawer, its fragment switching and the back button.
 * Before each test a fresh activity is set up with a pinned sort option and a docs folder in
 * storage. Helpers pick drawer items, read the fragment in the container and the path text, and
 * step the drawer animation by hand so its open and closed states can be checked.
 */
package com.wellarix.jnotepad.activity;

import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.browse.BrowseFragment;
import app.browse.RecentsFragment;
import app.settings.SortPreferences;

import com.google.android.material.navigation.NavigationView;
import com.wellarix.jnotepad.AppTest;
import com.wellarix.jnotepad.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BrowseActivityTest extends AppTest {

    private BrowseActivity activity;

    @Before
    public void startBrowse() {
        // The docs folder gives the back-button test a known child folder to enter and leave.
        SortPreferences.getInstance(app).setDefaultSortOpt(11);
        new File(storage, "docs").mkdirs();
        activity = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private Menu drawerMenu() {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private void pick(int itemId) {
        drawerMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Checks three things together: the fragment type in the container, the checked drawer item
     * and the activity title.
     */
    private void assertShowing(Class<?> type, int itemId, String title) {
        assertTrue(type.isInstance(current()));
        assertTrue(drawerMenu().findItem(itemId).isChecked());
        assertEquals(title, activity.getTitle().toString());
    }

    private String path() {
        return ((TextView) activity.findViewById(R.id.text_path)).getText().toString();
    }

    /** Plays the drawer's slide to its end; nothing draws here, so its frames are stepped by hand. */
    private void settle() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Sixty 16 ms steps advance the clock by 960 ms in total, and computeScroll after each
        // step moves the drawer to where its animation has reached.
        for (int frame = 0; frame < 60; frame++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        ShadowLooper.idleMainLooper();
    }

    private void back() {
        // Back can start a drawer close, so settle plays it to the end before anything is checked.
        activity.onBackPressed();
        settle();
    }

    @Test
    public void drawerOffersContactAndProButNoBookmarksAndOpensScreens() {
        Menu menu = drawerMenu();
        assertNotNull(menu.findItem(R.id.nav_contact));
        assertNotNull(menu.findItem(R.id.nav_pro_version));
        // The menu has no bookmarks item, so findItem returns null.
        assertNull(menu.findItem(R.id.nav_files_bookmarks));
        assertShowing(BrowseFragment.class, R.id.nav_files_browse, "Browse Files");

        pick(R.id.nav_settings);
        // Settings and About open separate activities, so the browse fragment and its checked item
        // stay as they were.
        assertEquals(SettingsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        pick(R.id.nav_about);
        assertEquals(AboutActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertShowing(BrowseFragment.class, R.id.nav_files_browse, "Browse Files");
    }

    @Test
    public void drawerSwitchesFragmentsAndTitleFollowsBackStack() {
        pick(R.id.nav_files_recents);
        assertShowing(RecentsFragment.class, R.id.nav_files_recents, "Recent Files");
        // Recents goes on the back stack; picking Browse again pops it, so the count drops back to
        // 0.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        pick(R.id.nav_files_browse);
        assertShowing(BrowseFragment.class, R.id.nav_files_browse, "Browse Files");
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        pick(R.id.nav_files_recents);
        // Back from Recents returns to browsing instead of leaving the activity.
        back();
        assertShowing(BrowseFragment.class, R.id.nav_files_browse, "Browse Files");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backClosesDrawerThenGoesUpThenLeaves() {
        ((BrowseFragment) current()).navigateTo(new File(storage, "docs").getAbsolutePath());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The home button opens the drawer, and true shows the activity handled the item.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        settle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // The first back only closes the drawer and keeps the folder, the second goes up to the
        // root, and only the third, at the root, finishes the activity.
        back();
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        assertEquals("/docs", path());
        back();
        assertEquals("/", path());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}
