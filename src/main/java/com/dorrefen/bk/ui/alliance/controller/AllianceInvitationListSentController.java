/*
 * Shows the list of invitations the alliance has sent, titled "invitations".
 * generateDataSourceList creates the data source and the event listener. generateSectionList fills
 * the data source and wraps it in one section, so it uses both fields and needs
 * generateDataSourceList to have run first.
 */
package com.dorrefen.bk.ui.alliance.controller;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.alliance.datasource.AllianceMemberInvitationDataSource;
import com.dorrefen.bk.ui.alliance.section.AllianceInvitationSentSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;

import java.util.ArrayList;
import java.util.List;

public class AllianceInvitationListSentController
	extends ListViewController
{
	private AllianceMemberInvitationDataSource mDataSource;
	private AllianceInvitationListSentSectionListener mEventListener;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		setTitle(R.string.invitations);
	}

	@Override
	protected void generateDataSourceList()
	{
		mDataSource = new AllianceMemberInvitationDataSource();
		mEventListener = new AllianceInvitationListSentSectionListener(this);
	}

	@Override
	protected List<SectionListView> generateSectionList()
	{
		List< SectionListView> sectionList = new ArrayList<SectionListView>(1);
		mDataSource.generateSectionItemList(context(), this);
		// When the data source yields no items, the returned list has no sections at all rather
		// than an empty section.
		if(!mDataSource.getSectionItemList().isEmpty())
		{
			sectionList.add(new AllianceInvitationSentSection(mDataSource, activity(), this ,mEventListener));		
		}
		return sectionList;
	}


	
}
