// Stand-in for the unserved Crashlytics SDK: keys, user id, log lines and exceptions
// are written to android.util.Log (tag "Crashlytics") instead of being sent to a server.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void setString(String key, String value) {
        Log.i(TAG, "key " + key + " = " + value);
    }

    public static void setBool(String key, boolean value) {
        Log.i(TAG, "key " + key + " = " + value);
    }

    public static void setUserIdentifier(String id) {
        Log.i(TAG, "user id = " + id);
    }

    /** Writes the line as given; a null message (e.g. from getMessage()) is written as "null". */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
    }

    public static void logException(Throwable t) {
        Log.e(TAG, "non-fatal exception", t);
    }
}
