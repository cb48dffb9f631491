/*
 * Text-entry dialog with one single-line EditText. build() assembles the field and buttons from
 * the values stored by the setters. show() refills the field with the text last given to setText,
 * then focuses and selects it, and OK hands the field's current text to the listener. The OK
 * handler is attached to the button in onShow, so pressing OK does not close the dialog by itself;
 * the listener decides when to dismiss it.
 */
package com.wellarix.jnotepad.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

public class InputDialog extends BaseDialog {

    private final InputListener listener;

    /**
     * Null until build() runs; setText, selectAll and show reach the view through this field.
     */
    private EditText input = null;
    private CharSequence title = null;
    private CharSequence text = null;
    private CharSequence hint = null;
    private Integer inputType = null;
    private Integer autofillMode = null;
    private CharSequence positiveText = "OK";

    public InputDialog(Context context, InputListener listener) {
        super(context);
        this.listener = listener;
    }

    private LinearLayout createLayout() {
        int margin = dpToPx(10);
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(margin, margin, margin, margin);
        layout.setGravity(Gravity.CENTER);
        return layout;
    }

    public InputDialog setTitle(CharSequence title) {
        this.title = title;
        if (this.dialog != null) {
            // A built dialog shows the new title at once; before build the title is only stored
            // for the builder.
            this.dialog.setTitle(this.title);
        }
        return this;
    }

    public void selectAll() {
        input.selectAll();
    }

    public InputDialog setHint(CharSequence hint) {
        this.hint = hint;
        return this;
    }

    /**
     * The text is kept in the field and applied again when show() is called; a built dialog also
     * shows it at once.
     */
    public void setText(CharSequence text) {
        if (dialog != null && input != null) {
            input.setText(text);
        }
        this.text = text;
    }

    @Override
    protected void build() {
        input = new EditText(context);
        input.setSingleLine();
        input.setEllipsize(TextUtils.TruncateAt.END);
        input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (hint != null) input.setHint(hint);
        if (inputType != null) input.setInputType(inputType);
        // setImportantForAutofill exists only from API 26, so the stored mode is ignored on older
        // versions.
        if (autofillMode != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            input.setImportantForAutofill(autofillMode);
        }
        LinearLayout layout = createLayout();
        layout.addView(input);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setPositiveButton(positiveText, null) // Listener will be set in onShowListener
                .setNegativeButton("Cancel", null)
                .setView(layout);
        if (title != null) {
            builder.setTitle(title);
        }
        dialog = builder.create();
        // Asks for the soft keyboard to open when the dialog window gets focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final View.OnClickListener okClick = new View.OnClickListener() {
            public void onClick(View v) {// The listener can be null
                // With a null listener OK does nothing, and because the default dismissal was
                // replaced, the dialog stays open.
                if (listener != null) {
                    String value = input.getText().toString();
                    // The dialog is passed along so the listener can dismiss it itself, for
                    // example only after the value passes its checks.
                    listener.onInputConfirmed(dialog, value);
                }
            }
        };
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            // The button exists only once the dialog is shown, so its click listener can only be
            // replaced here; setting it on the button bypasses AlertDialog's automatic dismissal.
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(okClick);
            }
        });
    }

    @Override
    public void show() {
        if (dialog == null) {
            build();
        }
        // This puts back the text last given to setText on every show, discarding what the user
        // typed but did not confirm.
        input.setText(input != null ? text : "");
        input.requestFocus();
        input.selectAll();
        super.show();
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 1.75, dpToPx(10) gives (int)(17.5 + 0.5) = 18.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface InputListener {

        void onInputConfirmed(DialogInterface dialog, String value);
    }
}
