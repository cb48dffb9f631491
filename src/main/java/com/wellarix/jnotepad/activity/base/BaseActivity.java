/*
 * Base for the app's activities. It starts activities with a slide-in transition and plays the
 * matching exit transition when such an activity finishes. It picks a light or dark theme from
 * AppSettings before the layout is set and re-applies the orientation setting on each resume. It
 * also offers helpers for permissions, the status bar height, Remote Config, the store page and a
 * contact email. A subclass calls one theme method after super.onCreate and before setContentView,
 * and recreateIfThemeChanged later compares the current setting with the theme recorded then.
 */
package com.wellarix.jnotepad.activity.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.settings.AppPreferences;
import app.settings.AppSettings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellarix.jnotepad.app.MainApplication;
import com.wellarix.jnotepad.pro.R;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Intent extra set by startIntentAnimated; finish reads it from the activity's own launch
     * intent, so only activities started that way play the closing slide-out. The class-name
     * prefix keeps the key apart from other extras.
     */
    private static final String EXTRA_WITH_ANIM = BaseActivity.class.getCanonicalName() + ".extra.WITH_ANIM";
    /**
     * themeApplied lets setContentView fall back to the default theme; darkTheme records the theme
     * actually set, for recreateIfThemeChanged.
     */
    private boolean themeApplied, darkTheme;
    /**
     * Cached pixel height; 0 means not yet looked up and -1 a failed lookup, and since both are <=
     * 0, getStatusBarHeight looks it up again on the next call.
     */
    private int statusBarHeight;

    protected void startActivityPlain(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    protected void startActivityAnimated(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startIntentAnimated(intent);
    }

    /**
     * The flag tells the started activity to reverse the animation in its finish;
     * overridePendingTransition must follow startActivity to affect this launch.
     */
    protected void startIntentAnimated(Intent intent) {
        intent.putExtra(EXTRA_WITH_ANIM, true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, android.R.anim.fade_out);
    }

    @Override
    public void finish() {
        // The transition is overridden after super.finish because it applies to the transition
        // that finish has just started.
        super.finish();
        Intent intent = getIntent();
        if (intent.getBooleanExtra(EXTRA_WITH_ANIM, false)) {
            overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out);
        }
    }

    protected FirebaseRemoteConfig getRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Set default Remote Config parameter values.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        return remoteConfig;
    }

    protected int getStatusBarHeight() {
        // If the system has no status_bar_height dimen, resourceId is 0, the field stays 0 and 0
        // is returned; a RuntimeException while reading the size returns -1.
        if (statusBarHeight <= 0) {
            // Retrieve Status Bar Height
            int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                try {
                    statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
                } catch (RuntimeException e) {
                    statusBarHeight = -1;
                }
            }
        }
        return statusBarHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // themeApplied is cleared after super.onCreate, so a theme method called before
        // super.onCreate is forgotten and setContentView then applies the default action-bar theme
        // instead.
        super.onCreate(savedInstanceState);
        // Reset theme state
        themeApplied = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back key rather than navigating to a parent
        // activity.
        if (android.R.id.home == id) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set orientation
        int orientation = AppSettings.getInstance().isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Read on every resume, so a changed landscape setting takes effect when this activity
        // comes back to the foreground; with landscape off the activity is locked to portrait.
        setRequestedOrientation(orientation);
    }

    // Applies the light or dark theme with an action bar
    protected void applyTheme() {
        // Setting themeApplied stops setContentView from replacing this choice; setTheme only has
        // effect before the views are inflated.
        themeApplied = true;
        darkTheme = AppSettings.getInstance().isDarkTheme();
        setTheme(darkTheme ? R.style.AppTheme_Dark : R.style.AppTheme_Light);
    }

    // Applies the light or dark theme without an action bar
    protected void applyThemeNoActionBar() {
        themeApplied = true;
        darkTheme = AppSettings.getInstance().isDarkTheme();
        setTheme(darkTheme ? R.style.AppTheme_Dark_NoActionBar : R.style.AppTheme_Light_NoActionBar);
    }

    // Applies the light or dark theme without an action bar and with a translucent status bar
    protected void applyThemeTranslucentStatusBar() {
        themeApplied = true;
        darkTheme = AppSettings.getInstance().isDarkTheme();
        setTheme(darkTheme ? R.style.AppTheme_Dark_NoActionBar_TranslucentStatusBar : R.style.AppTheme_Light_NoActionBar_TranslucentStatusBar);
    }

    // Recreates the activity when the theme setting differs from the applied theme
    protected boolean recreateIfThemeChanged() {
        // Compares with the theme recorded by the last apply method; for example, an activity
        // themed while the setting was light holds false, so after dark is turned on this
        // recreates it and returns true.
        final boolean darkTheme = AppSettings.getInstance().isDarkTheme();
        if (darkTheme != this.darkTheme) {
            recreate();
            return true;
        }
        return false;
    }

    // Fallback method to apply default theme if the activity doesn't apply any theme in onCreate method.
    @Override
    public void setContentView(int layoutResID) {
        // When theme not specifically applied, a default theme will be applied
        if (!themeApplied) {
            // Reached when no theme method ran since onCreate; calling it here keeps setTheme
            // ahead of the layout inflation in super.setContentView.
            applyTheme();
        }
        super.setContentView(layoutResID);
    }

    protected boolean checkOrRequestPermission(String permission, int requestCode) {
        // Request required permissions
        if (!MainApplication.isPermissionGranted(this, permission)) {
            // Returns false right after asking; the grant or denial arrives later in
            // onRequestPermissionsResult with the same requestCode.
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    protected boolean logRateAndReview(FirebaseAnalytics firebaseAnalytics) {
        // Rate and Review
        String packageName = getPackageName();
        // The event is logged only when openStorePage reports that it started an activity; the
        // null store label leaves the medium part out of the referrer.
        if (MainApplication.openStorePage(this, packageName, null)) {
            // Log the event to Firebase
            Bundle params = new Bundle();
            params.putString("store", "google");
            firebaseAnalytics.logEvent("rate_n_review", params);
            return true;
        }
        return false;
    }

    protected boolean sendContactEmail(FirebaseAnalytics firebaseAnalytics) {
        // Contact us via email
        FirebaseRemoteConfig remoteConfig = getRemoteConfig();
        String emailAddress = remoteConfig.getString("contact_email_address");
        // An empty address from Remote Config or its defaults shows a toast and returns false
        // without building the email.
        if (!emailAddress.isEmpty()) {
            String deviceUuid = AppPreferences.getInstance(this).getDeviceUuid();
            if (deviceUuid != null && !deviceUuid.isEmpty()) {
                String[] tokens = deviceUuid.split("-");
                // Keeps the part before the first dash, for example "ab12-cd34" gives "ab12"; a
                // null id is joined into the subject as the text null.
                deviceUuid = tokens[0];
            }
            // Subject and body go through Uri.encode so that spaces, brackets and newlines survive
            // inside the mailto query string.
            String subject = Uri.encode("[" + getString(R.string.app_name) + "] " + deviceUuid);
            String body = Uri.encode("\n\n\n" +
                    "----------------------------------------" +
                    String.format("\nDevice Brand: %s", Build.BRAND) +
                    String.format("\nDevice Model: %s", Build.MODEL) +
                    String.format("\nOS Version: %s (%s)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT) +
                    String.format("\nApp Version: %s-%s (%s)", "1.3.0", "proGoogle", 14) +
                    "\n----------------------------------------");
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + emailAddress + "?subject=" + subject + "&body=" + body));
            try {
                // The chooser lists apps that handle a mailto SENDTO; the contact event is logged
                // only after startActivity returns without ActivityNotFoundException.
                startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
                // Log the event to Firebase
                firebaseAnalytics.logEvent("contact", null);
                return true;
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "Email apps not found.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Contact detail is not specified.", Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
