package com.dorrefen.bk.ui.alliance.controller;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.alliance.datasource.HabitatReservationSettingsDataSource;
import com.dorrefen.bk.ui.alliance.section.HabitatReservationSettingsSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;

/** A Class to represent the Habitat Reservation Settings Controller. */
public class HabitatReservationSettingsController extends ListViewController {

	private HabitatReservationSettingsDataSource mDataSource;

	private HabitatReservationSettingEventListener mEventListener;

	/** The Submit Changes click listener. */
	View.OnClickListener mSubmitListener = new View.OnClickListener() {

		/** @see android.view.View.OnClickListener#onClick(android.view.View) */
		@Override
		public void onClick(View v) {
			saveSettings();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		setTitle(R.string.preferences);
		setRightButton(R.drawable.button_submit, mSubmitListener);
	}

	@Override
	protected void generateDataSourceList() {
		mDataSource = new HabitatReservationSettingsDataSource();
		mEventListener = new HabitatReservationSettingEventListener(this);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();
		mDataSource.generateSectionItemList(context(), this);
		aSectionList.add(new HabitatReservationSettingsSection(mDataSource, activity(), this, mEventListener));
		return aSectionList;
	}

	/** Saves the settings. */
	public void saveSettings() {
		runNetworkTask(new NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				int period = mDataSource.getHabitatReservationPeriod();
				int maxAmount = mDataSource.getHabitatReservationMaxPerPlayer();
				mDataSource.resetHabitatMaxPerPlayerAndPeriod();
				context().session.updateHabitatReservationSettings(period, maxAmount);
			}

			@Override
			public void onPostExecute() {
				close();
			}
		});
	}

	/** Sets up the Controller and open it. */
	public static void openController(Controller pController) {
		pController.parent().openController(HabitatReservationSettingsController.class, null);
	}
}
