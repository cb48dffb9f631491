/*
 * Checks the About screen, the four Help entries and the drawer's pro-version item by building
 * each activity with Robolectric, triggering an entry and inspecting the intent it starts and the
 * analytics line it logs. The click helper is used four times in a row on one HelpActivity, and
 * each call returns the intent started by the entry just clicked. The privacy entry's intent is
 * then fed to a separately built WebViewActivity, because Robolectric records started activities
 * but does not launch them.
 */
package com.wellarix.jnotepad.activity;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.wellarix.jnotepad.AppTest;
import com.wellarix.jnotepad.app.MainApplication;
import com.wellarix.jnotepad.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** About, Help and the pages Help and the drawer open: privacy policy, mail, store links. */
public class InfoPagesTest extends AppTest {

    /**
     * Shared prefix of both store links; each test appends its own package id and referrer query.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    /**
     * Casts the found view, so an id that names no TextView fails with ClassCastException instead
     * of returning text.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsNameVersionContactAndExtensions() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("Notepad Pro", text(about, R.id.text_app_name));
        assertEquals("Version 1.3.0", text(about, R.id.text_app_version));
        assertEquals("Notepad Pro Team (support@example.com)", text(about, R.id.text_developer));
        // The extensions are split over two newline-separated columns, and the first column gets
        // the larger half.
        String[] first = text(about, R.id.text_supported_exts_1).split("\n");
        String[] second = text(about, R.id.text_supported_exts_2).split("\n");
        String[] all = MainApplication.SUPPORTED_TEXT_EXTENSIONS;
        // Integer division rounds up here: with 7 extensions the first column holds (7+1)/2 = 4
        // and the second holds 3.
        assertEquals((all.length + 1) / 2, first.length);
        // Both columns keep the list order, so the first column is a prefix of the list and the
        // second column is the rest.
        assertEquals(Arrays.asList(all).subList(0, first.length), Arrays.asList(first));
        assertEquals(Arrays.asList(all).subList(first.length, all.length), Arrays.asList(second));
        assertTrue(logged("FirebaseAnalytics", "event view_about"));
    }

    /**
     * Compares each row's toString with the title and clicks with a null view, using the position
     * as the id. A title with no row throws an AssertionError that names the title, so a renamed
     * entry fails here rather than as a null intent later.
     */
    private static Intent click(HelpActivity help, String title) {
        ListView list = help.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(null, i, i);
                return nextStarted(help);
            }
        }
        throw new AssertionError("no entry " + title);
    }

    @Test
    public void helpEntriesOpenTheirPages() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("deviceUUID", "ab12-cd34").commit();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = help.findViewById(R.id.list);
        // Four rows, and the test below clicks all four.
        assertEquals(4, list.getCount());

        assertEquals(AboutActivity.class.getName(), click(help, "About").getComponent().getClassName());

        // Contact opens a chooser, and the mail intent is wrapped inside it as EXTRA_INTENT.
        Intent chooser = click(help, "Contact Us");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        Uri mailto = mail.getData();
        assertTrue(mailto.toString(), mailto.toString().startsWith("mailto:support@example.com?"));
        // Takes the raw subject value between "subject=" and the next "&", then decodes it so that
        // percent-encoding does not affect the comparison.
        String subject = mailto.toString().split("subject=")[1].split("&")[0];
        assertEquals("[Notepad Pro] ab12", Uri.decode(subject));
        assertTrue(logged("FirebaseAnalytics", "event contact"));

        Intent privacy = click(help, "Privacy Policy");
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        assertEquals("Privacy Policy", page.getTitle().toString());
        WebView web = page.findViewById(R.id.webview);
        assertEquals("https://example.com/privacy", Shadows.shadowOf(web).getLastLoadedUrl());
        View progress = page.findViewById(R.id.text_progress);
        // Below 100 the progress text stays visible and the page stays hidden; at 100 the two
        // swap.
        Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        Intent store = click(help, "Rate and Review");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The referrer is percent-encoded in the query, and the colon inside its value is encoded
        // twice, as %253A.
        assertEquals(STORE + "com.wellarix.jnotepad.pro&referrer=utm_source%3Dapp%253Acom.wellarix.jnotepad.pro",
                store.getDataString());
        assertTrue(logged("FirebaseAnalytics", "event rate_n_review {store=google}"));
    }

    @Test
    public void drawerOpensProVersionStorePage() {
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        NavigationView nav = browse.findViewById(R.id.nav_view);

        // The listener is called directly with the menu item, so no drawer has to be opened or
        // clicked.
        browse.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_pro_version));

        Intent store = nextStarted(browse);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Unlike the Help rating link, this one names a different package id and adds a menu
        // medium to the referrer.
        assertEquals(STORE + "com.example.notepad.pro&referrer=utm_source%3Dapp%253Acom.wellarix.jnotepad.pro"
                + "%26utm_medium%3Dmenu", store.getDataString());
        assertTrue(logged("FirebaseAnalytics", "event get_pro_version {store=google}"));
    }
}
