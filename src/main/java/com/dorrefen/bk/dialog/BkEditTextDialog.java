package com.dorrefen.bk.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.bk.util.StringUtils;

public class BkEditTextDialog extends BkDialog {

    public static class Builder {

        private final BkEditTextDialog mDialog;

        private final BkStubDialog mStubDialog;

        /**
         * Exactly one of mDialog and mStubDialog ends up non-null. Unlike BkAlertDialog.Builder,
         * the activity is not checked for null first.
         */
        public Builder(BkActivity activity) {
            BkEditTextDialog dialog = null;
            BkStubDialog stubDialog = null;

            try {
                dialog = new BkEditTextDialog(activity);
                dialog.setCancelable(true);
            } catch (Exception e) {
                BkLog.w(getClass().getName(), e);
                stubDialog = new BkStubDialog();
            }

            this.mDialog = dialog;
            this.mStubDialog = stubDialog;
        }

        public Builder setEditText(final CharSequence initialValue) {
            return this.setEditText(initialValue, false);
        }

        public Builder setEditText(final CharSequence initialValue, boolean selectAllOnFocus) {
            if (this.mDialog != null) {
                // The message view is the EditText, so this sets the editable starting value
                // rather than a label.
                TextView messageView = (TextView) this.mDialog.findViewById(R.id.message);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(initialValue);
                // Select all the text when the edit text gets focus.
                messageView.setSelectAllOnFocus(selectAllOnFocus);
            }
            return this;
        }

        /**
         * Set the title using the given string
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(String title) {
            if (this.mDialog != null) {
                TextView messageView = (TextView) this.mDialog.findViewById(R.id.title);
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
        public Builder setTitle(final int titleId) {
            return this.setTitle(this.mDialog.getContext().getString(titleId));
        }

        /**
         * Sets the title to display using the given resource id and format arguments.
         *
         * @param titleId
         *         the id of the title to display
         * @param formatArgs
         *         the format arguments to use as a binding
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(final int titleId, final Object... formatArgs) {
            return this.setTitle(this.mDialog.getContext().getString(titleId, formatArgs));
        }

        /**
         * Sets whether the dialog is cancelable or not. Default is true.
         */
        public Builder setCancelable(boolean cancelable) {
            if (this.mDialog != null) {
                this.mDialog.setCancelable(cancelable);
            }
            return this;
        }

        /**
         * Defines whether or not the {@link BkEditTextDialog} registers itself with the
         * {@link BkActivity} again shortly after it was unregistered.
         */
        public Builder setShowsAfterUnregistering(final boolean showsAfterUnregistering) {
            if (this.mDialog != null) {
                this.mDialog.setShouldShowAfterDismiss(showsAfterUnregistering);
            }
            return this;
        }

        /**
         * @param shouldTrimm
         *         if set to true then the remaining whitespace of both sides of a String will be
         *         removed.
         */
        public Builder setShouldTrimmText(final boolean shouldTrimm) {
            if (this.mDialog != null) {
                this.mDialog.setShouldTrimText(shouldTrimm);
            }
            return this;
        }

        /**
         * Set the Ok button resource and listener
         *
         * @param okText
         *         the resource text for the ok button
         * @param listener
         *         The {@link IOnPositiveActionListener} for the listener
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setPositiveButton(int okText, final IOnPositiveActionListener listener) {
            if (this.mDialog != null) {
                Button button = (Button) this.mDialog.findViewById(R.id.button_positive);
                button.setVisibility(View.VISIBLE);
                button.setText(okText);
                // Stored on the dialog so the button and the keyboard Go or Enter action run the
                // same onPositiveAction path.
                this.mDialog.setPositiveActionListener(listener);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Builder.this.mDialog.onPositiveAction();
                    }
                });
            }
            return this;
        }

        public Builder setNegativeButton(int text, final OnClickListener listener) {
            if (this.mDialog != null) {
                Button button = (Button) this.mDialog.findViewById(R.id.button_negative);
                button.setVisibility(View.VISIBLE);
                button.setText(text);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(Builder.this.mDialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            return this;
        }

        /**
         * Set the negative button resource id and assigns the default to dismiss the dialog.
         */
        public Builder setNegativeButton(int text) {
            if (this.mDialog != null) {
                Button button = (Button) this.mDialog.findViewById(R.id.button_negative);
                button.setText(text);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes through the overridden dismiss, so with
                        // setShowsAfterUnregistering(true) the dialog is registered again about
                        // 300 ms later.
                        Builder.this.mDialog.dismiss();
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
            if (this.mDialog != null) {
                return this.mDialog;
            } else {
                return this.mStubDialog;
            }
        }

    }

