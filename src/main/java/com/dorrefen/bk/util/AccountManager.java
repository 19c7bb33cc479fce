/*
 * Keeps the player's account credentials and various per-world choices in the app's default
 * SharedPreferences, and commits each write at once. On first start the constructor creates a
 * DEVICE account: the login is a MAC address or a random UUID, and the password is derived from
 * it. loggedInEmail, loggedInFacebook and reset later switch the stored type and credentials, and
 * getLoginParams reads them back to build the server login request. Facebook login counts as
 * enabled only when both the build flag set at first start and the world flag are true.
 */
package com.dorrefen.bk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.facebook.Session;
import com.facebook.SessionState;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.engine.net.NetworkClientCommand;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountManager {

	/**
	 * Stored by name under ACCOUNT_TYPE and read back with Type.valueOf, so renaming a constant
	 * stops older stored values from parsing.
	 */
	public enum Type {
		DEVICE, EMAIL, FACEBOOK
	}

	public static final String IS_CONNECTED = "isConnected";
	public static final String LAST_WORLD_LOGGED_IN = "last-world";
	public static final String DEVICE_ID = "account-device_id";
	public static final String LOGIN = "account-login";
	public static final String PASSWORD = "account-password";
	public static final String FACEBOOK_TOKEN = "account-facebook-token";
	public static final String FACEBOOK_NAME = "account-facebook-name";
    public static final String FACEBOOK_ID = "account-facebook-id";
	public static final String ACCOUNT_TYPE = "account-type";
	public static final String FIRST_START = "account-first_start";
	public static final String FB_EMAIL_ADRESS = "account-fb-email";
	/**
	 * Used as a prefix: a world and player key supplied by the caller is appended, giving one
	 * preference entry per world and player.
	 */
	public static final String HABITATS_FOR_RECRUITING = "RECRUIT_";
	public static final String HABITATS_FOR_EXCHANGING = "EXCHANGE_";
	public static final String KEY_DEVICE_ID = "deviceId";
	public static final String KEY_DEVICE_TYPE = "deviceType";
	public static final String MISSIONS_IN_HABITAT = "habitat-missions_";
	public static final String MISSION_SELECTION_MODE = "mission_selection_mode_";
	public static final String HABITATS_FOR_BUFFS = "BUFFS_";
	public static final String REJECTED_WORLDS = "rejected-worlds";
	public static final String ALL_MISSIONS_SELECTED = "all_missions_selected";
	public static final String KEY_GOOGLE_AD_ID = "googleAdId";
	/**
	 * Private keys for the Google advertising id and its limited flag, written by setGoogleAdId;
	 * getLoginParams sends the id under KEY_GOOGLE_AD_ID, not under this key.
	 */
	private static final String KEY_IS_LIMITED = "Limited";
	private static final String KEY_ADVERTISING_ID = "AdId";

	/**
	 * Whether Facebook login is enabled by the client build; initialized on first start.
	 */
	public static final String FACEBOOK_CLIENT_ENABLED = "facebook-client-enabled";

	/**
	 * Whether Facebook login is enabled by the world. Turning it off while logged in with Facebook resets the account.
	 */
	public static final String FACEBOOK_WORLD_ENABLED = "facebook-world-enabled";

	private final BkContext mContext;

	private final SharedPreferences prefs;

	public AccountManager(BkContext context) {
		this.mContext = context;

		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// The default of true sends a fresh install through this branch; FIRST_START is cleared
		// only after the credentials are committed, so an interrupted setup runs again on the next
		// start.
		if (prefs.getBoolean(FIRST_START, true)) {
            boolean isFacebookLoginEnabledByClient = context.getResources().getBoolean(R.bool.facebook_login_enabled);
            prefs.edit().putBoolean(FACEBOOK_CLIENT_ENABLED, isFacebookLoginEnabledByClient).commit();

			WifiManager wifiMan = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo wifiInf = wifiMan.getConnectionInfo();
	        String mac = wifiInf.getMacAddress();
			// A missing MAC, the fixed MAC of a virtual device, or the platform's placeholder MAC
			// would give many installs the same login, so a random UUID is used instead.
			if (mac == null || mac.equals("08:00:28:12:34:56") // virtual device has a fixed MAC
			        || mac.equals("02:00:00:00:00:00")) // placeholder returned by newer platform versions
			    mac = UUID.randomUUID().toString();

		    // The device password is derived from the same id used as login, so reset and
		    // loggedInFacebook can recompute it from DEVICE_ID instead of keeping a separate copy.
		    String pass = createUidHash(mac);

			// DEVICE_ID keeps the device identity after LOGIN is overwritten by an email login,
			// which is what lets reset restore the device account.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(ACCOUNT_TYPE, Type.DEVICE.name())
					.putString(DEVICE_ID, mac).putString(LOGIN, mac).putString(PASSWORD, pass).commit();
			prefs.edit().putBoolean(FIRST_START, false).commit();
		}
	}
	
	private String createUidHash(String uid) {
	    return CryptoUtils.SHA1(uid);
	}

	public Type getAccountType() {
		// Type.valueOf rejects null, so this needs ACCOUNT_TYPE to be stored, which the
		// constructor does on first start.
		return mContext.getUnitTestSupportApp().getAccountType(Type.valueOf(prefs.getString(ACCOUNT_TYPE, null)));   // Test mechanism for mapping the stored account type.
	}

	/**
	 * stores credentials
	 */
	public void loggedInEmail(String login, String password) {
		// Only login, password and type change; DEVICE_ID is kept so reset can return to the
		// device account, and Facebook keys written earlier stay in place.
		prefs.edit().putString(LOGIN, login).putString(PASSWORD, password).putString(ACCOUNT_TYPE, Type.EMAIL.name())
				.commit();
	}

	/**
	 * stores credentials and token
	 *
	 */
	public void loggedInFacebook(String token, String userName, String id, String fbEmail) {
		// A Facebook account logs in with the device credentials plus the token; the stored name
		// is what getLoginId returns for this type, and the email is what getFacebookEmail
		// returns.
		String uid = prefs.getString(DEVICE_ID, null);
		prefs.edit().putString(LOGIN, uid).putString(PASSWORD, createUidHash(uid)).putString(FACEBOOK_TOKEN, token).putString(FACEBOOK_NAME, userName)
				.putString(ACCOUNT_TYPE, Type.FACEBOOK.name()).putString(FACEBOOK_ID, id).putString(FB_EMAIL_ADRESS, fbEmail).commit(); 
	}

	/**
	 * stores the refreshed token
	 */
	public void refreshFacebookToken(String token) {
		prefs.edit().putString(FACEBOOK_TOKEN, token).commit();
	}

	/**
	 * Deletes credentials/tokens and closes the facebook session if active, and sets the account type to DEVICE.
	 */
	public void reset() {
		// The session is closed only when the stored type is FACEBOOK and the active session is
		// open; this check must run before the type is overwritten below.
		if (Type.FACEBOOK.equals(getAccountType()) && SessionState.OPENED.equals(Session.getActiveSession().getState())) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}

		String uid = prefs.getString(DEVICE_ID, null);
		// FACEBOOK_ID and FB_EMAIL_ADRESS are not removed here, so getFacebookEmail still returns
		// the earlier value after a reset.
		prefs.edit().putString(LOGIN, uid).putString(PASSWORD, createUidHash(uid)).putString(ACCOUNT_TYPE, Type.DEVICE.name())
				.remove(FACEBOOK_TOKEN).remove(FACEBOOK_NAME).commit();
	}

	public void saveHabitatsForRecruiting(String worldIdPlayerIdKey, String habitatIds) {
		prefs.edit().putString(HABITATS_FOR_RECRUITING + worldIdPlayerIdKey, habitatIds).commit();
	}

	public String loadHabitatsForRecruiting(String worldIdPlayerIdKey) {
		return prefs.getString(HABITATS_FOR_RECRUITING + worldIdPlayerIdKey, "");
	}

	public void saveHabitatsForExchanging(String worldIdPlayerIdKey, String habitatIds) {
		prefs.edit().putString(HABITATS_FOR_EXCHANGING + worldIdPlayerIdKey, habitatIds).commit();
	}

	public String loadHabitatsForExchanging(String worldIdPlayerIdKey) {
		return prefs.getString(HABITATS_FOR_EXCHANGING + worldIdPlayerIdKey, "");
	}

	public String loadHabitatBuffs(String worldIdPlayerIdKey) {
		return prefs.getString(HABITATS_FOR_BUFFS + worldIdPlayerIdKey, "");
	}

	/**
	 * Unlike the loader, this builds its own key from the selected world id and the player id:
	 * world "12" and player 34 give "BUFFS_12_34", so callers of loadHabitatBuffs must pass the
	 * same "world_player" form to read it back.
	 */
	public void saveHabitatBuffs(BkContext context, String value) {
		String worldIdPlayerIdKey = context.worlds.getSelected().id + "_" + context.session.player.getId();
		prefs.edit().putString(HABITATS_FOR_BUFFS + worldIdPlayerIdKey, value).commit();
	}
	
	public void saveMissionsForHabitat(String worldIdHabitatIdKey, String missionIdsString) {
		prefs.edit().putString(MISSIONS_IN_HABITAT + worldIdHabitatIdKey, missionIdsString).commit();
	}

	public String loadMissionsForHabitat(String worldIdPlayerIdKey) {
		return prefs.getString(MISSIONS_IN_HABITAT + worldIdPlayerIdKey, "");
	}

	/**
	 * Stored under MISSION_SELECTION_MODE with no suffix, so one value is shared by every habitat,
	 * world and player.
	 */
	public void saveMissionSelectionModeForHabitat(Boolean multiSelectionMode) {
		prefs.edit().putBoolean(MISSION_SELECTION_MODE, multiSelectionMode).commit();
	}

	public Boolean loadMissionSelectionModeForHabitat() {
		return prefs.getBoolean(MISSION_SELECTION_MODE, false);
	}

	public void saveLastWorld(int worldId) {
		prefs.edit().putInt(LAST_WORLD_LOGGED_IN, worldId).commit();
	}

	public void saveRejectedWorlds(String rejectedWorlds) {
		// The key includes the current LOGIN, so each account keeps its own list; with no login
		// stored, string concatenation makes the suffix the text "null".
		prefs.edit().putString(REJECTED_WORLDS + "#" + prefs.getString(LOGIN, null), rejectedWorlds).commit();
	}

	public String loadRejectedWorlds() {
		return prefs.getString(REJECTED_WORLDS + "#" + prefs.getString(LOGIN, null), "");
	}

	public String getDeviceId() {
		return mContext.getUnitTestSupportApp().getDeviceId(prefs.getString(DEVICE_ID, ""));
	}

	public void setAsConnected() {
		prefs.edit().putBoolean(IS_CONNECTED, true).commit();
	}

	public String getFacebookEmail() {
		return prefs.getString(FB_EMAIL_ADRESS, "");
	}

	// the "all missions selected" state is stored per world, player and selected habitat
	public void setIsSelectAllMissions(BkContext pContext, boolean pAllMissionsSelected) {
		// The key combines the selected world id, player id and selected habitat id: world "w1",
		// player 5 and habitat 9 give "all_missions_selected_w1_5_9". isAllMissionsSelected must
		// build the identical key, and a key that was never saved reads as false.
		BkServerWorld selectedWorld = pContext.worlds.getSelected();
		String worldKey = selectedWorld.id;
		String playerKey = String.valueOf(pContext.session.player.getId());
		String habitatKey = String.valueOf(pContext.session.getSelectedHabitat().getId());

		String worldAndPlayerKey = worldKey + "_" + playerKey + "_" + habitatKey;

		prefs.edit().putBoolean(ALL_MISSIONS_SELECTED + "_" + worldAndPlayerKey, pAllMissionsSelected).commit();
	}

	public boolean isAllMissionsSelected(BkContext pContext) {
		BkServerWorld selectedWorld = pContext.worlds.getSelected();
		String worldKey = selectedWorld.id;
		String playerKey = String.valueOf(pContext.session.player.getId());
		String habitatKey = String.valueOf(pContext.session.getSelectedHabitat().getId());

		String worldAndPlayerKey = worldKey + "_" + playerKey + "_" + habitatKey;

		return prefs.getBoolean(ALL_MISSIONS_SELECTED + "_" + worldAndPlayerKey, false);
	}

	/**
	 * Calls getAccountType up to three times; "NO ID" is returned only when the result matches
	 * none of the three types.
	 */
	public String getLoginId() {
		if (Type.EMAIL.equals(getAccountType())) {
			return prefs.getString(LOGIN, "");
		} else if (Type.FACEBOOK.equals(getAccountType())) {
			return prefs.getString(FACEBOOK_NAME, "");
		} else if (Type.DEVICE.equals(getAccountType())) {
			return getDeviceId();
		}
		return "NO ID";
	}

	public void setFacebookWorldLoginEnabled(boolean byWorldEnabled) {
		// The old value is read before the write so that a change from true to false can be
		// detected.
		boolean oldByWorldEnabled = isFacebookWorldEnabled();
		prefs.edit().putBoolean(FACEBOOK_WORLD_ENABLED, byWorldEnabled).commit();

		// Only a change from enabled to disabled on a Facebook account resets it and then throws
		// NetworkClientCommand, so callers see the abort after the preferences already hold the
		// DEVICE credentials.
		if (oldByWorldEnabled && !byWorldEnabled && Type.FACEBOOK.equals(getAccountType())) {
			reset();
			throw new NetworkClientCommand("The session has been invalidated because the user has changed the password."); // TODO localize
		}
	}

	public boolean isFacebookWorldEnabled() {
		return prefs.getBoolean(FACEBOOK_WORLD_ENABLED, false);
	}

	public boolean isFacebookClientEnabled() {
		return prefs.getBoolean(FACEBOOK_CLIENT_ENABLED, false);
	}

	public boolean isFacebookAccount() {
		return getAccountType().equals(Type.FACEBOOK);
	}

	public boolean isEmailAccount() {
		return getAccountType().equals(Type.EMAIL);
	}

	public boolean isDeviceAccount() {
		return getAccountType().equals(Type.DEVICE);
	}

	public boolean isFacebookLoginEnabled() {
		// Both flags default to false when unset, so Facebook login stays off until both are
		// stored as true.
		return isFacebookWorldEnabled() && isFacebookClientEnabled();
	}

	public Map<String, String> getLoginParams() {
		Map<String, String> params = new HashMap<>();
		params.put(KEY_DEVICE_ID, getDeviceId());
		params.put(KEY_DEVICE_TYPE, mContext.getDeviceType());

		// adId carries the Android id, replaced by a fixed value in unit-test mode; the Google
		// advertising id is added only after setGoogleAdId has stored one.
		params.put("adId", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
		if (mContext.getUnitTestSupportApp().unitTestMode)
			params.put("adId", "unit-test-android-id");

		final String googleAdId = prefs.getString(KEY_ADVERTISING_ID, null);
		if (googleAdId != null)
			params.put(KEY_GOOGLE_AD_ID, googleAdId);

		// Login and password are sent for every account type; a Facebook account also sends its
		// token.
		params.put("login", prefs.getString(LOGIN, null));
		params.put("password", prefs.getString(PASSWORD, null));

		if (Type.FACEBOOK.equals(getAccountType())) {
			params.put("facebookAccessToken", prefs.getString(FACEBOOK_TOKEN, null));
		}

		return params;
	}

	public String getStoredPassowrd() {
		return prefs.getString(PASSWORD, null);
	}

	public String getDeviceType() {
		// Built only from platform build fields; getLoginParams takes the device type from the
		// context's getDeviceType, not from this method.
		String deviceType = Build.MODEL + " " + Build.VERSION.RELEASE;

		return deviceType;
	}

	public void connectToFacebook(BkActivity pActivity, ILoginWorldsLoader worldsLoader) {
        // The worlds loader is attached to the activity's callback before any open, so the
        // callback has it when the session state changes.
        pActivity.getFacebookStatusCallback().setWorldsLoader(worldsLoader);
		Session session = Session.getActiveSession();
		// With no active session nothing happens, and an open session is left as it is; an
		// unopened session that is not closed is opened in place.
		if (session != null) {
			if (!session.isOpened() && !session.isClosed()) {
                session.openForRead(new Session.OpenRequest(pActivity)
                        .setPermissions(FacebookStatusCallback.permissions)
                        .setCallback(pActivity.getFacebookStatusCallback()));
			} else if (session.isClosed()) {
                // a closed session is replaced by a new one before opening
				Session.setActiveSession(new Session(mContext));
				// Read back so that the open below goes to the new session and not the closed one.
				session = Session.getActiveSession();
                session.openForRead(new Session.OpenRequest(pActivity)
                        .setPermissions(FacebookStatusCallback.permissions)
                        .setCallback(pActivity.getFacebookStatusCallback()));
			}
		}
	}

	public void setGoogleAdId(String googleAdId, Boolean isLimited, BkActivity activity) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_ADVERTISING_ID, googleAdId);
		editor.putBoolean(KEY_IS_LIMITED, isLimited);
		editor.commit();
		// google ad id was changed, so we want to change it on server
		if (mContext.session != null && mContext.session.isConnected()) {
			mContext.loginSession.requestAddGoogleAdId(activity, null);
		}
	}
	public String getGoogleAdId() {
		return prefs.getString(KEY_ADVERTISING_ID, null);
	}
}
