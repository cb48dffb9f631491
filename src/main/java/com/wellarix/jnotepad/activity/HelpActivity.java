/*
 * Lists help entries (About, an optional contact entry, privacy policy, and rate and review) and
 * runs the action for the tapped one. Remote config values are read once in onCreate, before the
 * list is built, so values fetched later appear only when the screen is created again.
 */
package com.wellarix.jnotepad.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellarix.jnotepad.activity.base.BaseActivity;
import com.wellarix.jnotepad.pro.R;

import java.util.ArrayList;

/**
 * Help main page activity.
 */

public class HelpActivity extends BaseActivity {

    private FirebaseAnalytics analytics;
    private FirebaseRemoteConfig remoteConfig = null;
    /**
     * The contact entry needs the show_contact flag on and a non-empty address. A null or empty
     * address turns it off whatever the flag says.
     */
    private boolean showContact = false;
    private String contactEmail = "";
    private String privacyPolicyUrl = "";

    /**
     * Build Help Activity.
     *
     * @param savedInstanceState Saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        analytics = FirebaseAnalytics.getInstance(this);
        remoteConfig = getRemoteConfig();
        showContact = remoteConfig.getBoolean("show_contact");
        contactEmail = remoteConfig.getString("contact_email_address");
        if (contactEmail == null || contactEmail.isEmpty())
            showContact = false;
        privacyPolicyUrl = remoteConfig.getString("privacy_policy_url");

        ListView menuList = findViewById(R.id.list);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Actions switch on each item's fixed id, not its position, because positions
                // shift when contact is left out. Privacy policy then sits at position 1 but keeps
                // id 3.
                HelpItem item = (HelpItem) parent.getItemAtPosition(position);

                switch (item.getId()) {
                    case 1:
                        startActivityAnimated(AboutActivity.class);
                        break;
                    case 2:
                        sendContactEmail(analytics);
                        break;
                    case 3:
                        String title = item.getTitle();
                        startIntentAnimated(WebViewActivity.createIntent(HelpActivity.this,
                                title, privacyPolicyUrl));
                        break;
                    case 4:
                        // Rate and review is the last case, so no break is needed.
                        logRateAndReview(analytics);
                }
            }
        });

        menuList.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, buildMenuItems()));
    }

    /**
     * Build menu item.
     */
    private HelpItem[] buildMenuItems() {
        // 3 is only the starting capacity; the list grows to four entries when contact is shown.
        ArrayList<HelpItem> menu = new ArrayList<>(3);

        menu.add(new HelpItem(1, getString(R.string.activity_about)));

        if (showContact)
            menu.add(new HelpItem(2, getString(R.string.activity_contact)));

        menu.add(new HelpItem(3, getString(R.string.activity_privacy_policy)));
        menu.add(new HelpItem(4, getString(R.string.activity_rate_review)));

        return menu.toArray(new HelpItem[menu.size()]);
    }

    private class HelpItem {

        private final int id;
        private final String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        /**
         * ArrayAdapter shows each row through toString, so the title is the text the user sees.
         */
        @Override
        public String toString() {
            return title;
        }

        private HelpItem(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }
}
