/*
 * Alert dialog subclass whose builder creates a BkErrorDialog instead of a plain alert, falling
 * back to a stub dialog if construction throws.
 */
package com.dorrefen.bk.dialog;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.util.BkLog;

public class BkErrorDialog extends BkAlertDialog {

    public BkErrorDialog(BkActivity activity) {
        super(activity);
    }

    public static class Builder extends BkAlertDialog.Builder {
        public Builder(BkActivity activity) {
            // Passing null makes the parent builder skip creating its own dialog, so this
            // constructor alone sets the dialog or stub.
            super(null);

            try {
                this.dialog = new BkErrorDialog(activity);
            } catch (Exception exception) {
                BkLog.w(this.getClass().getName(), exception);
                this.stubDialog = new BkStubDialog();
            }
        }
    }

}
