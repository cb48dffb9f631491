/*
 * Keeps a default sort option and per-directory sort options as ints in a preference file of its
 * own; -1 means nothing is stored.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class SortPreferences {
    private static final String PREFS_NAME = SortPreferences.class.getCanonicalName()+"_preferences";

    private final SharedPreferences prefs;


    private SortPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static final SortPreferences getInstance(Context context) {
        return new SortPreferences(context);
    }


    public int getDefaultSortOpt() {
        return prefs.getInt("defaultSortOpt", -1);
    }

    public void setDefaultSortOpt(int opt) {
        prefs.edit().putInt("defaultSortOpt", opt).apply();
    }

    /**
     * There is no fallback to the default option; a directory with no entry gives -1.
     */
    public int getSortOpt(String dirPath) {
        return prefs.getInt(sortKey(dirPath), -1);
    }

    public void setSortOpt(String dirPath, int opt) {
        prefs.edit().putInt(sortKey(dirPath), opt).apply();
    }


    /* Private methods */

    private String sortKey(String dirPath) {
        // The path is used verbatim, so "/a" and "/a/" are separate entries.
        return "sortOptForDir:" + dirPath;
    }

}
