/*
 * Shows one report at a time, taken either from a list passed in the arguments ("reports" with
 * "currentIndex") or fetched by id ("reportId" with "freeHabitatId"). update picks the source in a
 * fixed order: a list already held, then a report already fetched, and only then the arguments.
 * generateSectionList passes both to ReportDetailDataSource. nextReport and previousReport shift
 * mCurrentIdx and notify REPORTS observers. The delete dialog removes the report at the current
 * index and then closes the controller. mByLink records whether the report came by id, in which
 * case no delete button is set, and mIsLoading lets only one fetch by id start at a time.
 */
package com.dorrefen.bk.ui.report.controller;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.TitleController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.report.datasource.ReportDetailDataSource;
import com.dorrefen.bk.ui.report.section.ReportDetailSection;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReportDetailController extends ListViewController {

    private ReportDetailDataSource mDataSource;
    private ReportDetailEventListener mEventListener;

    /**
     * mCurrentIdx indexes mReports and is set to -1 when the report is loaded by id.
     * mCurrentReport is filled only by the fetch by id.
     */
    private List<Report> mReports = null;
    private Integer mCurrentIdx;
    private Boolean mByLink;
    private Report mCurrentReport;
    private AtomicBoolean mIsLoading = new AtomicBoolean(false);

    @Override
    public void onCreate() {
        super.onCreate();
        isRequestingData = true;
        setNotificationType(Controller.OBSERVER_TYPE.REPORTS);
    }

    @Override
    public void onStart() {
        // Starting clears the loading flag and any fetched report, so a by-id controller fetches
        // again. mReports is kept, so a list from an earlier start wins in update.
        mIsLoading.set(false);
        mCurrentReport = null;
        super.onStart();
    }

    @Override
    public void update() {

        // A held list is checked first and takes precedence over a fetched report.
        if (mReports != null) {
            mByLink = false;
            updateTitle(mReports.get(mCurrentIdx));
        }
        else if (mCurrentReport != null) {
            mByLink = true;
            updateTitle(mCurrentReport);
        }
        else {

            Bundle args = this.getArguments();

            if (args.containsKey("reports")) {
                // get reports and handle them
                mByLink = false;
                // The list arrives as a Serializable in the arguments and is cast unchecked.
                // currentIndex selects the report whose title is shown.
                mReports = (List<Report>) args.getSerializable("reports");
                mCurrentIdx = args.getInt("currentIndex");
                mCurrentReport = null;
                updateTitle(mReports.get(mCurrentIdx));
            }

            // This branch runs whenever no report has been fetched, even right after the list
            // branch. The title is not set here. Once the fetch stores mCurrentReport, the next
            // update call takes the second branch and sets it.
            if (args.containsKey("reportId") && mCurrentReport == null) {
                mByLink = true;
                Integer reportId = args.getInt("reportId");
                Integer habitatId = args.getInt("freeHabitatId");
                // -1 marks that there is no position in a list.
                mCurrentIdx = -1;
                getReportBylink(reportId, habitatId);
            }
        }

        super.update();
    }

    /**
     * The title is chosen by report type, and the three transit types share the transit title.
     * Types not listed here, such as ATTACK_WARNING or CONQUEST, keep the previous title. The
     * parent must be a TitleController, or the cast throws ClassCastException. A null report
     * changes nothing.
     */
    private void updateTitle(final Report pReport) {
        if (pReport != null) {

            if (pReport.getType() == Report.Type.TRANSIT_FINISHED) {
                setTitle(R.string.transit_report);
            }

            else if (pReport.getType() == Report.Type.DELIVERED_RESOURCES) {
                setTitle(R.string.transit_report);
            }

            else if (pReport.getType() == Report.Type.DELIVERED_DEFENSE) {
                setTitle(R.string.transit_report);
            }

            else if (pReport.getType() == Report.Type.MISSION_FINISHED) {
                setTitle(R.string.mission_report);
            }

            else if (pReport.getType() == Report.Type.KNOWLEDGE_RESEARCHED) {
                setTitle(R.string.knowledge_researched_report);
            }

            else if (pReport.getType() == Report.Type.SPY_CAPTURED) {
                setTitle(R.string.spy_captured_report);
            }

            else if (pReport.getType() == Report.Type.SPY_FINISHED) {
                setTitle(R.string.spy_report);
            }

            else if (pReport.getType() == Report.Type.BATTLE_ROUND_FINISHED) {
                setTitle(R.string.battle_report);
            }

            else if (pReport.getType() == Report.Type.LOST_FOREIGN_DEFENDER) {
                setTitle(R.string.lost_foreign_defenders);
            }

            if (!mByLink) {
                setRightButton(android.R.drawable.ic_menu_delete, submitListener);
            }
            ((TitleController) this.parent()).updateTitlebar();
        }
    }

    private void getReportBylink(final Integer reportId, final Integer habitatId) {
        // While a fetch is in flight, further calls return without starting another one.
        if (!mIsLoading.get()) {
            mIsLoading.set(true);
            runNetworkTask(new NetworkTask() {

                private Pair<Report, List<Controller.OBSERVER_TYPE>> mResponse;

                @Override
                public void doNetwork() throws NetworkException, NetworkClientCommand {
                    // mCurrentReport stays null for the length of the request and then takes the
                    // fetched report.
                    mCurrentReport = null;
                    mResponse = session().getReport(reportId, habitatId);
                    mCurrentReport = mResponse.first;
                }

                @Override
                public void onPostExecute() {
                    // REPORTS is added to the response's observer types if missing, so REPORTS
                    // listeners, including this controller, hear about the fetched report. A null
                    // list sends no notification, but the loading flag is cleared in both cases.
                    List<Controller.OBSERVER_TYPE> observerTypeList = mResponse.second;
                    if (observerTypeList != null) {
                        if (!observerTypeList.contains(Controller.OBSERVER_TYPE.REPORTS)) {
                            observerTypeList.add(Controller.OBSERVER_TYPE.REPORTS);
                        }
                        session().notifyObservers(observerTypeList);
                    }
                    mIsLoading.set(false);
                }
            });
        }
    }

    @Override
    protected void generateDataSourceList() {
        mDataSource = new ReportDetailDataSource();
        mEventListener = new ReportDetailEventListener(this);
    }

    @Override
    protected List<SectionListView> generateSectionList() {

        List<SectionListView> aSectionList = new ArrayList<SectionListView>();

        // In by-id mode the data source gets the fetched report with the index -1. In list mode
        // mCurrentReport is null.
        mDataSource.setCurrentReport(mCurrentReport);
        mDataSource.setReports(mReports, mCurrentIdx);
        mDataSource.generateSectionItemList(context(), this);
        aSectionList.add(new ReportDetailSection(mDataSource, activity(), this, mEventListener));

        return aSectionList;
    }

    public void onDeleteReport(final int reportId) {
        // The report is deleted by id, and afterwards the parent closes this controller on the UI
        // thread.
        runNetworkTask(new NetworkTask() {

            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                session().deleteReport(reportId);
            }

            @Override
            public void onPostExecute() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        parent().closeController();
                    }
                });
            }
        });
    }

    public void nextReport() {
        // The index moves by one with no bounds check, so callers must keep it inside mReports.
        // REPORTS observers, the type registered in onCreate, are then notified.
        mCurrentIdx++;
        session().notifyObservers(Controller.OBSERVER_TYPE.REPORTS);
    }

    public void previousReport() {
        mCurrentIdx--;
        session().notifyObservers(Controller.OBSERVER_TYPE.REPORTS);
    }

    private final View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Yes deletes the report at the current index of mReports. This listener is attached
            // only when the report did not come by id, so the list is present.
            new BkAlertDialog.Builder(activity()).setCancelable(true)
                                                 .setTitle(getString(R.string.deletereportbuttontitle))
                                                 .setMessage(getString(R.string.deletereportbuttontitle))
                                                 .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                                     public void onClick(DialogInterface dialog, int which) {
                                                         dialog.dismiss();
                                                     }
                                                 })
                                                 .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                                                     @Override
                                                     public void onClick(DialogInterface dialog, int which) {
                                                         dialog.dismiss();

                                                         if (mReports.get(mCurrentIdx) != null) {
                                                             onDeleteReport(mReports.get(mCurrentIdx).getId());
                                                         }

                                                     }
                                                 })
                                                 .build()
                                                 .show();

        }
    };
}
