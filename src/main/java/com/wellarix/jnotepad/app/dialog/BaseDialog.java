/*
 * Shared base for the app's AlertDialog wrappers: a subclass's build() creates the dialog lazily
 * on the first show(), and show() then applies any stored gravity and vertical offset to the
 * window before displaying it.
 */
package com.wellarix.jnotepad.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;

public abstract class BaseDialog {

    protected final Context context;
    protected AlertDialog dialog = null;

    private Integer gravity = null;
    private Integer yOffset = null;

    protected BaseDialog(Context context) {
        this.context = context;
    }

    /**
     * Must assign dialog; show() calls it only while dialog is null and then uses dialog directly.
     */
    protected abstract void build();

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public void show() {
        if (dialog == null) {
            build();
        }
        if (gravity != null) {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.gravity = gravity;
            // The offset is applied only together with a gravity; set on its own it has no effect.
            if (yOffset != null) {
                layoutParams.y = yOffset;
            }
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
