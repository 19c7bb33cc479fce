/*
 * Builds the one-screen list for choosing a nickname in the selected world: a header naming that
 * world and one editable cell. The cell carries the nick holder itself, so the section shows its
 * current value, and the getter and setter below read and write that same holder.
 */
package com.dorrefen.bk.ui.login.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

/** Datasource for user to enter their nickname. */
public class CreateAccountDataSource extends DefaultDataSource {

    /**
     * Holds the nick in memory and starts as an empty string, so getNick returns null only if
     * setNick was given null.
     */
    private IPersistentValue<String> mNick = new IPersistentValue<String>() {

        private String mNick = "";

        @Override
        public String getValue() {
            return mNick;
        }

        @Override
        public void setValue(String value) {
            mNick = value;
        }
    };

    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        mItemList = new ArrayList<SectionItem>();
        // Reads the selected world's name, so a world must be selected before the list is built.
        mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(
                R.string.please_enter_a_nickname_for_the_world_x, context.worlds.getSelected().name)));
        mItemList.add(new SectionItem(SectionCellView.class, mNick, false, 0));

        return this;
    }

    public String getNick() {
        return mNick.getValue();
    }

    public void setNick(String pNick) {
        mNick.setValue(pNick);
    }
}
