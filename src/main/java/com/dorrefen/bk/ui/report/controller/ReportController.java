/*
 * Drives the reports list, which is split into six categories chosen with radio buttons.
 * onViewCreated adds the buttons, maps each button id to a set of Report.Type in mCategories and
 * restores the last chosen category from preferences by its index. generateSectionList filters the
 * session database's reports by that stored index, feeds the result to a ReportDataSource behind
 * one ReportSection and refreshes the per-button counts. When needsUpdate holds, it also clears
 * the cleanup flag and fetches unread counts and reports over the network. Selecting a button
 * stores the new index and notifies REPORTS observers. The delete button asks for confirmation,
 * then deletes the currently filtered subset.
 */
package com.dorrefen.bk.ui.report.controller;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.model.Reports;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.report.datasource.ReportDataSource;
import com.dorrefen.bk.ui.report.section.ReportSection;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Controller for the Reports listView.
 * Provides access to update reports from server.
 */
public class ReportController extends ListViewController {
    /**
     * Stores an index into mCategories, not a button id. SparseArray keeps keys sorted, so the
     * index counts positions in ascending button-id order. The default of 0 selects the category
     * with the smallest id.
     */
    private static final String PREF_KEY = "reports-preselection";
    private static final int PRESELECT_DEFAULT = 0;

    //Categories for different report types
    private SparseArray<EnumSet<Report.Type>> mCategories;

    /**
     * mReportsSub holds the reports of the selected category from the last generateSectionList
     * call, and deleteReports sends exactly this set.
     */
    private ReportDataSource mDataSource;
    private ReportEventListener mEventListener;
    private Reports mReportsSub;

    @Override
    public void onCreate() {
        super.onCreate();
        // The controller listens for REPORTS and SESSION_UPDATE. The first call sets the type and
        // the second adds to it.
        isRequestingData = true;
        super.setNotificationType(Controller.OBSERVER_TYPE.REPORTS);
        super.addNotificationType(Controller.OBSERVER_TYPE.SESSION_UPDATE);
    }

