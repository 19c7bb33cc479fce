/*
 * Alliance screen with two modes chosen by the arguments. With KEY_ALLIANCE_ID it shows a public
 * alliance from the local database, requesting it from the server when absent and notifying the
 * observer types the request returns. Without it, it titles the screen with the player's alliance
 * name or a fixed string and lists two sections: the alliance and its invitations. The invitation
 * section shares mInvitiationSelectionMap with this controller; the right button toggles edit
 * mode, which shows a delete menu whose button sends the selected ids to the server and then
 * clears the set.
 */
package com.dorrefen.bk.ui.alliance.controller;

import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.TitleController;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.alliance.datasource.AllianceDataSource;
import com.dorrefen.bk.ui.alliance.datasource.AllianceInvitationDataSource;
import com.dorrefen.bk.ui.alliance.section.AllianceInvitationSection;
import com.dorrefen.bk.ui.alliance.section.AllianceSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllianceController extends ListViewController {

    public final static String KEY_ALLIANCE_ID = "allianceId";

    private AllianceDataSource mDataSource;

    private AllianceEventListener mEventListener;

    private AllianceInvitationDataSource mInvitationDataSource;

    private AllianceInvitationEventListener mInvitiationEventListener;

    /**
     * Ids of invitations picked in edit mode; the same set is given to AllianceInvitationSection
     * and read by the delete button and its label.
     */
    private Set<Integer> mInvitiationSelectionMap = new HashSet<>();

    private boolean editMode;

    private View.OnClickListener mEditListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Each tap flips edit mode, pushes the new value to the invitation data source, then
        // redraws the buttons and rows through updateEditMode.
        mEditListener = new View.OnClickListener() {
            public void onClick(View v) {
                editMode = !editMode;
                mInvitationDataSource.setEditMode(editMode);
                updateEditMode();
            }
        };
    }

    @Override
    public void update() {
        if (getArguments().containsKey(KEY_ALLIANCE_ID)) {
            PublicAlliance alliance = session().database.getAlliance(getArguments().getInt(
                    KEY_ALLIANCE_ID
            ));
            // When the alliance is not in the local database, the base update is not run in this
            // call; refreshing relies on the observers notified after the request.
            if (alliance == null) {
                runNetworkTask(new NetworkTask() {
                    private List<Controller.OBSERVER_TYPE> mObserverTypeList;

                    @Override
                    public void doNetwork() throws NetworkException, NetworkClientCommand {
                        mObserverTypeList = session().requestAlliance(getArguments().getInt(
                                KEY_ALLIANCE_ID
                        ));
                    }

                    @Override
                    public void onPostExecute() {
                        // A null or empty result from the request notifies no observers.
                        if (mObserverTypeList != null && !mObserverTypeList.isEmpty()) {
                            session().notifyObservers(mObserverTypeList);
                        }
                    }
                });
            } else {
                super.update();
            }
        } else {
            if (session().player.hasAlliance()) {
                setTitle(context().getTextParser().parseText(
                        session().player.getPrivateAlliance().getName()
                ));
            } else {
                setTitle(R.string.alliance);
            }

            // The title bar is refreshed only when the parent is a TitleController.
            if (parent() instanceof TitleController) {
                ((TitleController) parent()).updateTitlebar();
            }
            super.update();
        }
    }

    @Override
    public void onViewCreated() {
        // The deletion and the clearing of the selection both run inside the network task.
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                runNetworkTask(new NetworkTask() {
                    @Override
                    public void doNetwork() throws NetworkException, NetworkClientCommand {
                        session().deleteAllianceInvitation(mInvitiationSelectionMap);
                        mInvitiationSelectionMap.clear();
                    }
                });
            }
        });
        super.onViewCreated();
    }

    @Override
    protected void generateDataSourceList() {
        mDataSource = new AllianceDataSource();
        mEventListener = new AllianceEventListener(this);
        mInvitationDataSource = new AllianceInvitationDataSource();
        mInvitiationEventListener = new AllianceInvitationEventListener(this);
    }

    @Override
    protected List<SectionListView> generateSectionList() {
        List<SectionListView> aSectionList = new ArrayList<>();
        mDataSource.generateSectionItemList(context(), this);

        aSectionList.add(new AllianceSection(mDataSource, activity(), this, mEventListener));

        mInvitationDataSource.generateSectionItemList(context(), this);
        // Must run after the invitation items are generated, because it reads their count.
        updateEditMode();
        aSectionList.add(new AllianceInvitationSection(
                mInvitationDataSource,
                activity(),
                this,
                mInvitiationEventListener,
                mInvitiationSelectionMap
        ));
        return aSectionList;
    }

    public void updateEditMode() {
        // Edit controls appear only when the invitation list holds more than one item; with a size
        // of 1 or 0 the right button is cleared with setRightButton(0, null) and the delete menu
        // is hidden.
        if (mInvitationDataSource.getSectionItemList().size() > 1) {
            if (editMode) {
                setRightButton(android.R.drawable.ic_menu_close_clear_cancel, mEditListener);
                // The label shows the selection count, e.g. three selected invitations give "3 "
                // followed by the delete string.
                mBtnDelete.setText(mInvitiationSelectionMap.size() + " " + getString(R.string.delete));
                mEditMenu.setVisibility(View.VISIBLE);
            } else {
                setRightButton(android.R.drawable.ic_menu_edit, mEditListener);
                mEditMenu.setVisibility(View.GONE);
            }
            session().notifyObservers(Controller.OBSERVER_TYPE.MESSAGE);
        } else {
            setRightButton(0, null);
            mEditMenu.setVisibility(View.GONE);
        }
        ((TitleController) parent()).updateTitlebar();
        super.updateRowsByType(SectionCellView.class, -1);
    }

    /**
     * Packs the id into a Bundle under KEY_ALLIANCE_ID and asks the given controller's parent to
     * open an AllianceController, whose update then takes the id branch.
     */
    public static void onShowAllianceProfile(Controller pController, int allianceId) {
        Bundle arguments = new Bundle();
        arguments.putInt(AllianceController.KEY_ALLIANCE_ID, allianceId);
        pController.parent().openController(AllianceController.class, arguments);
    }
}
