/*
 * Shows a modal spinner dialog that cannot be cancelled by the back key or by touching outside,
 * with an optional message. The Builder tries to build the real dialog and, if construction
 * throws, falls back to a BkStubDialog, so build() always returns an IBkDialog. After a fallback,
 * setMessage does nothing and callers get the stub.
 */
package com.dorrefen.bk.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.util.BkLog;

public class BkProgressDialog extends BkDialog {
    public BkProgressDialog(BkActivity activity) {
        super(activity);

        // Inflated with a null parent, so layout params on the root of dialog_progress are not
        // applied.
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);

        setContentView(view);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        final ImageView imageView = (ImageView) view.findViewById(R.id.spinner);
        imageView.setImageResource(R.anim.spinner);

        // The frame animation is started from the view's message queue 100 ms later, not directly
        // in the constructor; the Runnable runs on the thread that owns the view.
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cast only works if R.anim.spinner resolves to an AnimationDrawable; any
                // other drawable throws ClassCastException when the posted Runnable runs.
                AnimationDrawable spinner = (AnimationDrawable) imageView.getDrawable();
                spinner.start();
            }
        }, 100);

    }

    public static class Builder {
        private final BkProgressDialog mDialog;
        private final BkStubDialog mStubDialog;

        /**
         * After this constructor exactly one of mDialog and mStubDialog is non-null. The try
         * covers only the dialog's constructor, so inflation or resource errors there lead to the
         * stub.
         */
        public Builder(BkActivity activity) {
            BkProgressDialog dialog = null;
            BkStubDialog stubDialog = null;
            try {
                dialog = new BkProgressDialog(activity);
            } catch (Exception e) {
                BkLog.w(this.getClass().getName(), e);

                // create the stub dialog if the real one failed
                stubDialog = new BkStubDialog();
            }

            mStubDialog = stubDialog;
            mDialog = dialog;
        }

        public Builder setMessage(String message) {
            if (mDialog != null) {
                // Assumes dialog_progress contains a TextView with id message, or this throws.
                TextView messageTextView = (TextView) mDialog.findViewById(R.id.message);
                messageTextView.setText(message);
            }
            return this;
        }

        public IBkDialog build() {
            return mDialog != null ? mDialog : mStubDialog;
        }
    }
}
