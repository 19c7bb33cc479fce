/*
 * Builds the item list for one discussion, set beforehand through setDisussion. The list starts
 * with a header naming the listening players. If the discussion reports more entries, a
 * next-entries row (subtype 1) and a separator follow. Then comes one free-text row per entry
 * (subtype 2). It ends with either a reply row (subtype 0), when more than one player listens, or
 * a footer saying the user is the only remaining member. The subtypes match the TYPE_ constants of
 * DiscussionEntrySection, and with no discussion set the list holds just a separator.
 */
package com.dorrefen.bk.ui.messages.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.DiscussionEntry;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.FreeTextSectionCellView;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.engine.parsing.TextEmojiParser;

import java.util.ArrayList;
import java.util.List;

public class DiscussionEntryDatasource extends DefaultDataSource {

  private Discussion mDisussion;

  public void setDisussion(Discussion disussion) {
    mDisussion = disussion;
  }

  @Override
  public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
    mItemList = new ArrayList<>();

    if (mDisussion == null) {
      mItemList.add(SectionItem.createSeparatorItem());
    } else {
      List<PublicPlayer> listeningPlayers =
          mDisussion.getListeningPlayers(context.session.database);

      TextEmojiParser textParser = context.getTextParser();
      StringBuilder listenerString = new StringBuilder();
      // Joins the nicks with " , " and puts no separator after the last one, so A, B, C gives "A ,
      // B , C". An empty listener list yields an empty header text, which is then passed through
      // the emoji parser.
      for (int i = 0; i < listeningPlayers.size(); i++) {
        listenerString.append(listeningPlayers.get(i).getNick());
        if (i < listeningPlayers.size() - 1) {
          listenerString.append(" , ");
        }
      }
      mItemList.add(SectionItem.createCategoryHeaderItem(textParser.parseText(listenerString
          .toString())));

      if (mDisussion.hasMoreEntries()) {
        mItemList.add(new SectionItem(SectionCellView.class, mDisussion, 1));
        mItemList.add(SectionItem.createSeparatorItem());
      }

      for (DiscussionEntry entry : mDisussion.getEntries()) {
        mItemList.add(new SectionItem(FreeTextSectionCellView.class, entry, true, true, false, 2));
      }

      // With one or no listener no reply row is offered. The footer appears only when entries
      // exist, so a single-member discussion without entries ends after the header.
      if (listeningPlayers.size() > 1) {
        mItemList.add(SectionItem.createSeparatorItem());
        mItemList.add(new SectionItem(SectionCellView.class, mDisussion, 0));
      } else if (!mDisussion.getEntries().isEmpty()) {
        mItemList.add(SectionItem
            .createCategoryFooterItem(context
                .getString(R.string.you_are_the_only_remaining_member_of_this_discussion)));
      }
    }
    return this;
  }
}
