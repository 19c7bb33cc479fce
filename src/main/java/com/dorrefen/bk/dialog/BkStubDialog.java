package com.dorrefen.bk.dialog;

import com.dorrefen.bk.activity.BkActivity;

/**
 * Stand-in that the dialog builders hand out when the real dialog could not be created. It does
 * nothing.
 */
public class BkStubDialog implements IBkDialog {

    @Override
    public BkActivity getActivity() {
        return null;
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void show() {
    }

    @Override
    public void showWithoutRegister() {
    }

    @Override
    public void dismissWithoutUnregister() {
    }
}
