// Stand-in for the unserved Firebase Remote Config SDK: there is no server, so values come
// only from the defaults XML (<defaultsMap><entry><key/><value/></entry>...</defaultsMap>)
// read from the current Application's resources; fetch/activate complete at once, changing nothing.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;

public final class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private int loadedResId;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Replaces the defaults with the entries of the given XML resource (parsed once per id). */
    public synchronized void setDefaults(int xmlResId) {
        if (xmlResId == loadedResId) {
            return;
        }
        Application app = currentApplication();
        if (app == null) {
            Log.w(TAG, "no current Application; defaults not loaded");
            return;
        }
        Map<String, String> read = new HashMap<>();
        XmlResourceParser parser = app.getResources().getXml(xmlResId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (ev == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (ev == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        read.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read defaults resource " + xmlResId, e);
            return;
        } finally {
            parser.close();
        }
        defaults.clear();
        defaults.putAll(read);
        loadedResId = xmlResId;
        Log.i(TAG, "defaults loaded: " + defaults);
    }

    /** The default for the key, or "" if there is none. */
    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    /** True only for "true" (any case) or "1"; anything else, or a missing key, is false. */
    public boolean getBoolean(String key) {
        String value = getString(key).trim();
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    /** The default parsed as a long, or 0 if missing or not a number. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** No server: an already-completed fetch. */
    public Task<Void> fetch(long cacheSeconds) {
        Log.i(TAG, "fetch(" + cacheSeconds + "): no server, nothing fetched");
        return Tasks.forResult(null);
    }

    /** Nothing was fetched, so activating changes nothing: completes with false. */
    public Task<Boolean> activate() {
        Log.i(TAG, "activate: nothing fetched, defaults stay");
        return Tasks.forResult(false);
    }

    // The SDK initialises itself without an app call; use ActivityThread.currentApplication()
    // (also set by Robolectric before the Application is attached and created).
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot get current Application", e);
            return null;
        }
    }
}
