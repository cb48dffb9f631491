/*
 * Stores integer ranges as "min,max" strings in a preference file of its own, named after the
 * class.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class IntRangePreferences {
    private static final String PREFS_NAME = IntRangePreferences.class.getCanonicalName()+"_preferences";

    private final SharedPreferences prefs;


    private IntRangePreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static final IntRangePreferences getInstance(Context context) {
        return new IntRangePreferences(context);
    }


    public int[] getIntRange(String key) {
        String value = prefs.getString(key, null);
        // {-1, -1} is returned when the key is missing or empty, or has no comma.
        int range[] = {-1, -1};
        if (value != null && !value.isEmpty()) {
            // Limit 2 keeps any extra commas in the second part: "3,4,5" parses min 3, then fails
            // on "4,5", which leaves max at -1.
            String parts[] = value.split(",", 2);
            if (parts.length == 2) {
                try {
                    range[0] = Integer.parseInt(parts[0]);
                    range[1] = Integer.parseInt(parts[1]);
                } catch (NumberFormatException ex) {
                    // ignore
                }
                // Keeps max at or above min, so "5,2" reads as {5,5} and the "3,4,5" case ends as
                // {3,3}.
                if (range[1] < range[0]) range[1] = range[0];
            }
        }
        return range;
    }

    public void setIntRange(String key, int min, int max) {
        String value = min + "," + max;
        prefs.edit().putString(key, value).apply();
    }

}
