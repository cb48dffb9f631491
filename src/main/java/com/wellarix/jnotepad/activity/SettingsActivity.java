/*
 * Shows the settings screen by placing a SettingsFragment in the fragment container each time the
 * activity is created.
 */
package com.wellarix.jnotepad.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import app.browse.SettingsFragment;

import com.wellarix.jnotepad.activity.base.BaseActivity;
import com.wellarix.jnotepad.pro.R;

/**
 * Settings activity.
 */

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        ActionBar actionBar = k();
        if (actionBar != null)
            actionBar.d(true);

        FragmentTransaction fragmentTransaction = g().a();
        // A new SettingsFragment is built on every onCreate, including recreation, whether or not
        // one was restored.
        fragmentTransaction.b(R.id.fragment_container, new SettingsFragment());
        fragmentTransaction.a();
    }
}
