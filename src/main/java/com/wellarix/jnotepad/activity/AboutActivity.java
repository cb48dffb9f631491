/*
 * Fills the About screen. It logs a view event, then shows the app label, a fixed version string,
 * and the developer name with a contact address from remote config when one applies. It also lists
 * the supported text extensions split across two columns.
 */
package com.wellarix.jnotepad.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellarix.jnotepad.activity.base.BaseActivity;
import com.wellarix.jnotepad.app.MainApplication;
import com.wellarix.jnotepad.pro.R;
import app.files.StringUtils;

/**
 * About activity.
 */
public class AboutActivity extends BaseActivity {

    /**
     * Build About activity
     *
     * @param savedInstanceState Saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Logged with no parameters each time the screen is created, which includes recreation
        // after a configuration change.
        FirebaseAnalytics.getInstance(this)
                .logEvent("view_about", null);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        TextView displayNameTextView = findViewById(R.id.text_app_name);
        TextView versionTextView = findViewById(R.id.text_app_version);
        TextView developerTextView = findViewById(R.id.text_developer);
        TextView supportedExtensions1TextView = findViewById(R.id.text_supported_exts_1);
        TextView supportedExtensions2TextView = findViewById(R.id.text_supported_exts_2);

        displayNameTextView.setText(getString(getApplicationInfo().labelRes));
        versionTextView.setText("Version 1.3.0");

        FirebaseRemoteConfig remoteConfig = getRemoteConfig();
        String developerEmail = remoteConfig.getString("contact_email_address");
        boolean showContact = remoteConfig.getBoolean("show_contact");

        // The address is appended only when it is non-empty and the show_contact flag is on;
        // otherwise just the name is shown.
        developerTextView.setText(
                !developerEmail.isEmpty() && showContact
                        ? getString(R.string.developer_name) + " (" + developerEmail + ")"
                        : getString(R.string.developer_name));

        String[] supportedExtensions = MainApplication.SUPPORTED_TEXT_EXTENSIONS;

        // The first column takes the larger half. With 5 extensions, copyLength is 5/2 + 5%2 = 3,
        // so column one gets items 0 to 2 and column two gets items 3 and 4. With 4 extensions,
        // each column gets 2.
        int copyLength = supportedExtensions.length / 2 + supportedExtensions.length % 2;
        String[] subsetExtensions1 = new String[copyLength];
        String[] subsetExtensions2 = new String[supportedExtensions.length - copyLength];

        System.arraycopy(supportedExtensions, 0, subsetExtensions1, 0, copyLength);
        System.arraycopy(supportedExtensions, copyLength, subsetExtensions2, 0,
                supportedExtensions.length - copyLength);

        // Each column shows one extension per line, in the order of SUPPORTED_TEXT_EXTENSIONS.
        supportedExtensions1TextView.setText(StringUtils.join(subsetExtensions1, "\n"));
        supportedExtensions2TextView.setText(StringUtils.join(subsetExtensions2, "\n"));
    }
}
