/*
 * Non-cancelable message dialog that shows the loading string by default until its owner calls
 * dismiss().
 */
package com.wellarix.jnotepad.app.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.wellarix.jnotepad.pro.R;

public class LoadingDialog extends BaseDialog {

    private CharSequence title = null;
    private CharSequence message = null;

    public LoadingDialog(Context context) {
        super(context);
        message = context.getString(R.string.loading);
    }

    @Override
    protected void build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        dialog = builder.create();
    }

    @Override
    public void show() {
        if (dialog == null) {
            build();
        }
        super.show();
    }
}
