/*
 * Searches alliances by name. requestData clears the current results, asks the server for matching
 * rankings, copies the reply into mAlliances and notifies ALLIANCE_RANKINGS observers, the type
 * set in onCreate. generateSectionList passes mAlliances to the inherited data source and shows it
 * as one CommonSearchSection with the inherited event listener.
 */
package com.dorrefen.bk.ui.alliance.controller;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.server.BkServerAllianceRanking;
import com.dorrefen.bk.ui.common.controller.SearchController;
import com.dorrefen.bk.ui.common.section.CommonSearchSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a search box that allows to find a alliance by name. Clicking on the
 * result shows the Alliance detail view.
 * 
 * 
 */
public class AllianceSearchController extends SearchController {

	/**
	 * Holds the results of the latest search; the same list object is reused for every query.
	 */
	private List<BkServerAllianceRanking> mAlliances = new ArrayList<BkServerAllianceRanking>();

	@Override
	public void onCreate() {
		super.onCreate();
		setTitle(R.string.search_alliance);
		setNotificationType(Controller.OBSERVER_TYPE.ALLIANCE_RANKINGS);
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		edit.setMultiTextEditHint(context().getString(R.string.search_alliance));
	}

	@Override
	protected void requestData(final String query) {
		// Clearing before the request means a rebuild during the request shows no results from the
		// previous query.
		mAlliances.clear();
		runNetworkTask(new NetworkTask() {

			private List<BkServerAllianceRanking> responseAlliances;

			@Override
			public void doNetwork() throws NetworkException,
					NetworkClientCommand {
				responseAlliances = session().requestFindAllianceRanking(query);
			}

			@Override
			public void onPostExecute() {
				// Cleared again on completion, so a reply replaces the list rather than adding to
				// it.
				mAlliances.clear();
				// A null reply leaves the result list empty.
				if (responseAlliances != null) {
					mAlliances.addAll(responseAlliances);
				}
				session().notifyObservers(
						Controller.OBSERVER_TYPE.ALLIANCE_RANKINGS);
			}
		});
	}

	@Override
	protected List<SectionListView> generateSectionList() {

		// mDataSource and mEventListener are fields inherited from SearchController.
		mDataSource.setAlliances(mAlliances);
		mDataSource.generateSectionItemList(context(), this);

		List<SectionListView> aSectionList = new ArrayList<SectionListView>();
		aSectionList.add(new CommonSearchSection(mDataSource, activity(), this,
				mEventListener));

		return aSectionList;
	}
}
