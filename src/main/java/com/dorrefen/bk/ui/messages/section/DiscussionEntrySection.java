/*
 * Binds the rows from DiscussionEntryDatasource to their views. A free-text row gets the author's
 * parsed nick as header, the creation date and time as footer, and the entry content. Parsed
 * content is cached by entry position, so a row shown again skips parsing. Cell rows are drawn by
 * subtype: a reply button, or a centered up-arrow for further entries.
 */
package com.dorrefen.bk.ui.messages.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.DiscussionEntry;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.FreeTextSectionCellView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.engine.collections.SmartListViewCache;

public class DiscussionEntrySection extends AbstractSection {

  /**
   * These values are the subtypes DiscussionEntrySection's data source gives its reply,
   * next-entries and entry items.
   */
  public static final int TYPE_REPLY = 0;
  public static final int TYPE_NEXT_ENTRIES = 1;
  public static final int TYPE_ENTRY = 2;

  /**
   * Caches texts that have already been modified by TextParser, keyed by entry position.
   */
  private final SmartListViewCache<Pair<CharSequence, CharSequence>> mTextCache =
      new SmartListViewCache<>(64);

  public DiscussionEntrySection(ISectionDataSource dataSource, BkActivity pActivity,
      IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
    super(dataSource, pActivity, pTimeController, pClickListener);
  }

  @Override
  public void setupViewItem(View pView, SectionItem pItem) {
    if (pItem.isOfType(FreeTextSectionCellView.class)) {

      FreeTextSectionCellView textView = (FreeTextSectionCellView) pView;
      DiscussionEntry entry = (DiscussionEntry) pItem.getObject();

      // renew header, footer, because view could have been recycled
      textView.setHeader(context.getTextParser().parseText(entry.getPlayer().getNick()));
      textView.setFooter(DateTimeUtils.getFormattedDateAndTime(context, entry.getCreationDate()));

      // The position is the only key, so one position must always map to the same entry. A hit
      // reuses the stored parsed and raw text without calling the parser again.
      Pair<CharSequence, CharSequence> content = mTextCache.get(entry.getPosition());
      if (content != null) {
        textView.setContentWithoutParsing(content.first, content.second);
      } else {
        // store the parsed text together with the raw content
        CharSequence result = textView.setContent(entry.getContent());
        // setContent returns the parsed text, which is stored first and the raw content second,
        // the order setContentWithoutParsing takes them in.
        mTextCache.put(entry.getPosition(), new Pair<>(result, entry.getContent()));
      }
    } else if (pItem.isOfType(SectionCellView.class)) {
      SectionCellView cellView = (SectionCellView) pView;
      // TYPE_ENTRY needs no case here, because entry rows use the free-text view and are handled
      // by the first branch.
      switch (pItem.getSubType()) {
        case TYPE_REPLY:
          cellView.setPrimaryText(context.getString(R.string.reply));
          cellView.setButtonMode(true);
          break;
        case TYPE_NEXT_ENTRIES:
          cellView.setCenteredIcon(android.R.drawable.arrow_up_float);
          break;
      }
    }
  }
}
