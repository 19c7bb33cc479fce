/*
 * Binds the rows of text-entry forms: editable cells for a long text and a topic, a receivers row,
 * and separator headers that show the current length of a persistent text value beside a maximum
 * from the session defaults. Each item's view class picks the branch, and its subtype picks the
 * case within that branch.
 */
package com.dorrefen.bk.ui.alliance.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.SectionSeparatorViewSection;

public class  MultiLineSection extends AbstractSection {
    /**
     * TYPE_HEADER_MESSAGE_TOPIC and TYPE_RECEIVERS share the value 2. They stay apart only because
     * the header is matched in the separator branch and receivers in the cell branch, so a cell
     * with subtype 2 renders as receivers.
     */
    public static final int TYPE_MULTI_TEXT = 0;
    public static final int TYPE_HEADER_DESCRITPTION = 1;
    public static final int TYPE_HEADER_MESSAGE_TOPIC = 2;
    public static final int TYPE_RECEIVERS = 2;
    public static final int TYPE_TOPIC = 3;
    public static final int TYPE_HEADER_MESSAGE_CONTENT = 4;

    public MultiLineSection(ISectionDataSource pDataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
        super(pDataSource, pActivity, pTimeController, pClickListener);
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        if (pItem.isOfType(SectionCellView.class)) {
            SectionCellView v = (SectionCellView) pView;
            switch (pItem.getSubType()) {
                case TYPE_MULTI_TEXT: {
                    // The object is a Pair of the persistent text value and its maximum length; a
                    // null length throws NullPointerException when unboxed.
                    Pair<IPersistentValue, Integer> pair = (Pair<IPersistentValue, Integer>) pItem.getObject();
                    IPersistentValue value = pair.first;
                    int maxLength = pair.second;
                    // The multi-text row passes true as the last argument and the topic row passes
                    // false; otherwise the two cases are the same.
                    v.setMultiTextEditValue((CharSequence) value.getValue(), maxLength, true);
                }
                break;
                case TYPE_RECEIVERS: {
                    // Here the object is a plain CharSequence, parsed for emoji before display.
                    CharSequence text = (CharSequence) pItem.getObject();
                    v.setLeftIcon(R.drawable.button_player);
                    v.setPrimaryText(context.getTextParser().parseText(text));
                }
                break;
                case TYPE_TOPIC: {
                    Pair<IPersistentValue, Integer> pair = (Pair<IPersistentValue, Integer>) pItem.getObject();
                    IPersistentValue value = pair.first;
                    int maxLength = pair.second;
                    v.setMultiTextEditValue((CharSequence) value.getValue(), maxLength, false);
                }
                break;
            }

        } else if (pItem.isOfType(SectionSeparatorViewSection.class)) {
            SectionSeparatorViewSection v = (SectionSeparatorViewSection) pView;
            switch (pItem.getSubType()) {
                case TYPE_HEADER_DESCRITPTION: {
                    IPersistentValue value = (IPersistentValue) pItem.getObject();
                    // The header pairs the current length with the limit. For example, a
                    // 120-character description against a limit of 2000 passes 120 and 2000 to the
                    // format string. The value must be a non-null CharSequence.
                    v.setHeader(context.getString(R.string.description_xs_xs, ((CharSequence) value.getValue()).length(), context.session.defaultvalues.AllianceDescriptionTextLength));
                    // Each header case also clears the separator background to transparent.
                    v.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                }
                break;
                case TYPE_HEADER_MESSAGE_TOPIC: {
                    IPersistentValue value = (IPersistentValue) pItem.getObject();
                    // The topic header uses the discussion title limit, and the content header
                    // below uses the entry content limit.
                    v.setHeader(context.getString(R.string.subject_xs_xs, ((CharSequence) value.getValue()).length(), context.session.defaultvalues.DiscussionTitleLength));
                    v.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                }
                break;
                case TYPE_HEADER_MESSAGE_CONTENT: {
                    IPersistentValue value = (IPersistentValue) pItem.getObject();
                    v.setHeader(context.getString(R.string.message_xs_xs, ((CharSequence) value.getValue()).length(), context.session.defaultvalues.DiscussionEntryContentLength));
                    v.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                }
                break;
            }
        }
    }
}
