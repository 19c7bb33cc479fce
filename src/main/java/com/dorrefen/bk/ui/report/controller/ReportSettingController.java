/*
 * Shows the report preference list and, when its submit button is pressed, sends the chosen
 * settings to the server as one mask. generateDataSourceList creates the data source and event
 * listener that generateSectionList then uses, so it has to run first. After the server call
 * succeeds to onPostExecute, the same mask is stored on the local player, the screen closes, and
 * any observer types the call returned are notified.
 */
package com.dorrefen.bk.ui.report.controller;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.report.datasource.ReportSettingDataSource;
import com.dorrefen.bk.ui.report.section.ReportSettingSection;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;

public class ReportSettingController extends ListViewController {
	
	private ReportSettingDataSource mDataSource;
	private ReportSettingEventListener mEventListener;
	
	@Override
	public void onCreate() {
		super.onCreate();
		setTitle(R.string.report_preferences);
		// mSubmitListener is a field initialised at construction, before onCreate runs, so it is
		// already set here.
		setRightButton(R.drawable.button_submit, mSubmitListener);
	}
	
	/**
	 * Set the listener to submit the report setup
	 */
	private final View.OnClickListener mSubmitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeSetup();
		}
	};


	@Override
	protected void generateDataSourceList() {
		mDataSource = new ReportSettingDataSource();
		mEventListener = new ReportSettingEventListener(this);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();
		// Items are regenerated on every section-list build, before the section wraps the data
		// source.
		mDataSource.generateSectionItemList(this.context(), this);
		aSectionList.add(new ReportSettingSection(mDataSource, this.activity(), this, mEventListener));
		return aSectionList;
	}
	
	/**
	 * Change the report setup of the logged user.
	 */
	private void changeSetup() {
		this.runNetworkTask(new NetworkTask() {

			private List<Controller.OBSERVER_TYPE> mObserverTypeList;

			@Override
			public void doNetwork() throws NetworkException,
					NetworkClientCommand {
				mObserverTypeList = session().changeReportSetup(mDataSource.getReportSettingList().getMask());
			}

			@Override
			public void onPostExecute() {
				// The local player setup is updated only after the network call, with the mask
				// read again from the current settings list.
				session().player.setReportSetup(mDataSource.getReportSettingList().getMask());				
				close();

				// A null or empty list from changeReportSetup means no observers are notified.
				if (mObserverTypeList != null && !mObserverTypeList.isEmpty())
				{
					session().notifyObservers(mObserverTypeList);
				}
			}
		});
	}
	
}
