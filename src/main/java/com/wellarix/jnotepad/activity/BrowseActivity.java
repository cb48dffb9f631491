/*
 * Hosts the main screen: a toolbar whose home button works the navigation drawer, and a fragment
 * container whose content follows the selected drawer item. Each fragment shown here is a
 * NavDrawerFragment tagged with the ID of the drawer item that opened it. getCurrentItemId reads
 * that tag back, so the back-stack listener can check the matching item and set the title. Remote
 * config decides during setup which drawer items exist. The drawer state stored by the listener
 * lets a back press close a drawer that is still moving.
 */
package com.wellarix.jnotepad.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.browse.BrowseFragment;
import app.browse.RecentsFragment;
import app.ui.drawer.NavDrawerFragment;
import app.files.StringUtils;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellarix.jnotepad.activity.base.BaseActivity;
import com.wellarix.jnotepad.app.MainApplication;
import com.wellarix.jnotepad.pro.R;

/**
 * Main browse activity.
 */
public class BrowseActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Last state reported by the drawer listener. onBackPressed treats STATE_SETTLING like an open
     * drawer and acts on the drawer instead of navigating back.
     */
    private int drawerState;
    private FirebaseAnalytics analytics;
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Get the current fragment.
     *
     * @return The current fragment.
     */
    private NavDrawerFragment getCurrentFragment() {
        // A fragment of another type throws ClassCastException, which is swallowed, so callers get
        // null. A null lookup result passes through the cast unchanged.
        try {
            return (NavDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } catch (RuntimeException e) {
            // Ignore
        }
        return null;
    }

    /**
     * Get ID of the currently selected drawer menu item.
     *
     * @return ID of the currently selected menu item if it exists. Otherwise, return 0.
     */
    private int getCurrentItemId() {
        // Any RuntimeException, for example from a null fragment or one of another type, maps to
        // 0. Android resource IDs are never 0, so findItem with this value finds nothing.
        try {
            NavDrawerFragment fragment = (NavDrawerFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);

            return fragment.getNavMenuId();
        } catch (RuntimeException e) {
            // Ignore
        }
        return 0;
    }

    /**
     * Special configurations for navigation view.
     */
    private void setupNavigationView() {
        // Setup on-fly header view
        View headerView = navigationView.getHeaderView(0);
        if (headerView != null) {
            TextView versionTextView = headerView.findViewById(R.id.text_app_version);
            versionTextView.setText("v1.3.0");
            versionTextView.setVisibility(View.VISIBLE);

            // On layouts that fit system windows, the header is moved down by the status-bar
            // height so its content is not drawn under the translucent status bar. A height of 0
            // or less leaves the padding unchanged.
            boolean shouldHandleSystemWindows = getResources()
                    .getBoolean(R.bool.should_fits_system_windows);

            if (shouldHandleSystemWindows) {
                int statusBarHeight = getStatusBarHeight();
                if (statusBarHeight > 0)
                    headerView.setPadding(0, statusBarHeight, 0, 0);
            }
        }

        // Register drawer menu listener
        navigationView.setNavigationItemSelectedListener(this);

        // We don't want to show contact? Hide nav item.
        String developerEmail = remoteConfig.getString("contact_email_address");
        // The same rule as the About screen: contact appears only with a non-empty address and the
        // show_contact flag on.
        boolean showContact = !StringUtils.isNullOrEmpty(developerEmail)
                && remoteConfig.getBoolean("show_contact");
        if (!showContact)
            navigationView.getMenu().removeItem(R.id.nav_contact);

        // Pro version link enabled?
        if (!remoteConfig.getString("get_pro_version").equals("1")) {
            // Removed for any config value other than exactly "1", including an empty one.
            navigationView.getMenu().removeItem(R.id.nav_pro_version);
        }

        // Select first nav menu item
        navigationView.setCheckedItem(navigationView.getMenu().getItem(0).getItemId());

        // Removed after the first item has been checked, so the menu never offers bookmarks. The
        // "Under construction" branch below stays only as a fallback.
        navigationView.getMenu().removeItem(R.id.nav_files_bookmarks);
    }

    /**
     * Modify back button behavior depending on circumstances.
     */
    @Override
    public void onBackPressed() {
        try {
            // A drawer that is open or still settling takes the back press, and the activity
            // stays.
            if (drawerLayout.isDrawerOpen(Gravity.START) || drawerState == DrawerLayout.STATE_SETTLING) {
                drawerLayout.closeDrawers();
                return;
            }

            // Otherwise a BrowseFragment gets first chance through navigateUp. Default back
            // handling runs only when navigateUp returns false or another fragment is showing. Any
            // exception is swallowed, so the press then has no effect.
            if (!(getCurrentFragment() instanceof BrowseFragment
                    && ((BrowseFragment) getCurrentFragment()).navigateUp()))
                super.onBackPressed();
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Build Browse activity.
     *
     * @param savedInstanceState Saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyThemeTranslucentStatusBar();

        setContentView(R.layout.activity_browse);

        analytics = FirebaseAnalytics.getInstance(this);
        // Must be set before setupNavigationView, which reads remote config values.
        remoteConfig = getRemoteConfig();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Let drawer's navigation icon acts as 'Home' button
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_drawer);
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        // Only state changes are used; they are stored for onBackPressed.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float slideOffset) {
                // Ignore
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Ignore
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Ignore
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState = newState;
            }
        });

        setupNavigationView();

        // Decide what title to display when back stack is popped
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                MenuItem selectedMenuItem = navigationView.getMenu()
                        .findItem(getCurrentItemId());

                String title = "";
                if (selectedMenuItem != null) {
                    selectedMenuItem.setChecked(true);
                    title = selectedMenuItem.getTitle().toString();
                }

                setTitle(title);
            }
        });

        // Display files-browse fragment by default, if there is no specific fragment to display
        if (findViewById(R.id.fragment_container) != null) {
            // On first creation, the first drawer item gets a new BrowseFragment tagged with its
            // ID. After recreation the fragment manager restores the existing fragment, so only
            // the title is rebuilt from that fragment's stored item ID.
            if (savedInstanceState == null) {
                MenuItem selectedMenuItem = navigationView.getMenu().getItem(0);
                setTitle(selectedMenuItem.getTitle().toString());

                NavDrawerFragment browseFragment = new BrowseFragment();
                browseFragment.setNavMenuId(selectedMenuItem.getItemId());

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.fragment_container, browseFragment);
                fragmentTransaction.commit();
            } else {
                MenuItem selectedMenuItem = navigationView.getMenu().findItem(getCurrentItemId());
                if (selectedMenuItem != null)
                    setTitle(selectedMenuItem.getTitle().toString());
            }
        }
    }

    /**
     * Modify navigation icon behavior
     *
     * @param item Menu item.
     * @return Whether the item was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button here is the one showing the drawer icon. Pressing it acts on the drawer
        // at the start edge and is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (recreateIfThemeChanged())
            return;
    }

    //region Handle drawer menu actions

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawers();

        // Reselecting the item already shown returns true without replacing the fragment, so it
        // stays checked.
        int id = item.getItemId();

        // Don't replace the current fragment
        if (getCurrentItemId() == id)
            return true;

        // Stays null for items that open another screen or run an action. Those return false, so
        // the navigation view does not check them and the current fragment's item stays selected.
        NavDrawerFragment fragment = null;

        switch (id) {
            case R.id.nav_files_browse:
                // Remove back stack
                getSupportFragmentManager().popBackStack();
                break;
            case R.id.nav_files_bookmarks:
                Toast.makeText(this, "Under construction", Toast.LENGTH_SHORT).show();
                return false;
            case R.id.nav_files_recents:
                fragment = new RecentsFragment();
                break;
            case R.id.nav_settings:
                startActivityPlain(SettingsActivity.class);
                break;
            case R.id.nav_pro_version:
                MainApplication.openProVersionPage(this, "menu", analytics);
                break;
            case R.id.nav_about:
                startActivityPlain(AboutActivity.class);
                break;
            case R.id.nav_privacy_policy:
                String title = item.getTitle().toString();
                String privacyPolicyUrl = remoteConfig.getString("privacy_policy_url");
                startActivity(WebViewActivity.createIntent(this, title, privacyPolicyUrl));
                break;
            case R.id.nav_contact:
                sendContactEmail(analytics);
                break;
            case R.id.nav_rate_and_review:
                logRateAndReview(analytics);
                break;
        }

        if (fragment != null) {
            // Assign the drawer menu ID to the new fragment
            fragment.setNavMenuId(id);

            // Replace the current fragment via fragment transaction
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.popBackStack();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            // Returning true lets the navigation view show this item as checked.
            return true;
        }

        return false;
    }
    //endregion
}
