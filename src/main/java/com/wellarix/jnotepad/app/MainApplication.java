package com.wellarix.jnotepad.app;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.files.StringUtils;
import app.settings.AppSettings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellarix.jnotepad.pro.R;

import java.io.File;

/**
 * Application entry point; also holds static helpers for file types, permissions and store links.
 */
public class MainApplication extends Application {

    /**
     * Lower-case extensions, matched as suffixes of the lower-cased file name by isTextFileName.
     */
    public static final String[] SUPPORTED_TEXT_EXTENSIONS = new String[]{
            ".txt", ".asp", ".aspx", ".c", ".conf", ".config", ".cpp", ".css", ".csv", ".go", ".h",
            ".htm", ".html", ".ini", ".java", ".js", ".json", ".jsp", ".log", ".md", ".php", ".py",
            ".rtf", ".sgml", ".sh", ".shtml", ".sql", ".srt", ".text", ".ts", ".xml", ".zsh"
    };

    /**
     * Check if the filename has an extension
     *
     * @param filename The filename
     * @return TRUE if the filename has an extension FALSE otherwise
     */
    public static boolean hasFileExtension(String filename) {
        filename = filename.toLowerCase();
        for (int i = filename.length() - 1; i > 0; i--) {
            char c = filename.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z')) {
                continue;
            } else if (c == '.') {
                return i != filename.length() - 1;
            }
            break;
        }
        return false;
    }

    /**
     * Check if the filename is a text file
     *
     * @param filename The filename
     * @return TRUE if the filename is a text file FALSE otherwise
     */
    public static boolean isTextFileName(String filename) {
        filename = filename.toLowerCase();
        for (String extension : SUPPORTED_TEXT_EXTENSIONS) {
            if (filename.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if this file is a text file
     *
     * @param file The target file
     * @return TRUE if the filename is a text file FALSE otherwise
     */
    public static boolean isTextFile(File file) {
        return isTextFileName(file.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize the AppSettings with the application context
        AppSettings.init(this);
    }

    /**
     * Check if the mime type is a text type
     *
     * @param mimeType The mime type
     * @return TRUE if the mime type is a text type FALSE otherwise
     */
    public static boolean isTextMimeType(String mimeType) {
        if (mimeType == null || mimeType.isEmpty()) {
            return false;
        }
        return mimeType.startsWith("text/");
    }

    /**
     * Check if the file has an extension
     *
     * @param file The target file
     * @return TRUE if the file has an extension FALSE otherwise
     */
    public static boolean hasFileExtension(File file) {
        return hasFileExtension(file.getName());
    }

    /**
     * Get the file icon resource id
     *
     * @param file The target file
     * @return The file icon resource id
     */
    public static int getFileIcon(File file) {
        if (file.isDirectory()) {
            return R.drawable.thumbnail_directory_32dp;
        } else {
            return file.getName().toLowerCase().endsWith(".txt") ? R.drawable.thumbnail_file_txt_32dp : R.drawable.thumbnail_file_plain_32dp;
        }
    }

    /**
     * Check if the permission is granted
     *
     * @param context    The context
     * @param permission The permission name
     * @return TRUE if the permission is granted FALSE otherwise
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the shared remote config instance with the defaults resource registered on each
     * call.
     */
    public static FirebaseRemoteConfig getRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        return remoteConfig;
    }

    public static boolean openProVersionPage(Context context, String storeLabel, FirebaseAnalytics firebaseAnalytics) {
        if (MainApplication.openStorePage(context, "com.example.notepad.pro", storeLabel)) {
            // Log the event to Firebase
            Bundle params = new Bundle();
            params.putString("store", "google");
            firebaseAnalytics.logEvent("get_pro_version", params);
            return true;
        }
        return false;
    }

    /**
     * Opens the store listing with a referrer that carries this app's package as utm_source and,
     * if given, storeLabel as utm_medium. When no app handles the link, it falls back to the same
     * page without the referrer.
     */
    public static boolean openStorePage(Context context, String packageName, String storeLabel) {
        String storePage = "https://play.google.com/store/apps/details?id=";
        if (StringUtils.isNullOrEmpty(storePage)) {
            Toast.makeText(context, "Store not defined.", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Double-encoded because the whole referrer value is itself encoded once inside
                // the URL. "%253A" decodes to "%3A" and then to ":".
                String storeUtm = "app%253A" + context.getPackageName();
                storePage += packageName + "&referrer=utm_source%3D" + storeUtm;
                if (storeLabel != null && !storeLabel.isEmpty()) {
                    storePage += "%26utm_medium%3D" + storeLabel;
                }
                Intent openApp = new Intent(Intent.ACTION_VIEW, Uri.parse(storePage));
                openApp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                context.startActivity(openApp);
                return true;
            } catch (ActivityNotFoundException ex) {
                // This second start is not guarded; if nothing handles the link here either, the
                // exception reaches the caller.
                Intent openWebsite = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                context.startActivity(openWebsite);
                return true;
            }
        }
        return false;
    }
}
