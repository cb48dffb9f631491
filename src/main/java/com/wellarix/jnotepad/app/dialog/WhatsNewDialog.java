/*
 * Announcement dialog with a fixed message; its positive button opens SettingsActivity, and either
 * button closes the dialog.
 */
package com.wellarix.jnotepad.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.wellarix.jnotepad.activity.SettingsActivity;
import com.wellarix.jnotepad.pro.R;

public class WhatsNewDialog extends BaseDialog {

    public WhatsNewDialog(Context context) {
        super(context);
    }

    @Override
    protected void build() {
        DialogInterface.OnClickListener onActionClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity is started from the context given to the constructor; the dismiss
                // below runs for both buttons.
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    // Go to the Settings activity
                    context.startActivity(new Intent(context, SettingsActivity.class));
                }
                dialog.dismiss();
            }
        };
        dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.activity_whats_new))
                .setMessage("Your feedback has been heard!\n\nNow, you can use landscape mode and dark theme in the app.\n\nGo to settings to enable them.")
                .setPositiveButton("Go to Settings", onActionClick)
                .setNegativeButton("Later", onActionClick)
                .create();
    }
}
