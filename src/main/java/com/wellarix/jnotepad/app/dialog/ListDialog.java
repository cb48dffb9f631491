/*
 * Plain list dialog: each ListItem's label becomes a row, and a tap passes the matching item to
 * the ItemClickListener, after which AlertDialog closes the list.
 */
package com.wellarix.jnotepad.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ListDialog extends BaseDialog {

    private final ListItem[] items;
    private final ItemClickListener itemClickListener;

    private CharSequence title = null;

    public ListDialog(Context context, ListItem[] items, ItemClickListener itemClickListener) {
        super(context);
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void build() {
        CharSequence[] itemLabels = new CharSequence[items.length];
        for (int i = 0; i < items.length; i++) {
            itemLabels[i] = items[i].toString();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(itemLabels, new DialogInterface.OnClickListener() {
                    // The position comes from the same array that built itemLabels, so it indexes
                    // items directly.
                    public void onClick(DialogInterface dialog, int position) {
                        // The position is assumed to be valid
                        itemClickListener.onItemClick(dialog, items[position]);
                    }
                });
        if (title != null) {
            builder.setTitle(title);
        }
        dialog = builder.create();
    }

    public static class ListItem {

        private final int id;
        private final String label;

        /**
         * The dialog itself never reads the id; callers use getId() in onItemClick to tell rows
         * apart, and nothing here checks that ids are unique.
         */
        public ListItem(int id, String label) {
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
    }

    public interface ItemClickListener {

        void onItemClick(DialogInterface dialog, ListItem item);
    }
}
