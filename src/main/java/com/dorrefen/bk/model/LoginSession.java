/*
 * Sends account, login and world-list requests to the game server. Each public request method
 * builds a String parameter map, most often starting from the account manager's login params. It
 * hands that map, an action name, a host URL and a base path to runNetworkAction. That method
 * gives the activity an anonymous NetworkTask: doNetwork sends base path plus action, parses the
 * binary property list reply, and onPostExecute passes the parsed object to the caller's callback.
 * The only instance state is a flag, set when a map holding googleAdId is submitted and read by
 * isGoogleAdIdSent.
 */
package com.dorrefen.bk.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.net.BkConnection;
import com.dorrefen.bk.util.AccountManager;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoginSession {

	// Server action paths.
	private static String BASE_ACTION = "wa/";
	/**
	 * Base path for every request except requestWorlds, which uses BASE_ACTION.
	 */
	private static String BASE_LOGIN_ACTION = "wa/LoginAction/";
	/**
	 * Shared by the email and Facebook login checks, which differ only in the credential
	 * parameters.
	 */
	private static String CHECK_VALID_LOGIN = "checkValidLogin";

	// Flag which indicates if we already sent the google advertising id.
	private boolean mGoogleAdIdSent;

	// Interface for callback.
	public interface INetworkCallback {
		/**
		 * Receives the object parsed from the server's binary property list reply.
		 */
		void onPostExecute(NSObject obj);
	}

	/**
	 * Short form with no final runnable and no dialog.
	 */
	private void runNetworkAction(final String action, final String hostUrl, final String baseAction,
			final Map<String, String> params, final BkActivity activity,
			final INetworkCallback networkCallback) {
		runNetworkAction(action, hostUrl, baseAction, params, activity, networkCallback, null, false);
	}

	/**
	 * Form with a dialog flag but no final runnable.
	 */
	private void runNetworkAction(final String action, final String hostUrl, final String baseAction,
			final Map<String, String> params, final BkActivity activity,
			final INetworkCallback networkCallback, final boolean showDialog) {
		runNetworkAction(action, hostUrl, baseAction, params, activity, networkCallback, null, showDialog);
	}

	private void runNetworkAction(final String action, final String hostUrl, final String baseAction,
			final Map<String, String> params, final BkActivity activity,
			final INetworkCallback networkCallback,
			final Runnable finalRunnable,
			final boolean showDialog) {
		// The flag is set as soon as the map is submitted, before the request runs or its outcome
		// is known.
		if (params.containsKey("googleAdId")) {
			mGoogleAdIdSent = true;
		}
		final BkContext context = activity.context();
		activity.runNetworkTask(new NetworkTask() {

			// Written in doNetwork and read in onPostExecute; it stays null if parsing does not
			// complete.
			private NSObject response;

			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				// A malformed host string fails here as a NETWORK-type NetworkException.
				URL url = getUrlFromString(hostUrl);
				BkConnection connection = new BkConnection(url, context.getUserAgentArray());
				// For requestWorlds this is "wa/" plus "worlds", giving "wa/worlds", which is
				// passed to request together with the params.
				String urlString = baseAction + action;

				try {
					// A failed request keeps its own type; any other exception is a PARSING error.
					response = BinaryPropertyListParser.parse(connection.request(urlString, params));
				} catch (NetworkException e) {
					throw e;
				} catch (Exception e) {
					throw new NetworkException(e, NetworkException.Type.PARSING);
				} finally {
					// The finally block runs on success and on every failure, so requestWorlds
					// clears its loading flag either way.
					if (finalRunnable != null) {
						finalRunnable.run();
					}
				}
			}

			@Override
			public void onPostExecute() {
				// The callback is optional; with null the reply is parsed and dropped.
				if (networkCallback != null) {
					networkCallback.onPostExecute(response);
				}
			}

		}, showDialog);
	}

	/**
	 * Builds credentials by hand from the default shared preferences instead of getLoginParams: a
	 * Facebook token for Facebook accounts, otherwise login and password. A missing key puts a
	 * null value in the map.
	 */
	public void requestAddGoogleAdId(final BkActivity activity, final INetworkCallback networkCallback) {

		BkContext context = activity.context();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		final String action = "addGoogleAdId";
		Map<String, String> loginParams = new HashMap<String, String>();
		if (AccountManager.Type.FACEBOOK.equals(context.accountManager.getAccountType())) {
			String facebookAccessToken = sp.getString("account-facebook-token", null);
			loginParams.put("facebookAccessToken", facebookAccessToken);
		} else {
			String login = sp.getString("account-login", null);
		    String password = sp.getString("account-password", null);
			loginParams.put("login", login);
		    loginParams.put("password", password);
		}
		// This key is what makes runNetworkAction mark the ad id as sent.
		loginParams.put("googleAdId", context.accountManager.getGoogleAdId());
		runNetworkAction(action, context.getHost(), BASE_LOGIN_ACTION, loginParams, activity,
				networkCallback, false);
	}

	public void requestCreatePlayerOnWorld(final String playerName, final BkActivity activity,
			final INetworkCallback networkCallback) {
		BkContext context = activity.context();
		// Uses the selected world's URL instead of context.getHost, and makes sure it ends with a
		// slash.
		String url = context.worlds.getSelected().url;
		if (url.endsWith("/") == false) {
			url += "/";
		}
		final String action = "create";
		Map<String, String> params = context.accountManager.getLoginParams();
		params.put("worldId", String.valueOf(context.worlds.getSelected().identifier));
		params.put("nick", playerName);
		// Leaves deviceId out of the create request.
		params.remove("deviceId");
		runNetworkAction(action, url, BASE_LOGIN_ACTION, params, activity, networkCallback);
	}

	public void requestCheckValidEmailLogin(final String username, final String password, final BkActivity activity,
			final INetworkCallback networkCallback) {
		BkContext context = activity.context();
		final String action = CHECK_VALID_LOGIN;
		Map<String, String> params = context.accountManager.getLoginParams();
		params.put("login", username);
		params.put("password", password);

		runNetworkAction(action, context.getHost(), BASE_LOGIN_ACTION, params, activity, networkCallback);
	}

	public void requestCheckValidFacebookLogin(final String facebookAccessToken, final BkActivity activity,
			final INetworkCallback networkCallback) {
		BkContext context = activity.context();
		final String action = CHECK_VALID_LOGIN;
		Map<String, String> params = context.accountManager.getLoginParams();
		params.put("facebookAccessToken", facebookAccessToken);

		runNetworkAction(action, context.getHost(), BASE_LOGIN_ACTION, params, activity, networkCallback);
	}

	public void requestChangeAccountToFacebook(final String facebookAccessToken, final boolean overwriteInvitedPlayer,
			final BkActivity activity, final INetworkCallback networkCallback) {
		final String action = "changeAccount2FacebookPortable";
		Map<String, String> params = new HashMap<String, String>();
		params.put("facebookAccessToken", facebookAccessToken);
		// The force key is added only when true, so false sends no force parameter.
		if (overwriteInvitedPlayer) {
			params.put("force", String.valueOf(overwriteInvitedPlayer));
		}
		requestDefaultLoginConnection(action, params, activity, networkCallback);
	}

	public void requestChangePassword(final String oldPassword, final String newPassword, final BkActivity activity,
			final INetworkCallback networkCallback) {
		BkContext context = activity.context();
		final String action = "changePassword";
		Map<String, String> params = context.accountManager.getLoginParams();
		params.put("password", oldPassword);
		params.put("newPassword", newPassword);

		runNetworkAction(action, context.getHost(), BASE_LOGIN_ACTION, params, activity, networkCallback);
	}

	public void requestLostPassword(final String email, final BkActivity activity,
			final INetworkCallback networkCallback) {
		BkContext context = activity.context();
		final String action = "lostPassword";
		Map<String, String> params = context.accountManager.getLoginParams();
		// The password is dropped and the email goes under the login key.
		params.remove("password");
		params.put("login", email);

		runNetworkAction(action, context.getHost(), BASE_LOGIN_ACTION, params, activity, networkCallback);
	}

	public void requestChangeAccountToEmail(final String username, final String password,
                                            final boolean facebookAccount, final BkActivity activity,
                                            final INetworkCallback networkCallback) {
		final String action;
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", username);
		params.put("newPassword", password);
		// The Facebook flag only chooses the action name; both actions send the same email and
		// newPassword keys.
		if (facebookAccount) {
			action = "changeAccountFromFacebook2Mail";
		} else  {
			action = "changeAccount2MailPortable";
		}
		requestDefaultLoginConnection(action, params, activity, networkCallback);
	}

	public void requestWorlds(final AtomicBoolean isLoadingWorlds, final BkActivity activity,
                              final INetworkCallback networkCallback) {
		BkContext context = activity.context();
		final String action = "worlds";
		final Map<String, String> params = context.accountManager.getLoginParams();
		// Joins language and country with an underscore: language "de" and country "DE" give
		// "de_DE", and an empty country gives "de_".
		params.put("lang", Locale.getDefault().getLanguage() + "_"
				+ Locale.getDefault().getCountry());
		// Clears the caller's loading flag once doNetwork finishes, whether it succeeded or threw.
		Runnable finalRunnable = new Runnable() {

			@Override
			public void run() {
				isLoadingWorlds.set(false);
			}
		};
		// The only request here that shows a dialog; the others pass false.
		runNetworkAction(action, context.getHost(), BASE_ACTION, params, activity, networkCallback, finalRunnable, true);
	}

	private void requestDefaultLoginConnection(String action, Map<String, String> params, BkActivity activity,
                                               INetworkCallback networkCallback) {
		BkContext context = activity.context();

		// With null, the login params alone are sent.
		if (params == null) {
			params = context.accountManager.getLoginParams();
		} else {
			// putAll overwrites any key the caller already set with the login params' value for
			// the same key.
			params.putAll(context.accountManager.getLoginParams());
		}
		runNetworkAction(action, context.getHost(), BASE_LOGIN_ACTION, params, activity, networkCallback);
	}

	/**
	 * Wraps MalformedURLException as a NETWORK-type NetworkException so it can leave doNetwork
	 * through its declared throws.
	 */
	private URL getUrlFromString(String urlString) throws NetworkException {
		try {
			return new URL(urlString);
		} catch (MalformedURLException e) {
			throw new NetworkException(e, NetworkException.Type.NETWORK);
		}
	}

	/**
	 * Becomes true after any request carrying googleAdId is submitted through this instance; the
	 * code shown never resets it.
	 */
	public boolean isGoogleAdIdSent() {
		return mGoogleAdIdSent;
	}
}
