package com.dorrefen.bk.ui.messages.controller;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.DiscussionEntries;
import com.dorrefen.bk.model.DiscussionEntry;
import com.dorrefen.bk.model.Messages;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.alliance.controller.AllianceMemberSelectionController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.messages.datasource.DiscussionEntryDatasource;
import com.dorrefen.bk.ui.messages.section.DiscussionEntrySection;
import com.dorrefen.bk.util.AlliancePermissions;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Displays the entries of a discussion and fetches new entries from the server.
 */
public class DiscussionEntryController extends ListViewController {
    /**
     * Bundle key for the discussion id. onCreate reads it, and the add-member button passes it on
     * to the member selection.
     */
    public static final String KEY_DISCUSSION_ID = "DISCUSSION_ID";

    /** Initialized in onCreate(). */
    private DiscussionEntryEventListener mEventListener;
    private DiscussionEntryDatasource mDataSource;

    /**
     * Opens the selection of alliance members who can be added to the discussion.
     */
    private android.view.View.OnClickListener mAddDiscussionListener;

    /**
     * Id of the discussion which is shown in this controller. Set in onCreate().
     */
    private String mDiscussionId = "";

    /** True until the list has been scrolled to the first new entry once. */
    private boolean mFirstLoad = true;

    /** Updated in {@link #update()}. */
    private Discussion mDiscussion;

    /** Saves the last read date of the discussion, before the discussion is marked as read. */
    private Date mLastReadDate;

