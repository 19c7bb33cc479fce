/*
 * Shows an alliance's members with a three-way sort switch: points, nickname or permission.
 * onViewCreated adds the three radio buttons, reads the alliance from the "alliance" argument and
 * checks the button for the remembered sort without triggering an update. generateSectionList
 * sorts by the checked button and records that choice in mSelectedLogic. When the member list is
 * missing or incomplete, it starts an alliance load instead of sorting. It then builds a single
 * member section.
 */
package com.dorrefen.bk.ui.alliance.controller;

import android.view.View;
import android.widget.RadioButton;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.alliance.datasource.AllianceMemberDataSource;
import com.dorrefen.bk.ui.alliance.section.AllianceMemberSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;

import java.util.ArrayList;
import java.util.List;

public class AllianceMemberController extends
	ListViewController
{

    private AllianceMemberDataSource mDataSource;
    private PublicAlliance mAlliance;
    /**
     * Kept across view recreation, because onViewCreated only sets the default POINTS when this is
     * null. generateSectionList updates it whenever it sorts.
     */
    private SortingLogic mSelectedLogic;
    private RadioButton mBtnPoints;
    private RadioButton mBtnNickname;
    private RadioButton mBtnPermission;

    private enum SortingLogic
    {
        POINTS, NICKNAME, PERSMISION;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        setTitle(R.string.members);
    }

    @Override
    public void onViewCreated()
    {
        mBtnPoints = mSwitchView.addButton(activity(), context().getString(R.string.points));
        mBtnNickname = mSwitchView.addButton(activity(), context().getString(R.string.nickname));
        mBtnPermission = mSwitchView.addButton(activity(), context().getString(R.string.permission));

        this.mAlliance = (PublicAlliance) this.getArguments().getSerializable("alliance");

        if (mSelectedLogic == null) mSelectedLogic = SortingLogic.POINTS;

        int selectedId = -1;
        if (SortingLogic.POINTS.equals(mSelectedLogic)) selectedId = mBtnPoints.getId();
        else if (SortingLogic.NICKNAME.equals(mSelectedLogic)) selectedId = mBtnNickname.getId();
        else if (SortingLogic.PERSMISION.equals(mSelectedLogic)) selectedId = mBtnPermission.getId();

        // The remembered button is checked before super.onViewCreated runs.
        mSwitchView.checkWithoutUpdate(selectedId);
        mSwitchView.setVisibility(View.VISIBLE);
        super.onViewCreated();
    }

    @Override
    protected void generateDataSourceList()
    {
        mDataSource = new AllianceMemberDataSource();
    }

    @Override
    protected List<SectionListView> generateSectionList()
    {

        Players sortedPlayer = null;

        int currentlyCheckedRadioButtonId = mSwitchView.getCheckedRadioButtonId();

        // A load starts when the members are null or their size differs from getMemberCount. For
        // example, a count of 20 with 15 loaded members triggers a load, and sortedPlayer stays
        // null for this pass.
        if (mAlliance.getMembers() == null || mAlliance.getMemberCount() != mAlliance.getMembers().size()) {
            AllianceProfileController.onLoadAlliance(this.activity(), this.mAlliance.getId(), new Runnable() {

                // Replaces mAlliance with the database copy only when one exists. It does not
                // rebuild the list itself.
                @Override
                public void run() {
                    PublicAlliance alliance = session().database.getAlliance(mAlliance.getId());
                    if (alliance != null) mAlliance = alliance;
                }
            });
        } else if (currentlyCheckedRadioButtonId == this.mBtnPoints.getId()) {
            sortedPlayer = mAlliance.getMembers().sortByPoints();
            mSelectedLogic = SortingLogic.POINTS;
        } else if (currentlyCheckedRadioButtonId == this.mBtnNickname.getId()) {
            sortedPlayer = mAlliance.getMembers().sortByName();
            mSelectedLogic = SortingLogic.NICKNAME;
        } else if (currentlyCheckedRadioButtonId == this.mBtnPermission.getId()) {
            sortedPlayer = mAlliance.getMembers().sortByPermission();
            mSelectedLogic = SortingLogic.PERSMISION;
        }

        // The data source always gets the current alliance, and its members may be null when a
        // load was started above.
        mDataSource.setAlliance(mAlliance);

        mDataSource.setMembers(sortedPlayer);
        mDataSource.generateSectionItemList(context(), this);

        List<SectionListView> aSectionList = new ArrayList<SectionListView>();
        aSectionList.add(new AllianceMemberSection(mDataSource, activity(), this,
                new AllianceMemberSectionListener(this, mDataSource)));
        return aSectionList;
    }

}
