/*
 * Walks through the two-page What's New pager. It checks that the ViewPager's scroller was
 * replaced, that the dot indicator follows the page, and that the button label changes on the last
 * page. The final click opens Browse, finishes the pager and stores the current version code.
 */
package com.wellarix.jnotepad.activity;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.settings.AppPreferences;
import app.view.FixedDurationScroller;

import com.wellarix.jnotepad.AppTest;
import com.wellarix.jnotepad.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WhatsNewActivityTest extends AppTest {

    /**
     * The dots are TextViews, and these are their text colors for the current page and the other
     * pages.
     */
    private static final int ACTIVE = Color.parseColor("#2ECCAD");
    private static final int INACTIVE = Color.parseColor("#E0E0E0");

    private static void assertDots(LinearLayout dots, int active) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            assertEquals("dot " + i, i == active ? ACTIVE : INACTIVE,
                    ((TextView) dots.getChildAt(i)).getCurrentTextColor());
        }
    }

    @Test
    public void pagesThroughAndOpensBrowse() throws Exception {
        // An older version code is seeded so the final step can be seen raising it to 14.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lastAppVersionCode", 8).commit();
        WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        ViewPager pager = whatsNew.findViewById(R.id.container);
        LinearLayout dots = whatsNew.findViewById(R.id.indicator_container);
        Button button = whatsNew.findViewById(R.id.button_next);

        // mScroller is private to ViewPager, so reflection is the only way to confirm that
        // FixedDurationScroller replaced it.
        Field scroller = ViewPager.class.getDeclaredField("mScroller");
        scroller.setAccessible(true);
        assertTrue(scroller.get(pager) instanceof FixedDurationScroller);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        assertDots(dots, 0);
        assertEquals(whatsNew.getString(R.string.button_next), button.getText().toString());

        button.performClick();
        // Runs the pending main-thread work so the page change and its callbacks land before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(600, ((Scroller) scroller.get(pager)).getDuration());
        assertDots(dots, 1);
        assertEquals("Got it", button.getText().toString());
        assertFalse(whatsNew.isFinishing());

        // On the last page the same button leaves the pager instead of scrolling.
        button.performClick();
        assertEquals(BrowseActivity.class.getName(), nextStarted(whatsNew).getComponent().getClassName());
        assertTrue(whatsNew.isFinishing());
        assertEquals(14, AppPreferences.getInstance(app).getLastAppVersionCode());
    }
}
