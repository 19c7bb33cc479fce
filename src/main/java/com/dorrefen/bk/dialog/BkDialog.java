package com.dorrefen.bk.dialog;

import android.app.Dialog;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import java.lang.ref.WeakReference;

/**
 * Dialog that registers itself with its {@link BkActivity} when shown and unregisters when
 * dismissed.
 */
public class BkDialog extends Dialog implements IBkDialog {

    /**
     * Held weakly so an open dialog does not keep its activity alive; getActivity may return null.
     */
    private final WeakReference<BkActivity> mActivity;

    public BkDialog(final BkActivity pActivity) {
        this(pActivity, R.style.dialog);
    }

    /**
     * @param pActivity
     *         the {@link BkActivity} the {@link Dialog} is associated with.
     * @param pStyle
     *         the style resource of the dialog.
     */
    public BkDialog(final BkActivity pActivity, int pStyle) {
        super(pActivity, pStyle);
        this.mActivity = new WeakReference<BkActivity>(pActivity);
    }

    /**
     * @return the {@link BkActivity} the {@code Dialog} was bound to.
     */
    public BkActivity getActivity() {
        return this.mActivity.get();
    }

    /**
     * Only registers with the activity and never opens the window; the window is opened by
     * showWithoutRegister. If the activity is gone or not visible, the call has no effect.
     */
    @Override
    public void show() {
        final BkActivity anActivity = this.getActivity();
        /* Register the Dialog, only if the activity is visible. */
        if (anActivity != null && anActivity.isVisible()) {
            anActivity.registerDialog(this);
        }
    }

    /**
     * Only unregisters. The window is closed by dismissWithoutUnregister.
     */
    @Override
    public void dismiss() {
        final BkActivity anActivity = this.getActivity();
        /* Unregister the Dialog, only if the activity is visible. */
        if (anActivity != null && anActivity.isVisible()) {
            anActivity.unregisterDialog(this);
        }
    }

    @Override
    public void showWithoutRegister() {
        final BkActivity anActivity = this.getActivity();
        /* Show the Dialog, only if the activity is visible. */
        if (anActivity != null && anActivity.isVisible()) {
            anActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the runnable may run later on the UI thread, after the
                    // activity stopped being visible.
                    if (anActivity.isVisible()) {
                        BkDialog.super.show();
                    }
                }
            });
        }
    }

    @Override
    public void dismissWithoutUnregister() {
        final BkActivity anActivity = getActivity();
        /* Dismiss the Dialog, only if the activity is visible. */
        if (anActivity != null && anActivity.isVisible()) {
            anActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (anActivity.isVisible()) {
                        BkDialog.super.dismiss();
                    }
                }
            });
        }
    }
}
