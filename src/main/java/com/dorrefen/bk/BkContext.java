/*
 * Serves as the app-wide Application object that holds state shared by all screens: game resource
 * maps, sound lists and manager, trackers, notification handlers, deep-link patterns, the session
 * and the local database. onCreate prepares these in a fixed order and hands the animation and
 * resource lookups to the concrete subclass through abstract methods. Many small accessors read or
 * write the default SharedPreferences synchronously with commit. Tracking calls wrap each event in
 * an Intent that is handed directly to both tracker objects on the caller's thread.
 */
package com.dorrefen.bk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;

import com.dorrefen.bk.achievement.BkAchievements;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.activity.NotificationInfo;
import com.dorrefen.bk.activity.UpdateAndPurchaseInfo;
import com.dorrefen.bk.ext.AdvertisingManagers;
import com.dorrefen.bk.ext.BkExecutor;
import com.dorrefen.bk.ext.DeviceProfile;
import com.dorrefen.bk.ext.InternTrackers;
import com.dorrefen.bk.ext.sound.BkSoundManager;
import com.dorrefen.bk.ext.sound.ISoundManager;
import com.dorrefen.bk.ext.sound.NoSoundManager;
import com.dorrefen.bk.model.BkSQLiteDatabase;
import com.dorrefen.bk.model.LoginSession;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.artifact.ArtifactSummary;
import com.dorrefen.bk.model.game.resources.ArtifactPatternResource;
import com.dorrefen.bk.model.game.resources.ArtifactResources;
import com.dorrefen.bk.model.game.resources.BuffResources;
import com.dorrefen.bk.model.game.resources.BuildingResources;
import com.dorrefen.bk.model.game.resources.CorpsResources;
import com.dorrefen.bk.model.game.resources.KnowledgeResources;
import com.dorrefen.bk.model.game.resources.MissionResources;
import com.dorrefen.bk.model.game.resources.ModifierResources;
import com.dorrefen.bk.model.game.resources.ResourceResources;
import com.dorrefen.bk.model.game.resources.UnitResources;
import com.dorrefen.bk.model.habitat.BkFrameAnimation;
import com.dorrefen.bk.receiver.BkNotificationHandler;
import com.dorrefen.bk.receiver.Trackers;
import com.dorrefen.bk.store.StoreManager;
import com.dorrefen.bk.ui.general.controller.SettingsController;
import com.dorrefen.bk.util.AccountManager;
import com.dorrefen.bk.util.BitmapStore;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.engine.bk.IGameContext;
import com.dorrefen.engine.parsing.TextEmojiParser;
import com.dorrefen.store.sponsorpay.Offerwall;
import com.dorrefen.tracking.GameEvent;
import com.dorrefen.tracking.Purchase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public abstract class BkContext extends Application implements IGameContext {

	/**
	 * Class.toString prefixes "class ", so the tag reads "class com.dorrefen.bk.BkContext" rather
	 * than the plain class name.
	 */
	public static final String TAG = BkContext.class.toString();
	public static final String KEY_SHOW_DATABASE_TOAST = "show-database-toast";
	public static final String KEY_MEMORY_STATE = "memory-state";
	public static final String KEY_RESET_MEMORY_STATE = "resetUnitAndResourceSelection-memory-state";

	public final static int NO_RESOURCE = 0;

	private StoreManager storeManager;
	public AccountManager accountManager;
	public BitmapStore bitmapStore;

	public Session session;
	public NotificationInfo notificationInfo;
	/**
	 * Starts empty, unlike the resource maps below that have no initializer and stay null until
	 * something assigns them.
	 */
	public Map<String, ArtifactSummary> artifactSummaryMap = new HashMap<String, ArtifactSummary>();

	private final UpdateAndPurchaseInfo updateAndPuchsaseInfo = new UpdateAndPurchaseInfo();

	public Map<String, BuildingResources> buildingResourceMap;
	public Map<String, ResourceResources> resourceResourceMap;
	public Map<String, KnowledgeResources> knowledgeResourceMap;
	public Map<String, CorpsResources> corpsResourceMap;
	public Map<String, UnitResources> unitResourceMap;
	public Map<String, ArtifactResources> artifactResourceMap = new HashMap<String, ArtifactResources>();
	public Map<String, MissionResources> missionResourceMap;
	public Map<String, ModifierResources> modifierResourceMap;
	public Map<String, BuffResources> buffResourceMap;
	public Map<String, ArtifactPatternResource> artifactPatternSpaceMap = new HashMap<String, ArtifactPatternResource>();

	protected final List<Integer> soundMusic = new ArrayList<Integer>();
	protected final List<Integer> soundAtmoHabitat = new ArrayList<Integer>();
	protected final List<Integer> soundAtmoMap = new ArrayList<Integer>();
	private final Trackers trackers = new Trackers();
	private final InternTrackers internTrackers = new InternTrackers();
	private final AdvertisingManagers advertisingManangers = new AdvertisingManagers();
	private final List<Offerwall> offerwalls = new ArrayList<Offerwall>();


	private ISoundManager mSoundManager;

	public Map<String, Integer> soundsResourceMap;
	public List<Integer> rejectedWorlds;
	public Worlds worlds = new Worlds();

	public final BkExecutor timer = new BkExecutor();

	public List<BkFrameAnimation> animationsPermanent;
	public List<BkFrameAnimation> animationsRandom;
	public Map<String, BkFrameAnimation> animationsEvents;

	private BkNotificationHandler localNotificationHandler;
	private PushNotificationHandler notificationHandler;
	private TextEmojiParser textEmojiParser;

	/**
	 * Both arrays hold seven patterns in a fixed index order set in onCreate: coordinates, player,
	 * alliance, report, shop, open, server. Callers that index them depend on that order.
	 */
	public Pattern[] linkPattern = new Pattern[7];
	public Pattern[] shadowedLinkPattern = new Pattern[7];

	/**
	 * Whether an activity of the app is currently visible.
	 */
	private final AtomicBoolean mIsVisible = new AtomicBoolean(false);

	/**
	 * Built during field initialization with this, so it exists before onCreate has run and before
	 * any of the objects onCreate creates.
	 */
	public BkAchievements achievements = new BkAchievements(this);

	public DeviceProfile deviceProfile = new DeviceProfile();
	
	/**
	 * The flag is an AtomicBoolean, so a value set on one thread is seen by readers on any other
	 * thread.
	 */
	public boolean isActivityVisible() {
		return mIsVisible.get();
	}

	public void setActivityVisible(boolean mIsVisible) {
		this.mIsVisible.set(mIsVisible);
	}

	public PushNotificationHandler getNotificationHandler() {
		return notificationHandler;
	}

    /**
     * Host, device type and the support-app check all delegate to this config, and onCreate passes
     * the context to its own onCreate.
     */
    private SupportAppConfig unitTestSupportApp = new SupportAppConfig();

	public SupportAppConfig getUnitTestSupportApp() {
		return unitTestSupportApp;
	}


	public void setStoreManager(StoreManager storeManager) {
		this.storeManager = storeManager;
	}

	public StoreManager getStoreManager() {
		return this.storeManager;
	}

	@Override
	public boolean isSupportAppInstalled() {
		return unitTestSupportApp.hasSupportApp;
	}

	@Override
	public Context getContext() {
		return this;
	}

	public abstract Class<? extends BkActivity> activityClass();

	/**
	 * The version name is cached after the first query.
	 */
	private String mAppVersion = null;

	/**
	 * Looks the version up once and caches it. If the package lookup fails, the placeholder
	 * "(null)" is cached too, so the lookup is not tried again.
	 */
	public String getAppVersion() {
		if (mAppVersion == null) {
			String appVersion = "(null)";
			try {
				appVersion = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				BkLog.w(TAG, e);
			}
			mAppVersion = appVersion;
		}

		return mAppVersion;
	}

	/**
	 * Loads the game model from the device.
	 * 
	 * @param serverVersion
	 *            The server version.
	 * @return The loaded game model.
	 */
	public GameModel getGameModel(String serverVersion) {
		BkLog.i(TAG, "gameModel load from device:" + serverVersion);
		return GameModel.getGameModel(this, serverVersion);
	}

	/**
	 * Saves the game model to the device in a background task.
	 * 
	 * @param gameModel
	 *            The game model to save.
	 * @param serverVersion
	 *            The server version.
	 */
	public void storeGameModel(GameModel gameModel, String serverVersion) {
		// The model is saved on a background thread, and the method returns before saving ends.
		// The three values are passed as task parameters, and the length check only guards the
		// casts, since execute always supplies three.
		AsyncTask<Object, Void, Void> storeTask = new AsyncTask<Object, Void, Void>() {
			@Override
			protected Void doInBackground(Object... params) {
				if (params.length > 2) {
					GameModel gameModel = (GameModel) params[0];
					String serverVersion = (String) params[1];
					BkContext context = (BkContext) params[2];

					BkLog.i(TAG, "gameModel save on device:" + serverVersion);
					gameModel.saveGameModel(context, serverVersion);
				}
				return null;
			}
		};
		storeTask.execute(gameModel, serverVersion, this);
	}

	public String getHost() {
		return unitTestSupportApp.loginServerUrl;
	}

	public String getDeviceType() {
		// Joins the model and OS release with a space; for model "X1" on release "9" the config
		// receives "X1 9" and decides the final device type.
		return unitTestSupportApp.getDeviceType(String.format("%s %s", Build.MODEL, Build.VERSION.RELEASE));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Either typeface may stay null: the emoji font is loaded only below API 19, and a failed
		// asset load skips the rest of the try block. The parser then receives a null entry in its
		// array.
		Typeface emojiTypeFace = null;
		Typeface symbolsTypeFace = null;
		try {
			if (Build.VERSION.SDK_INT < 19) {
				// Before KitKat
				emojiTypeFace = Typeface.createFromAsset(getAssets(), "fonts/androidemoji.ttf");
			}
			symbolsTypeFace = Typeface.createFromAsset(getAssets(), "fonts/mph_2b_damase.ttf");
		} catch (Exception e) {
			BkLog.e(TAG, e.getLocalizedMessage());
		}

		textEmojiParser = new TextEmojiParser(new Typeface[] { emojiTypeFace, symbolsTypeFace });

		BkLog.i(TAG, "BuildConfig.DEBUG = false");

		if (getResources().getBoolean(R.bool.sound)) {
			mSoundManager = new BkSoundManager(this);
		} else {
			mSoundManager = new NoSoundManager();
		}

		accountManager = new AccountManager(this);
		bitmapStore = new BitmapStore(this);

		// "+" is a regex quantifier, so it is escaped to let a scheme containing a plus match
		// literally.
		String linkPrefix = getString(R.string.link_prefix).replace("+", "\\+");
		linkPattern[0] = Pattern.compile(linkPrefix + "://coordinates\\?\\d+,\\d+&?\\d*");
		linkPattern[1] = Pattern.compile(linkPrefix + "://player\\?\\d+&?\\d*");
		linkPattern[2] = Pattern.compile(linkPrefix + "://alliance\\?\\d+&?\\d*");
		linkPattern[3] = Pattern.compile(linkPrefix + "://report\\?\\d*&\\d*&\\d*");
		linkPattern[4] = Pattern.compile(linkPrefix + "://shop");
		linkPattern[5] = Pattern.compile(linkPrefix + "://open");
		linkPattern[6] = Pattern.compile(linkPrefix + "://server\\?id=\\d*");

		// The shadow prefix is optional. When the string is empty, every slot of
		// shadowedLinkPattern stays null, so readers must check each entry before using it.
		if (!getString(R.string.link_shadow_prefix).equals("")) {
			linkPrefix = getString(R.string.link_shadow_prefix).replace("+", "\\+");
			shadowedLinkPattern[0] = Pattern.compile(linkPrefix + "://coordinates\\?\\d+,\\d+&?\\d*");
			shadowedLinkPattern[1] = Pattern.compile(linkPrefix + "://player\\?\\d+&?\\d*");
			shadowedLinkPattern[2] = Pattern.compile(linkPrefix + "://alliance\\?\\d+&?\\d*");
			shadowedLinkPattern[3] = Pattern.compile(linkPrefix + "://report\\?\\d*&\\d*&\\d*");
			shadowedLinkPattern[4] = Pattern.compile(linkPrefix + "://shop");
			shadowedLinkPattern[5] = Pattern.compile(linkPrefix + "://open");
			shadowedLinkPattern[6] = Pattern.compile(linkPrefix + "://server\\?id=\\d*");
		}
		// The subclass builds its animations here, after the link patterns exist and before the
		// support-app config, notification handlers, settings and database are set up.
		createAnimations();

		unitTestSupportApp.onCreate(this);


		this.localNotificationHandler = new BkNotificationHandler();
		this.notificationHandler = new PushNotificationHandler(this);

		SettingsController.setupSettings(this);
		// sqlDatabase comes from a field initializer, so it is already non-null when onCreate
		// reaches this call.
		sqlDatabase.onCreate(this);

	}

	public abstract void createAnimations();

	public BkNotificationHandler getLocalNotificationHandler() {
		return localNotificationHandler;
	}

	public boolean isMusicEnabled() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Music and sound both count as on until the user stores a value.
		return settings.getBoolean("musicOn", true);
	}

	public boolean isSoundEnabled() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		return settings.getBoolean("soundOn", true);
	}

	public abstract UnitResources getUnitResource(String unitname);

	public abstract ResourceResources getResourceResource(String resType);

	public abstract BuildingResources getBuildingResource(String resType);

	public abstract KnowledgeResources getKnowledgeResource(String resType);

	public abstract CorpsResources getCorpsResource(String corpsKey);

	public abstract MissionResources getMissionResource(String missionKey);

	public abstract ModifierResources getModifierResource(String modifierKey);

	public abstract BuffResources getBuffResource(String buffKey);

	public abstract ArtifactResources getArtifactResource(String artifactKey);

	public abstract ArtifactPatternResource getArtifactPatternSpaces(String artifactPatternName);

	public abstract int getSpyItem();

	public abstract int getConquerItem();

	@Override
	public void onLowMemory() {
		// The session or its database may not exist yet, for example before login, so the
		// low-memory signal is forwarded only when both are present.
		if (session != null && session.database != null) {
			session.database.onLowMemory();
		}
		super.onLowMemory();
	}

	public void track(GameEvent event) {
		track(Trackers.IntentType.GAME_EVENT, event);
	}

	public void track(Purchase purchase) {
		track(Trackers.IntentType.PURCHASE, purchase);
	}

	/**
	 * Forwards the given action to the trackers without a payload.
	 * 
	 * @param action method will issue a new {@link Intent} to {@link Trackers} with this as the unique action
	 */
	public void track(Trackers.IntentType action) {
		track(action, null);
	}

	/**
	 * The Intent names Trackers as its class but is never sent through the system. It only carries
	 * the action and an optional payload under the key "payload" to both tracker objects, which
	 * run in that order on the calling thread.
	 */
	private void track(Trackers.IntentType action, Serializable payload) {
		final Intent intent = new Intent();

		intent.setClass(this, Trackers.class);
		intent.setAction(action.action);
		intent.putExtra("payload", payload);


		trackers.onTrack(intent);
		internTrackers.onTrack(intent);
	}

	public Trackers getTrackers() {
		return trackers;
	}

	public InternTrackers getInternTrackers() {
		return internTrackers;
	}

	public TextEmojiParser getTextParser() {
		return textEmojiParser;
	}

	public List<Offerwall> getOfferwalls() {
		return offerwalls;
	}

	public AdvertisingManagers getAdvertisingManagers() {
		return advertisingManangers;
	}

	public UpdateAndPurchaseInfo getUpdateAndPurchaseInfo() {
		return updateAndPuchsaseInfo;
	}

	public List<Integer> getSoundsMusic() {
		return soundMusic;
	}

	public List<Integer> getSoundsAtmoHabitat() {
		return soundAtmoHabitat;
	}

	public List<Integer> getSoundsAtmoMap() {
		return soundAtmoMap;
	}

	/**
	 * Returns the parts of the user agent: client, store shortcut and app version.
	 * 
	 * @return
	 */
	public String[] getUserAgentArray() {
		// Requires setStoreManager to have been called beforehand, because the store shortcut
		// comes from the store manager.
		return new String[]{getString(R.string.user_agent_client), getStoreManager().getUserAgentStoreShortcut(this), getAppVersion(),};
	}

	public BkSQLiteDatabase sqlDatabase = new BkSQLiteDatabase();

	public ISoundManager getSoundManager() {
		return mSoundManager;
	}


	public LoginSession loginSession = new LoginSession();

	public boolean isShowDatabaseCleanupToastEnabled() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// False is the default, so the cleanup toast is off until the user enables it.
		return prefs.getBoolean(KEY_SHOW_DATABASE_TOAST, false);
	}

	public void setShowDatabaseCleanupToastEnabled(boolean enable) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes synchronously on the calling thread, and its boolean result is ignored
		// here and in the other setters.
		prefs.edit().putBoolean(KEY_SHOW_DATABASE_TOAST, enable).commit();
	}

	public void setMemoryState(int pLevel) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putInt(KEY_MEMORY_STATE, pLevel).commit();
	}

	public int getMemoryState() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Returns -1 when no memory state has been stored yet.
		return prefs.getInt(KEY_MEMORY_STATE, -1);
	}

	public void setResetMemoryStateOnStart(boolean pReset) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putBoolean(KEY_RESET_MEMORY_STATE, pReset).commit();
	}

	public boolean isResetMemoryStateOnStart() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getBoolean(KEY_RESET_MEMORY_STATE, false);
	}

	/**
	 * Encodes each positive count as "key:value|" under the selected world's id as key. For
	 * entries {3→10, 5→0, 7→2} it stores "3:10|7:2|", and the zero count for 5 is dropped. A
	 * selected world must exist or the key cannot be built.
	 */
	public void saveLastFormation(SparseIntArray lastFormation) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String units = "";

		for (int i = 0; i < lastFormation.size(); i++) {
			int key = lastFormation.keyAt(i);
			int val = lastFormation.get(key);

			if (val > 0) {
				units += key + ":" + val + "|";
			}
		}
		prefs.edit().putString("" + worlds.getSelected().id, units).commit();
	}

	public Map<Integer, Integer> getLastFormation() {
		Map<Integer, Integer> tmp = new HashMap<Integer, Integer>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing entry gives "", which splits into one empty item, has no ":" pair, and so
		// yields an empty map. String.split also drops the trailing empty item after the last "|".
		String[] units = prefs.getString("" + worlds.getSelected().id, "").split("\\|");

		for (String unit : units) {
			String[] unitAmount = unit.split(":");
			if (unitAmount.length == 2) {
				// Parses "3:10" into key 3 and amount 10. An item that is not numeric would throw
				// NumberFormatException out of this method.
				tmp.put(Integer.parseInt(unitAmount[0]), Integer.parseInt(unitAmount[1]));

			}
		}
		return tmp;
	}

	public String getServerPushRegistrationId() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// null means no server registration id has been saved.
		return prefs.getString(PushNotificationHandler.KEY_SERVER_PUSH_REGISTRATION_ID, null);
	}

	public int getServerPushBit() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// -1 means no push configuration has been stored; the handler also uses -1 when settings
		// are reset.
		return prefs.getInt(PushNotificationHandler.KEY_SERVER_PUSH_BIT, -1);
	}

	/**
	 * Sets the current push registration data.
	 *
	 * @param pushRegistraionId The push registration id
	 * @param pPushBit          The configuration of the notification
	 * @param activity
	 */
	public void setServerPushRegistrationData(String pushRegistraionId, int pPushBit, Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// If the store does not support push, null is saved as the id, but the push bit is still
		// saved. The two values are written in separate commits, and the support app is updated
		// only when it is installed.
		String pushId = (!storeManager.arePushNotificationsSupported()) ? null : pushRegistraionId;
		prefs.edit().putString(PushNotificationHandler.KEY_SERVER_PUSH_REGISTRATION_ID, pushId).commit();
		prefs.edit().putInt(PushNotificationHandler.KEY_SERVER_PUSH_BIT, pPushBit).commit();
		if (isSupportAppInstalled()) {
			unitTestSupportApp.setPushRegistraionId(activity);
		}
	}

	/**
	 * Returns the push registration id stored for the device.
	 *
	 * @return The push registration id ( regId )
	 */
	public String getDevicePushRegistrationId() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getString(PushNotificationHandler.KEY_DEVICE_PUSH_REGISTRATION_ID, null);
	}

	/**
	 * Stores the push registration id for the device.
	 *
	 * @param pushRegistrationId The push registration id ( regId )
	 */
	public void setDevicePushRegistrationId(String pushRegistrationId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// SharedPreferences treats a null value as removal, so reading afterwards returns the
		// default null.
		prefs.edit().putString(PushNotificationHandler.KEY_DEVICE_PUSH_REGISTRATION_ID, pushRegistrationId).commit();
	}
}