    private EditText mEditText;

    /**
     * Defines whether the whitespaces will be removed from the entered text.
     */
    private boolean mShouldTextBeTrimmed;

    private IOnPositiveActionListener mPositiveActionListener;

    /**
     * Defines whether or not the dialog registers itself again after it was dismissed. Default: false
     */
    private boolean mShouldShowAfterDismiss;

    public BkEditTextDialog(BkActivity activity) {
        super(activity);
        initialise(activity);
    }

    public BkEditTextDialog(BkActivity activity, int theme) {
        super(activity, theme);
        initialise(activity);
    }

    private void initialise(final BkActivity pActivity) {
        // Defaults are no re-registration after dismiss, and entered text is trimmed.
        mShouldShowAfterDismiss = false;
        mShouldTextBeTrimmed = true;
        setContentView(LayoutInflater.from(pActivity).inflate(R.layout.dialog_bk_edit_text, null));
        this.mEditText = (EditText) this.findViewById(R.id.message);
        // The keyboard shows a Go action, which the listener below treats like the positive
        // button.
        this.mEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
        this.mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    BkEditTextDialog.this.onPositiveAction();
                    handled = true;
                } else if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    BkEditTextDialog.this.onPositiveAction();
                    handled = true;
                }

                // Returning false for other actions leaves them to the default handling.
                return handled;
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Focus is requested right after registering, even when the activity was not visible and
        // nothing was registered.
        this.mEditText.requestFocus();
    }

    private void setPositiveActionListener(IOnPositiveActionListener listener) {
        this.mPositiveActionListener = listener;
    }

    private void setShouldTrimText(final boolean shouldTrimTextValue) {
        this.mShouldTextBeTrimmed = shouldTrimTextValue;
    }

    private void onPositiveAction() {
        // With a listener the dialog stays open and the listener decides when to close it. Calling
        // dismiss() there with re-registration on brings it back. Without a listener, the positive
        // action simply closes the dialog through forceDismiss.
        if (this.mPositiveActionListener != null) {
            CharSequence text = this.mEditText.getText();
            // Trimming is on by default. In that case the listener gets a new String instead of
            // the live editable text.
            if (this.mShouldTextBeTrimmed) {
                text = StringUtils.trimString(text.toString());
            }
            this.mPositiveActionListener.onPositiveAction(this, text);
        } else {
            this.forceDismiss();
        }
    }

    /**
     * Sets whether or not the dialog registers itself with the {@link BkActivity} again shortly
     * after it was dismissed.
     *
     * @param shouldShowAfterDismiss
     *         if set to true then the dialog will be registered again after unregistering.
     */
    public void setShouldShowAfterDismiss(final boolean shouldShowAfterDismiss) {
        this.mShouldShowAfterDismiss = shouldShowAfterDismiss;
    }

    /**
     * Signals the dialog to unregister itself from the parenting {@link BkActivity}.
     */
    @Override
    public void dismiss() {
        // The re-registration is posted before super.dismiss unregisters, but the 300 ms delay
        // makes it run afterwards. It only needs the activity to still be reachable; visibility is
        // not checked here.
        if (this.mShouldShowAfterDismiss) {
            this.mEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BkActivity activity = BkEditTextDialog.this.getActivity();
                    /*
                     * re-register the dialog with the activity so that it is shown again.
                     */
                    if (activity != null) {
                        activity.registerDialog(BkEditTextDialog.this);
                    }
                }
            }, 300L);
        }
        super.dismiss();
    }

    /**
     * Does the same as the default implementation of {@link #dismiss()} without registering the
     * dialog again. This method should be used to actually hide the dialog.
     */
    public void forceDismiss() {
        // Skips the re-registration scheduled by dismiss(), so the dialog stays closed whatever
        // mShouldShowAfterDismiss is.
        super.dismiss();
    }

    public interface IOnPositiveActionListener {

        public void onPositiveAction(BkEditTextDialog dialog, CharSequence enteredText);
    }
}
