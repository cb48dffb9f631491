/*
 * Launch screen with no UI of its own. It asks for permission to write storage and, once granted,
 * resolves a lasting user ID, sets analytics user properties, records first-install data and
 * updates the stored version code. It then starts BrowseActivity and finishes. A remote config
 * fetch starts on every launch, whatever the permission outcome.
 */
package com.wellarix.jnotepad.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellarix.jnotepad.activity.base.BaseActivity;

import app.analytics.AnalyticsLogger;
import app.metadata.DeviceMetadata;
import app.metadata.VariantMetadata;
import app.settings.AppPreferences;
import app.settings.ReminderPreferences;

import java.util.Date;
import java.util.UUID;

public class MainActivity extends BaseActivity {

    private AppPreferences appPrefs = null;

    /**
     * Load Firebase remote configurations.
     */
    private void fetchRemoteConfig() {
        final FirebaseRemoteConfig remoteConfig = getRemoteConfig();

        // The argument is a cache lifetime in seconds: 12 * 60 * 60 = 43200, or twelve hours. The
        // listener is not tied to this activity, which finishes at once, so it still activates the
        // fetched values after the activity stops.
        remoteConfig.fetch(12 * 60 * 60L)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful())
                            remoteConfig.activate();
                    }
                });
    }

    /**
     * Resolve user UUID. If UUID is found in application preferences, make sure it is stored
     * in app metadata and return it. Otherwise, try to load from app metadata. If still not
     * available, create new UUID. The result is then stored in application preferences.
     *
     * @return Device UUID.
     */
    private String resolveUserId() {
        // UUID stored in preferences
        String uuid = appPrefs.getDeviceUuid();
        // Preferences take priority. A stored preference ID is copied into DeviceMetadata, which
        // is saved only when the two differ.
        if (uuid != null && !uuid.isEmpty()) {
            // Make sure the UUID is also stored in DeviceMetadata
            DeviceMetadata deviceMetadata = DeviceMetadata.getInstance();
            if (!uuid.equals(deviceMetadata.getDeviceUUID())) {
                deviceMetadata.setDeviceUUID(uuid);
                deviceMetadata.saveMetadata();
            }
        } else {
            // Without a preference ID, an ID in DeviceMetadata is reused, and a random UUID is
            // created only when neither exists. Either way the result is written to preferences,
            // so the next launch takes the first branch.
            DeviceMetadata deviceMetadata = DeviceMetadata.getInstance();
            uuid = deviceMetadata.getDeviceUUID();
            if (uuid == null || uuid.isEmpty()) {
                // By default, assign random UUID to current device
                uuid = UUID.randomUUID().toString();
                deviceMetadata.setDeviceUUID(uuid);
                deviceMetadata.saveMetadata();
            }

            appPrefs.setDeviceUuid(uuid);
        }

        return uuid;
    }

    /**
     * Do configurations.
     */
    private void setupAndLaunch() {
        appPrefs = AppPreferences.getInstance(this);

        String userId = resolveUserId();
        String reminderStatus = ReminderPreferences.getInstance(this).getReminderStatus();

        AnalyticsLogger.logAppInfo();
        AnalyticsLogger.setUserId(userId);
        AnalyticsLogger.logRateReminder(reminderStatus);

        // Configure Firebase Analytics
        if (appPrefs.isFirstRun()) {
            // First-time analytics setup. When no install timestamp is recorded (0), the current
            // time and this build's version code 14 and name are stored as the first install.
            VariantMetadata metadata = VariantMetadata.getInstance();
            long timestamp = metadata.getFirstInstallTime();
            int versionCode = metadata.getFirstInstallVersionCode();
            String versionName = metadata.getFirstInstallVersionName();

            if (timestamp == 0) {
                timestamp = System.currentTimeMillis();
                versionCode = 14;
                versionName = "1.3.0";

                metadata.update(timestamp, versionCode, versionName);
                metadata.saveMetadata();
            }

            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            analytics.setUserProperty("app_flavor", "proGoogle");
            analytics.setUserProperty("store", "google");
            analytics.setUserProperty("first_install_timestamp", String.valueOf(timestamp));
            analytics.setUserProperty("first_install_datetime", new Date(timestamp).toString());
            analytics.setUserProperty("first_install_vercode", String.valueOf(versionCode));
            analytics.setUserProperty("first_install_vername", versionName);
            analytics.setUserProperty("rate_n_review_reminder", reminderStatus);

            appPrefs.recordFirstRun();
        } else {
            VariantMetadata metadata = VariantMetadata.getInstance();
            // On later launches, a missing first-install record is rebuilt from preferences, with
            // the version name derived from the stored code: 3 gives "1.0.2" and 8 gives "1.1.2".
            if (metadata.getFirstInstallTime() == 0) {
                long timestamp = appPrefs.getFirstRunTime();
                int versionCode = appPrefs.getLastAppVersionCode();

                String versionName;

                if (versionCode < 6)
                    versionName = "1.0." + (versionCode - 1);
                else
                    versionName = "1.1." + (versionCode - 6);

                metadata.update(timestamp, versionCode, versionName);
                metadata.saveMetadata();
            }
        }

        // Update last recorded version code
        int lastVersionCode = appPrefs.getLastAppVersionCode();
        // Code 14 needs no update. A code below 12 also flags a post-upgrade state before the
        // stored code becomes 14. Codes 12, 13 or above 14 are simply overwritten with 14. Every
        // branch starts BrowseActivity.
        if (lastVersionCode == 14) {
            startActivity(new Intent(this, BrowseActivity.class));
        } else if (lastVersionCode < 12) {
            appPrefs.setLastAppVersionCode(14);

            appPrefs.setShowWhatsNew();
            startActivity(new Intent(this, BrowseActivity.class));
        } else {
            appPrefs.setLastAppVersionCode(14);
            startActivity(new Intent(this, BrowseActivity.class));
        }
        // Finishing removes this launch screen, so back from the browse screen does not return
        // here.
        finish();
    }

    /**
     * Request permission for WRITE_EXTERNAL_STORAGE if needed.
     *
     * @param savedInstanceState Saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyThemeNoActionBar();

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // When this returns true, setup runs at once; otherwise it waits for
        // onRequestPermissionsResult with request code 1.
        if (checkOrRequestPermission(permission, 1))
            setupAndLaunch();

        fetchRemoteConfig();
    }

    /**
     * Continue setup if the storage permission was granted; otherwise close the activity.
     *
     * @param requestCode  Request code.
     * @param permissions  Requested permissions.
     * @param grantResults Indicates is permission granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 1, the one used in onCreate, is handled. A denied or cancelled
        // request, which gives an empty grant array, closes the activity without setup.
        if (requestCode != 1)
            return;
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupAndLaunch();
        } else {
            finish();
        }
    }
}
