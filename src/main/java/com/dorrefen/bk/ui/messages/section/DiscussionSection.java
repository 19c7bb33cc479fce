/*
 * Binds the message-overview rows from DiscussionDataSource. Each TYPE_MESSAGE cell shows a read
 * or unread icon, the emoji-parsed title, and the last entry's date and time. The right side
 * follows the data source's edit mode, read again on every bind. In edit mode it is a check box
 * backed by the selected-id set the caller passes in, otherwise a navigation arrow.
 */
package com.dorrefen.bk.ui.messages.section;

import android.text.format.DateFormat;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.AbstractMessage;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.messages.datasource.DiscussionDataSource;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.engine.parsing.TextEmojiParser;

import java.util.Set;

public class DiscussionSection extends AbstractSection {

  public static final int TYPE_MESSAGE = 0;
  private Set<Integer> mSelectedEntries;

  public DiscussionSection(DiscussionDataSource dataSource, BkActivity pActivity,
      IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener,
      Set<Integer> mSelectedEntries) {
    super(dataSource, pActivity, pTimeController, pClickListener);

    // Kept as the concrete DiscussionDataSource type so getEditMode can be called without a cast.
    mDataSource = dataSource;
    this.mSelectedEntries = mSelectedEntries;
  }

  private DiscussionDataSource mDataSource;

  @Override
  public void setupViewItem(View pView, SectionItem pItem) {
    if (pItem.isOfType(SectionCellView.class)) {
      SectionCellView cellView = (SectionCellView) pView;

      AbstractMessage msg = (AbstractMessage) pItem.getObject();
      switch (pItem.getSubType()) {
        case TYPE_MESSAGE:
          if (msg.isUnread()) {
            cellView.setLeftIcon(R.drawable.message_unread);
          } else {
            cellView.setLeftIcon(R.drawable.message_read);
          }
          TextEmojiParser textParser = context.getTextParser();
          cellView.setPrimaryText(textParser.parseText(msg.getTitle()));
          // Date and time are joined by ", ". The last-entry date is formatted directly, so every
          // message row needs one.
          cellView.setSecondaryText(DateFormat.getDateFormat(context).format(msg.getLastEntryDate())
              + ", " + DateTimeUtils.getFormattedTime(context, msg.getLastEntryDate()));
          if (mDataSource.getEditMode()) {
            // The message id string is parsed as a decimal int to key this row in the selection
            // set. An id that is not a decimal integer throws NumberFormatException.
            cellView
                .setRightCheckBox(mSelectedEntries, Integer.parseInt(msg.getId()), true);
          } else {
            cellView.setRightIcon(R.drawable.clickable_arrow);
          }
          break;
      }
    }
  }
}
