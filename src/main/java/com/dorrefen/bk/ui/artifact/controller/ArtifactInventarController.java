package com.dorrefen.bk.ui.artifact.controller;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.model.game.artifact.PlayerArtifacts;
import com.dorrefen.bk.ui.artifact.datasource.ArtifactInventarDataSource;
import com.dorrefen.bk.ui.artifact.section.ArtifactInventarSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the artifact for one slot, identified by its position bit.
 */
public class ArtifactInventarController extends ListViewController {
	
	/******** LOCAL VARS *******/
	private ArtifactInventarDataSource			mDataSource;
	/******** EVENT LISTENERS **********/
	private ArtifactInventarEventListener		mEventListener;
	private PlayerArtifacts						mPlayerArtifactList;
	private int									mBit;

	@Override
	public void onCreate() {
		super.onCreate();

		// NOTIFICATION TYPE
		super.addNotificationType(Controller.OBSERVER_TYPE.PLAYER);

		mPlayerArtifactList = (PlayerArtifacts) getArguments().getSerializable(ArtifactController.KEY_PLAYER_ARTIFACTS);
		// Bundle.getInt gives 0 when the bit key is missing.
		mBit = getArguments().getInt(ArtifactController.KEY_SLOT_VIEW_BIT);
	}

	@Override
	protected void generateDataSourceList() {
		// generate all datasources
		mDataSource = new ArtifactInventarDataSource();

		// create event listener
		mEventListener = new ArtifactInventarEventListener(this);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();

		// populate local vars into dataless objects
		mDataSource.setPlayerArtifacts(mPlayerArtifactList);
		mDataSource.setBit(mBit);
	
		// generate
		mDataSource.generateSectionItemList(context(), this);
		
		// generate all sections
		ArtifactInventarSection aSection = new ArtifactInventarSection(mDataSource, activity(), this, mEventListener);
		aSectionList.add(aSection);
		
		return aSectionList;
	}


	/**
	 * Method is fired if user decided place artifact pPlayerArtifact at
	 * viewBit specified by onCreate().
	 */
	public void placeArtifact(PlayerArtifact pPlayerArtifact) {
		// The current occupant is cleared before the new artifact is placed, so the slot ends up
		// with exactly one artifact. If the chosen artifact already sits here, it goes to 0 and
		// then straight back to mBit.
		PlayerArtifact playerArtifact = mPlayerArtifactList.getByPositionBit(mBit);
		if (playerArtifact != null) {
			playerArtifact.setPosition(0);
		}
		// pPlayerArtifact must be non-null. 0 is the position this code uses for an artifact that
		// is not placed.
		pPlayerArtifact.setPosition(mBit);
		// close inner controller, changes will be given back to
		// ArtifactController
		close();
	}
}
