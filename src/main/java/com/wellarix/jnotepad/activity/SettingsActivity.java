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

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A new SettingsFragment is built on every onCreate, including recreation, whether or not
        // one was restored.
        fragmentTransaction.replace(R.id.fragment_container, new SettingsFragment());
        fragmentTransaction.commit();
    }
}
