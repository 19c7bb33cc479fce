/*
 * Common dialog contract, so callers can show, dismiss or query real and stub dialogs alike.
 */
package com.dorrefen.bk.dialog;

import com.dorrefen.bk.activity.BkActivity;

public interface IBkDialog {
    public BkActivity getActivity();

    boolean isShowing();

    void dismiss();

    void show();

    void showWithoutRegister();

    void dismissWithoutUnregister();
}
