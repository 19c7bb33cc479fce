/*
 * Binds the rows of a forum thread list. Each free-text cell gets the author's nick, the entry
 * content, the formatted creation date and, while the data source is in edit mode, a checkbox tied
 * to the selection set. Plain cells become either a reply button or an up-arrow row for loading
 * more entries. Parsed nicks and parsed contents are kept in two caches owned by the section, so
 * binding a row again skips emoji parsing.
 */
package com.dorrefen.bk.ui.alliance.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.alliance.ForumThreadEntry;
import com.dorrefen.bk.ui.alliance.datasource.ForumThreadDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.FreeTextSectionCellView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.engine.collections.SmartCache;
import com.dorrefen.engine.collections.SmartListViewCache;
import com.dorrefen.engine.parsing.TextEmojiParser;

import java.util.Set;

public class ForumThreadSection extends AbstractSection {
    /**
     * Subtype values are matched against pItem.getSubType() in the plain-cell branch of
     * setupViewItem.
     */
    public static final int TYPE_REPLY = 0;
    public static final int TYPE_MORE_ENTRIES = 1;
    public static final int TYPE_ENTRY = 2;
    private final ForumThreadDataSource dataSource;
    private final TextEmojiParser mTextParser;
    /**
     * Keyed by entry position, each value pairs the parsed content (first) with the raw content
     * (second) it was parsed from; created with a size of 64.
     */
    private final SmartListViewCache<Pair<CharSequence, CharSequence>> mTextCache;
    /**
     * Keyed by the raw nick string, so every entry by the same author reuses one parsed result.
     */
    private final SmartCache<String, CharSequence> mNamesCache;
    /**
     * Stored as given, not copied, so the cells and the caller work on the same set instance.
     */
    private final Set<Integer> mSelectedEntries;

    public ForumThreadSection(
            ForumThreadDataSource pDataSource,
            BkActivity pActivity,
            IControllerTimer pTimeController,
            SectionListView.OnSectionItemEventListener pClickListener,
            Set<Integer> pSelectedEntries) {
        super(pDataSource, pActivity, pTimeController, pClickListener);
        this.dataSource = pDataSource;
        // context is the inherited field filled by the super call, so this line has to run after
        // it.
        this.mTextParser = context.getTextParser();
        this.mTextCache = new SmartListViewCache<>(64);
        this.mNamesCache = new SmartCache<>(128);
        this.mSelectedEntries = pSelectedEntries;
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        if (pItem.isOfType(FreeTextSectionCellView.class)) {
            FreeTextSectionCellView v = (FreeTextSectionCellView) pView;
            ForumThreadEntry entry = (ForumThreadEntry) pItem.getObject();

            // On a miss the nick is parsed once and stored under its raw form for later rows.
            CharSequence nick = this.mNamesCache.get(entry.getAuthor().getNick());
            if (nick == null) {
                nick = this.mTextParser.parseText(entry.getAuthor().getNick());
                mNamesCache.put(entry.getAuthor().getNick(), nick);
            }
            v.setHeader(nick);

            // parsed content is cached per entry position together with the raw content
            Pair<CharSequence, CharSequence> texts = this.mTextCache.get(entry.getPosition());
            // On a miss, setContent parses the raw text and returns the parsed result, which is
            // cached together with the raw text. On a hit, both are handed back through
            // setContentWithoutParsing, so no parsing happens.
            if (texts == null) {
                CharSequence content = v.setContent(entry.getContent());
                mTextCache.put(entry.getPosition(), new Pair<CharSequence, CharSequence>(content, entry.getContent()));
            } else {
                v.setContentWithoutParsing(texts.first, texts.second);
            }

            v.setFooter(DateTimeUtils.getFormattedDateAndTime(context, entry.getCreationDate()));
            // The entry id is parsed as an int to key the checkbox; a non-numeric id throws
            // NumberFormatException.
            if (this.dataSource.isEditMode()) {
                v.setCheckBox(this.mSelectedEntries, Integer.parseInt(entry.getId()), true);
            }
        } else if (pItem.isOfType(SectionCellView.class)) {
            SectionCellView v = (SectionCellView) pView;
            // Items with any other subtype leave the cell as it is.
            switch (pItem.getSubType()) {
                case TYPE_REPLY:
                    v.setPrimaryText(context.getString(R.string.reply));
                    v.setButtonMode(true);
                    break;
                case TYPE_MORE_ENTRIES:
                    v.setCenteredIcon(android.R.drawable.arrow_up_float);
                    break;
            }
        }
    }
}
