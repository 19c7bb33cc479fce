/*
 * Shows another player's profile in three sections: info, actions and habitats, each with its own
 * data source and event listener. The player id comes from the arguments. update looks the player
 * up in the session database. If the player is absent or marked for reload, it fetches the player
 * over the network and then notifies EXTERNAL_PLAYER observers, the type registered in onCreate.
 * Only when a current player is found does update go on to super.update. onShowPlayerProfile is
 * the entry point: it packs the id into the arguments and opens the controller.
 */
package com.dorrefen.bk.ui.profile.controller;

import android.os.Bundle;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.profile.datasource.PlayerProfileActionDataSource;
import com.dorrefen.bk.ui.profile.datasource.PlayerProfileHabitatDataSource;
import com.dorrefen.bk.ui.profile.datasource.PlayerProfileInfoDataSource;
import com.dorrefen.bk.ui.profile.section.PlayerProfileActionSection;
import com.dorrefen.bk.ui.profile.section.PlayerProfileHabitatSection;
import com.dorrefen.bk.ui.profile.section.PlayerProfileInfoSection;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;

public class PlayerProfileController extends ListViewController {
	public final static String KEY_PLAYER_ID = "playerId";

	private PublicPlayer mPlayer;

	private PlayerProfileInfoDataSource mInfoDataSource;
	private PlayerProfileInfoEventListener mInfoEventListener;

	private PlayerProfileActionDataSource mActionDataSource;
	private PlayerProfileActionEventListener mActionEventListener;

	private PlayerProfileHabitatDataSource mHabitatDataSource;
	private PlayerProfileHabitatEventListener mHabitatEventListener;

	/**
	 * Read with getInt, so a missing argument yields 0.
	 */
	private Integer playerId;

	@Override
	public void onCreate() {
		super.onCreate();
		this.addNotificationType(OBSERVER_TYPE.EXTERNAL_PLAYER);
		this.playerId = getArguments().getInt(KEY_PLAYER_ID);
	}

	@Override
	public void update() {
		// Read again from the database on every update.
		this.mPlayer = this.session().database.getPlayer(this.playerId);
		// Covers a player not yet known locally as well as a stale one; super.update is skipped in
		// that pass.
		if (this.mPlayer == null || this.mPlayer.needToReload()) {
			this.loadExternalPlayer();
		} else {
			super.update();
		}
	}

	/**
	 * Load the selected external player.
	 */
	public void loadExternalPlayer() {
		runNetworkTask(new NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				// The fetched player is stored in mPlayer, but the next update reads the database
				// again before the player is used.
				mPlayer = session().getPlayerInformation(PlayerProfileController.this.playerId);
			}

			@Override
			public void onPostExecute() {
				// Notifies the observers registered for EXTERNAL_PLAYER, the type this controller
				// added in onCreate.
				session().notifyObservers(OBSERVER_TYPE.EXTERNAL_PLAYER);
			}
		});
	}

	@Override
	protected void generateDataSourceList() {
		mInfoDataSource = new PlayerProfileInfoDataSource();
		mInfoEventListener = new PlayerProfileInfoEventListener(this);

		mActionDataSource = new PlayerProfileActionDataSource();
		mActionEventListener = new PlayerProfileActionEventListener(this);

		mHabitatDataSource = new PlayerProfileHabitatDataSource();
		mHabitatEventListener = new PlayerProfileHabitatEventListener(this);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();

		// All three data sources get the same mPlayer, and each receives it before its items are
		// generated.
		mInfoDataSource.setPlayer(this.mPlayer);
		mInfoDataSource.generateSectionItemList(context(), this);
		// Instantiate first section and add it to section list
		PlayerProfileInfoSection aSection = new PlayerProfileInfoSection(mInfoDataSource,
				activity(), this, mInfoEventListener);
		aSectionList.add(aSection);

		mActionDataSource.setPlayer(this.mPlayer);
		mActionDataSource.generateSectionItemList(context(), this);
		// Instantiate second section and add it to section list
		PlayerProfileActionSection aSection2 = new PlayerProfileActionSection(mActionDataSource,
				activity(), this, mActionEventListener);
		aSectionList.add(aSection2);

		mHabitatDataSource.setPlayer(this.mPlayer);
		mHabitatDataSource.generateSectionItemList(context(), this);
		PlayerProfileHabitatSection aSection3 = new PlayerProfileHabitatSection(
				mHabitatDataSource, activity(), this, mHabitatEventListener);
		aSectionList.add(aSection3);

		return aSectionList;
	}

	/**
	 * Opens the profile through the caller's parent with openController, not as a modal.
	 */
	public static void onShowPlayerProfile(Controller pController, int playerId) {
		Bundle arguments = new Bundle();
		arguments.putInt(PlayerProfileController.KEY_PLAYER_ID, playerId);
		pController.parent().openController(PlayerProfileController.class, arguments);
	}
}
