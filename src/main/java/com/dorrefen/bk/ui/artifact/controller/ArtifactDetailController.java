/*
 * Shows one artifact's details, either from a serialised player artifact under KEY_PLAYER_ARTIFACT
 * or from a catalogue artifact looked up by KEY_ARTIFACT_ID in the session model. onCreate
 * resolves mArtifact, and mPlayerArtifact when one is given, from the arguments.
 * generateSectionList passes both to the data source before it builds a single section with no
 * click listener.
 */
package com.dorrefen.bk.ui.artifact.controller;

import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Artifact;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.ui.artifact.datasource.ArtifactDetailDataSource;
import com.dorrefen.bk.ui.artifact.section.ArtifactDetailSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;

import java.util.ArrayList;
import java.util.List;

public class ArtifactDetailController extends ListViewController {
	
	/******** LOCAL VARS *******/
	private ArtifactDetailDataSource	mDataSource;
	private Artifact					mArtifact;
	private PlayerArtifact				mPlayerArtifact;

	@Override
	public void onCreate() {
		super.onCreate();

		// NOTIFICATION TYPE
		super.addNotificationType(Controller.OBSERVER_TYPE.PLAYER);
		
		// ACTIONBAR
		this.setTitle(R.string.artifacts);
		
		// get bundle
		Bundle b = getArguments();
		// Expects getArguments() to be non-null. If neither key is present, both fields stay null.
		if (b.containsKey(ArtifactController.KEY_PLAYER_ARTIFACT)) {
			mPlayerArtifact = (PlayerArtifact) b.getSerializable(ArtifactController.KEY_PLAYER_ARTIFACT);
			mArtifact = mPlayerArtifact.getArtifact();
		}
		// Runs after the player-artifact branch, so when both keys are present the looked-up
		// artifact replaces the one taken from mPlayerArtifact, while mPlayerArtifact is kept.
		if (b.containsKey(ArtifactController.KEY_ARTIFACT_ID)) {
			int artifactId = b.getInt(ArtifactController.KEY_ARTIFACT_ID);
			// The lookup result is stored without a check here.
			mArtifact = session().model.artifacts.findById(artifactId);
		}
	}

	@Override
	protected void generateDataSourceList() {
		// generate all datasources
		mDataSource = new ArtifactDetailDataSource();
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();

		// populate local vars into dataless objects
		mDataSource.setArtifact(mArtifact);
		// Null when the screen was opened by artifact id only.
		mDataSource.setPlayerArtifact(mPlayerArtifact);

		// generate
		mDataSource.generateSectionItemList(context(), this);
		
		// generate all sections
		ArtifactDetailSection aArtifactDetailSection = new ArtifactDetailSection(mDataSource, activity(), this, AbstractSection.NO_CLICK_LISTENER);
		aSectionList.add(aArtifactDetailSection);
		
		return aSectionList;
	}
}
