/*
 * Builds the list for one system message set through setSystemMessage. It adds a free-text row
 * holding the message with subtype 0, SystemMessageSection.TYPE_MESSAGE. When the message has a
 * last-entry date, a footer with that date and time follows. The message is dereferenced without a
 * null check, so it must be set first.
 */
package com.dorrefen.bk.ui.messages.datasource;

import android.text.format.DateFormat;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.SystemMessage;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.FreeTextSectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.ArrayList;

public class SystemMessageDataSource extends DefaultDataSource {

  private SystemMessage mSystemMessage;

  public void setSystemMessage(SystemMessage discussion) {
    mSystemMessage = discussion;
  }

  @Override
  public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
    mItemList = new ArrayList<>();

    mItemList.add(new SectionItem(FreeTextSectionCellView.class, mSystemMessage, true, true, false, 0));
    if (mSystemMessage.getLastEntryDate() != null) {
      // The footer text is the locale's date format, a single space, then the time from
      // DateTimeUtils for the same date.
      mItemList.add(SectionItem.createCategoryFooterItem(DateFormat.getDateFormat(context)
          .format(mSystemMessage.getLastEntryDate())
          + " "
          + DateTimeUtils.getFormattedTime(context, mSystemMessage.getLastEntryDate())));
    }
    return this;
  }
}
