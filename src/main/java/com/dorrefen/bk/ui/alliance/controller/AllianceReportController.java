/*
 * Shows the alliance's reports as a one-section list. The first update fetches reports from the
 * server, reads them back from the session database and sorts them by date. It then notifies
 * observers, adding ALLIANCE_REPORTS, the type set in onCreate, when it is missing. Once the
 * reports are loaded, later updates build the list through super.update.
 */
package com.dorrefen.bk.ui.alliance.controller;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.alliance.AllianceReports;
import com.dorrefen.bk.ui.alliance.datasource.AllianceReportDataSource;
import com.dorrefen.bk.ui.alliance.section.AllianceReportSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Show the alliance reports in a table view
 * 
 */
public class AllianceReportController extends ListViewController {

	private AllianceReports mAllianceReports;
	private AllianceReportDataSource mDataSource;
	private AllianceReportEventListener mEventListener;

	@Override
	public void onCreate() {
		super.onCreate();
		this.isRequestingData = true;
		this.setTitle(R.string.report);
		this.setNotificationType(Controller.OBSERVER_TYPE.ALLIANCE_REPORTS);
	}

	@Override
	public void update() {
		// While no reports are loaded, update only starts the fetch and does not render.
		if (mAllianceReports == null) {
			runNetworkTask(new NetworkTask() {
				private List<Controller.OBSERVER_TYPE> mObserverTypeList;

				@Override
				public void doNetwork() throws NetworkException,
						NetworkClientCommand {
					mObserverTypeList = session().getAllianceReports();
				}

				@Override
				public void onPostExecute() {
					mAllianceReports = session().database.getAllianceReports();
					// An empty AllianceReports stands in when the database has none, so later
					// updates render instead of fetching again.
					if (mAllianceReports == null) {
						mAllianceReports = new AllianceReports();
					}
					mAllianceReports.sortByDate();
					// make sure the reports observers are notified as well
					if (mObserverTypeList != null) {
						// The check keeps ALLIANCE_REPORTS from appearing twice in the list.
						if (!mObserverTypeList
								.contains(Controller.OBSERVER_TYPE.ALLIANCE_REPORTS)) {
							mObserverTypeList
									.add(Controller.OBSERVER_TYPE.ALLIANCE_REPORTS);
						}
						session().notifyObservers(mObserverTypeList);
					}
				}
			});
		} else {
			super.update();
		}
	}

	@Override
	protected void generateDataSourceList() {
		mDataSource = new AllianceReportDataSource();
		mEventListener = new AllianceReportEventListener(this);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		// Passes the loaded and date-sorted reports into the data source on every rebuild.
		mDataSource.setAllianceReports(mAllianceReports);
		mDataSource.generateSectionItemList(context(), this);
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();
		aSectionList.add(new AllianceReportSection(mDataSource, activity(),
				this, mEventListener));
		return aSectionList;
	}
}
