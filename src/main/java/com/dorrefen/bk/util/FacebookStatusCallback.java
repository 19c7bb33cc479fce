/*
 * Reacts to Facebook SDK session state changes and turns an opened session into a game login. call
 * forwards every change to onSessionStateChange. On an opened session it either verifies the
 * Facebook user against the game server once, after setWorldsLoader has armed the flag, or just
 * refreshes the stored token; on a closed session it resets a non-email account and updates the
 * activity. Verification runs through validateOrChangeToFacebook, whose server callback may ask
 * the user and re-enter it in REGISTER mode before saveLogin stores the account and reloads
 * worlds.
 */
package com.dorrefen.bk.util;

import android.content.DialogInterface;

import com.dd.plist.NSObject;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.dialog.BkErrorDialog;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.model.LoginSession;
import com.dorrefen.bk.ui.login.controller.LoginOptionController;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.RequestResponse;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("deprecation")
public class FacebookStatusCallback implements Session.StatusCallback
{

	/*******************
		Constants
	********************/

	public static final List<String> permissions = Arrays.asList("email");

	/**
	 * CONNECT checks an existing Facebook login on the server; REGISTER changes the current
	 * account to Facebook, optionally merging.
	 */
	public enum Mode
	{
		CONNECT, REGISTER
	}

	/*****************
		Globals
	******************/

	private final BkActivity mActivity;
	/**
	 * Optional; when set, a successful login reloads the world list through it.
	 */
	private ILoginWorldsLoader mWorldLoader;
	/**
	 * Starts false, so a callback never given a worlds loader only refreshes tokens on open;
	 * setWorldsLoader sets it, and it is cleared before the single verification request.
	 */
	private boolean mIsVerificationRequired;

	/******************
		Constructors
	 ******************/

	public FacebookStatusCallback(BkActivity activity)
	{
		this.mActivity = activity;
	}

	/******************
		Public methods
	******************/

	public void setWorldsLoader(ILoginWorldsLoader worldsLoader)
	{
		this.mWorldLoader = worldsLoader;
		// Arms one verification: the next opened session fetches the user and checks the login.
		this.mIsVerificationRequired = true;
	}

	/****************************
		Implemented Interfaces
	*****************************/

	@Override
	public void call(Session session, SessionState sessionState, Exception exception)
	{
		onSessionStateChange(session, sessionState, exception);
	}

	/******************
		Help methods
	*******************/

	private void onSessionStateChange(final Session session, SessionState sessionState,
			Exception exception)
	{
		if (SessionState.OPENED.equals(sessionState) || SessionState.OPENED_TOKEN_UPDATED.equals(sessionState))
		{
			if (exception == null)
			{
				// Makes this session the SDK's active one so that closeSession later acts on it.
				if (session.equals(Session.getActiveSession()) == false)
				{
					BkLog.w(FacebookStatusCallback.class.getName(), "Updated active session with new Session");
					Session.setActiveSession(session);
				}

				if (this.mIsVerificationRequired)
				{
					// Cleared before the asynchronous request, so a token update arriving
					// meanwhile does not start a second verification.
					this.mIsVerificationRequired = false;

					Request.newMeRequest(session, new Request.GraphUserCallback()
					{
						// callback after Graph API response with user object
						@Override
						public void onCompleted(GraphUser user, Response response)
						{
							// A null user means the Graph request gave no user, and nothing
							// further happens.
							if (user != null)
							{
								validateOrChangeToFacebook(session.getAccessToken(), user,
									Mode.CONNECT, false);
							} 
						}
					}).executeAsync();
				}
				else
				{
					mActivity.context().accountManager.refreshFacebookToken(session.getAccessToken());
				}
			}

		}
		else if (SessionState.CLOSED.equals(sessionState) || SessionState.CLOSED_LOGIN_FAILED.equals(sessionState))
		{
			// Email accounts keep their credentials when the Facebook session closes.
			if (mActivity.context().accountManager.isEmailAccount() == false)
			{
				mActivity.context().accountManager.reset();
			}
			mActivity.update();
		}

		// Checked for every state, including the opened branch; a user cancelling the login gets
		// no dialog.
		if (exception != null && !(exception instanceof FacebookOperationCanceledException))
		{
			BkErrorDialog.Builder dialogBuilder = new BkErrorDialog.Builder(mActivity);
			dialogBuilder.setTitle(R.string.error).setMessage(R.string.facebookerror).setDismissButton(R.string.ok).build().show();
		}
	}

	private void closeSession()
	{
		Session session = Session.getActiveSession();
		session.closeAndClearTokenInformation();
	}

	private void validateOrChangeToFacebook(final String access_token, final GraphUser user, final Mode mode, final boolean mergeAccount)
	{
		final LoginSession.INetworkCallback checkValidFacebookLoginCallback = new LoginSession.INetworkCallback()
		{
			@Override
			public void onPostExecute(NSObject nsObjectResponse)
			{
				RequestResponse requestResponse = RequestResponse.instantiateFromNSObject(nsObjectResponse);
				boolean errorHandled = false;
				// A non-null clientCommand signals a server error, and the Facebook session is
				// closed before deciding how to handle it.
				if (requestResponse.clientCommand != null)
				{
					closeSession();
					if (Mode.CONNECT.equals(mode))
					{
						// check if login does not exist
						if (requestResponse.clientCommand.message.equals("Login does not exist."))
						{
							errorHandled = true;
							new BkAlertDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.connect_with_facebook)).setMessage(R.string.do_you_wish_to_connect_your_mobile_account_to_facebook_afterwards_you_will_only_be_able_to_connect_with_your_facebook_login_details).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									// Retries the same token as a registration, which changes the
									// current account into a Facebook one.
									validateOrChangeToFacebook(access_token, user, Mode.REGISTER, false);
								}
							}).build().show();
						}
					}
					else if (Mode.REGISTER.equals(mode))
					{
						if (requestResponse.clientCommand.message.equals("The email has already been used"))
						{
							errorHandled = true;
							// The email is already taken, so the registration is repeated with
							// mergeAccount true.
							validateOrChangeToFacebook(access_token, user, Mode.REGISTER, true);
						}
					}
					// Any other server message, or a known message in the other mode, goes to the
					// activity's general error handling.
					if (errorHandled == false)
					{
						mActivity.onHandleError(new NetworkClientCommand(requestResponse.clientCommand));
					}
				}
				else
				{
					// success
					saveLogin(access_token, user);
				}
			}
		};

		// The mode chooses the server request, and both requests report back through the same
		// callback.
		if (Mode.CONNECT.equals(mode))
		{
			this.mActivity.context().loginSession.requestCheckValidFacebookLogin(access_token, mActivity, checkValidFacebookLoginCallback);
		}
		else
		{
			this.mActivity.context().loginSession.requestChangeAccountToFacebook(access_token, mergeAccount, mActivity, checkValidFacebookLoginCallback);
		}
	}

	private void saveLogin(String access_token, GraphUser user)
	{
		// Stores the token with the user's name, id and the "email" Graph property, then refreshes
		// worlds and the activity.
		this.mActivity.context().accountManager.loggedInFacebook(access_token, user.getName(), user.getId(),(String) user.getProperty("email"));
		if (mWorldLoader != null)
		{
			LoginOptionController.reloadWorlds(mWorldLoader);
		}
		mActivity.update();
	}

}