    @Override
    public void onCreate() {
        super.onCreate();

        // generateSectionList hands this listener to the DiscussionEntrySection it builds.
        mEventListener = new DiscussionEntryEventListener(this);

        /*
         * Opens the member selection with all alliance members who are not yet listening to the
         * discussion.
         */
        mAddDiscussionListener = new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Get the list of all players - without those, who already joined
                if (mDiscussion == null)
                    return;
                Players members = session().player.getPrivateAlliance().getMembers();
                List<PublicPlayer> listeningPlayers = mDiscussion.getListeningPlayers(session().database);

                // Members who already listen are left out, so the selection only offers players
                // who can still be added. List.contains compares with PublicPlayer.equals.
                Players notListeningPlayer = new Players();
                for (PublicPlayer p : members)
                    if (!listeningPlayers.contains(p))
                        notListeningPlayer.add(p);

                Bundle arguments = new Bundle();
                arguments.putString(KEY_DISCUSSION_ID, mDiscussionId);
                // These key names and the value 2 must match what
                // AllianceMemberSelectionController reads from its arguments.
                arguments.putSerializable("actionMode", 2);
                arguments.putSerializable("SORTED_PLAYER", notListeningPlayer);
                activity().showModalController(AllianceMemberSelectionController.class, arguments);

            }
        };

        /*
         * The data is loaded asynchronously.
         */
        isRequestingData = true;
        super.setNotificationType(Controller.OBSERVER_TYPE.MESSAGE);

        Bundle args = getArguments();
        // If the argument is missing, getString returns null and replaces the empty default.
        mDiscussionId = args.getString(KEY_DISCUSSION_ID);

        // The title comes from the local database copy if it already exists. update() later
        // re-reads mDiscussion from the player's discussion list.
        mDiscussion = context().session.database.getDiscussion(mDiscussionId);
        if (mDiscussion != null) {
            setTitle(context().getTextParser().parseText(mDiscussion.getTitle()));
        }

        /*
         * Delete the discussion and go back.
         */
        View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion only happens after the user confirms with OK.
                showInfoDialog(getString(R.string.delete_message));
            }
        };
        setRightButton(android.R.drawable.ic_menu_delete, deleteListener);
    }

    /**
     * Runs on every refresh. The add-member button is cleared and shown again only with an
     * alliance and permission -1, or with the mass-mail bit set. Entries are fetched while the
     * discussion is missing, unread or empty. Only otherwise is the list built.
     */
    @Override
    public void update() {
        // Entfernt den Button wieder.
        setSecondaryRightButton(0, null);
        // Show the plus button, if the player may add members to the discussion
        if ((session().player.hasAlliance() && session().player.getAlliancePermission() == -1)
                || ((session().player.getAlliancePermission() & AlliancePermissions.PERMISSION_MASS_MAIL.getValue()) > 0)) {
            setSecondaryRightButton(R.drawable.add_member_discussion, mAddDiscussionListener);
        }
        // Remember the scroll position before reloading.
        saveScrollPos();

        // Show text of discussion
        Messages<Discussion> discussions = session().player.getDiscussions();
        // This is null while the discussion is not yet in the player's list. That case starts a
        // load.
        mDiscussion = discussions.findById(mDiscussionId);

        if (isVisible()) {
            if (mDiscussion == null) {
                // the discussion is not loaded yet
                loadNextMessageEntries();
            } else if (mDiscussion.isUnread() || mDiscussion.getEntries().isEmpty()) {
                // load next X entry
                loadNextMessageEntries();
                session().updateUnreadCounts();
            } else {
                // all entries are loaded and read
                super.update();
                // The list scrolls to the first new entry only once. Later refreshes keep the
                // scroll position saved above.
                if (mFirstLoad) {
                    List<PublicPlayer> players = mDiscussion.getListeningPlayers(session().database);
                    // With more than one listening player the list shows a header above the
                    // entries, so positions shift by one.
                    scrollListToPositionDirectly(findFirstNewEntry(players.size() > 1));
                    mFirstLoad = false;
                }
            }
        }
    }

    /**
     * Try to find the first unread entry.
     * 
     * @param hasHeader
     *            true if the listview display additional views above the list.
     * @return First yet unread entry.
     */
    private int findFirstNewEntry(boolean hasHeader) {
        DiscussionEntries entries = mDiscussion.getEntries();

        // For example, with a header and 10 entries and no entry newer than the saved date, the
        // result is 10 - 1 + 1 = 10, the last entry.
        int positionOffset = (hasHeader ? 1 : 0);

        if (mLastReadDate != null) {
            final Date lastReadDateCopy = mLastReadDate;

            // Returns the first entry created strictly after the saved read date. Entries without
            // a creation date are skipped.
            for (final DiscussionEntry entry : entries)
                if (entry != null && entry.getCreationDate() != null
                        && lastReadDateCopy.before(entry.getCreationDate()))
                    return entries.indexOf(entry) + positionOffset;
            // With no newer entry, or no saved date, the last entry is targeted. An empty list
            // without a header gives -1.
            return entries.size() - 1 + positionOffset;
        }
        return entries.size() - 1 + positionOffset;
    }

    /**
     * Loads the entries of the discussion from the server and marks the discussion as read.
     */
    public void loadNextMessageEntries() {
        // Runs in a network task. mDiscussion is replaced by the database copy after the fetch.
        runNetworkTask(new NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                session().getDiscussionEntries(mDiscussionId);
                mDiscussion = session().database.getDiscussion(mDiscussionId);
                if (mDiscussion != null) {
                    // Only the first load keeps the previous read date, so findFirstNewEntry can
                    // still tell which entries were new on this visit. Later loads would otherwise
                    // overwrite it with the current time.
                    if (mFirstLoad) {
                        // Speichere den bisherige lastRead Zeitpunkt,
                        // bevor es auf "jetzt" gesetzt wird.
                        mLastReadDate = mDiscussion.getLastReadDate();
                    }
                    // Marks the discussion read locally by setting its read date to the current
                    // time.
                    mDiscussion.setLastReadDate(new BkDate(context()));
                }
            }
        });
    }

    private void showInfoDialog(String message) {
        BkAlertDialog.Builder builder = new BkAlertDialog.Builder(activity());
        builder.setTitle(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Uses the id of the discussion shown in this controller.
                deleteMessage(mDiscussionId);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.build().show();
    }

    private void deleteMessage(final String messageId) {
        runNetworkTask(new NetworkTask() {
            private List<Controller.OBSERVER_TYPE> mObserverTypeList;

            // The discussion leaves the player's list before the server call, so it is gone
            // locally even if that call throws.
            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                // remove the actual message from the current players
                session().player.getDiscussions().remove(session().player.getDiscussions().findById(messageId));

                // inform the server
                mObserverTypeList = session().deleteMessage(messageId);
            }

            @Override
            public void onPostExecute() {
                // The controller closes before observers are notified.
                parent().closeController();
                // array can be null.
                if (mObserverTypeList != null) {
                    // MESSAGE is added once so message observers refresh too. Nothing is notified
                    // when the server returns no list.
                    if (!mObserverTypeList.contains(Controller.OBSERVER_TYPE.MESSAGE))
                        mObserverTypeList.add(Controller.OBSERVER_TYPE.MESSAGE);
                    session().notifyObservers(mObserverTypeList);

                }
            }
        });
    }

    @Override
    protected void generateDataSourceList() {
        mDataSource = new DiscussionEntryDatasource();
    }

    @Override
    protected List<SectionListView> generateSectionList() {
        List<SectionListView> aSectionList = new ArrayList<SectionListView>();

        mDataSource.setDisussion(mDiscussion);
        mDataSource.generateSectionItemList(this.context(), this);
        aSectionList.add(new DiscussionEntrySection(mDataSource, this.activity(), this, mEventListener));

        return aSectionList;
    }

}
