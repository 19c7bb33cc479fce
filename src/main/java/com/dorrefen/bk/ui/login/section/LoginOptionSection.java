/*
 * Fills the cells of the account login options list. setupViewItem gets a cell view and its
 * SectionItem, and the item's sub type, matched against the TYPE_ constants, decides which texts,
 * icons and styling the cell receives. Info rows only get description text. Action rows get a
 * primary label, a right-hand arrow icon and button mode. Which rows appear, and in what order,
 * comes from the data source given to the constructor, not from this class.
 */
package com.dorrefen.bk.ui.login.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.StringUtils;

public class LoginOptionSection extends AbstractSection {

    /**
     * Sub type codes stored on each SectionItem and matched in setupViewItem. Each value from 0 to
     * 14 is used once, so a new type needs an unused number. The declaration order does not follow
     * the numbers: 12 sits between 3 and 4.
     */
    public static final int TYPE_LOGIN_ID = 0;
    public static final int TYPE_EMAIL_LOGGED_IN_INFO = 1;
    public static final int TYPE_CHANGE_PASSWORD = 2;
    public static final int TYPE_SEPARATE_ACCOUNT = 3;
    public static final int TYPE_FACEBOOK_LOGGED_IN_INFO = 12;
    public static final int TYPE_CONNECT_WITH_FACEBOOK_INFO = 4;
    public static final int TYPE_CONNECT_WITH_FACEBOOK = 5;
    public static final int TYPE_LOGIN_EMAIL_INFO = 6;
    public static final int TYPE_LOGIN_EMAIL = 7;
    public static final int TYPE_REGISTER_EMAIL_INFO = 8;
    public static final int TYPE_REGISTER_EMAIL = 9;
    public static final int TYPE_REGISTER_MANUAL_INFO = 10;
    public static final int TYPE_REGISTER_MANUAL = 11;
    public static final int TYPE_SEPARATE_FACEBOOK_INFO = 13;
    public static final int TYPE_SEPARATE_FACEBOOK = 14;

    /**
     * Passes the data source, activity, timer and listener to AbstractSection unchanged; this
     * class keeps no state of its own.
     */
    public LoginOptionSection(ISectionDataSource pDataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
        super(pDataSource, pActivity, pTimeController, pClickListener);
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        // Only SectionCellView items are styled, and this check guards the cast below; items of
        // other view types are left untouched.
        if (pItem.isOfType(SectionCellView.class)) {
            SectionCellView v = (SectionCellView) pView;
            // Sub types with no case here fall out of the switch and leave the cell as it was.
            switch (pItem.getSubType()) {
                case TYPE_LOGIN_ID:
                    v.setPrimaryText("Login ID");
                    // String.valueOf turns the item's object into text, so a null object shows as
                    // "null". truncateStringAt then cuts it at 20 so a long ID fits in the
                    // right-hand text.
                    v.setRightText(StringUtils.truncateStringAt(String.valueOf(pItem.getObject()), 20));
                    break;
                case TYPE_EMAIL_LOGGED_IN_INFO:
                    // The login ID is read from the account manager when the cell is bound, not
                    // from the item, so the text follows the current account each time the cell is
                    // set up.
                    v.setDescriptionText(context.getString(R.string.you_are_logged_in_with_address_x, context.accountManager.getLoginId()));
                    break;
                case TYPE_CHANGE_PASSWORD:
                    v.setPrimaryText(context.getString(R.string.change_password));
                    v.setRightIcon(R.drawable.clickable_arrow);
                    v.setButtonMode(true);
                    break;
                case TYPE_FACEBOOK_LOGGED_IN_INFO:
                    v.setDescriptionText(context.getString(R.string.you_are_logged_in_with_facebook_account_x, context.accountManager.getLoginId()));
                    break;
                case TYPE_CONNECT_WITH_FACEBOOK_INFO:
                    v.setDescriptionText(context.getString(R.string.connect_your_account_to_facebook_so_you_can_easily_access_it_from_other_devices_as_well));
                    break;
                case TYPE_CONNECT_WITH_FACEBOOK:
                    v.setPrimaryText(context.getString(R.string.connect_with_facebook));
                    v.setRightIcon(R.drawable.clickable_arrow);
                    // Like the other action rows it gets the arrow and button mode, but only this
                    // row also switches to white text on the Facebook button background.
                    v.setPrimaryTextColorRes(R.color.white);
                    v.setBackgroundResource(R.drawable.facebook_button);
                    v.setButtonMode(true);
                    break;
                case TYPE_LOGIN_EMAIL_INFO:
                    v.setDescriptionText(context.getString(R.string.please_login_to_your_account_if_you_are_already_registered));
                    break;
                case TYPE_LOGIN_EMAIL:
                    v.setLeftIcon(R.drawable.email_at);
                    v.setPrimaryText(context.getString(R.string.email_login));
                    v.setRightIcon(R.drawable.clickable_arrow);
                    v.setButtonMode(true);
                    break;
                case TYPE_REGISTER_EMAIL_INFO:
                    v.setDescriptionText(context.getString(R.string.register_with_email_address_to_play_your_account_with_another_device));
                    break;
                case TYPE_REGISTER_EMAIL:
                    v.setLeftIcon(R.drawable.email_at);
                    v.setPrimaryText(context.getString(R.string.e_mail_registration));
                    v.setRightIcon(R.drawable.clickable_arrow);
                    v.setButtonMode(true);
                    break;
                case TYPE_REGISTER_MANUAL_INFO:
                    // The message template takes the client name string as its one argument, and
                    // that name is also read from resources here.
                    v.setDescriptionText(context.getString(R.string.these_instructions_explain_how_to_play_your_account_on_this_device_if_you_played_on_another_device_and_you_are_not_registered_yet, context.getString(R.string.bkclient)));
                    break;
                case TYPE_REGISTER_MANUAL:
                    v.setPrimaryText(context.getString(R.string.to_instructions));
                    v.setRightIcon(R.drawable.clickable_arrow);
                    v.setButtonMode(true);
                    break;
                case TYPE_SEPARATE_ACCOUNT:
                    v.setPrimaryText(context.getString(R.string.disconnect_account_from_device));
                    v.setRightIcon(R.drawable.clickable_arrow);
                    v.setButtonMode(true);
                    break;
                case TYPE_SEPARATE_FACEBOOK_INFO:
                    v.setDescriptionText(context.getString(R.string.separate_your_account_from_facebook_and_register_with_your_email_address));
                    break;
                case TYPE_SEPARATE_FACEBOOK:
                    v.setPrimaryText(context.getString(R.string.separate_the_game_from_facebook));
                    v.setRightIcon(R.drawable.clickable_arrow);
                    v.setButtonMode(true);
                    break;
            }
        }
    }
}
