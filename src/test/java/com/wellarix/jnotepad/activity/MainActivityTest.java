/*
 * Covers MainActivity's launch paths: with storage permission it records ids and forwards to
 * Browse, on denial it closes, and after an upgrade it flags What's New. Results are read back
 * from the AppPreferences, DeviceMetadata and VariantMetadata singletons, and also from the
 * metadata files themselves through SecureTextFile. Preferences are seeded before the activity is
 * built, because the activity reads them during setup.
 */
package com.wellarix.jnotepad.activity;

import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import app.files.SecureTextFile;
import app.metadata.DeviceMetadata;
import app.metadata.VariantMetadata;
import app.settings.AppPreferences;

import com.wellarix.jnotepad.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void grantedLaunchRecordsIdsAndOpensBrowse() throws Exception {
        // Nothing is denied here, unlike deniedLaunchCloses, so setup runs through to the Browse
        // screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(BrowseActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());

        AppPreferences prefs = AppPreferences.getInstance(app);
        String uuid = prefs.getDeviceUuid();
        assertNotNull(uuid);
        assertFalse(prefs.isFirstRun());
        // 14 is the current version code that every test here expects after launch.
        assertEquals(14, prefs.getLastAppVersionCode());
        // The device id is also kept in the encrypted metadata file, and the first install.
        assertEquals(uuid, DeviceMetadata.getInstance().getDeviceUUID());
        String root = metadataRoot.getAbsolutePath();
        // The device record lives at the metadata root and the first-install record lives in a
        // proGoogle subfolder, and each is opened with its own second constructor argument.
        JSONObject meta = new JSONObject(new SecureTextFile(root + "/meta", "com.example.notepad").read());
        assertEquals(uuid, meta.getString("deviceUUID"));
        JSONObject vmeta = new JSONObject(new SecureTextFile(root + "/proGoogle/vmeta", "com.example.notepad.proGoogle").read());
        assertEquals(14, vmeta.getInt("firstInstallVersionCode"));
        assertEquals("1.3.0", vmeta.getString("firstInstallVersionName"));
        // The install time is set at run time, so only its positivity can be checked.
        assertTrue(VariantMetadata.getInstance().getFirstInstallTime() > 0);
        assertTrue(logged("FirebaseAnalytics", "first_install_vercode = 14"));
        assertTrue(logged("Crashlytics", "device_uuid = " + uuid));
    }

    @Test
    public void deniedLaunchCloses() {
        // Denied before building, so MainActivity has to request the permission instead of
        // proceeding.
        Shadows.shadowOf(app).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());

        // The result is delivered by hand with request code 1; the activity finishes only after
        // this call.
        main.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(main.isFinishing());
        // Only the permission request was started, not the browse screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(main).getAction());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        // No device id is stored when the permission is refused.
        assertNull(AppPreferences.getInstance(app).getDeviceUuid());
    }

    @Test
    public void upgradeFromOldVersionFlagsWhatsNewAndKeepsStoredId() {
        // Version 8 is older than the current 14, which is what makes this launch an upgrade.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("lastAppVersionCode", 8).putLong("firstRunTime", 1000L)
                .putString("deviceUUID", "ab12-cd34").commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        AppPreferences prefs = AppPreferences.getInstance(app);
        assertTrue(prefs.consumeShowWhatsNew());
        assertEquals(14, prefs.getLastAppVersionCode());
        assertEquals("ab12-cd34", DeviceMetadata.getInstance().getDeviceUUID());
        // A missing first-install record is rebuilt from preferences: code 8 reads as "1.1.2".
        assertEquals(1000L, VariantMetadata.getInstance().getFirstInstallTime());
        assertEquals("1.1.2", VariantMetadata.getInstance().getFirstInstallVersionName());
        // The remote config fetch is logged synchronously, but activation happens later, so it is
        // polled.
        assertTrue(logged("FirebaseRemoteConfig", "fetch(43200)"));
        waitFor(() -> logged("FirebaseRemoteConfig", "activate"));
    }
}
