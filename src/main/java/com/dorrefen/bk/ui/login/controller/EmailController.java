/*
 * Shows one modal list screen for four email account tasks: logging in, recovering a lost
 * password, registering an email address and changing the password. Each static open method puts
 * the world loader and an ACTION_ value into a Bundle. onCreate reads both back and picks the
 * title, and generateSectionList passes them to the EmailDataSource before it builds the items.
 * Input handling lives in EmailEventListener, which is created alongside the data source.
 */
package com.dorrefen.bk.ui.login.controller;

import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.login.datasource.EmailDataSource;
import com.dorrefen.bk.ui.login.section.EmailSection;

import java.util.ArrayList;
import java.util.List;

public class EmailController extends ListViewController {

	public static final int ACTION_LOGIN_EMAIL = 1;
	public static final int ACTION_PASSWORD_FORGOTTEN = 2;
	public static final int ACTION_REGISTER_EMAIL = 3;
	public static final int ACTION_CHANGE_PASSWORD = 4;
	/**
	 * The world loader travels under the literal key "StartScreenController", not under a
	 * constant, so every open method and onCreate must spell it the same way.
	 */
	public static final String KEY_ACTION = "action";

	private EmailDataSource mDataSource;
	private EmailEventListener mEventListener;
	private ILoginWorldsLoader mWorldLoader;
	private int mAction;

	@Override
	public void onCreate() {
		super.onCreate();
		mWorldLoader = (ILoginWorldsLoader) getArguments().getSerializable("StartScreenController");
		mAction = getArguments().getInt(KEY_ACTION);
		// An action outside the four constants leaves the title unset.
		switch(mAction){
			case ACTION_LOGIN_EMAIL:
				setTitle(context().getString(R.string.login));
				break;
			case ACTION_PASSWORD_FORGOTTEN:
				setTitle(context().getString(R.string.lost_password));
				break;
			case ACTION_REGISTER_EMAIL:
				setTitle(context().getString(R.string.register_with_email_address));
				break;
			case ACTION_CHANGE_PASSWORD:
				setTitle(context().getString(R.string.change_password));
				break;
		}
	}

	@Override
	protected void generateDataSourceList() {
		mDataSource = new EmailDataSource();
		mEventListener = new EmailEventListener(this);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		List<SectionListView> sectionList = new ArrayList<SectionListView>();
		// Both values are set before generateSectionItemList is called, so they are in place while
		// it runs. mDataSource is the one made in generateDataSourceList, which has to run first.
		mDataSource.setWorldLoader(mWorldLoader);
		mDataSource.setAction(mAction);
		mDataSource.generateSectionItemList(context(), this);
		sectionList.add(new EmailSection(mDataSource,activity(),this,mEventListener));
		return sectionList;
	}


	public static void openLoginEmailController(Controller pController, ILoginWorldsLoader pWorldLoader) {
		Bundle b = new Bundle();
		b.putSerializable("StartScreenController", pWorldLoader);
		b.putInt(KEY_ACTION, ACTION_LOGIN_EMAIL);
		pController.showModalController(EmailController.class, b);
	}

	public static void openPasswordForgottenController(Controller pController, ILoginWorldsLoader pWorldLoader) {
		Bundle b = new Bundle();
		b.putSerializable("StartScreenController", pWorldLoader);
		b.putInt(KEY_ACTION, ACTION_PASSWORD_FORGOTTEN);
		pController.showModalController(EmailController.class, b);
		
	}

	/**
	 * Unlike the other open methods, this one takes the activity rather than a Controller and
	 * returns the controller that showModalController gives back.
	 */
	public static EmailController openRegisterEmailController(BkActivity pActivity, ILoginWorldsLoader pWorldLoader) {
		Bundle b = new Bundle();
		b.putSerializable("StartScreenController", pWorldLoader);
		b.putInt(KEY_ACTION, ACTION_REGISTER_EMAIL);
		return pActivity.showModalController(EmailController.class, b);
	}

	public static void openChangePasswordController(Controller pController, ILoginWorldsLoader pWorldLoader) {
		Bundle b = new Bundle();
		b.putSerializable("StartScreenController", pWorldLoader);
		b.putInt(KEY_ACTION, ACTION_CHANGE_PASSWORD);
		pController.showModalController(EmailController.class, b);
		
	}

}
