/*
 * Renders each email-screen cell built by EmailDataSource, choosing by subtype what text, hint,
 * input mode and button style to apply. Cells read from the one EmailContainer shared by the list,
 * so edit fields are refilled with the values stored there. Text fields re-check their content on
 * each setup and show the label in red while empty, black once filled. Button rows only get a
 * label and button mode here.
 */
package com.dorrefen.bk.ui.login.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.login.controller.EmailContainer;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

public class EmailSection extends AbstractSection {

    /**
     * Subtype ids shared with EmailDataSource; each must stay unique within this class, since
     * setupViewItem switches on it.
     */
    public static final int TYPE_LOGIN_INFO = 0;
    public static final int TYPE_TXT_EMAIL = 1;
    public static final int TYPE_TXT_PASSWORD = 2;
    public static final int TYPE_LOGIN = 3;
    public static final int TYPE_LOGIN_PASSWORD_FORGOTTEN = 4;
    public static final int TYPE_PASSWORD_FORGOTTEN_INFO = 5;
    public static final int TYPE_PASSWORD_FORGOTTEN = 6;
    public static final int TYPE_REGISTER_EMAIL_INFO = 7;
    public static final int TYPE_TXT_CONFIRM_EMAIL = 8;
    public static final int TYPE_TXT_CONFIRM_PASSWORD = 9;
    public static final int TYPE_REGISTER_EMAIL = 10;
    public static final int TYPE_EMAIL = 11;
    public static final int TYPE_TXT_OLD_PASSWORD = 12;
    public static final int TYPE_CHANGE_PASSWORD = 13;

