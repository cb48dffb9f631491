/*
 * Reads a reminder status code from the default shared preferences and turns it into a label.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ReminderPreferences {

    private final SharedPreferences prefs;


    private ReminderPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static final ReminderPreferences getInstance(Context context) {
        return new ReminderPreferences(context);
    }

    public String getReminderStatus() {
        // An absent key reads as ACTIVE, giving "active".
        return ReminderStatus.statusLabel(prefs.getInt("reminderStatus", ReminderStatus.ACTIVE));
    }


    /* Reminder status codes */

    public static abstract class ReminderStatus {
        /**
         * These ints are what is stored, so changing them would relabel codes already saved.
         */
        public static final int ACTIVE = 0;
        public static final int INACTIVE = 1;
        public static final int DONE = 2;

        /**
         * Maps the three codes to lower-case labels; any other int, such as 7, gives "unknown".
         */
        public static String statusLabel(int code) {
            switch (code) {
                case ACTIVE:
                    return "active";
                case INACTIVE:
                    return "inactive";
                case DONE:
                    return "done";
                default:
                    return "unknown";
            }
        }
    }
}
