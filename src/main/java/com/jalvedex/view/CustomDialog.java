/*
 * Builder stores the values and create copies them onto a new CustomDialog; nothing is shown until
 * the caller shows it.
 */
package com.jalvedex.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The engine's alert dialog: an AlertDialog made by its Builder, with buttons added by
 * {@link AlertDialog#setButton(int, CharSequence, android.content.DialogInterface.OnClickListener)}
 * before it is shown.
 */
public class CustomDialog extends AlertDialog {

    /**
     * Protected, so code outside this package obtains instances through Builder.
     */
    protected CustomDialog(Context context) {
        super(context);
    }

    /** Collects the title, icon and message, then creates the dialog. */
    public static class Builder {
        private Context context;
        private String title;
        /**
         * 0 when setIcon was not called, and create passes it on as is.
         */
        private int icon;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            // A title or message that was never set is passed as null.
            dialog.setTitle(title);
            dialog.setIcon(icon);
            dialog.setMessage(message);
            return dialog;
        }
    }
}
