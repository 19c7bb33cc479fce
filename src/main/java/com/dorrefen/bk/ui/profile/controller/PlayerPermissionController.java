/*
 * Shows a player's alliance permissions as a list and, in modify mode, lets the user submit a new
 * set. openController supplies the player and the mode as arguments, and both are passed to the
 * data source before the list is built. Submitting sums the selected permission values and sends
 * the sum through the session in a network task. After that the value is written onto the local
 * player and the controller closes.
 */
package com.dorrefen.bk.ui.profile.controller;

import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.profile.datasource.PlayerPermissionDataSource;
import com.dorrefen.bk.ui.profile.section.PlayerPermissionSection;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PlayerPermissionController extends ListViewController {
	/**
	 * Bundle keys written by openController and read in onCreate.
	 */
	public static final String KEY_PLAYER = "player";
	public static final String KEY_MODIFY = "modify";

	private PublicPlayer mPlayer;
	private PlayerPermissionDataSource mDataSource;
	private PlayerPermissionEventListener mEventListener;

	private boolean mModify;

	@Override
	public void onCreate() {
		// Both keys are optional. Without KEY_PLAYER, mPlayer stays null and no title is set.
		// Without KEY_MODIFY, or with it false, no submit button is added and mModify stays false.
		if (getArguments().containsKey(KEY_PLAYER)) {
			mPlayer = (PublicPlayer) getArguments().getSerializable(KEY_PLAYER);
			if (mPlayer != null) {
				setTitle(mPlayer.getNick());
			}
		}
		if (getArguments().containsKey(KEY_MODIFY)) {
			mModify = getArguments().getBoolean(KEY_MODIFY);
			if (mModify) {
				setRightButton(R.drawable.button_submit, submitChangeListener);
			}
		}

		// The arguments are read before super.onCreate runs.
		super.onCreate();
	}

	/**
	 * Adds up the selected values, so selections 1 and 4 give 5 and an empty selection submits 0.
	 * The selection is a Set, so no value is counted twice.
	 */
	private final View.OnClickListener submitChangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Set<Integer> selectedPermission = mDataSource.getSelectedItems();
			int permissionValue = 0;
			for (Integer integer : selectedPermission) {
				permissionValue += integer;
			}
			onChangeMemberPermission(permissionValue);
		}
	};

	@Override
	protected void generateDataSourceList() {
		mDataSource = new PlayerPermissionDataSource();
		mEventListener = new PlayerPermissionEventListener(this);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();

		// The player and mode are handed to the data source before its items are generated.
		mDataSource.setPlayerAndMode(mPlayer, mModify);
		mDataSource.generateSectionItemList(context(), this);
		// Instantiate first section and add it to section list
		PlayerPermissionSection aSection = new PlayerPermissionSection(mDataSource, activity(), this,
				mEventListener);
		aSectionList.add(aSection);

		return aSectionList;
	}

	/**
	 * The local player is changed only in onPostExecute, after doNetwork has sent the value. The
	 * controller then closes itself.
	 */
	public void onChangeMemberPermission(final Integer newPermissions) {
		runNetworkTask(new NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				session().setPermission(newPermissions, mPlayer);
			}

			@Override
			public void onPostExecute() {
				mPlayer.setAlliancePermission(newPermissions);
				close();
			}
		});
	}

	/**
	 * Opens as a modal of the caller's parent; passing true for pModifiy adds the submit button.
	 */
	public static void openController(Controller pController, PublicPlayer pPlayer, boolean pModifiy) {
		Bundle b = new Bundle();
		b.putSerializable(PlayerPermissionController.KEY_PLAYER, pPlayer);
		b.putBoolean(PlayerPermissionController.KEY_MODIFY, pModifiy);
		pController.parent().showModalController(PlayerPermissionController.class, b);
	}
}
