/*
 * Routes events from the login options list by the item's sub-type number. A long press on
 * sub-type 0 copies the item's object to the clipboard as text. Plain clicks open email login,
 * Facebook login, password change, the guide, email registration, sign-out with a list reload, or
 * a Facebook-to-email conversion. Every click case except the guide casts the item's object to
 * ILoginWorldsLoader, so the data source must attach a loader to those items. The returned flag
 * tells the caller whether the event was consumed.
 */
package com.dorrefen.bk.ui.login.controller;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AccountManager;
import com.dorrefen.bk.util.ActivityUtils;

public class LoginOptionEventListener extends DefaultSectionListener {

    public LoginOptionEventListener(ListViewController pController) {
        super(pController);
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        // Stays false for items that are not SectionCellView and for sub-types with no case, so
        // those events are reported as unhandled.
        boolean handled = false;
        if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pEvent.getView();
            if (view.isItemViewLongClicked(pEvent)) {
                switch (pEvent.getItem().getSubType()) {
                    case 0:
                        // String.valueOf turns a null object into the text "null" instead of
                        // throwing.
                        ActivityUtils.copyTextToClipboard(context, String.valueOf(pEvent.getItem().getObject()));
                        handled = true;
                        break;
                }
            } else if (view.isItemViewClicked(pEvent)) {
                ILoginWorldsLoader worldLoader = null;

                switch (pEvent.getItem().getSubType()) {
                    // Sub-type 7 leads to email login and sub-type 5 to Facebook login; both go
                    // through onLogin.
                    case 7:
                        worldLoader = (ILoginWorldsLoader) pEvent.getItem().getObject();
                        onLogin(AccountManager.Type.EMAIL, worldLoader);
                        handled = true;
                        break;
                    case 5:
                        worldLoader = (ILoginWorldsLoader) pEvent.getItem().getObject();
                        onLogin(AccountManager.Type.FACEBOOK, worldLoader);
                        handled = true;
                        break;
                    case 2:
                        worldLoader = (ILoginWorldsLoader) pEvent.getItem().getObject();
                        EmailController.openChangePasswordController(controller, worldLoader);
                        handled = true;
                        break;

                    // This is the only click case that does not read the item's object.
                    case 11:
                        LoginManualController.openController(controller.activity());
                        handled = true;
                        break;
                    case 9:
                        worldLoader = (ILoginWorldsLoader) pEvent.getItem().getObject();
                        EmailController.openRegisterEmailController(controller.activity(), worldLoader);
                        handled = true;
                        break;
                    case 3:
                        worldLoader = (ILoginWorldsLoader) pEvent.getItem().getObject();
                        // Clears the stored account, closes this screen, then asks the loader to
                        // rebuild its world list.
                        context.accountManager.reset();
                        controller.close();
                        worldLoader.reloadLoginWorldList();
                        handled = true;
                        break;
                    case 14:
                        worldLoader = (ILoginWorldsLoader) pEvent.getItem().getObject();
                        // The conversion asks for confirmation before anything opens.
                        onMergeFromFacebookToEmail(worldLoader);
                        handled = true;
                        break;
                }
            }
        }
        return handled;
    }

    /**
     * Cancel only dismisses the dialog. OK dismisses it, then opens the same email registration
     * screen as sub-type 9, with the same loader.
     */
    private void onMergeFromFacebookToEmail(final ILoginWorldsLoader pWorldLoader) {
        new BkAlertDialog.Builder(controller.activity())
                .setMessage(R.string.do_you_wish_to_convert_your_facebook_account_to_a_mobile_account_afterwards_you_will_only_be_able_to_connect_with_your_email_login_credentials)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EmailController.openRegisterEmailController(controller.activity(), pWorldLoader);
                    }
                }).build().show();
    }

    private void onLogin(final AccountManager.Type login, final ILoginWorldsLoader pWorldLoader) {
        // Any type other than EMAIL goes to Facebook; the callers here pass only EMAIL or
        // FACEBOOK.
        if (login.equals(AccountManager.Type.EMAIL)) {
            EmailController.openLoginEmailController(this.controller, pWorldLoader);
        } else {
            context.accountManager.connectToFacebook(controller.activity(), pWorldLoader);
        }
    }
}
