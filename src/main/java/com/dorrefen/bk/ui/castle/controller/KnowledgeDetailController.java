/*
 * Shows the details of one knowledge in a single section. onCreate looks up the knowledge by the
 * id stored under KEY_KNOWLEDGE_ID. If that key is missing, mKnowledge stays null and is passed to
 * the data source as it is. The static onShowKnowledgeDetails builds those arguments and opens the
 * controller through the caller's parent, which lets one knowledge detail open another.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.os.Bundle;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.ui.castle.datasource.KnowledgeDetailDataSource;
import com.dorrefen.bk.ui.castle.section.KnowledgeDetailSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeDetailController
	extends ListViewController
{
	private Knowledge							mKnowledge;
	private KnowledgeDetailDataSource			mDataSource;
	private KnowledgeDetailEventListener		mEventListener;

	public final static String					KEY_KNOWLEDGE_ID				= "knowledgeId";
	

	@Override
	public void onCreate()
	{
		super.onCreate();
		if (getArguments().containsKey(KEY_KNOWLEDGE_ID))
		{
			// The id is resolved against the session's model data once, at creation, not on each
			// regeneration.
			mKnowledge = context().session.model.knowledges
				.findById(getArguments().getInt(KEY_KNOWLEDGE_ID));
		}
	}

	@Override
	protected void generateDataSourceList()
	{
		mDataSource = new KnowledgeDetailDataSource();
		mEventListener = new KnowledgeDetailEventListener(this);
	}

	@Override
	protected List<SectionListView> generateSectionList()
	{
		List<SectionListView> sectionList = new ArrayList<SectionListView>(3);

		// General information about the knowledge
		mDataSource.setKnowledge(mKnowledge);
		mDataSource.generateSectionItemList(context(), this);

		KnowledgeDetailSection section = new KnowledgeDetailSection(mDataSource, activity(), this, mEventListener);
		sectionList.add(section);

		return sectionList;
	}
	
	/**
	 * Opens the detail view of the given knowledge.
	 */
	public static void onShowKnowledgeDetails(Controller pController, Integer knowledgeId)
	{
		Bundle arguments = new Bundle();
		// putInt takes an int, so the Integer is auto-unboxed, and a null id would throw a
		// NullPointerException.
		arguments.putInt(KnowledgeDetailController.KEY_KNOWLEDGE_ID, knowledgeId);
		pController.parent().openController(KnowledgeDetailController.class, arguments);
	}
}
