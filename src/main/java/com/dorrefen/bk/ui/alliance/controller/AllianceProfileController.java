/*
 * Shows one alliance's public profile as a single-section list. update() reads the alliance from
 * the session database by the id in the arguments. If the alliance is absent or has no members, it
 * starts a server request through onLoadAlliance, whose callback re-reads the database before
 * observers are notified. generateDataSourceList creates the data source and listener.
 * generateSectionList gives them the current alliance and wraps them in one
 * AllianceProfileSection. onShowAllianceProfile is the entry point: it packs the id into a Bundle
 * and opens this controller in the parent.
 */
package com.dorrefen.bk.ui.alliance.controller;

import android.os.Bundle;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.alliance.datasource.AllianceProfileDataSource;
import com.dorrefen.bk.ui.alliance.section.AllianceProfileSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Show the alliance profile in a table view
 */
public class AllianceProfileController extends ListViewController {

	public static final String KEY_ALLIANCE_ID = "allianceId";
	private PublicAlliance mAlliance;
	private AllianceProfileDataSource mDataSource;
	private AllianceProfileEventListener mEventListener;

	@Override
	public void onCreate() {
		super.onCreate();
		this.isRequestingData = true;
	}

	@Override
	public void update() {
		if (isVisible()) {
			if (getArguments().containsKey(KEY_ALLIANCE_ID)) {
				// The alliance is re-read on every visible update, so database changes show up. If
				// the key is absent, mAlliance keeps its earlier value.
				mAlliance = session().database.getAlliance(getArguments().getInt(KEY_ALLIANCE_ID));
			}
			// Fetches when there is no cached alliance or the cached one has an empty member list.
			// A missing id key reads as 0, Bundle's default for getInt.
			if (mAlliance == null || mAlliance.getMembers().isEmpty()) {
				onLoadAlliance(activity(), getArguments().getInt(KEY_ALLIANCE_ID), new Runnable() {
					public void run() {
						PublicAlliance alliance = session().database.getAlliance(getArguments().getInt(KEY_ALLIANCE_ID));
						// If the request stored nothing, the alliance already shown is kept rather
						// than replaced by null.
						if (alliance != null) {
							mAlliance = alliance;
						}
					}
				});
			}

			// Runs straight away without waiting for the request, so the first render uses
			// whatever mAlliance holds now, possibly null.
			super.update();
		}
	}

	/**
	 * Execute the <code>NetworkTask</code> to get the additional information
	 * for the alliance
	 * 
	 * @param activity
	 *            The reference to the activity.
	 * @param allianceId
	 *            The alliance id which we need.
	 * @param runnable
	 *            The callback run after the alliance is requested, may be
	 *            null.
	 */
	public static void onLoadAlliance(final BkActivity activity, final int allianceId, final Runnable runnable) {
		activity.runNetworkTask(new NetworkTask() {
			private List<Controller.OBSERVER_TYPE> mObserverTypeList;

			public void doNetwork() throws NetworkException, NetworkClientCommand {
				mObserverTypeList = activity.context().session.requestAlliance(allianceId);
			}

			public void onPostExecute() {

				// The callback runs before observers are notified, so the state it updates is
				// current when they react.
				if (runnable != null) {
					runnable.run();
				}
				// notify the observers
				if (mObserverTypeList != null && !mObserverTypeList.isEmpty()) {
					activity.context().session.notifyObservers(mObserverTypeList);
				}
			}
		});
	}

	@Override
	protected void generateDataSourceList() {
		mDataSource = new AllianceProfileDataSource();
		mEventListener = new AllianceProfileEventListener(this);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		// The data source gets the latest alliance on every rebuild, which may still be null
		// before the request finishes.
		mDataSource.setAlliance(mAlliance);
		mDataSource.generateSectionItemList(context(), this);
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();
		aSectionList.add(new AllianceProfileSection(mDataSource, activity(), this, mEventListener));
		return aSectionList;
	}

	static public void onShowAllianceProfile(Controller pController, int allianceId) {
		Bundle arguments = new Bundle();
		arguments.putInt(KEY_ALLIANCE_ID, allianceId);
		// Opened in the parent controller, not as a modal.
		pController.parent().openController(AllianceProfileController.class, arguments);
	}
}
