/*
 * Shows a modal list screen where the player types a nickname and asks the server to create a
 * player on the selected world. openController packs the StartScreenController into the arguments,
 * and onCreate reads it back and wires the submit button. generateDataSourceList must run before
 * generateSectionList, because the latter fills the CreateAccountDataSource that the former
 * creates. The event listener and the submit button both end in onCreateNick, whose server
 * callback either reports an error, swaps in a suggested nickname, or connects the account and
 * hands control back to the start screen.
 */
package com.dorrefen.bk.ui.login.controller;

import android.os.Bundle;
import android.view.View;

import com.dd.plist.NSObject;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.StartScreenController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.LoginSession;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.login.datasource.CreateAccountDataSource;
import com.dorrefen.bk.ui.login.section.CreateAccountSection;
import com.dorrefen.bk.util.AccountManager;
import com.dorrefen.engine.net.NetworkClientCommand;

import java.util.ArrayList;
import java.util.List;

public class CreateAccountController extends ListViewController {
	private StartScreenController mStartScreenController;
	public static final String KEY_START_SCREEN = "START_SCREEN";
	private CreateAccountDataSource mDataSource;
	private CreateAccountEventListener mEventListener;

	@Override
	public void onCreate() {
		super.onCreate();
		// Reads back the controller stored by openController; it receives onLogin once the player
		// is created.
		mStartScreenController = (StartScreenController) getArguments().getSerializable(KEY_START_SCREEN);
		setTitle("");
		setRightButton(R.drawable.button_submit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCreateNick();
			}
		});
	}

	@Override
	protected void generateDataSourceList() {
		mDataSource = new CreateAccountDataSource();
		mEventListener = new CreateAccountEventListener(this);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		List<SectionListView> sectionList = new ArrayList<SectionListView>();
		mDataSource.generateSectionItemList(context(), this);
		sectionList.add(new CreateAccountSection(mDataSource, activity(), this, mEventListener));
		return sectionList;
	}

	public void onCreateNick() {
		// An empty nickname is rejected locally with a dialog, and no request is sent.
		if(mDataSource.getNick().length() == 0){
			new BkAlertDialog.Builder(activity()).setTitle(getString(R.string.error)).setMessage(getString(R.string.the_name_you_entered_is_not_allowed)).setDismissButton(R.string.ok).build().show();
			return;
		}
		
		context().loginSession.requestCreatePlayerOnWorld(mDataSource.getNick(), activity(), new LoginSession.INetworkCallback() {

			@Override
			public void onPostExecute(NSObject nsObjectResponse) {
				
				BkServerResponse response = BkServerResponse.instantiateFromNSObject(nsObjectResponse);
				// A client command from the server takes precedence and goes to the activity's
				// error handling; nothing else in the response is looked at.
				if(response.clientCommand != null){
					activity().onHandleError(new NetworkClientCommand(response.clientCommand));
					return;
				}
				if(response.possibleNickname != null){
					// name is taken, offer the server's suggestion instead
					String wantedNick = mDataSource.getNick();
					mDataSource.setNick(response.possibleNickname);
					update();

					new BkAlertDialog.Builder(activity()).setTitle(getString(R.string.error)).setMessage(getString(R.string.the_name_x_is_already_taken_a_possible_name_is_x,wantedNick,response.possibleNickname)).setDismissButton(R.string.ok).build().show();
					return;
				}
				// A device-type account is reset before it is marked as connected; other account
				// types keep their state.
				if(AccountManager.Type.DEVICE.equals(context().accountManager.getAccountType())){
					context().accountManager.reset();
				}
				context().accountManager.setAsConnected();
				
				context().worlds.connectSelectedNewWorld();
				// The screen closes before the start screen is told about the login, and the start
				// screen receives an empty Bundle.
				close();
				mStartScreenController.onLogin(new Bundle());
			}
		});
	}

	public static void openController(BkActivity pActivity, StartScreenController pStartScreenController) {
		Bundle b = new Bundle();
		b.putSerializable(KEY_START_SCREEN, pStartScreenController);
		pActivity.showModalController(CreateAccountController.class, b);
	}

}
