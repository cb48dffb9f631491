/*
 * Single-choice list dialog that preselects the item whose id matches the given one and tracks the
 * user's taps in selectedItem. It hands that item to the listener only when OK is pressed; Cancel
 * just closes the dialog.
 */
package com.wellarix.jnotepad.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.wellarix.jnotepad.pro.R;

public class ChoiceDialog extends BaseDialog {

    private final ChoiceItem[] items;
    private final ChoiceListener listener;

    private CharSequence title = null;
    /**
     * Shared by the row-click handler and the OK handler; it keeps its value between shows because
     * the dialog is built only once.
     */
    private ChoiceItem selectedItem = null;

    public ChoiceDialog(Context context, ChoiceItem[] items, int selectedId, ChoiceListener listener) {
        super(context);
        this.items = items;
        this.listener = listener;
        // The first item with a matching id wins; with no match the first item is used, and with
        // an empty array selectedItem stays null, which is what OK then reports.
        for (ChoiceItem item : items) {
            if (item.getId() == selectedId) {
                selectedItem = item;
                break;
            }
        }
        if (selectedItem == null && items.length != 0) {
            selectedItem = items[0];
        }
    }

    @Override
    protected void build() {
        CharSequence[] itemLabels = new CharSequence[items.length];
        int selectedPosition = -1;
        // No break here, so with duplicate ids the last match gets the radio mark: ids 1, 2, 2
        // with selectedId 2 pick items[1] but mark position 2. With no match selectedPosition
        // stays -1 and no row is checked.
        for (int i = 0; i < items.length; i++) {
            itemLabels[i] = items[i].toString();
            if (items[i].matches(selectedItem)) {
                selectedPosition = i;
            }
        }
        DialogInterface.OnClickListener actionListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Reports the row last tapped, or the preselected item if none was tapped;
                        // AlertDialog closes itself after either button.
                        listener.onChoiceConfirmed(dialog, selectedItem);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setSingleChoiceItems(itemLabels, selectedPosition, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        try {
                            // A tap only changes the pending choice; nothing reaches the listener
                            // until OK.
                            selectedItem = items[position];
                        } catch (IndexOutOfBoundsException e) {
                            // No action.
                        }
                    }
                })
                .setPositiveButton(R.string.button_ok, actionListener)
                .setNegativeButton(R.string.button_cancel, actionListener);
        if (title != null) {
            builder.setTitle(title);
        }
        dialog = builder.create();
    }

    public ChoiceDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public interface ChoiceListener {

        void onChoiceConfirmed(DialogInterface dialog, ChoiceItem choice);
    }

    public static class ChoiceItem {

        private final int id;
        private final String label;

        public ChoiceItem(int id, String label) {
            this.id = id;
            this.label = label;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return this.label;
        }

        public boolean matches(ChoiceItem item) {
            // Items match by id alone, labels are ignored, and null never matches.
            return (item != null && item.id == id);
        }
    }
}
