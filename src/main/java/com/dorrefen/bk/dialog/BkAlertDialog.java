package com.dorrefen.bk.dialog;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.util.BkLog;

public class BkAlertDialog extends BkDialog {

    /**
     * Shared listener that only dismisses. For a BkDialog this goes through the overridden
     * dismiss, which unregisters from the activity instead of closing the window directly.
     */
    public static final DialogInterface.OnClickListener cancelListener = new OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

        }
    };

    public BkAlertDialog(BkActivity activity) {
        super(activity);

        // Inflated with no parent. Every Builder setter looks up its views in this layout by id.
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_bk_alert, null));
    }

    public static class Builder {

        protected BkAlertDialog dialog;

        protected BkStubDialog stubDialog;

        public Builder(BkActivity activity) {
            // With a null activity neither dialog nor stubDialog is created, so build() returns
            // null. BkErrorDialog.Builder relies on this to create its own dialog instead.
            if (activity != null) {
                // A failed construction is logged and replaced by a stub, so build() still hands
                // back an IBkDialog.
                try {
                    dialog = new BkAlertDialog(activity);
                } catch (Exception e) {
                    BkLog.w(getClass().getName(), e);
                    stubDialog = new BkStubDialog();
                }
            }
        }

        public Builder setMessage(String message) {
            // Each setter does nothing when only the stub exists, so chained calls still run
            // through.
            if (dialog != null) {
                TextView messageView = (TextView) dialog.findViewById(R.id.message);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
            return this;
        }

        /**
         * Set the message to display using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setMessage(int messageId) {
            return dialog == null ? this : setMessage(dialog.getContext().getString(messageId));
        }

        /**
         * Sets the message to display using the given resource id and format arguments.
         *
         * @param messageId the id of the message to display
         * @param formatArgs the format arguments to use as a binding
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setMessage(int messageId, Object... formatArgs) {
            return dialog == null ? this : setMessage(dialog.getContext().getString(messageId, formatArgs));
        }

        /**
         * Set the title using the given string
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(String title) {
            if (dialog != null) {
                TextView messageView = (TextView) dialog.findViewById(R.id.title);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(title);
            }
            return this;
        }

        /**
         * Set the title using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(int titleId) {
            return dialog == null ? this : setTitle(dialog.getContext().getString(titleId));
        }

        /**
         * Sets the title to display using the given resource id and format arguments.
         *
         * @param titleId the id of the title to display
         * @param formatArgs the format arguments to use as a binding
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(int titleId, Object... formatArgs) {
            return dialog == null ? this : setTitle(dialog.getContext().getString(titleId, formatArgs));
        }

        /**
         * Sets whether the dialog is cancelable or not.
         */
        public Builder setCancelable(boolean cancelable) {
            if (dialog != null) {
                dialog.setCancelable(cancelable);
            }
            return this;
        }

        /**
         * Set the Ok button resource and listener
         *
         * @param okText the resource text for the ok button
         * @param listener The {@link OnClickListener} for the listener
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setPositiveButton(int okText, final OnClickListener listener) {
            if (dialog != null) {
                Button button = (Button) dialog.findViewById(R.id.button_positive);
                button.setVisibility(View.VISIBLE);
                button.setText(okText);
                // The click does not dismiss the dialog. The listener gets the dialog and
                // BUTTON_POSITIVE and has to dismiss it itself.
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            return this;
        }

        public Builder setNegativeButton(int text, final OnClickListener listener) {
            if (dialog != null) {
                Button button = (Button) dialog.findViewById(R.id.button_negative);
                button.setVisibility(View.VISIBLE);
                button.setText(text);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            return this;
        }

        /**
         * Set the Dismiss button resource id and assigns the default dismiss-listener.
         */
        public Builder setDismissButton(int text) {
            if (dialog != null) {
                // The dismiss button is the button_ok view. Setting it again replaces the earlier
                // click handler.
                Button button = (Button) dialog.findViewById(R.id.button_ok);
                button.setText(text);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            return this;
        }

        public Builder setDismissButton(int text, final OnClickListener listener) {
            if (dialog != null) {
                Button button = (Button) dialog.findViewById(R.id.button_ok);
                button.setText(text);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Reported as BUTTON_NEUTRAL, so a listener shared with other buttons can
                        // tell which one was pressed.
                        listener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                    }
                });
            }
            return this;
        }

        /**
         * Returns the dialog built by this builder without showing it, or the stub dialog if the
         * dialog could not be created.
         */
        public IBkDialog build() {
            // When dialog is null this returns stubDialog, which is itself null if the activity
            // was null.
            if (dialog != null) {
                return dialog;
            } else {
                return stubDialog;
            }
        }

    }
}
