/*
 * Lets the player rearrange artifacts among slots on a working copy and then saves the layout to
 * the server. onCreate clones the session player's artifacts into mPlayerArtifacts.
 * generateSectionList gives that same copy to the data source and the event listener before it
 * builds the single section. A slot click opens ArtifactInventarController with the copy and the
 * slot's position bit. onSubmit turns the copy into one id per slot, saves it in a network task
 * and closes this controller in onPostExecute.
 */
package com.dorrefen.bk.ui.artifact.controller;

import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.model.game.artifact.PlayerArtifacts;
import com.dorrefen.bk.ui.artifact.datasource.ArtifactDataSource;
import com.dorrefen.bk.ui.artifact.section.ArtifactSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.ArtifactSlotViewSection;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;

public class ArtifactController extends ListViewController {

	/******** IN *********/
	public static final String			KEY_PLAYER_ARTIFACT		= "PLAYER_ARTIFACT";
	public static final String			KEY_PLAYER_ARTIFACTS	= "PLAYER_ARTIFACTS";
	public static final String			KEY_SLOT_VIEW_BIT		= "BIT";
	public static final String			KEY_ARTIFACT_ID			= "ARTIFACT_ID";
	/******** LOCAL VARS *******/
	private ArtifactDataSource			mDataSource;
	/**
	 * Final and only ever cleared and refilled, so the data source and listener that receive it in
	 * generateSectionList keep referring to the same object.
	 */
	private final	PlayerArtifacts				mPlayerArtifacts= new PlayerArtifacts();
	
	/******** EVENT LISTENERS **********/
	private ArtifactEventListener		mEventListener;

	/**
	 * NavigationBar submit button.
	 */
	private final View.OnClickListener		submitListener			= new View.OnClickListener() {
																	@Override
																	public void onClick(View v) {
																		onSubmit();
																	}
																};

	@Override
	public void onCreate() {
		super.onCreate();

		// ACTIONBAR
		this.setTitle(R.string.artifacts);
		this.setRightButton(R.drawable.button_submit, this.submitListener);
		
		// NOTIFICATION TYPE
		this.addNotificationType(Controller.OBSERVER_TYPE.PLAYER);

		// copy player artifacts from session
		copyPlayerArtifacts();
	}

	@Override
	protected void generateDataSourceList() {
		// generate all datasources
		mDataSource = new ArtifactDataSource();

		// create event listener
		mEventListener = new ArtifactEventListener(this);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();

		// populate local vars into dataless objects
		mEventListener.setPlayerArtifacts(mPlayerArtifacts);
		// Both objects need the copy before generateSectionItemList runs on the next step.
		mDataSource.setPlayerArtifacts(mPlayerArtifacts);

		// generate
		mDataSource.generateSectionItemList(context(), this);
		
		// generate all sections
		ArtifactSection aArtifactSection = new ArtifactSection(mDataSource, activity(), this, mEventListener);
		aSectionList.add(aArtifactSection);
		
		return aSectionList;
	}

	/**
	 * Fired if user presses RIGHT button (Submit).
	 */
	public void onSubmit() {
		// post data (new artifact configuration)
		StringBuffer data = new StringBuffer();
		// Builds "(id,id,...)" with one entry per row of cellIds, in row order, and 0 for an empty
		// slot; e.g. ids 7, none, 12 give "(7,0,12)".
		data.append("(");
		for (int idx = 0; idx < ArtifactSlotViewSection.cellIds.length; idx++) {
			// Column 2 of a cellIds row is that slot's position bit.
			PlayerArtifact pArtifact = mPlayerArtifacts.getByPositionBit(ArtifactSlotViewSection.cellIds[idx][2]);
			if (pArtifact != null)
				data.append(pArtifact.getId());
			else
				data.append("0");
			// Adds a comma after every entry except the last, so there is no trailing separator.
			if (idx < ArtifactSlotViewSection.cellIds.length - 1) 
				data.append(",");
		}
		data.append(")");
				
		// start net task
		this.runNetworkTask(new NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				// Uses the string built above; close() sits in onPostExecute, the step after this.
				context().session.savePlayerArtifacts(data.toString());
			}
			@Override
			public void onPostExecute() {
				close();
			}
		});
	}

	/**
	 * Fired if user clicks on any artifact slot view.
	 */
	public void onArtifactClick(int pViewId) {
		// get bundle
		Bundle b = new Bundle();
		// set artifact config
		b.putSerializable(KEY_PLAYER_ARTIFACTS, mPlayerArtifacts);
		// set slot view position bit
		for (int[] cellId : ArtifactSlotViewSection.cellIds) {
			// Column 0 of a row is the slot's view id. If no row matches, no bit is stored and the
			// inventar reads 0 through getInt.
			if (pViewId == cellId[0] ) {
				b.putInt(ArtifactController.KEY_SLOT_VIEW_BIT, cellId[2]);
				break;
			}
		}
		// show
		showModalController(ArtifactInventarController.class, b);
	}

	/**
	 * Clones player artifact array to local copy.
	 */
	public void copyPlayerArtifacts() {
		// Clearing first means a repeated call replaces the copy instead of adding duplicates.
		mPlayerArtifacts.clear();
		for (PlayerArtifact pA : session().player.getPlayerArtifacts()) {
			// Clones are stored so that position changes made in the inventar stay off the
			// session's own artifacts until onSubmit saves them.
			mPlayerArtifacts.add(pA.clone());
		}
	}

}
