/*
 * Records app context and the latest file action as Crashlytics custom keys so that crash reports
 * carry them. logFileDetails and logFileSizeEvent each build a brace-delimited text stamped with
 * the current time and store it under the shared "last_open_file" key, which clearLastOpenFile
 * resets to null. Each call overwrites that key, so only the most recent action survives.
 */
package app.analytics;

import app.files.FileUtils;
import app.settings.AppSettings;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class AnalyticsLogger {

    // ISO_8601 with nonstandard time zone offset (e.g. "2016-01-23T16:33:27+0800")
    private static final SimpleDateFormat timestampFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    public static void logAppInfo() {
        Crashlytics.setString("app_flavor", "proGoogle");
        Crashlytics.setString("store", "google");
    }

    public static void clearLastOpenFile() {
        Crashlytics.setString("last_open_file", null);
    }

    public static void logRateReminder(String conditionDesc) {
        Crashlytics.setString("rate_n_review_reminder", conditionDesc);
    }

    public static void setUserId(String deviceUuid) {
        // The same id goes both to the report's user identifier and to a searchable custom key.
        Crashlytics.setUserIdentifier(deviceUuid);
        Crashlytics.setString("device_uuid", deviceUuid);
    }

    public static void logSettings(AppSettings settings) {
        Crashlytics.setBool("settings_landscape", settings.isLandscape());
    }

    public static String logFileDetails(String action, File file, int onCreateCount) {
        String fileDesc;
        StringBuilder sb;

        // Without a file, the fileExt and size fields are left out, giving e.g. { time: "...",
        // action: "open", onCreateCount: 2 }.
        if (file != null) {
            sb = new StringBuilder("{ ");
            sb.append("time: \"" + timestampFormat.format(new Date()) + "\", ");
            sb.append("action: \"" + action + "\", ");
            sb.append("fileExt: \"" + FileUtils.getExtension(file) + "\", ");
            // File.length() is in bytes and gives 0 for a missing file, so a 120-byte file adds
            // "size: 120, ".
            sb.append("size: " + file.length() + ", ");
            sb.append("onCreateCount: " + onCreateCount);
            sb.append(" }");
        }
        else {
            sb = new StringBuilder("{ ");
            sb.append("time: \"" + timestampFormat.format(new Date()) + "\", ");
            sb.append("action: \"" + action + "\", ");
            sb.append("onCreateCount: " + onCreateCount);
            sb.append(" }");
        }

        fileDesc = sb.toString();

        Crashlytics.setString("last_open_file", fileDesc);

        // The caller receives exactly the text stored in Crashlytics.
        return fileDesc;
    }

    public static void logFileSizeEvent(String action, String fileExt, Long fileSize) {
        String fileDesc;
        StringBuilder sb;

        sb = new StringBuilder("{ ");
        sb.append("time: \"" + timestampFormat.format(new Date()) + "\", ");
        sb.append("action: \"" + action + "\", ");
        sb.append("fileExt: \"" + fileExt + "\", ");
        // A null fileSize is written as the text "null" by string concatenation.
        sb.append("size: " + fileSize);
        sb.append(" }");

        fileDesc = sb.toString();

        Crashlytics.setString("last_open_file", fileDesc);
    }

}