    @Override
    public void onViewCreated() {
        mSwitchView.setVisibility(View.VISIBLE);
        // Every button starts with the label "0", and updateCounters later replaces it with the
        // real count.
        final RadioButton btnDefense = mSwitchView.addButton(activity(), "0", R.drawable.transit_defense);
        final RadioButton btnAttack = mSwitchView.addButton(activity(), "0", R.drawable.transit_attack);
        final RadioButton btnTrade = mSwitchView.addButton(activity(), "0", R.drawable.trade);
        final RadioButton btnResearch = mSwitchView.addButton(activity(), "0", R.drawable.research);
        final RadioButton btnMission = mSwitchView.addButton(activity(), "0", R.drawable.mission);
        final RadioButton btnTransitSpy = mSwitchView.addButton(activity(), "0", R.drawable.transit_spy);

        setTitle(R.string.report);
        setRightButton(android.R.drawable.ic_menu_delete, submitListener);
        setSecondaryRightButton(R.drawable.bar_setup, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                parent().showModalController(ReportSettingController.class, new Bundle());
            }
        });


        //Add report categories
        mCategories = new SparseArray<EnumSet<Report.Type>>();
        // BATTLE_ROUND_FINISHED appears in both the defense and the attack sets, so a report of
        // that type is counted and listed under both buttons.
        mCategories.put(btnDefense.getId(), EnumSet.of(Report.Type.ATTACK_WARNING, Report.Type.BATTLE_ROUND_FINISHED, Report.Type.LOST_FOREIGN_DEFENDER));
        mCategories.put(btnAttack.getId(), EnumSet.of(Report.Type.BATTLE_ROUND_FINISHED, Report.Type.CONQUEST_FAILED, Report.Type.CONQUEST));
        mCategories.put(btnTrade.getId(), EnumSet.of(Report.Type.TRANSIT_FINISHED, Report.Type.DELIVERED_DEFENSE, Report.Type.DELIVERED_RESOURCES));
        mCategories.put(btnResearch.getId(), EnumSet.of(Report.Type.KNOWLEDGE_RESEARCHED));
        mCategories.put(btnMission.getId(), EnumSet.of(Report.Type.MISSION_FINISHED));
        mCategories.put(btnTransitSpy.getId(), EnumSet.of(Report.Type.SPY_CAPTURED, Report.Type.SPY_FINISHED));

        // The superclass setup runs only after mCategories is filled, and the stored selection is
        // applied after that setup.
        super.onViewCreated();

        //Get preselected value from stored Preferences.
        int index = prefs().getInt(PREF_KEY, PRESELECT_DEFAULT);
        // The stored position is turned back into its button id with keyAt, and that button is
        // checked.
        if (mCategories.valueAt(index) != null) {
            mSwitchView.check(mCategories.keyAt(index));
        }
        else {
            mSwitchView.check(0);
        }
    }

    /**
     * Tests whether the report update is not up to date.
     * 
     * @return {@code true} when the update is needed, {@code false} otherwise.
     */
    private boolean needsUpdate() {
        // An update is needed only while the controller is visible and either the session flags
        // reports as stale or the database reports a cleanup.
        return isVisible() && (session().isReportsNeedUpdate() || context().session.database.reportsCleanedUp());
    }

    /**
     * Updates the report from server.
     */
    private void updateReports() {
        runNetworkTask(new NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                // Unread counts are refreshed first, and then the report list is fetched within
                // the same network task.
                session().updateUnreadCounts();
                session().getReports();
            }
        });
    }

    /**
     * Updates the text of every RadioButton to reflect the new count.
     */
    private void updateCounters() {
        // Each category's button gets the number of reports whose type is in its set. For example,
        // 2 attack warnings plus 1 battle round give the defense button "3", and the battle round
        // also counts toward the attack button.
        for (int category = 0; category < mCategories.size(); category++) {
            int id = mCategories.keyAt(category);
            int size = Reports.countFilterReportsByType(mCategories.get(id), session().database.getAllReports());
            RadioButton button = (RadioButton) mSwitchView.findViewById(id);
            button.setText(String.format("%d", size));
        }

    }

    @Override
    protected void generateDataSourceList() {
        // The event listener is built with this same data source, so both must be created
        // together.
        mDataSource = new ReportDataSource();
        mEventListener = new ReportEventListener(this, mDataSource);
    }

    @Override
    protected List<SectionListView> generateSectionList() {

        // The category is taken from the stored index, which is a position in mCategories, not an
        // id.
        int index = prefs().getInt(PREF_KEY, PRESELECT_DEFAULT);

        //Filter reports by type.
        mReportsSub = Reports.filterReportsByType(mCategories.get(mCategories.keyAt(index)), session().database.getAllReports(), true);
        mReportsSub.setPaginationCount(null);

        List<SectionListView> aSectionList = new ArrayList<SectionListView>();
        mDataSource.setReports(mReportsSub);
        mDataSource.generateSectionItemList(context(), this);
        aSectionList.add(new ReportSection(mDataSource, activity(), this, mEventListener));

        //Update the counters for each report type.
        updateCounters();

        // The cleanup flag is reset before the fetch starts, so the same cleanup does not trigger
        // another fetch on the next rebuild.
        if (needsUpdate()) {
            context().session.database.resetReportsCleanedUp();
            updateReports();
        }
        return aSectionList;
    }

    /**
     * Deletes the reports of the selected category.
     */
    public void deleteReports() {
        runNetworkTask(new NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                // This deletes whatever mReportsSub held when the task ran, which is the category
                // shown at the last rebuild.
                session().deleteReports(mReportsSub);
            }
        });
    }

    /**
     * Shows the delete reports popup.
     */
    public void onDeleteReports() {
        // OK starts the deletion and closes the dialog, while Cancel only closes it.
        new BkAlertDialog.Builder(activity())
                             .setTitle(R.string.verify)
                             .setMessage(R.string.delete_reports)
                             .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     deleteReports();
                                     dialog.dismiss();
                                 }
                             })
                             .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     dialog.dismiss();
                                 }
                             })
                             .build()
                             .show();
    }

    /**
     * Sets the new report category as preselected and store it into Preferences.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // NO_ID arrives when the selection is cleared, and it is ignored. Otherwise the button's
        // position in mCategories is committed synchronously, the counts are refreshed and REPORTS
        // observers are notified.
        if (checkedId != View.NO_ID) {
            int index = mCategories.indexOfKey(checkedId);

            prefs().edit().putInt(PREF_KEY, index).commit();
            updateCounters();
            context().session.notifyObservers(Controller.OBSERVER_TYPE.REPORTS);
        }
    }
    /**
     * This listener is attached as the right title-bar button in onViewCreated.
     */
    private final View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onDeleteReports();
        }
    };
}
