/*
 * Binds the single free-text row built by SystemMessageDataSource by putting the message's content
 * into the view. Other view types and subtypes are left untouched here.
 */
package com.dorrefen.bk.ui.messages.section;

import android.view.View;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.SystemMessage;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.FreeTextSectionCellView;
import com.dorrefen.bk.ui.view.IControllerTimer;

public class SystemMessageSection extends AbstractSection {

  /**
   * Matches the subtype 0 that SystemMessageDataSource gives its message row.
   */
  public static final int TYPE_MESSAGE = 0;

  public SystemMessageSection(ISectionDataSource dataSource, BkActivity pActivity,
      IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
    super(dataSource, pActivity, pTimeController, pClickListener);
  }

  @Override
  public void setupViewItem(View pView, SectionItem pItem) {
    if (pItem.isOfType(FreeTextSectionCellView.class)) {
      FreeTextSectionCellView textView = (FreeTextSectionCellView) pView;
      switch (pItem.getSubType()) {
        case TYPE_MESSAGE:
          final SystemMessage msg = (SystemMessage) pItem.getObject();
          // Unlike DiscussionEntrySection, no parsed-text cache is kept, so setContent runs on
          // every bind of this row.
          textView.setContent(msg.content);
          break;
      }
    }
  }
}
