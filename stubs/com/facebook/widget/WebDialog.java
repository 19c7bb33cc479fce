// Stand-in for the Facebook SDK 3.x WebDialog: there is no Facebook web page to show, so the dialog
// closes as soon as it is shown and reports a cancel to its listener.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Context mContext;
        private OnCompleteListener mListener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            mContext = context;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mContext, mListener);
        }
    }

    private OnCompleteListener mListener;

    private WebDialog(Context context, OnCompleteListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    public void show() {
        super.show();
        dismiss();
    }

    @Override
    public void dismiss() {
        if (mListener != null) {
            OnCompleteListener listener = mListener;
            mListener = null;
            listener.onComplete(null, new FacebookOperationCanceledException());
        }
        super.dismiss();
    }
}
