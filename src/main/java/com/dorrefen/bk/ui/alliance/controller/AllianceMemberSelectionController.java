/*
 * Lets the user pick alliance members for a mass mail (action mode 1) or for adding listeners to a
 * discussion (action mode 2, which also gets a submit button). The choice is held as player ids in
 * mSelectedPlayers, and the same set is handed to the selection section. Every player starts
 * selected. The data source's select-all flag decides whether a toggle fills or empties the set.
 * Both actions show an info dialog instead of proceeding when nothing is selected.
 */
package com.dorrefen.bk.ui.alliance.controller;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.alliance.datasource.AllianceMemberSelectionDataSource;
import com.dorrefen.bk.ui.alliance.section.AllianceMemberSelectionSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllianceMemberSelectionController
        extends ListViewController {

    /**
     * Argument keys read in onViewCreated. AllianceMemberSectionListener writes them when it opens
     * this screen.
     */
    final public static String KEY_ACTION_MODE = "actionMode";
    final public static String KEY_SORTED_PLAYERS = "SORTED_PLAYER";

    private AllianceMemberSelectionDataSource mDataSource;
    private AllianceMemberSelectionEventListener mEventListener;
    private ListView mList;
    private Players mSortedPlayers;
    private String mDiscussionId;
    /**
     * Holds player ids, not PublicPlayer objects. It is final and public so the section and this
     * controller work on the same set.
     */
    public final Set<Integer> mSelectedPlayers = new HashSet<Integer>();
    /**
     * Stays -1 until onViewCreated reads the argument. Bundle.getInt returns 0 when the key is
     * absent.
     */
    private int mActionMode = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        setTitle(R.string.select_members);
    }

    @Override
    public void onViewCreated() {
        Bundle args = this.getArguments();
        // Bundle.getString gives null when "DISCUSSION_ID" is absent. Only onAddToDiscussion uses
        // this value.
        this.mDiscussionId = this.getArguments().getString("DISCUSSION_ID");
        this.mActionMode = this.getArguments().getInt(KEY_ACTION_MODE);

        // action mode 2: add listeners to a discussion
        if (mActionMode == 2) {
            this.setRightButton(R.drawable.button_submit, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onAddToDiscussion();
                }
            });
        }
        this.mSortedPlayers = (Players) args.getSerializable(KEY_SORTED_PLAYERS);
        this.mList = (ListView) findViewById(R.id.list);

        // Preselects everyone. For example, 5 sorted players put 5 ids in the set.
        for (PublicPlayer p : this.mSortedPlayers) {
            mSelectedPlayers.add(p.getId());
        }

        // mSortedPlayers and the selection are filled before super.onViewCreated runs, and
        // generateDataSourceList reads mSortedPlayers.
        super.onViewCreated();
    }

    public void showInfoDialog() {
        String title = getString(R.string.select_members);
        String message = getString(R.string.please_select_at_least_one_member);

        new BkAlertDialog.Builder(activity()).setTitle(title).setMessage(message)

                .setDismissButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                }).build().show();

    }

    /**
     * Keeps the display order by walking mSortedPlayers and keeping those whose id is selected.
     * For example, with 3 of 5 selected, the mail opens with those 3 in sorted order.
     */
    public void onSendMassmailView() {
        Players selectedMembers = new Players();
        for (PublicPlayer p : this.mSortedPlayers) {
            if (this.mSelectedPlayers.contains(p.getId())) {
                selectedMembers.add(p);
            }
        }
        if (selectedMembers.isEmpty()) {
            //Show info Dialog
            this.showInfoDialog();
        } else {
            MultiLineController.openSendNewMail(this, selectedMembers);
        }
    }

    /**
     * Closes the screen before queuing the task. The task reads mSelectedPlayers and mDiscussionId
     * when doNetwork runs.
     */
    public void onAddToDiscussion() {

        if (this.mSelectedPlayers.isEmpty()) {
            //Show info Dialog
            this.showInfoDialog();
        } else {
            close();
            this.runNetworkTask(new NetworkTask() {

                @Override
                public void doNetwork() throws NetworkException, NetworkClientCommand {
                    session().addListenerToDiscussion(mDiscussionId, AllianceMemberSelectionController.this.mSelectedPlayers);
                }
            });
        }
    }

    /**
     * Fills the set with every id when the flag is false, and clears it when the flag is true,
     * then flips the flag and refreshes the list. For example, with the flag false and 2 of 5
     * selected, one tap selects all 5 and sets the flag; the next tap empties the set.
     */
    public void onSelectDeselectAllMembers() {
        if (!this.mDataSource.isSelectAll()) {
            for (PublicPlayer p : this.mSortedPlayers) {
                mSelectedPlayers.add(p.getId());
            }
        } else {
            mSelectedPlayers.clear();
        }
        this.mDataSource.setSelectedAll(!this.mDataSource.isSelectAll());
        ((BaseAdapter) this.mList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void generateDataSourceList() {
        // Built from mSortedPlayers and mActionMode, so it depends on both being read in
        // onViewCreated.
        mDataSource = new AllianceMemberSelectionDataSource(mSortedPlayers);
        mDataSource.setActionMode(this.mActionMode);
        mDataSource.generateSectionItemList(context(), this);
        mEventListener = new AllianceMemberSelectionEventListener(this);
    }

    @Override
    protected List<SectionListView> generateSectionList() {
        List<SectionListView> aSectionList = new ArrayList<SectionListView>();
        aSectionList.add(new AllianceMemberSelectionSection(mDataSource,
                activity(), this, mEventListener, this.mSelectedPlayers));
        return aSectionList;
    }

}
