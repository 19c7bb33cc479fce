/*
 * Builds the flat item list for the message overview. It adds a header and one row per system
 * message, then a header and one row per discussion, and each row carries its message object with
 * subtype 0. A group with no messages is left out, header included. When both groups are empty a
 * single separator is added, so the list never comes back empty. The edit-mode flag is only stored
 * here and is read by the section that draws the rows.
 */
package com.dorrefen.bk.ui.messages.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.AbstractMessage;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.Messages;
import com.dorrefen.bk.model.SystemMessage;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

public class DiscussionDataSource extends DefaultDataSource {

  /**
   * Set and read by callers; generateSectionItemList ignores it, so changing it only affects how
   * existing rows are drawn on the next bind.
   */
  private boolean mEditMode;

  public void setEditMode(boolean pEditMode) {
    mEditMode = pEditMode;
  }

  public boolean getEditMode() {
    return mEditMode;
  }

  @Override
  public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
    mItemList = new ArrayList<>();
    Messages<SystemMessage> systemMessages = context.session.player.getSystemMessages();
    if (!systemMessages.isEmpty()) {
      mItemList.add(SectionItem.createCategoryHeaderItem(context
          .getString(R.string.system_messages)));
      for (AbstractMessage m : context.session.player.getSystemMessages()) {
        // Subtype 0 matches DiscussionSection.TYPE_MESSAGE, which draws the read state, parsed
        // title and last-entry date for the row's message.
        mItemList.add(new SectionItem(SectionCellView.class, m, 0));
      }
    }

    Messages<Discussion> discussions = context.session.player.getDiscussions();
    if (!discussions.isEmpty()) {
      mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.messages)));
      for (AbstractMessage m : discussions) {
        mItemList.add(new SectionItem(SectionCellView.class, m, 0));
      }
    }

    if (mItemList.isEmpty()) {
      mItemList.add(SectionItem.createSeparatorItem());
    }
    return this;
  }
}
