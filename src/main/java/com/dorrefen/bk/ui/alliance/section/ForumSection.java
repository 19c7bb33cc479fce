/*
 * Fills each forum thread row with a left icon for closed, unread or read, the parsed topic, and
 * the last message's date and time. It then adds either a selection checkbox or an arrow,
 * depending on the data source's edit mode. The set of selected entries is passed in and stored as
 * the same object, keyed by the thread id parsed as an integer.
 */
package com.dorrefen.bk.ui.alliance.section;

import android.text.format.DateFormat;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.bk.ui.alliance.datasource.ForumDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.Set;

/**
 * Defines a forum entry.
 */
public class ForumSection extends AbstractSection {
    /**
     * Set of selected thread ids, handed to each row's checkbox while in edit mode.
     */
    private final Set<Integer> mSelectedEntries;
    private ForumDataSource mDataSource;

    public ForumSection(ForumDataSource pDataSource, BkActivity pActivity,
                        IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener,
                        Set<Integer> pSelectedEntries) {
        super(pDataSource, pActivity, pTimeController, pClickListener);
        mSelectedEntries = pSelectedEntries;
        this.mDataSource = pDataSource;
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        if (pItem.isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pView;
            ForumThread thread = (ForumThread) pItem.getObject();

            // Closed is checked before unread, so a closed thread shows the closed icon even while
            // it is unread.
            if (thread.isClosed()) {
                view.setLeftIcon(R.drawable.thread_closed);
            } else if (context.session.isThreadUnread(thread.getId())) {
                view.setLeftIcon(R.drawable.message_unread);
            } else {
                view.setLeftIcon(R.drawable.message_read);
            }

            view.setPrimaryText(context.getTextParser().parseText(thread.getTopic()));
            view.setSecondaryText(DateFormat.getDateFormat(context).format(
                    thread.getLastMessageDate())
                    + " " + DateTimeUtils.getFormattedTime(context, thread.getLastMessageDate()));
            if (mDataSource.getEditMode()) {
                // Thread ids are strings here and must parse as integers, since Integer.parseInt
                // throws on anything else.
                view.setRightCheckBox(mSelectedEntries, Integer.parseInt(thread.getId()), true);
            } else {
                view.setRightIcon(R.drawable.clickable_arrow);
            }
        }
    }

}
