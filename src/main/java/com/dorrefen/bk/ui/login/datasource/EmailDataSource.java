/*
 * Builds the item list for four email screens, chosen by the action set beforehand: login,
 * password recovery, registration and password change. Each build makes a fresh EmailContainer
 * from the current action and world loader and hands that one container to every cell, so the
 * section that renders the items and any handler of their events work on shared state. setAction
 * and setWorldLoader only store values, and they take effect on the next call to
 * generateSectionItemList.
 */
package com.dorrefen.bk.ui.login.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.login.controller.EmailContainer;
import com.dorrefen.bk.ui.login.controller.EmailController;
import com.dorrefen.bk.ui.login.section.EmailSection;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

public class EmailDataSource extends DefaultDataSource {
    /**
     * Selects the layout; it is compared against the EmailController action constants and is also
     * passed into the container.
     */
    private int mAction;
    private EmailContainer mContainer;
    /**
     * Stays null until setWorldLoader is called; it is then handed to each new container
     * unchanged.
     */
    private ILoginWorldsLoader mWorldLoader;

    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        mItemList = new ArrayList<SectionItem>();
        // A new container replaces the previous one on every build, so cells from an earlier build
        // keep pointing at the old instance.
        mContainer = new EmailContainer(mAction, mWorldLoader);
        // Each branch lists its cells top to bottom in display order, with a separator before each
        // button row; the subtype tells EmailSection how to draw each cell.
        switch (mAction) {
            case EmailController.ACTION_LOGIN_EMAIL:
                mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.login)));
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, false, EmailSection.TYPE_LOGIN_INFO));
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, false, EmailSection.TYPE_TXT_EMAIL));
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, false, EmailSection.TYPE_TXT_PASSWORD));
                mItemList.add(SectionItem.createSeparatorItem());
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, EmailSection.TYPE_LOGIN));
                mItemList.add(SectionItem.createSeparatorItem());
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, EmailSection.TYPE_LOGIN_PASSWORD_FORGOTTEN));
                break;
            case EmailController.ACTION_PASSWORD_FORGOTTEN:
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, false, EmailSection.TYPE_PASSWORD_FORGOTTEN_INFO));
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, false, EmailSection.TYPE_TXT_EMAIL));
                mItemList.add(SectionItem.createSeparatorItem());
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, EmailSection.TYPE_PASSWORD_FORGOTTEN));
                break;
            case EmailController.ACTION_REGISTER_EMAIL:
                mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.sign_up)));
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, false, EmailSection.TYPE_REGISTER_EMAIL_INFO));
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, false, EmailSection.TYPE_TXT_EMAIL));
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, false, EmailSection.TYPE_TXT_CONFIRM_EMAIL));
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, false, EmailSection.TYPE_TXT_PASSWORD));
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, false, EmailSection.TYPE_TXT_CONFIRM_PASSWORD));
                mItemList.add(SectionItem.createSeparatorItem());
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, EmailSection.TYPE_REGISTER_EMAIL));
                break;

            // Unlike the other screens, the address row here uses TYPE_EMAIL, which EmailSection
            // fills from the account manager's login id rather than from a text field.
            case EmailController.ACTION_CHANGE_PASSWORD:
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, false, EmailSection.TYPE_EMAIL));
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, false, EmailSection.TYPE_TXT_OLD_PASSWORD));
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, false, EmailSection.TYPE_TXT_PASSWORD));
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, false, EmailSection.TYPE_TXT_CONFIRM_PASSWORD));
                mItemList.add(SectionItem.createSeparatorItem());
                mItemList.add(new SectionItem(SectionCellView.class, mContainer, EmailSection.TYPE_CHANGE_PASSWORD));
                break;

            // Any other action leaves the list empty but still returns this data source.
            default:
                break;
        }
        return this;
    }

    /**
     * Must be called before generateSectionItemList; until then the action stays at 0.
     */
    public void setAction(int pAction) {
        this.mAction = pAction;
    }

    /**
     * Sets the world loader holding additional information for the registration process.
     *
     * @param worldLoader the instance of the world loader
     */
    public void setWorldLoader(ILoginWorldsLoader worldLoader) {
        this.mWorldLoader = worldLoader;
    }
}
