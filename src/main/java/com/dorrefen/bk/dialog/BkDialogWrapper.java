package com.dorrefen.bk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import com.dorrefen.bk.activity.BkActivity;

import java.lang.ref.WeakReference;

/**
 * Wraps a {@link Dialog} that does not extend {@link BkDialog} so it can be used wherever an
 * {@link IBkDialog} is expected. Calls are forwarded to the wrapped Dialog.
 */
public class BkDialogWrapper implements IBkDialog, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    /**
     * The {@link Dialog} that is wrapped.
     */
    private final Dialog mDialog;

    /**
     * The {@link BkActivity} the {@link Dialog} belongs to.
     */
    private final WeakReference<BkActivity> mActivityReference;

    /**
     * @param pDialog
     *         the {@link Dialog} that is wrapped.
     * @param pActivity
     *         the {@link BkActivity} the {@link Dialog} belongs to.
     */
    public BkDialogWrapper(final Dialog pDialog, final BkActivity pActivity) {
        this.mDialog = pDialog;
        // These replace any dismiss or cancel listener already set on the wrapped dialog. Setting
        // another one later would skip unregistering.
        this.mDialog.setOnDismissListener(this);
        this.mDialog.setOnCancelListener(this);
        this.mActivityReference = new WeakReference<BkActivity>(pActivity);
    }

    @Override
    public BkActivity getActivity() {
        return this.mActivityReference.get();
    }

    /**
     * Unlike BkDialog, this registers without checking visibility and then opens the wrapped
     * dialog directly.
     */
    @Override
    public void show() {
        final BkActivity anActivity = this.getActivity();
        if (anActivity != null) {
            anActivity.registerDialog(this);
        }
        this.mDialog.show();
    }

    @Override
    public void dismiss() {
        // The wrapped dismiss also fires onDismiss, so unregisterDialog runs twice for each
        // dismiss.
        this.unregisterDialog();
        this.mDialog.dismiss();
    }

    @Override
    public boolean isShowing() {
        return this.mDialog.isShowing();
    }

    @Override
    public void showWithoutRegister() {
        final BkActivity anActivity = this.getActivity();
        /* Show the Dialog, only if the activity is visible. */
        if (anActivity != null && anActivity.isVisible()) {
            anActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (anActivity.isVisible()) {
                        BkDialogWrapper.this.mDialog.show();
                    }
                }
            });
        }
    }

    @Override
    public void dismissWithoutUnregister() {
        final BkActivity anActivity = this.getActivity();
        /* Dismiss the Dialog, only if the activity is visible. */
        if (anActivity != null && anActivity.isVisible()) {
            anActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (anActivity.isVisible()) {
                        BkDialogWrapper.this.mDialog.dismiss();
                    }
                }
            });
        }
    }

    private void unregisterDialog() {
        final BkActivity anActivity = this.getActivity();
        if (anActivity != null) {
            anActivity.unregisterDialog(this);
        }
    }

    /**
     * A cancel is followed by a dismiss, so this unregisters again in onDismiss. Cancelling by
     * back press or outside touch therefore always unregisters.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.unregisterDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.unregisterDialog();
    }
}