    /**
     * Passes everything to the superclass, which supplies the inherited context field used below.
     */
    public EmailSection(ISectionDataSource dataSource, BkActivity pActivity, IControllerTimer pTimeController,
            SectionListView.OnSectionItemEventListener pClickListener) {
        super(dataSource, pActivity, pTimeController, pClickListener);
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        if (pItem.isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pView;
            // Cast before the switch, so every SectionCellView item given to this section must
            // carry an EmailContainer or null; a null container fails only in the cases that read
            // from it.
            EmailContainer container = (EmailContainer) pItem.getObject();
            switch (pItem.getSubType()) {
                // Info rows show a fixed description text and read nothing from the container.
                case TYPE_LOGIN_INFO:
                    view.setDescriptionText(context
                            .getString(R.string.please_provide_your_email_address_and_password_to_access_your_account));
                    break;
                // Used by the login, recovery and registration layouts.
                case TYPE_TXT_EMAIL:
                    view.setRightTextEditEmailMode();
                    view.setPrimaryText(context.getString(R.string.address));
                    view.setRightTextEditValue(container.getEmail(), false);
                    view.setRightTextEditHint(context.getString(R.string.example_provider_com));
                    view.setRightTextEditEmailMode();
                    // Checked after the value is set, so the colour reflects what the field now
                    // holds; for example, an empty stored address gives length 0 and a red label.
                    if (view.getRightTextEditValue().length() == 0) {
                        view.setPrimaryTextColorRes(R.color.red);
                    } else {
                        view.setPrimaryTextColorRes(R.color.text_black);
                    }
                    break;
                // The label depends on the container's action; the same subtype is used by the
                // login, registration and password-change layouts.
                case TYPE_TXT_PASSWORD:
                    // action 4 changes the password
                    if (container.getAction() == 4) {
                        view.setPrimaryText(context.getString(R.string.new_password));
                    } else {
                        view.setPrimaryText(context.getString(R.string.password));
                    }
                    // Remove the saved password only if the action is login
                    if (container.getAction() == 1) {
                        view.setRightTextEditValue("", true);
                    }
                    // The container's password is written after the optional clearing, so it is
                    // the value the field ends with.
                    view.setRightTextEditValue(container.getPassword(), false);
                    view.setRightTextEditHint(context.getString(R.string.required));
                    view.setRightTextEditPasswordMode();
                    if (view.getRightTextEditValue().length() == 0) {
                        view.setPrimaryTextColorRes(R.color.red);
                    } else {
                        view.setPrimaryTextColorRes(R.color.text_black);
                    }
                    break;
                case TYPE_LOGIN:
                    view.setPrimaryText(context.getString(R.string.login));
                    view.setButtonMode(true);
                    break;
                case TYPE_LOGIN_PASSWORD_FORGOTTEN:
                    view.setPrimaryText(context.getString(R.string.lost_password));
                    view.setButtonMode(true);
                    // Only this button also gets the clickable arrow icon on the right.
                    view.setRightIcon(R.drawable.clickable_arrow);
                    break;
                case TYPE_PASSWORD_FORGOTTEN_INFO:
                    view.setDescriptionText(context
                            .getString(R.string.please_enter_your_email_address_if_you_forgot_your_password_to_receive_an_email_with_further_information_to_choose_a_new_password));
                    break;
                case TYPE_PASSWORD_FORGOTTEN:
                    view.setPrimaryText(context.getString(R.string.send_email));
                    view.setButtonMode(true);
                    break;
                case TYPE_REGISTER_EMAIL_INFO:
                    // The registration text is formatted with the client name string as its
                    // argument.
                    view.setDescriptionText(context.getString(
                            R.string.please_provide_your_email_address_and_password_to_register_at_x1,
                            context.getString(R.string.bkclient)));
                    break;
                case TYPE_TXT_CONFIRM_EMAIL:
                    view.setRightTextEditEmailMode();
                    view.setPrimaryText(context.getString(R.string.repeat_email));
                    // Reads getConfirmEmail, which the container keeps apart from getEmail.
                    view.setRightTextEditValue(container.getConfirmEmail(), false);
                    view.setRightTextEditHint(context.getString(R.string.example_provider_com));
                    view.setRightTextEditEmailMode();
                    if (view.getRightTextEditValue().length() == 0) {
                        view.setPrimaryTextColorRes(R.color.red);
                    } else {
                        view.setPrimaryTextColorRes(R.color.text_black);
                    }
                    break;
                case TYPE_TXT_CONFIRM_PASSWORD:
                    view.setPrimaryText(context.getString(R.string.verify));
                    // Unlike the other edit fields, the confirmation password is set with true as
                    // the second argument.
                    view.setRightTextEditValue(container.getConfirmPassword(), true);
                    view.setRightTextEditHint(context.getString(R.string.required));
                    view.setRightTextEditPasswordMode();
                    if (view.getRightTextEditValue().length() == 0) {
                        view.setPrimaryTextColorRes(R.color.red);
                    } else {
                        view.setPrimaryTextColorRes(R.color.text_black);
                    }
                    break;
                case TYPE_REGISTER_EMAIL:
                    view.setPrimaryText(context.getString(R.string.send_registration));
                    view.setButtonMode(true);
                    break;
                // Only the password-change layout uses this row.
                case TYPE_EMAIL: {
                    view.setPrimaryText(context.getString(R.string.address));
                    // Shows the address as plain right text from the account manager's login id,
                    // not from the container, and without any of the text-edit setters.
                    view.setRightText(context.accountManager.getLoginId());
                    break;
                }
                case TYPE_TXT_OLD_PASSWORD: {
                    view.setPrimaryText(context.getString(R.string.old_password));
                    // Filled from the container's old password, so a rebuild of the view keeps
                    // what was stored there.
                    view.setRightTextEditValue(container.getOldPassword(), false);
                    view.setRightTextEditHint(context.getString(R.string.required));
                    view.setRightTextEditPasswordMode();
                    if (view.getRightTextEditValue().length() == 0) {
                        view.setPrimaryTextColorRes(R.color.red);
                    } else {
                        view.setPrimaryTextColorRes(R.color.text_black);
                    }
                    break;
                }
                case TYPE_CHANGE_PASSWORD: {
                    view.setPrimaryText(context.getString(R.string.change_password));
                    view.setButtonMode(true);
                    break;
                }
                // Unknown subtypes leave the view as it was.
                default:
                    break;
            }
        }
    }
}
