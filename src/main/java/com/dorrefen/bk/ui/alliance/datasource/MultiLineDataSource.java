/*
 * Builds the edit form for the text action chosen by setAction: edit the alliance description (0),
 * write a discussion entry or forum message with a title (1, 3), or write one without a title (2,
 * 4). Title and content are kept in mTitle and mContent and reach the views through two
 * IPersistentValue adapters, and getSingleLineEditText and getMultiLineEditText read the typed
 * text back through those adapters. Length limits come from the session's default values for the
 * action. For any other action value the list stays empty.
 */
package com.dorrefen.bk.ui.alliance.datasource;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.SectionSeparatorViewSection;

import java.util.ArrayList;

public class MultiLineDataSource extends DefaultDataSource {

	/**
	 * Defines the action type for the multiline edit part<br>
	 * 0: Edit the alliance description<br>
	 * 1: Discussion entry with receivers and title<br>
	 * 2: Discussion entry<br>
	 * 3: Forum message with topic<br>
	 * 4: Forum message<br>
	 */
	private int mAction = -1;

	/**
	 * Holds the title of the message action.
	 */
	private CharSequence mTitle;

	/**
	 * Holds the content of the message action.
	 */
	private CharSequence mContent;

	/**
	 * The receivers of the message.
	 */
	private Players mReceivers;

	/**
	 * Binds the title field to mTitle, so text set by the view is kept across rebuilds of the
	 * list.
	 */
	private final IPersistentValue<CharSequence> mPersistentSingleText = new IPersistentValue<CharSequence>() {
		@Override
		public CharSequence getValue() {
			return mTitle;
		}

		@Override
		public void setValue(CharSequence value) {
			mTitle = value;
		}
	};

	private final IPersistentValue<CharSequence> mPersistentMultiText = new IPersistentValue<CharSequence>() {
		@Override
		public CharSequence getValue() {
			return mContent;
		}

		@Override
		public void setValue(CharSequence value) {
			mContent = value;
		}
	};

	@Override
	public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
		mItemList = new ArrayList<SectionItem>();
		// Limits stay 0 for an unmatched action. For action 0 only singleLineSize is set, and that
		// limit is the one given to the description editor below.
		int multiLineSize = 0;
		int singleLineSize = 0;
		if (mAction == 0) {
			singleLineSize = context.session.defaultvalues.AllianceDescriptionTextLength;
		} else if (mAction == 1 || mAction == 2) {
			multiLineSize = context.session.defaultvalues.DiscussionEntryContentLength;
			singleLineSize = context.session.defaultvalues.DiscussionTitleLength;
		} else if (mAction == 3 || mAction == 4) {
			multiLineSize = context.session.defaultvalues.ForumMessageContentLength;
			singleLineSize = context.session.defaultvalues.ForumThreadTopicLength;
		}

		if (mAction == 0) {

			// A null description is turned into an empty string. It is used only when mContent is
			// still null, so text already being edited is not overwritten on a rebuild.
			String alliance = context.session.player.getPrivateAlliance().getDescription();
			if (null == alliance) {
				alliance = "";
			}
			if (mContent == null) {
				mContent = alliance;
			}

			mItemList.add(new SectionItem(SectionSeparatorViewSection.class, mPersistentMultiText, false, 1));
			mItemList.add(SectionItem.createSeparatorItem());
			// The description editor is bound to the content value but limited by
			// AllianceDescriptionTextLength, held in singleLineSize.
			mItemList.add(new SectionItem(SectionCellView.class, new Pair(mPersistentMultiText, singleLineSize), false, false, false, 0));
		}

		if (mAction == 1) {
			mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.receiver)));
			// Action 1 calls toString on mReceivers, so setReceivers must have been called before
			// the list is built.
			mItemList.add(new SectionItem(SectionCellView.class, mReceivers.toString(), false, 2));
			mItemList.add(SectionItem.createSeparatorItem());
		}
		if (mAction == 1 || mAction == 3) {
			// Null title and content become empty strings before the editors are bound to them.
			if (mTitle == null) {
				mTitle = "";
			}

			mItemList.add(new SectionItem(SectionSeparatorViewSection.class, mPersistentSingleText, false, 2));
			mItemList.add(SectionItem.createSeparatorItem());
			mItemList.add(new SectionItem(SectionCellView.class, new Pair(mPersistentSingleText, singleLineSize), 3));
			mItemList.add(SectionItem.createSeparatorItem());
			if (mContent == null) {
				mContent = "";
			}
			mItemList.add(new SectionItem(SectionSeparatorViewSection.class, mPersistentMultiText, false, 4));
			mItemList.add(SectionItem.createSeparatorItem());
			mItemList.add(new SectionItem(SectionCellView.class, new Pair(mPersistentMultiText, multiLineSize), 0));
		}

		// Actions 2 and 4 show only the content block, the same three rows that end the titled
		// form.
		if (mAction == 2 || mAction == 4) {
			if (mContent == null) {
				mContent = "";
			}
			mItemList.add(new SectionItem(SectionSeparatorViewSection.class, mPersistentMultiText, false, 4));
			mItemList.add(SectionItem.createSeparatorItem());
			mItemList.add(new SectionItem(SectionCellView.class, new Pair(mPersistentMultiText, multiLineSize), 0));
		}
		return this;
	}

	public void setAction(int action) {
		this.mAction = action;
	}

	public void setReceivers(Players receivers) {
		this.mReceivers = receivers;
	}

	/**
	 * Reads through the adapter. The result is null until a titled form is built or a title is
	 * set.
	 */
	public CharSequence getSingleLineEditText() {
		return mPersistentSingleText.getValue();
	}

	public CharSequence getMultiLineEditText() {
		return mPersistentMultiText.getValue();
	}
}
