/*
 * Keeps one client session with a game world server: it logs in, sends each player action as a
 * parameter map, parses the binary property-list reply and folds it into the local database,
 * player and game model. Most actions go through requestPlayer, which resets pending timers, swaps
 * in a stored game model when the server version changes, updates unread counters and the session,
 * rebuilds scheduled updates and local notifications, and then either notifies observers or throws
 * the server's client command. Requests are signed with the player id and the touch date from an
 * earlier reply, so signing starts only after a reply has carried a touch date. Observer calls
 * from most of the code go through a BkSessionHandler; the Synchronized variants and the list
 * overload of notifyObservers reach the base Observable directly. A SessionTickReceiver on the
 * context timer runs the countdown timers and calls update when a scheduled session update comes
 * due.
 */
package com.dorrefen.bk.model;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.util.SparseArray;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.google.gsonfixed.Gson;
import com.google.gsonfixed.GsonBuilder;
import com.google.gsonfixed.JsonArray;
import com.google.gsonfixed.JsonDeserializationContext;
import com.google.gsonfixed.JsonDeserializer;
import com.google.gsonfixed.JsonElement;
import com.google.gsonfixed.JsonObject;
import com.google.gsonfixed.JsonParseException;
import com.google.gsonfixed.stream.JsonReader;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ext.BkHandler;
import com.dorrefen.bk.ext.Observable;
import com.dorrefen.bk.map.data.JsonpReader;
import com.dorrefen.bk.map.data.MapStore;
import com.dorrefen.bk.map.data.PmapHabitat;
import com.dorrefen.bk.map.data.PoliticalMapPersistentData;
import com.dorrefen.bk.map.data.PoliticalMapTile;
import com.dorrefen.bk.map.data.PoliticalMapTiles;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.event.EventBatchAction;
import com.dorrefen.bk.model.event.EventTrackingManager;
import com.dorrefen.bk.model.event.TrackableEventDefinition;
import com.dorrefen.bk.model.event.TrackingEvent;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.model.habitat.BuildingUpgrade;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatBuff;
import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder;
import com.dorrefen.bk.model.habitat.HabitatMission;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.HabitatReservationList;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.Habitats;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.UnitOrder;
import com.dorrefen.bk.model.localization.BkLocalizationManager;
import com.dorrefen.bk.model.localization.ILocalizationManager;
import com.dorrefen.bk.model.server.BkServerAllianceRanking;
import com.dorrefen.bk.model.server.BkServerAllianceRankingList;
import com.dorrefen.bk.model.server.BkServerEventFailedActionList;
import com.dorrefen.bk.model.server.BkServerPlayerRanking;
import com.dorrefen.bk.model.server.BkServerPlayerRankingList;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.BkServerTrackableEvent;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.net.BkConnection;
import com.dorrefen.bk.net.BkJSonConnection;
import com.dorrefen.bk.receiver.BkNotificationHandler;
import com.dorrefen.bk.tutorial.LegacyTutorialStep;
import com.dorrefen.bk.tutorial.TutorialManager;
import com.dorrefen.bk.util.AccountManager;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.bk.util.CryptoUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.items.ITimerItem;
import com.dorrefen.engine.net.ClientCommand;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.RequestResponse;
import com.dorrefen.tracking.GameEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * encapsulates game specific network logic also contains parsing logic for server answers
 */
public class Session extends Observable {

    /**
     * Prefix of the preference key; getHighlightedHabitats appends the selected world's
     * identifier, so each world keeps its own pipe-separated list of habitat ids.
     */
    public static final String PREF_HIGHLIGHTED_HABITATS = "highlighted_habitats_for_world_";
    /**
     * Prefix of the preference key for the last selected habitat id, also suffixed with the world
     * identifier by setSelectedHabitat and selectLastHabitat.
     */
    public static final String PREF_SELECTED_HABITAT = "selected_habitat_for_world_";
    /**
     * Preference key for the server version whose game model is stored on the device; connect
     * sends it as clientCacheVersion and removes it when the stored model proves unusable.
     */
    public static final String PREF_SERVER_VERSION = "server-version-v2";
    /**
     * Message of the NetworkClientCommand that connect throws when the selected habitat arrives
     * with no buildings.
     */
    public static final String GAMEMODEL_NOT_VALID = "Gamemodel could not be loaded";
    /**
     * Name of a translation file type, kept as a public constant for callers of
     * requestTranslationFile.
     */
    public static final String TRANSLATION_FILE_TRACKING_EVENT = "TrackingEvent";
    private static final String TAG = Session.class.getName();

    protected BkContext context;

    /**
     * Both are replaced from worldDawn and worldDusk on every response that carries them; night()
     * compares the two.
     */
    public BkDate dawn;
    public BkDate dusk;
    /**
     * Set only once, from the first response without a client command, and never replaced
     * afterwards; globalSilver and buyFreeCastle read it, so they need a successful request first.
     */
    public DefaultValues defaultvalues;
    /**
     * Replaced by connect and by requestPlayer when the server version changes; while
     * mIsModelLoaded is false each response's model sections are copied into it.
     */
    public GameModel model;
    /**
     * Local store of players, habitats, reports, messages and reservations; every full response is
     * written into it through update before the session and timers are refreshed.
     */
    public IDatabase database;

    public TutorialManager tutorialManager;
    public ILocalizationManager localizationManager;
    public MapStore mapStore;
    public PoliticalMapPersistentData politicalMapStore;
    public EventTrackingManager eventTrackingManager;

    /**
     * Starts as an empty Player from the constructor and is swapped for the database's Player on
     * the first full response, so code that holds an earlier reference keeps the old object.
     */
    public Player player;

    /**
     * Next update time requested by the server; every updateGameTimers run schedules a session
     * update at it once it has been set.
     */
    private Date mNextUpdateDate;
    private boolean mIsConnected;
    /**
     * True when the model came from device storage for the current version; while false,
     * loadModelFromResponse copies the model sections of each response.
     */
    private boolean mIsModelLoaded;
    /**
     * First server version seen on this connection; a later response with a different version
     * makes updateSessionFromResponse throw "New server version".
     */
    private String mServerVersion;

    /**
     * Combined unread count of discussions and system messages, taken from responses or recounted
     * locally by updateUnreadCounts.
     */
    private int mUnreadDiscussionCount;
    /**
     * Unread report count from the last response that carried one; getReports and
     * getReportsLimited reset it to 0 after a successful call.
     */
    private int mUnreadReportCount;
    /**
     * Session timeout in seconds as sent by the server, unless the support app overrides it;
     * getSessionTimeoutInMs multiplies it by 1000.
     */
    protected double sessionTimeout;

    /**
     * Set when a response reports a changed unread report count, cleared when getReports starts;
     * callers read it through isReportsNeedUpdate.
     */
    private AtomicBoolean mReportsNeedUpdate = new AtomicBoolean();

    /**
     * Copy-on-write set so readers can check or iterate ids while a response adds new ones; ids
     * only enter from responses and leave through setThreadRead or when the player has no
     * alliance.
     */
    private final Set<String> mUnreadThreadIdSet = new CopyOnWriteArraySet<>();
    /**
     * Replaced as a whole by each response that carries habitatUnderAttackArray, so it reflects
     * only the latest list.
     */
    private Set<Integer> mHabitatUnderAttackArray = new HashSet<>();
    /**
     * Names of entity types the server left out of the last response that carried the list; a
     * "Transit" entry stops updateGameTimers from scheduling updates at transit arrivals.
     */
    private Set<String> mOmittedEntityArray = new HashSet<>();

    /**
     * Null before connect and after disconnect; request then builds a synthetic reply instead of
     * calling the server.
     */
    private BkConnection mConnection;
    private Habitat mSelectedHabitat;
    /**
     * Receives timer ticks and keeps the queues of countdown timers and session update times; it
     * calls update when a queued time is reached.
     */
    private final SessionTickReceiver mTickReceiver;
    /**
     * Set when a transit is synchronized or sped up, cleared when getTransits runs; read through
     * isTransitsNeedUpdate.
     */
    private final AtomicBoolean mTransitsNeedUpdate = new AtomicBoolean();
    /**
     * Grows by one for each response whose data lag is 2000 ms or more and drops back to 1
     * otherwise; it scales the delay of the extra update scheduled for lagging data.
     */
    private int mDataLagMultiplier = 1;
    /**
     * Token from the last response that carried one; request mixes it into the signature hash, and
     * every parse path stores it through setTouchDate or directly.
     */
    private String mTouchDate;
    private BkSessionHandler mSessionHandler;
    /**
     * Server clock minus client clock in milliseconds, from the last response that had a time;
     * determineNextNotificationEvent subtracts it to turn server times into device times.
     */
    private long mTimeDelta;

    /**
     * Only the finish callback does work: when the countdown to the nearest transit arrival ends,
     * TRANSIT observers are notified through the session handler.
     */
    private ITimerItem mNotifyTransitsListener = new ITimerItem() {

        @Override
        public void onTimerTick(BkCountDownTimerOLD pTimer, Session pSession) {
        }

        @Override
        public void onTimerFinished(BkCountDownTimerOLD pTimer, Session pSession) {
            Session.this.notifyObservers(Controller.OBSERVER_TYPE.TRANSIT);
        }
    };

    /**
     * Only the tick receiver is set up here, with handlers that ignore errors; context, player,
     * model, database and the session handler stay null.
     */
    @Deprecated
    public Session() {
        mTickReceiver = new SessionTickReceiver(this, new BkHandler.IThrowableHandler() {
            @Override
            public void onHandleError(Error pError) {
            }

            @Override
            public void onHandleException(Exception pException) {
            }
        }, new SessionTickReceiver.IUpdateSession() {
            @Override
            public void updateSession(Map<String, String> pSessionUpdateParameters) throws NetworkException, NetworkClientCommand {
                Session.this.update(pSessionUpdateParameters);
            }
        });
    }

    /**
     * Registers the tick receiver on the context timer before assigning the other fields;
     * scheduled session updates then reach update through the IUpdateSession callback.
     */
    public Session(BkContext pContext, BkHandler.IThrowableHandler pThrowableHandler) {
        player = new Player();
        mTickReceiver = new SessionTickReceiver(this, pThrowableHandler, new SessionTickReceiver.IUpdateSession() {
            @Override
            public void updateSession(Map<String, String> pSessionUpdateParameters) throws NetworkException, NetworkClientCommand {
                Session.this.update(pSessionUpdateParameters);
            }
        });
        pContext.timer.register(mTickReceiver);
        model = new GameModel();
        mIsConnected = false;
        database = new BkDatabase(pContext);
        localizationManager = new BkLocalizationManager(pContext);
        context = pContext;
        tutorialManager = new TutorialManager(pContext);
        mapStore = new MapStore(pContext);
        politicalMapStore = new PoliticalMapPersistentData(pContext);
        mSessionHandler = new BkSessionHandler(pContext);
    }

    /**
     * True after connect returned without throwing, false again after disconnect.
     */
    public boolean isConnected() {
        return mIsConnected;
    }

    /**
     * Builds a new connection for the selected world, turning a malformed world URL into a NETWORK
     * NetworkException, then logs in with the stored credentials that match the account type.
     */
    public void connect() throws NetworkException, NetworkClientCommand {
        URL worldUrl;
        try {
            worldUrl = new URL(context.worlds.getSelected().url);
        } catch (MalformedURLException ex) {
            throw new NetworkException(ex, NetworkException.Type.NETWORK);
        }

        mConnection = new BkConnection(worldUrl, context.getUserAgentArray());

        // Get login/password from preference
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // For the token-based account type only the stored token is sent; otherwise login and
        // password are read, and any of them may be null if never stored.
        if (AccountManager.Type.FACEBOOK.equals(context.accountManager.getAccountType())) {
            String fbToken = prefs.getString("account-facebook-token", null);
            connect(context.worlds.getSelected(), null, null, fbToken);
        } else {
            String login = prefs.getString("account-login", null);
            String password = prefs.getString("account-password", null);
            connect(context.worlds.getSelected(), login, password, null);
        }
        // Reached only when the inner connect threw nothing, so a failed login leaves the session
        // marked as not connected.
        mIsConnected = true;
    }

    /**
     * Posts to the tick receiver instead of adding directly; every requestPlayer and
     * updateGameTimers posts a remove-all, so a timer registered before a request is dropped by
     * it.
     */
    public void registerCountdownTimer(BkCountDownTimerOLD pCt) {
        mTickReceiver.postCountDownTimerAction(SessionTickReceiver.CountDownTimerAction.ADD, pCt);
    }

    /**
     * Removes every countdown timer registered for the class of the given controller, not only for
     * that instance.
     */
    public void clearCountDownTimerForController(Controller pController) {
        mTickReceiver.postCountDownRemoveFromControllerAction(pController.getClass());
    }

    public void unregisterCountDownTimer(BkCountDownTimerOLD pCt) {
        mTickReceiver.postCountDownTimerAction(SessionTickReceiver.CountDownTimerAction.REMOVE, pCt);
    }

    /**
     * Needs defaultvalues, which stays null until the first full response; true when the
     * silverIsGlobal value contains "YES".
     */
    public boolean globalSilver() {
        return defaultvalues.battleSystemValues.silverIsGlobal.contains("YES");
    }

    /**
     * Device clock, not corrected by mTimeDelta; all session update times are computed from it.
     */
    public long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * Sends the login request with either the token or login and password, after trying to reuse
     * the game model stored for the device's server version.
     */
    private void connect(BkServerWorld pWorld, String pLogin, String pPassword, String pFbToken) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("worldId", pWorld.id);

        // A null token selects password login, so the token path is used only when a token was
        // found in preferences.
        if (pFbToken == null) {
            params.put("login", pLogin);
            params.put("password", pPassword);
        } else {
            params.put("facebookAccessToken", pFbToken);
        }
        // With a stored version the stored model is loaded; when it is loaded, the server is told
        // the cached version through clientCacheVersion, otherwise a fresh model is used and
        // mIsModelLoaded stays false so the reply fills it.
        String deviceServerVersion = getDeviceServerVersion();
        BkLog.i(TAG, "server-version on device:" + deviceServerVersion);
        mIsModelLoaded = false;
        if (deviceServerVersion != null) {
            BkLog.setCustomKeyString("server_version", deviceServerVersion);
            mIsModelLoaded = true;
            model = context.getGameModel(deviceServerVersion);
            if (model != null && model.isLoaded()) {
                params.put("clientCacheVersion", deviceServerVersion);
            } else {
                mIsModelLoaded = false;
                model = new GameModel();
            }
        }
        // The finally block runs even when the login request throws, so the model checks below
        // always happen and can replace the original exception.
        try {
            requestPlayer("/wa/LoginAction/connect", params);
        } finally {
            BkLog.setCustomKeyString("world_id", pWorld.id);
            // A selected habitat without buildings means the model did not fit the data: the
            // stored version is cleared and GAMEMODEL_NOT_VALID is thrown, which in a finally
            // block discards any exception from requestPlayer.
            if (getSelectedHabitat() != null && getSelectedHabitat().getBuildings().isEmpty()) {
                setDeviceServerVersion(null);
                throw new NetworkClientCommand(GAMEMODEL_NOT_VALID);
            } else if (mServerVersion != null && model != null && model.knowledges != null
                    && model.missions != null && model.units != null && model.modifiers != null
                    && model.buildings != null && model.resources != null) {
                // Reached only when the version and all six checked sections are known: the
                // version is stored, a model built from the reply is saved for reuse, and
                // resources are bound to the model entries.
                setDeviceServerVersion(mServerVersion);
                if (!mIsModelLoaded) {
                    context.storeGameModel(model, mServerVersion);
                }
                mapGameResources();
            }
        }
    }

    /**
     * Returns the version held by the model when it has one; otherwise reads the preference and
     * copies it into the model, so a later call returns it without reading preferences.
     */
    public String getDeviceServerVersion() {
        final String version;
        if (model != null && model.version != null) {
            version = model.version;
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            version = prefs.getString(PREF_SERVER_VERSION, null);
            if (model != null) {
                model.version = version;
            }
        }
        return version;
    }

    /**
     * True only when a device version exists and equals the given one; a null server version never
     * matches.
     */
    private boolean isGameModelVersionValid(String pServerVersion) {
        return getDeviceServerVersion() != null && getDeviceServerVersion().equals(pServerVersion);
    }

    /**
     * commit writes the preference before returning; clearing model.version afterwards makes the
     * next getDeviceServerVersion read the new value from preferences.
     */
    private void setDeviceServerVersion(String pServerVersion) {
        // Update version in shared preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (pServerVersion == null) {
            prefs.edit().remove(PREF_SERVER_VERSION).commit();
        } else {
            prefs.edit().putString(PREF_SERVER_VERSION, pServerVersion).commit();
            BkLog.setCustomKeyString("server_version", pServerVersion);
        }

        // Update version in gamemodel
        if (model != null) {
            model.version = null;
        }
    }

    /**
     * Binds each model section to the app's resources; it assumes all these sections are non-null.
     * Artifacts and artifact patterns are bound only when the has_artifacts flag is set and both
     * sections exist.
     */
    private void mapGameResources() {
        model.knowledges.setResources(context);
        model.missions.setResources(context);
        model.units.setResources(context);
        model.modifiers.setResources(context);
        model.buildings.setResources(context);
        model.resources.setResources(context);
        model.buffs.setResources(context);
        if (context.getResources().getBoolean(R.bool.has_artifacts) && model.artifacts != null && model.artifactPattern != null) {
            model.artifacts.setResources(context);
            model.artifactPattern.setResources(context);
        }
    }

    /**
     * Called by the tick receiver when a scheduled update is due; null parameters become an empty
     * map because request adds the signature entry to the map.
     */
    private void update(Map<String, String> pSessionUpdateParameters) throws NetworkException, NetworkClientCommand {
        requestPlayer("/wa/SessionAction/update", (pSessionUpdateParameters == null) ? new HashMap<String, String>() : pSessionUpdateParameters);
    }

    /**
     * Synchronized like request, so it cannot close the connection while a request holds the lock;
     * it also drops all observers and every timer receiver, including the tick receiver.
     */
    public synchronized void disconnect() {
        mIsConnected = false;
        removeAllObservers();
        context.timer.clearReceivers();
        mIsConnected = false;
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
    }

    /**
     * The legacy tutorial event fires before the request, so it has already been handled when the
     * request throws.
     */
    public void upgradeBuilding(Integer pHabitatId, Boolean pPaymentGranted, Building pNextBuilding) throws NetworkException {
        Map<String, String> params = new HashMap<>();
        params.put("habitatID", pHabitatId.toString());
        params.put("paymentGranted", pPaymentGranted.toString());
        params.put("primaryKey", String.valueOf(pNextBuilding.primaryKey));

        this.tutorialManager.handleLegacyTutorialEvent(LegacyTutorialStep.Type.BUILDING, pNextBuilding.baseIdentifier());
        requestPlayer("/wa/HabitatAction/upgradeBuilding", params);
    }

    /**
     * The mission achievement counter is raised by one before the request, whether or not the
     * request succeeds.
     */
    public void executeMission(Integer pHabitatId, Mission pMission) throws NetworkException {
        Map<String, String> params = new HashMap<>();
        params.put("primaryKey", String.valueOf(pMission.primaryKey));
        params.put("habitatID", pHabitatId.toString());
        tutorialManager.handleLegacyTutorialEvent(LegacyTutorialStep.Type.MISSION, pMission.identifier);
        this.context.getStoreManager().getAchievementManager().saveTempCounter("com.dorrefen.BKClient.executeMissions0", 1);
        requestPlayer("/wa/HabitatAction/executeMission", params);
    }

    /**
     * The count is the number of comma-separated parts, so "3,7,9" credits 3 to both counters; an
     * empty string still counts as 1 because split returns one empty element.
     */
    public void executeMissions(Integer pHabitatId, String pMissionIdArray) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("habitatID", pHabitatId.toString());
        params.put("primaryKeys", pMissionIdArray);
        int missionCnt = pMissionIdArray.split(",").length;
        this.context.getStoreManager().getAchievementManager().saveTempCounter("com.dorrefen.BKClient.executeMissions0", missionCnt);
        this.context.getStoreManager().getAchievementManager().saveTempCounter("com.dorrefen.BKClient.executeConcurrentMissions0", missionCnt);
        requestPlayer("/wa/HabitatAction/executeMissions", params);
    }

    /**
     * Marked deprecated; posts the single mission and habitat ids to the speedupMission action.
     */
    @Deprecated
    public void speedupMission(Integer pHabitatId, Integer pMissionID) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("primaryKey", pMissionID.toString());
        params.put("habitatID", pHabitatId.toString());

        requestPlayer("/wa/HabitatAction/speedupMission", params);
    }

    /**
     * Uses the same action as speedupMission but sends only the habitat id, without a mission key.
     */
    @Deprecated
    public void speedupMissions(Integer pHabitatId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("habitatID", pHabitatId.toString());

        requestPlayer("/wa/HabitatAction/speedupMission", params);
    }

    /**
     * Sends only the gold amount; the server chooses which missions in which habitats it covers.
     */
    public void speedUpAllMissionsInAllHabitats(int pGoldAmount) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("paymentAmount", String.valueOf(pGoldAmount));
        requestPlayer("/wa/HabitatAction/speedupMissionOnHabitat", params);
    }

    /**
     * Fires the knowledge tutorial event with the knowledge identifier before the request is made.
     */
    public void researchKnowledge(Integer pHabitatId, Knowledge pKnowledge) throws NetworkException {
        Map<String, String> params = new HashMap<>();
        params.put("primaryKey", String.valueOf(pKnowledge.primaryKey));
        params.put("habitatID", pHabitatId.toString());
        tutorialManager.handleLegacyTutorialEvent(LegacyTutorialStep.Type.KNOWLEDGE, pKnowledge.identifier);
        requestPlayer("/wa/HabitatAction/researchKnowledge", params);
    }

    public void speedupKnowledgeResearch(Integer pHabitatId, Integer pKnowledgeId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("primaryKey", pKnowledgeId.toString());
        params.put("habitatID", pHabitatId.toString());

        requestPlayer("/wa/HabitatAction/speedupKnowledgeResearch", params);
    }

    public void finishKnowledgeResearch(Integer pHabitatId, Integer pKnowledgeId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("primaryKey", pKnowledgeId.toString());
        params.put("habitatID", pHabitatId.toString());

        requestPlayer("/wa/HabitatAction/finishKnowledgeResearch", params);
    }

    /**
     * Upgrade, recruiting and their finish variants below send only the order id; the result
     * arrives through the usual player update and PLAYER notification.
     */
    public void speedupBuildingUpgrade(String pId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("id", pId);
        requestPlayer("/wa/HabitatAction/speedupBuildingUpgrade", params);
    }

    public void finishBuildingUpgrade(String pId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("id", pId);
        requestPlayer("/wa/HabitatAction/finishBuildingUpgrade", params);
    }

    public void speedupRecruiting(String pId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("id", pId);
        requestPlayer("/wa/HabitatAction/speedupBuildUnit", params);
    }

    public void finishRecruiting(String pId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("id", pId);
        requestPlayer("/wa/HabitatAction/finishBuildUnit", params);
    }

    /**
     * The habitat id array is a string formatted by the caller and is passed through unchanged.
     */
    public void recruitUnitInSelectedHabitats(String pHabitatIdArray, Integer pUnitId, boolean pPaymentGranted) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("habitatIDArray", pHabitatIdArray);
        params.put("unitID", pUnitId.toString());
        params.put("paymentGranted", Boolean.toString(pPaymentGranted));
        requestPlayer("/wa/HabitatAction/buildUnitInHabitatArray", params);
    }

    /**
     * Trades resources in several habitats at once, using the given unit type as transport; all
     * ids come preformatted from the caller.
     */
    public void exchangeResourceInSelectedHabitats(String pHabitatIdArray, Integer pUnitId, Integer pWantedResourceId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("habitatIDArray", pHabitatIdArray);
        params.put("unitID", pUnitId.toString());
        params.put("wantedResourceID", pWantedResourceId.toString());
        requestPlayer("/wa/MarketAction/tradeResourceInHabitatArrayUsingTransport", params);
    }

    /**
     * Both mission achievement counters are credited with the count the caller supplies, since the
     * dictionary string is not parsed here.
     */
    public void executeMissionsInSelectedHabitats(String pIdDict, int pMissionCnt) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("habitatIDMissionIDArrayDictionary", pIdDict);
        this.context.getStoreManager().getAchievementManager().saveTempCounter("com.dorrefen.BKClient.executeMissions0", pMissionCnt);
        this.context.getStoreManager().getAchievementManager().saveTempCounter("com.dorrefen.BKClient.executeConcurrentMissions0", pMissionCnt);
        requestPlayer("/wa/HabitatAction/executeMissionsInHabitatDictionary", params);
    }

    public void changeHabitatName(Integer pHabitatId, String pName) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("name", pName);
        params.put("habitatID", pHabitatId.toString());
        requestPlayer("/wa/HabitatAction/changeHabitatName", params);
    }

    /**
     * Returns the possibleNickname field of the parsed response as the server filled it.
     */
    public String changeNickname(String pNickname) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("nick", pNickname);

        BkServerResponse aResponse = requestPlayer("/wa/ProfileAction/changeNickname", params);
        return aResponse.possibleNickname;
    }

    /**
     * Resource and unit dictionaries are strings formatted by the caller and go to the server
     * unchanged.
     */
    public void exchangeResource(Integer pHabitatId,
                                 Integer pWantedResourceId,
                                 String pResourceDictionaryString,
                                 String pUnitDictionaryString) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("habitatID", pHabitatId.toString());
        params.put("wantedResourceID", pWantedResourceId.toString());
        params.put("resourceDictionary", pResourceDictionaryString);
        params.put("unitDictionary", pUnitDictionaryString);
        requestPlayer("/wa/MarketAction/tradeResources", params);
    }

    /**
     * One request trades for the wanted resource across all habitats in the preformatted
     * dictionary.
     */
    public void exchangeResourcesSmartlyFromHabitats(Integer pWantedResourceId, String pHabitatDictionaryString) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("wantedResourceID", pWantedResourceId.toString());
        params.put("habitatIDResourceAndUnitDictionary", pHabitatDictionaryString);
        requestPlayer("/wa/MarketAction/tradeResourcesForHabitatDictionary", params);
    }

    public void tradeConquestPoints(Integer pHabitatId, String pResourceDictionaryString) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("habitatID", pHabitatId.toString());
        params.put("resourceDictionary", pResourceDictionaryString);
        requestPlayer("/wa/MarketAction/tradeConquestPoints", params);
    }

    public void tradeConquestPointsInSelectedHabitats(String pHabitatIdArray) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("habitatIDArray", pHabitatIdArray);
        requestPlayer("/wa/MarketAction/tradeConquestPointsInHabitatArray", params);
    }

    /**
     * The order amount and payment flag are sent as their string forms, and the unit tutorial
     * event fires first.
     */
    public void recruitUnit(Integer pHabitatId, Boolean pPaymentGranted, Unit pUnit, Integer pOrderAmount) throws NetworkException {
        Map<String, String> params = new HashMap<>();
        params.put("primaryKey", String.valueOf(pUnit.primaryKey));
        params.put("orderAmount", pOrderAmount.toString());
        params.put("paymentGranted", pPaymentGranted.toString());
        params.put("habitatID", pHabitatId.toString());
        tutorialManager.handleLegacyTutorialEvent(LegacyTutorialStep.Type.UNIT, pUnit.identifier);
        requestPlayer("/wa/HabitatAction/buildUnit", params);
    }

    /**
     * The list starts as only NONE, so notifyObserversFromData does not notify but appends PLAYER,
     * MAP, SESSION_UPDATE and any changed types; the caller gets that list and decides when to
     * notify.
     */
    public List<Controller.OBSERVER_TYPE> requestAlliance(Integer allianceId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("id", allianceId.toString());

        List<Controller.OBSERVER_TYPE> observerTypeList = new ArrayList<>(1);
        observerTypeList.add(Controller.OBSERVER_TYPE.NONE);

        requestPlayer("/wa/AllianceAction/allianceInformation", params, observerTypeList);

        return observerTypeList;
    }

    /**
     * A null name or description is left out of the request, so only the given fields are sent.
     */
    public void changeAllianceData(String allianceName, String allianceDescription) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        if (allianceName != null) {
            params.put("name", allianceName);
        }
        if (allianceDescription != null) {
            params.put("descriptionText", allianceDescription);
        }
        requestPlayer("/wa/AllianceAction/changeAllianceData", params);
    }

    public void declineInvitation(Integer allianceId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("id", allianceId.toString());
        requestPlayer("/wa/AllianceAction/declineInvitation", params);
    }

    /**
     * The player is removed from the local member list and the alliance record is deleted before
     * the request, so local state changes even if the server call fails.
     */
    public void disbandAlliance(Integer allianceId) throws NetworkException, NetworkClientCommand {
        Alliance ourAlliance = player.getPrivateAlliance();
        if (ourAlliance != null) {
            ourAlliance.getMembers().remove(player);
            database.removeAlliance(ourAlliance.getId());
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", allianceId.toString());
        requestPlayer("/wa/AllianceAction/disbandAlliance", params);
    }

    /**
     * Unlike disbandAlliance, the local member list changes only after the request returned
     * without throwing.
     */
    public void leaveAlliance() throws NetworkException, NetworkClientCommand {
        Alliance ourAlliance = player.getPrivateAlliance();

        Map<String, String> params = new HashMap<>();

        requestPlayer("/wa/AllianceAction/leaveAlliance", params);
        if (ourAlliance != null) {
            ourAlliance.getMembers().remove(player);
        }

    }

    /**
     * A new alliance always starts with an empty description text.
     */
    public void createAlliance(String allianceName) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("name", allianceName);
        params.put("descriptionText", "");
        requestPlayer("/wa/AllianceAction/createAlliance", params);
    }

    /**
     * After the request a relation of 0 is also written into the cached alliance, then observers
     * get the augmented list through the list overload of notifyObservers.
     */
    public void setDiplomaticRelation(Integer allianceId, Integer newRelationship) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("id", allianceId.toString());
        params.put("diplomaticValue", String.valueOf(newRelationship));
        List<Controller.OBSERVER_TYPE> observerTypeList = new ArrayList<Controller.OBSERVER_TYPE>();
        observerTypeList.add(Controller.OBSERVER_TYPE.NONE);
        requestPlayer("/wa/AllianceAction/setDiplomaticRelation", params, observerTypeList);
        if (newRelationship == 0) {
            PublicAlliance alliance = database.getAlliance(allianceId);
            if (alliance != null) {
                alliance.overrideDiplomacy(newRelationship);
            }
        }

        notifyObservers(observerTypeList);
    }

    /**
     * Passing MESSAGE makes notifyObserversFromData notify after the update, with MESSAGE among
     * the types.
     */
    public void sendMessage(String subject, String content, String receivingPlayerArray) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("subject", subject);
        params.put("content", content);
        params.put("receivingPlayerArray", receivingPlayerArray);
        requestPlayer("/wa/DiscussionAction/createDiscussion", params, Controller.OBSERVER_TYPE.MESSAGE);
    }

    /**
     * Listener ids are turned into the server's array string by StringUtils.urlArray.
     */
    public void addListenerToDiscussion(String pDiscussionId, Set<Integer> pNewPrivateDiscussionListeners) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("discussionId", pDiscussionId);
        params.put("playerIDArray", StringUtils.urlArray(pNewPrivateDiscussionListeners));
        requestPlayer("/wa/DiscussionAction/addDiscussionMembers", params, Controller.OBSERVER_TYPE.MESSAGE);
    }

    @SuppressWarnings("JavaDoc")
    public void answerMessage(String pDiscussionId, String pNewEntry) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("discussionId", pDiscussionId);
        params.put("content", pNewEntry);
        requestPlayer("/wa/DiscussionAction/addDiscussionEntry", params, Controller.OBSERVER_TYPE.MESSAGE);
    }

    /**
     * The FORUM type makes observers be notified after the thread is created.
     */
    public void createForumThread(String subject, String content) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("topic", subject);
        params.put("content", content);
        requestPlayer("/wa/ForumAction/createForumThread", params, Controller.OBSERVER_TYPE.FORUM);
    }

    /**
     * Observers are notified only when the thread is in the local database; then it is first
     * marked read so the list shows it as read. FORUM is added at most once.
     */
    public void createForumThreadEntry(String id, String content) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("content", content);
        List<Controller.OBSERVER_TYPE> observerTypeList = new ArrayList<>();
        observerTypeList.add(Controller.OBSERVER_TYPE.NONE);
        requestPlayer("/wa/ForumAction/createForumMessage", params, observerTypeList);
        ForumThread thread = database.getForumThread(id);
        if (!observerTypeList.contains(Controller.OBSERVER_TYPE.FORUM)) {
            observerTypeList.add(Controller.OBSERVER_TYPE.FORUM);
        }
        if (thread != null) {
            thread.setLastReadDate(context);
            notifyObservers(observerTypeList);
        }
    }

    /**
     * Returns the augmented list with FORUM added at most once, leaving notification to the
     * caller.
     */
    public List<Controller.OBSERVER_TYPE> getForumThreadEntries(String id) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        List<Controller.OBSERVER_TYPE> observerTypeList = new ArrayList<>();
        observerTypeList.add(Controller.OBSERVER_TYPE.NONE);
        requestPlayer("/wa/ForumAction/forumMessageArray", params, observerTypeList);
        if (!observerTypeList.contains(Controller.OBSERVER_TYPE.FORUM)) {
            observerTypeList.add(Controller.OBSERVER_TYPE.FORUM);
        }
        return observerTypeList;
    }

    /**
     * Same as getForumThreadEntries but limited to the start and end positions, and notifies FORUM
     * observers itself.
     */
    public void getForumThreadEntriesLimited(String id, int pStart, int pEnd) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("start", String.valueOf(pStart));
        params.put("end", String.valueOf(pEnd));
        requestPlayer("/wa/ForumAction/forumMessageLimitedArray", params, Controller.OBSERVER_TYPE.FORUM);
    }

    public void getForumThreads() throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        requestPlayer("/wa/ForumAction/forumThreadArray", params, Controller.OBSERVER_TYPE.FORUM);
    }

    /**
     * Ids come preformatted from the caller; the returned list always contains FORUM.
     */
    public List<Controller.OBSERVER_TYPE> deleteThreads(String threadIds) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("forumThreadIdArray", threadIds);
        List<Controller.OBSERVER_TYPE> observerTypeList = new ArrayList<>();
        observerTypeList.add(Controller.OBSERVER_TYPE.NONE);
        requestPlayer("/wa/ForumAction/deleteForumThreads", params, observerTypeList);
        if (!observerTypeList.contains(Controller.OBSERVER_TYPE.FORUM)) {
            observerTypeList.add(Controller.OBSERVER_TYPE.FORUM);
        }
        return observerTypeList;
    }

    public List<Controller.OBSERVER_TYPE> deleteThreadMessages(String entryIds) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("forumMessageIdArray", entryIds);
        List<Controller.OBSERVER_TYPE> observerTypeList = new ArrayList<>();
        observerTypeList.add(Controller.OBSERVER_TYPE.NONE);
        requestPlayer("/wa/ForumAction/deleteForumMessages", params, observerTypeList);
        if (!observerTypeList.contains(Controller.OBSERVER_TYPE.FORUM)) {
            observerTypeList.add(Controller.OBSERVER_TYPE.FORUM);
        }
        return observerTypeList;
    }

    public List<Controller.OBSERVER_TYPE> deleteThread(String id) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        List<Controller.OBSERVER_TYPE> observerTypeList = new ArrayList<>();
        observerTypeList.add(Controller.OBSERVER_TYPE.NONE);
        requestPlayer("/wa/ForumAction/deleteForumThread", params, observerTypeList);
        if (!observerTypeList.contains(Controller.OBSERVER_TYPE.FORUM)) {
            observerTypeList.add(Controller.OBSERVER_TYPE.FORUM);
        }
        return observerTypeList;
    }

    /**
     * The flag is sent as 1 or 0; both FORUM and PLAYER observers are notified.
     */
    public void closeThread(String id, boolean close) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        if (close) {
            params.put("closed", String.valueOf(1));
        } else {
            params.put("closed", String.valueOf(0));
        }
        requestPlayer("/wa/ForumAction/setForumThreadClosed", params, Controller.OBSERVER_TYPE.FORUM, Controller.OBSERVER_TYPE.PLAYER);
    }

    /**
     * The discussions cleaned-up marker is reset only after requestPlayer has read it in
     * notifyObserversFromData, so the next update no longer adds MESSAGE for it.
     */
    public List<Controller.OBSERVER_TYPE> getMessages() throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        List<Controller.OBSERVER_TYPE> observerTypeList = new ArrayList<>();
        observerTypeList.add(Controller.OBSERVER_TYPE.NONE);
        requestPlayer("/wa/MessageAction/messageTitleArray", params, observerTypeList);
        // reset cleanedup Marker
        database.resetDisussionsCleanedUp();
        return observerTypeList;
    }

    /**
     * After the request the unread count is recounted from the local discussions and system
     * messages, replacing the value the response set.
     */
    public List<Controller.OBSERVER_TYPE> deleteSystemMessage(String id) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("systemMessageId", id);
        List<Controller.OBSERVER_TYPE> observerTypeList = new ArrayList<>();
        observerTypeList.add(Controller.OBSERVER_TYPE.NONE);
        requestPlayer("/wa/SystemMessageAction/releaseFromSystemMessage", params, observerTypeList);
        updateUnreadCounts();

        return observerTypeList;
    }

    /**
     * Like deleteSystemMessage, the unread count is recounted locally after the request.
     */
    public List<Controller.OBSERVER_TYPE> deleteMessage(String id) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("discussionId", id);
        List<Controller.OBSERVER_TYPE> observerTypeList = new ArrayList<>();
        observerTypeList.add(Controller.OBSERVER_TYPE.NONE);
        requestPlayer("/wa/DiscussionAction/releaseFromDiscussionV2", params, observerTypeList);
        updateUnreadCounts();

        return observerTypeList;
    }

    /**
     * Recounts unread messages, makes sure MESSAGE is in the list once, and then notifies directly
     * through the list overload.
     */
    public void deleteMessages(String discussionArray, String systemMessagesArray) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("discussionIdArray", discussionArray);
        params.put("systemMessageIdArray", systemMessagesArray);
        List<Controller.OBSERVER_TYPE> observerTypeList = new ArrayList<>();
        observerTypeList.add(Controller.OBSERVER_TYPE.NONE);
        requestPlayer("/wa/MessageAction/releaseFromMessageArray", params, observerTypeList);
        updateUnreadCounts();
        if (!observerTypeList.contains(Controller.OBSERVER_TYPE.MESSAGE)) {
            observerTypeList.add(Controller.OBSERVER_TYPE.MESSAGE);
        }
        notifyObservers(observerTypeList);
    }

    /**
     * The full and limited variants use the same discussion action; the limited one adds start and
     * end.
     */
    public void getDiscussionEntries(String id) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("discussionId", id);
        requestPlayer("/wa/DiscussionAction/discussion", params, Controller.OBSERVER_TYPE.MESSAGE);
    }

    public void getDiscussionEntriesLimited(String id, int pStart, int pEnd) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("discussionId", id);
        params.put("start", String.valueOf(pStart));
        params.put("end", String.valueOf(pEnd));
        requestPlayer("/wa/DiscussionAction/discussion", params, Controller.OBSERVER_TYPE.MESSAGE);
    }

    public void getSystemMessage(String id) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("systemMessageId", id);
        requestPlayer("/wa/SystemMessageAction/displaySystemMessage", params, Controller.OBSERVER_TYPE.MESSAGE);
    }

    /**
     * Parses the reply directly instead of through requestPlayer, so the database, timers and
     * observers are not touched; any parse failure becomes a PARSING NetworkException and a client
     * command is thrown only after parsing.
     */
    public List<BkServerPlayerRanking> requestFindPlayerRanking(String searchParam) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("nick", searchParam);
        InputStream is = request("/wa/ProfileAction/search", params);
        BkServerPlayerRankingList response;
        try {
            response = BkServerPlayerRankingList.instantiateFromNSObject(BinaryPropertyListParser.parse(is));
            setTouchDate(response.touchDate);
        } catch (Exception e) {
            throw new NetworkException(e, NetworkException.Type.PARSING);
        }
        handleClientCommand(response.clientCommand);
        return response.ranking;
    }

    /**
     * Same pattern as the player search, but a client command is thrown only when one is present.
     */
    public List<BkServerAllianceRanking> requestFindAllianceRanking(String searchParam) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("name", searchParam);
        InputStream is = request("/wa/AllianceAction/search", params);
        BkServerAllianceRankingList response;
        try {
            response = BkServerAllianceRankingList.instantiateFromNSObject(BinaryPropertyListParser.parse(is));
            setTouchDate(response.touchDate);
        } catch (Exception e) {
            e.printStackTrace();
            throw new NetworkException(e, NetworkException.Type.PARSING);
        }

        if (response.clientCommand != null) {
            handleClientCommand(response.clientCommand);
        }

        //noinspection ConstantConditions
        return response.ranking;
    }

    public List<BkServerPlayerRanking> requestPlayersRanking(Integer startRank, Integer endRank) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("start", startRank.toString());
        params.put("end", endRank.toString());
        InputStream is = request("/wa/ProfileAction/showRankingV2", params);
        BkServerPlayerRankingList response;
        try {
            response = BkServerPlayerRankingList.instantiateFromNSObject(BinaryPropertyListParser.parse(is));
            setTouchDate(response.touchDate);
        } catch (Exception e) {
            throw new NetworkException(e, NetworkException.Type.PARSING);
        }
        handleClientCommand(response.clientCommand);
        return response.ranking;
    }

    /**
     * The average flag selects the ranking action; the touch date is stored only when present, as
     * setTouchDate does.
     */
    public List<BkServerAllianceRanking> requestAlliancesRanking(Integer startRank, Integer endRank, boolean average) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("start", startRank.toString());
        params.put("end", endRank.toString());
        InputStream is;
        if (!average) {
            is = request("/wa/AllianceAction/showRankingV2", params);
        } else {
            is = request("/wa/AllianceAction/showRankingByAverage", params);
        }
        BkServerAllianceRankingList response;
        try {
            response = BkServerAllianceRankingList.instantiateFromNSObject(BinaryPropertyListParser.parse(is));
            if (response.touchDate != null) {
                mTouchDate = response.touchDate;
            }
        } catch (Exception e) {
            throw new NetworkException(e, NetworkException.Type.PARSING);
        }

        handleClientCommand(response.clientCommand);

        //noinspection ConstantConditions
        return response.ranking;
    }

    /**
     * Accepting, sending, cancelling and dismissing below each send one id and refresh the player
     * through requestPlayer.
     */
    public void acceptInvitation(Integer pAllianceId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", pAllianceId.toString());
        requestPlayer("/wa/AllianceAction/acceptInvitation", params);
    }

    public void sendInvitation(Integer pPlayerId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", pPlayerId.toString());
        // The invitation achievement counter is raised before the request, so it counts attempts.
        this.context.getStoreManager().getAchievementManager().saveTempCounter("com.dorrefen.BKClient.sendInvitation", 1);
        requestPlayer("/wa/AllianceAction/sendInvitation", params);
    }

    public void dismissPlayer(Integer pPlayerId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", pPlayerId.toString());
        requestPlayer("/wa/AllianceAction/dismissPlayer", params);
    }

    public void cancelInvitation(Integer pPlayerId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("id", pPlayerId.toString());
        requestPlayer("/wa/AllianceAction/cancelInvitation", params);
    }

    /**
     * Sends all alliance ids in one request, formatted by StringUtils.urlArray.
     */
    public void deleteAllianceInvitation(Set<Integer> pAllianceIds) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("allianceIdArray", StringUtils.urlArray(pAllianceIds));
        requestPlayer("/wa/AllianceAction/declineInvitationArray", params);
    }

    /**
     * Returns the augmented list without notifying, like the other NONE-seeded calls.
     */
    public List<Controller.OBSERVER_TYPE> changeReportSetup(Integer settingMask) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("reportSetup", settingMask.toString());
        List<Controller.OBSERVER_TYPE> observerTypeList = new ArrayList<>();
        observerTypeList.add(Controller.OBSERVER_TYPE.NONE);
        requestPlayer("/wa/ReportAction/changeReportSetup", params, observerTypeList);
        return observerTypeList;
    }

    public void startVacationMode() throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        requestPlayer("/wa/ProfileAction/startVacationMode", params);
    }

    /**
     * Resources are bound again after the reply, so model entries that arrived with the new
     * habitat get their resources.
     */
    public void createNewHabitat() throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        requestPlayer("/wa/HabitatAction/createNewHabitat", params);
        mapGameResources();
    }

    /**
     * Fetches one tile as JSONP from the world's map URL and parses it with custom deserializers;
     * a tile already in the database's tile set gets the habitats, a redrawn bitmap and the loaded
     * status. A NetworkException marks it loaded with no habitats; other errors mark it not
     * loaded.
     */
    @SuppressWarnings("JavaDoc")
    public void requestPoliticalTile(String tileKey) throws NetworkException, NetworkClientCommand {
        Gson gson = new GsonBuilder().registerTypeAdapter(Rect.class, new RectDeserializer()).registerTypeAdapter(PoliticalMapTile.class, new PoliticalMapTileDeserializer()).create();

        final PoliticalMapTiles tiles = this.database.getPoliticalMapTiles();
        final URL mapUrl;
        try {
            mapUrl = new URL(context.worlds.getSelected().mapURL);
        } catch (MalformedURLException ex) {
            throw new NetworkException(ex, NetworkException.Type.NETWORK);
        }
        BkJSonConnection mapConnect = new BkJSonConnection(mapUrl, "", null, context.getAppVersion());

        try {
            // The key is only placed into the path, so a key "abc" is requested as "/abc.jtile".
            final String url = String.format("/%s.jtile", tileKey);
            JsonReader jsonReader = new JsonReader(new JsonpReader(mapConnect.request(url, new HashMap<String, String>())));

            PoliticalMapTile tile = gson.fromJson(jsonReader, PoliticalMapTile.class);
            PoliticalMapTile mt = tiles.get(tileKey);

            // A tile not already in the tile set is parsed and then dropped.
            if (mt != null) {
                mt.setHabitats(tile == null ? null : tile.getHabitats());
                Collection<Integer> highlighted = this.context.session.getHighlightedHabitats();
                mt.updateBitmap(this.context.session, highlighted);
                mt.setStatus(PoliticalMapTile.TILE_STATUS_LOADED);
            }
            jsonReader.close();
        } catch (NetworkException e) {
            PoliticalMapTile mt = tiles.get(tileKey);
            if (mt != null) {
                mt.setHabitats(null);
                mt.setStatus(PoliticalMapTile.TILE_STATUS_LOADED);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (tiles.containsKey(String.valueOf(tileKey))) {
                tiles.get(String.valueOf(tileKey)).setStatus(PoliticalMapTile.TILE_STATUS_NOT_LOADED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (tiles.containsKey(String.valueOf(tileKey))) {
                tiles.get(String.valueOf(tileKey)).setStatus(PoliticalMapTile.TILE_STATUS_NOT_LOADED);
            }
        }
    }

    /**
     * Requests translation file which is in Apple Plist format.
     *
     * @param translationFileType the requested translation file type
     * @return a  {@link Pair} where first element represents the server version which the
     * translation file was extracted from, while the second element represents the translation file
     * data represented as byte[]. Returns null if the response contains no data for the requested type.
     * @throws NetworkException
     */
    public Pair<String, byte[]> requestTranslationFile(String translationFileType) throws NetworkException {
        // Reads the reply as a dictionary keyed by file type; a failed cast or parse becomes a
        // PARSING NetworkException.
        final String action = "/wa/TranslationAction/translationFile";
        Map<String, String> params = new HashMap<>();
        params.put("type", translationFileType);
        InputStream is = request(action, params);
        BkServerResponse failedResponse = null;
        NSData data;
        try {
            final NSDictionary nsDictionary = (NSDictionary) BinaryPropertyListParser.parse(is);

            data = (NSData) nsDictionary.get(translationFileType);
            // Without data for the type, the same dictionary is read as a server response so its
            // client command can be thrown.
            if (data == null) {
                failedResponse = BkServerResponse.instantiateFromNSObject(nsDictionary);
            }
        } catch (Exception e) {
            throw new NetworkException(e, NetworkException.Type.PARSING);
        }
        if (failedResponse != null) {
            handleClientCommand(failedResponse.clientCommand);
        }
        // The version paired with the bytes is read at return time from getDeviceServerVersion,
        // not from the reply.
        return data != null ? new Pair<>(getDeviceServerVersion(), data.bytes()) : null;
    }

    /**
     * Defaulting to PLAYER means the list is not just NONE, so observers are always notified on
     * success.
     */
    private BkServerResponse requestPlayer(final String url, Map<String, String> params) throws NetworkException, NetworkClientCommand {
        return requestPlayer(url, params, Controller.OBSERVER_TYPE.PLAYER);
    }

    /**
     * The varargs are copied into an ArrayList because Arrays.asList is fixed-size and
     * notifyObserversFromData appends to the list.
     */
    private BkServerResponse requestPlayer(String url, Map<String, String> params, Controller.OBSERVER_TYPE... type) throws NetworkException, NetworkClientCommand {
        return requestPlayer(url, params, new ArrayList<>(Arrays.asList(type)));
    }

    /**
     * Sends the request, parses the binary property list into a BkServerResponse and hands it to
     * the processing overload; failures are rethrown as PARSING NetworkExceptions.
     */
    private BkServerResponse requestPlayer(final String url, Map<String, String> params, List<Controller.OBSERVER_TYPE> observerTypes) throws NetworkException, NetworkClientCommand {
        InputStream is = request(url, params);
        try {
            BkServerResponse response = BkServerResponse.instantiateFromNSObject(BinaryPropertyListParser.parse(is));
            return requestPlayer(response, observerTypes);
        } catch (IOException e) {
            throw new NetworkException(e, NetworkException.Type.PARSING);
        } catch (Exception e) {
            throw new NetworkException(e, NetworkException.Type.PARSING);
        }
    }

    /**
     * Core processing: saves the unread counts, clears timers, updates clock delta and model,
     * writes user data, database and session, rebuilds timers, runs achievements and the map
     * store, selects a habitat, then notifies or throws. Returns the response for callers that
     * read extra fields.
     */
    protected BkServerResponse requestPlayer(BkServerResponse response, List<Controller.OBSERVER_TYPE> observerTypes) throws NetworkException, NetworkClientCommand {
        // save copy of last values to compare
        int unreadDiscussionCountBefore = mUnreadDiscussionCount;
        int unreadThreadCountBefore = mUnreadThreadIdSet.size();
        int unreadReportCountBefore = mUnreadReportCount;

        // remove all pending timers.
        mTickReceiver.postCountDownRemoveAllAction();
        // All timers and queued session updates are dropped because updateGameTimers below
        // rebuilds them from the new data.
        mTickReceiver.postClearSessionUpdateQueue();

        // calculate time difference between server and client
        if (response.time != null) {
            // Example: server time 10:00:05 and device time 10:00:00 give a delta of +5000 ms.
            mTimeDelta = response.time.getTime() - System.currentTimeMillis();
        }
        if (!context.getUnitTestSupportApp().unitTestMode) {
            // A version different from the device's loads the model stored for it; if that model
            // is not loaded, the response below must fill it. Skipped in unit-test mode.
            if (response.serverVersion != null && !isGameModelVersionValid(response.serverVersion)) {
                // New version only get it from internal storage
                model = context.getGameModel(response.serverVersion);
                if (model != null && !model.isLoaded()) {
                    mIsModelLoaded = false;
                }
            }
        }
        if (!mIsModelLoaded) {
            loadModelFromResponse(response);
        }
        // Order matters: counters first, then the database, then the session (which takes the
        // player from the database), then timers, which read the new habitats.
        updateUserDataFromResponse(response);
        database.update(response);
        updateSessionFromResponse(response);
        updateGameTimers(response.currentDataLag);

        if (!context.getUnitTestSupportApp().unitTestMode) {
            context.achievements.checkAchievement();
        }

        if (mapStore != null) {
            mapStore.update();
        }
        // Having no private habitat left is turned into an error thrown after any client command;
        // otherwise the selected habitat is looked up again in the new data.
        Habitats habitatsList = player.getPrivateHabitats();
        String anErrorMessage = null;

        if (habitatsList.isEmpty()) {
            anErrorMessage = "You have no castle left. Do you want to start anew?";
        } else {
            selectLastHabitat();
        }

        trackAchievements();

        // Observers are notified only when the reply has no client command and habitats exist; a
        // client command is thrown before the empty-habitat message.
        if (response.clientCommand == null && anErrorMessage == null) {
            notifyObserversFromData(observerTypes, unreadDiscussionCountBefore, unreadThreadCountBefore, unreadReportCountBefore);
        } else {
            handleClientCommand(response.clientCommand);

            if (anErrorMessage != null) {
                throw new NetworkClientCommand(anErrorMessage);
            }
        }

        return response;
    }

    /**
     * Each milestone is tracked once per device: a boolean preference named "tracking-device-"
     * plus the key is set after the event. At 150 points on first check both point events fire in
     * one call.
     */
    private void trackAchievements() {
        if (!context.getUnitTestSupportApp().unitTestMode) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            String PREF_KEY_TRACKING_DEVICE = "tracking-device";
            String PREF_KEY_ALLIANCE_MEMBER = "alliance_member";
            String PREF_KEY_20_POINTS = "20_points";
            String PREF_KEY_100_POINTS = "100_points";
            String PREF_KEY_2_CASTLES = "2_castles";
            if (!prefs.getBoolean(PREF_KEY_TRACKING_DEVICE + "-" + PREF_KEY_ALLIANCE_MEMBER, false)) {
                if (player.getPrivateAlliance() != null && player.getPrivateAlliance().getId() > 0) {
                    this.context.track(new GameEvent("Alliance Member"));
                    prefs.edit().putBoolean(PREF_KEY_TRACKING_DEVICE + "-" + PREF_KEY_ALLIANCE_MEMBER, true).commit();
                }
            }
            if (!prefs.getBoolean(PREF_KEY_TRACKING_DEVICE + "-" + PREF_KEY_20_POINTS, false)) {
                if (player.getPoints() >= 20) {
                    this.context.track(new GameEvent("20 Points"));
                    prefs.edit().putBoolean(PREF_KEY_TRACKING_DEVICE + "-" + PREF_KEY_20_POINTS, true).commit();
                }
            }
            if (!prefs.getBoolean(PREF_KEY_TRACKING_DEVICE + "-" + PREF_KEY_100_POINTS, false)) {
                if (player.getPoints() >= 100) {
                    this.context.track(new GameEvent("100 Points"));
                    prefs.edit().putBoolean(PREF_KEY_TRACKING_DEVICE + "-" + PREF_KEY_100_POINTS, true).commit();
                }
            }
            if (!prefs.getBoolean(PREF_KEY_TRACKING_DEVICE + "-" + PREF_KEY_2_CASTLES, false)) {
                if (player.getHabitats().size() > 1) {
                    this.context.track(new GameEvent("2 Castles"));
                    prefs.edit().putBoolean(PREF_KEY_TRACKING_DEVICE + "-" + PREF_KEY_2_CASTLES, true).commit();
                }
            }
        }
    }

    private void updateSessionFromResponse(BkServerResponse pResponse) throws NetworkClientCommand {
        if (pResponse.clientCommand == null) {
            // Set data when the first time the complete list is sent ever
            if (this.defaultvalues == null) {
                // Only the first full response sets default values and the timeout; without player
                // data it throws a client command with action 5, otherwise the player object is
                // taken from the database by id.
                this.defaultvalues = pResponse.defaultValues;
                this.sessionTimeout = pResponse.sessionTimeout;
                if (pResponse.Data.Player == null || pResponse.Data.Player.length == 0) {
                    ClientCommand aClientCommand = new ClientCommand();
                    aClientCommand.action = 5;
                    aClientCommand.message = "Received incomplete data.";
                    aClientCommand.isLocalized = false;
                    throw new NetworkClientCommand(aClientCommand);
                }

                this.player = (Player) this.database.getPlayer(pResponse.Data.getPlayer().id);
            }
            // Advertising is switched according to the cluster value whenever a response carries
            // one.
            if (pResponse.advCluster != null) {
                context.getAdvertisingManagers().setEnabled(pResponse.advCluster);
            }

            // Artifact effects are recalculated on every full response, after the database has
            // taken the new artifacts.
            this.player.getPlayerArtifacts().calculateMagicEffect(this.context);

            // With the support app installed, a timeout override replaces the server's value on
            // each full response.
            if (context.isSupportAppInstalled()) {
                if (context.getUnitTestSupportApp().hasSessionTimeoutOverride) {
                    sessionTimeout = context.getUnitTestSupportApp().sessionTimeout;
                }
            }

            BkLog.i(TAG, "ServerVersion client:" + mServerVersion + " request:" + pResponse.serverVersion);
            // A version change within one connection throws before mServerVersion is overwritten,
            // so the first version seen stays in place.
            if (mServerVersion != null && pResponse.serverVersion != null && !mServerVersion.equals(pResponse.serverVersion)) {
                throw new NetworkClientCommand("New server version");
            }
            // Once set, later responses with the same version leave it unchanged.
            if (pResponse.serverVersion != null) {
                // sets the current version for this connection. This versions should always match the
                // version sent with the initial request
                mServerVersion = pResponse.serverVersion;
            }

            setTouchDate(pResponse.touchDate);
            if (pResponse.vacationStartDate != null) {
                player.setVacationStartDate(new BkDate(pResponse.vacationStartDate.getTime(), context));
            }
        }

        // Runs even for responses with a client command: a player without an alliance keeps no
        // unread thread ids.
        if (!player.hasAlliance() && !mUnreadThreadIdSet.isEmpty()) {
            mUnreadThreadIdSet.clear();
        }
    }

    /**
     * Notifies only when the list is not exactly [NONE]. Example: [NONE] becomes [NONE, PLAYER,
     * MAP, SESSION_UPDATE] with no notification, while [PLAYER] is notified. Types may repeat in
     * the list.
     */
    private void notifyObserversFromData(List<Controller.OBSERVER_TYPE> observerTypes, int unreadDiscussionCountBefore, int unreadThreadCountBefore, int unreadReportCountBefore) {
        boolean shouldNotify = false;

        if (observerTypes.size() != 1 || !Controller.OBSERVER_TYPE.NONE.equals(observerTypes.get(0))) {
            shouldNotify = true;
        }
        observerTypes.add(Controller.OBSERVER_TYPE.PLAYER);
        observerTypes.add(Controller.OBSERVER_TYPE.MAP);

        // MESSAGE is added and the message sound plays when the count changed or discussions were
        // cleaned up, even if no notification is sent.
        if ((getUnreadDiscussionCount() != unreadDiscussionCountBefore) || (database.discussionsCleanedUp())) {
            observerTypes.add(Controller.OBSERVER_TYPE.MESSAGE);
            context.getSoundManager().playSfxSound(context.soundsResourceMap.get("message").intValue());
        }

        if ((getUnreadReportCount() != unreadReportCountBefore) || (database.reportsCleanedUp())) {
            observerTypes.add(Controller.OBSERVER_TYPE.REPORTS);
        }

        if (getUnreadThreadCount() != unreadThreadCountBefore) {
            observerTypes.add(Controller.OBSERVER_TYPE.FORUM);
        }

        observerTypes.add(Controller.OBSERVER_TYPE.SESSION_UPDATE);

        if (shouldNotify) {
            notifyObservers(observerTypes.toArray(new Controller.OBSERVER_TYPE[observerTypes.size()]));
        }

    }

    /**
     * Rebuilds scheduled session updates and local notifications from reservations, tracking
     * events, habitat orders, transits, buffs, battles and stock limits, then adds an update at
     * half the session timeout: 600 s gives one 300000 ms later.
     */
    @SuppressWarnings("unchecked")
    public void updateGameTimers(long pCurrentDataLag) {
        mTickReceiver.postCountDownRemoveAllAction();
        mTickReceiver.postClearSessionUpdateQueue();

        SparseArray<Bundle> notificationBundles = new SparseArray<>();

        Date nowDate = new Date();

        // When transits were omitted, their arrival times are not queued as updates; the nearest
        // one is still tracked for the countdown timer.
        boolean areTransitsDelivered = !mOmittedEntityArray.contains("Transit");

        HabitatReservationList reservations = database.getHabitatReservations();
        // Each reservation with an expiration date queues an update at that time.
        for (HabitatReservation reservation : reservations) {
            if (reservation.getExpirationDate() != null) {
                mTickReceiver.postAddSessionUpdate(reservation.getExpirationDate().getTime());
            }
        }

        Collection<TrackingEvent> trackingEventCollection = this.database.getTrackingEventList();
        if (trackingEventCollection != null) {
            for (TrackingEvent event : trackingEventCollection) {
                // Only deadlines still in the future are queued, so a passed deadline does not
                // trigger repeated updates.
                if (event.getPlayerDeadline() != null && event.getPlayerDeadline().after(nowDate)) {
                    mTickReceiver.postAddSessionUpdate(event.getPlayerDeadline().getTime());
                }
            }
        }

        // Earliest arrival time over all transits of all habitats, used for the TRANSIT countdown
        // timer.
        Date closestTransitToExpire = null;
        // Each building upgrade, mission, unit order and knowledge order queues an update at its
        // completion and competes for the earliest notification of its type.
        for (int index = 0; index < player.getHabitats().size(); index++) {
            Habitat habitat = player.getPrivateHabitats().valueAt(index);
            for (BuildingUpgrade upgrade : habitat.getUpgrades()) {
                mTickReceiver.postAddSessionUpdate(upgrade.getComplete().getTime());
                determineNextNotificationEvent(notificationBundles, upgrade.getComplete().getTime(), BkNotificationHandler.KEY_TYPE_BUILDING_FINISHED);
            }

            for (HabitatMission mission : habitat.getRunningMissions()) {
                mTickReceiver.postAddSessionUpdate(mission.getComplete().getTime());
                determineNextNotificationEvent(notificationBundles, mission.getComplete().getTime(), BkNotificationHandler.KEY_TYPE_MISSION_FINISHED);
            }

            for (UnitOrder order : habitat.getUnitOrders()) {
                mTickReceiver.postAddSessionUpdate(order.getComplete().getTime());
                determineNextNotificationEvent(notificationBundles, order.getComplete().getTime(), BkNotificationHandler.KEY_TYPE_UNIT_FINISHED);
            }

            for (HabitatKnowledgeOrder order : habitat.getHabitatKnowledgeOrders()) {
                mTickReceiver.postAddSessionUpdate(order.getComplete().getTime());
                determineNextNotificationEvent(notificationBundles, order.getComplete().getTime(), BkNotificationHandler.KEY_TYPE_KNOWLEDGE_FINISHED);
            }

            for (Transit transit : habitat.getTransits(this.context)) {
                if (closestTransitToExpire == null || transit.getDestinationEta().before(closestTransitToExpire)) {
                    closestTransitToExpire = transit.getDestinationEta();
                }
                if (areTransitsDelivered) {
                    mTickReceiver.postAddSessionUpdate(transit.getDestinationEta().getTime());
                }
            }

            if (habitat.getNextTransitArrivalDate() != null) {
                determineNextNotificationEvent(notificationBundles, habitat.getNextTransitArrivalDate().getTime(), BkNotificationHandler.KEY_TYPE_TRANSIT_FINISHED);
            }

            for (HabitatBuff buff : habitat.getHabitatBuffs()) {
                Date buffCountDownDate = buff.getExpirationDate();
                if (buffCountDownDate != null) {
                    mTickReceiver.postAddSessionUpdate(buffCountDownDate.getTime());
                }
            }

            for (HabitatUnits extUnit : habitat.getExternalHabitatUnits()) {
                // Attacker units stationed elsewhere queue an update and a battle notification at
                // the next battle date of the habitat they are in.
                if (extUnit.getBattleType().equals(BattleType.ATTACKER) && extUnit.getHabitat().getNextBattleDate() != null) {
                    mTickReceiver.postAddSessionUpdate(extUnit.getHabitat().getNextBattleDate().getTime());
                    determineNextNotificationEvent(notificationBundles, extUnit.getHabitat().getNextBattleDate().getTime(), BkNotificationHandler.KEY_TYPE_BATTLE_FOUGHT, "habitatName", extUnit.getHabitat().getName());
                }
            }

            if (habitat.getNextBattleDate() != null) {
                // Past battle dates are not queued as updates but still compete for the battle
                // notification.
                if (habitat.getNextBattleDate().after(nowDate)) {
                    mTickReceiver.postAddSessionUpdate(habitat.getNextBattleDate().getTime());
                }
                determineNextNotificationEvent(notificationBundles, habitat.getNextBattleDate().getTime(), BkNotificationHandler.KEY_TYPE_BATTLE_FOUGHT, "habitatName", habitat.getName());
            }

            // The time a resource stock becomes full only produces a notification, never a session
            // update.
            Date nextStockFullDate = habitat.getNextResourceStockFull(this.context);
            if (nextStockFullDate != null) {
                determineNextNotificationEvent(notificationBundles, nextStockFullDate.getTime(), BkNotificationHandler.KEY_TYPE_RESOURCE_STOCK, "habitatName", habitat.getName());
            }
        }

        // For each notification type the earliest event is posted; a type with no event has its
        // notification removed, so stale notifications disappear.
        for (int notificationKey : BkNotificationHandler.ALL_NOTIFICATION_KEYS) {
            Bundle notificationBundle = notificationBundles.get(notificationKey);
            if (notificationBundle != null) {
                BkNotificationHandler.postNotification(context, notificationBundle);
            } else {
                BkNotificationHandler.removeNotificationType(context, notificationKey);
            }
        }

        // A countdown timer ends at the nearest transit arrival and notifies TRANSIT observers
        // through mNotifyTransitsListener.
        if (closestTransitToExpire != null) {
            mTickReceiver.postCountDownTimerAction(SessionTickReceiver.CountDownTimerAction.ADD, new BkCountDownTimerOLD(closestTransitToExpire, mNotifyTransitsListener, null));
        }
        // automatic update after half of the session timeout
        mTickReceiver.postAddSessionUpdate(getTime() + (long) (sessionTimeout * 1000 * 0.5));

        // The server-requested update time is queued on every rebuild, even when it is already
        // past.
        if (mNextUpdateDate != null) {
            mTickReceiver.postAddSessionUpdate(mNextUpdateDate.getTime());
        }
        // Under 2000 ms of lag the multiplier resets; otherwise an update is queued after
        // multiplier times lag, capped at 60000 ms. With 5000 ms lag: 5000, then 10000, and the
        // cap is reached at multiplier 12.
        if (pCurrentDataLag < 2000) {
            mDataLagMultiplier = 1;
        } else {
            mTickReceiver.postAddSessionUpdate(getTime() + Math.min(mDataLagMultiplier * pCurrentDataLag, 60000L));
            mDataLagMultiplier++;
        }
    }

    /**
     * Converts seconds to milliseconds, so 600 gives 600000; the fraction is cut off.
     */
    public long getSessionTimeoutInMs() {
        return (long) (sessionTimeout * 1000);
    }

    private void updateUserDataFromResponse(BkServerResponse pResponse) {
        // Update general world data
        if (pResponse.worldDawn != null) {
            // Dawn and dusk are kept as device-aware BkDate values and change only when the
            // response carries them.
            dawn = new BkDate(pResponse.worldDawn.getTime(), context);
        }

        if (pResponse.worldDusk != null) {
            dusk = new BkDate(pResponse.worldDusk.getTime(), context);
        }

        // Negative counts are ignored, so a response without the value keeps the earlier count.
        if (pResponse.unreadDiscussionCount >= 0) {
            mUnreadDiscussionCount = pResponse.unreadDiscussionCount;
        }

        // The amount of unread reports was changed so we need to ask the reports again
        if (pResponse.unreadReportCount >= 0) {
            // A changed unread report count marks the reports for reload before the new count is
            // stored.
            if (mUnreadReportCount != pResponse.unreadReportCount) {
                mReportsNeedUpdate.set(true);
            }
            mUnreadReportCount = pResponse.unreadReportCount;
        }

        // Ids are only added here; they leave through setThreadRead or the clearing in
        // updateSessionFromResponse.
        if (pResponse.unreadThreadArray != null) {
            mUnreadThreadIdSet.addAll(Arrays.asList(pResponse.unreadThreadArray));
        }

        // Kept when absent, so an older requested time stays scheduled.
        if (pResponse.nextUpdateDate != null) {
            mNextUpdateDate = pResponse.nextUpdateDate;
        }

        if (pResponse.habitatUnderAttackArray != null) {
            mHabitatUnderAttackArray = new HashSet<>(pResponse.habitatUnderAttackArray);
        }
        if (pResponse.omittedEntityArray != null) {
            mOmittedEntityArray = new HashSet<>(pResponse.omittedEntityArray);
        }
    }

    public Set<Integer> getHabitatUnderAttackArray() {
        return mHabitatUnderAttackArray;
    }

    /**
     * Each section replaces the model's only when present; artifacts, artifact patterns and buffs
     * must also be non-empty, so empty lists do not erase stored ones.
     */
    private void loadModelFromResponse(BkServerResponse pResponse) {
        BkLog.i(TAG, "gamemodel load from response:" + pResponse.serverVersion);
        if (pResponse.Building_2 != null) this.model.buildings = pResponse.Building_2;
        if (pResponse.Modifier_2 != null) this.model.modifiers = pResponse.Modifier_2;
        if (pResponse.Resource != null) this.model.resources = pResponse.Resource;
        if (pResponse.Knowledge_2 != null) this.model.knowledges = pResponse.Knowledge_2;
        if (pResponse.Unit_2 != null) this.model.units = pResponse.Unit_2;
        if (pResponse.Mission_2 != null) this.model.missions = pResponse.Mission_2;

        if (pResponse.Artifact_2 != null && !pResponse.Artifact_2.isEmpty())
            this.model.artifacts = pResponse.Artifact_2;

        if (pResponse.ArtifactPattern_2 != null && !pResponse.ArtifactPattern_2.isEmpty())
            this.model.artifactPattern = pResponse.ArtifactPattern_2;

        if (pResponse.Buff_2 != null && !pResponse.Buff_2.isEmpty()) this.model.buffs = pResponse.Buff_2;
    }

    /**
     * Keeps for each type the earliest event in device time, eventTime minus mTimeDelta, with -1
     * meaning none yet. Server time 100000 with delta 5000 gives 95000. Extra parameters are
     * key-value pairs; an odd last one is ignored.
     */
    private void determineNextNotificationEvent(SparseArray<Bundle> notificationEventSet, long eventTime, int eventType, String... additionalParameters) {
        Bundle bundle = notificationEventSet.get(eventType);
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putLong(BkNotificationHandler.KEY_TIME, -1);
            bundle.putInt(BkNotificationHandler.KEY_EVENT_TYPE, -1);
        }
        if (bundle.getLong(BkNotificationHandler.KEY_TIME) == -1 || bundle.getLong(BkNotificationHandler.KEY_TIME) > eventTime - mTimeDelta) {
            bundle.putLong(BkNotificationHandler.KEY_TIME, eventTime - mTimeDelta);
            bundle.putInt(BkNotificationHandler.KEY_EVENT_TYPE, eventType);
            if (additionalParameters != null) {
                for (int i = 0; i < additionalParameters.length - 1; i += 2) {
                    bundle.putString(additionalParameters[i], additionalParameters[i + 1]);
                }
            }
        }
        notificationEventSet.put(eventType, bundle);
    }

    /**
     * Synchronized so requests and disconnect run one at a time; adds the signature, then asks the
     * connection or, when there is none, returns a built reply.
     */
    public synchronized InputStream request(String action, Map<String, String> pParams) throws NetworkException, NetworkClientCommand {

        if (player != null && player.getId() != 0 && mTouchDate != null) {
            // sign the request with the player id and the last touch date
            String playerIdString = String.valueOf(player.getId());
            final String secret = "AUTH_HASH_SECRET";
            final String token = mTouchDate;
            // The hash covers a fixed secret, the player id and the touch date, and is stored in
            // the caller's map under the player id string: player 42 adds key "42".
            final String hash = CryptoUtils.SHA1(secret + playerIdString + token);
            pParams.put(playerIdString, hash);
        }

        InputStream is;
        // Without a connection a property list holding a client command with action 5 is written,
        // so the parsers throw that command instead of failing on null.
        if (mConnection == null) {
            RuntimeException exception = new RuntimeException("Connection is null");
            BkLog.e(TAG, "Connection is null", exception);
            NSDictionary rootDictionary = new NSDictionary();
            NSDictionary clientCommandDictionary = new NSDictionary();
            clientCommandDictionary.put("message", "Received incomplete data.");
            clientCommandDictionary.put("action", 5L);
            rootDictionary.put("clientCommand", clientCommandDictionary);
            // If writing the property list fails, a stream that returns 0 on every read is used
            // instead.
            try {
                byte[] byteArray = BinaryPropertyListWriter.writeToArray(rootDictionary);
                is = new ByteArrayInputStream(byteArray);
            } catch (IOException e1) {
                is = new InputStream() {
                    @Override
                    public int read() throws IOException {
                        return 0;
                    }
                };
            }
        } else {
            is = mConnection.request(action, pParams);
        }
        return is;
    }

    /**
     * Deletes the given report ids locally before asking the server, so the reply refills the
     * database; then makes sure REPORTS is listed, resets the cleaned-up marker and notifies
     * directly. No ids passes an empty array.
     */
    private void requestReports(String url, Map<String, String> pParams, int... pReportIds) throws NetworkException, NetworkClientCommand {
        // clear report entries from db before server request
        database.deleteReports(pReportIds);
        // request reports from server
        List<Controller.OBSERVER_TYPE> observerTypeList = new ArrayList<>();
        observerTypeList.add(Controller.OBSERVER_TYPE.NONE);
        requestPlayer(url, pParams, observerTypeList);
        if (!observerTypeList.contains(Controller.OBSERVER_TYPE.REPORTS)) {
            observerTypeList.add(Controller.OBSERVER_TYPE.REPORTS);
        }

        // reset cleanedup Marker
        database.resetReportsCleanedUp();

        // notify all observer
        notifyObservers(observerTypeList);
    }

    /**
     * The reload flag is cleared before the request and the unread count set to 0 only after it
     * succeeds.
     */
    public void getReports() throws NetworkException, NetworkClientCommand {
        mReportsNeedUpdate.set(false);
        Map<String, String> params = new HashMap<>();
        requestReports("/wa/ReportAction/habitatReportArray", params);
        mUnreadReportCount = 0;
    }

    /**
     * Like getReports, but only the given type and range are requested and the reload flag is not
     * touched.
     */
    public void getReportsLimited(int pType, int pStart, int pEnd) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(pType));
        params.put("start", String.valueOf(pStart));
        params.put("end", String.valueOf(pEnd));
        requestReports("/wa/ReportAction/habitatReportLimitedArray", params);
        mUnreadReportCount = 0;
    }

    public Pair<Report, List<Controller.OBSERVER_TYPE>> getReport(Integer reportId, Integer habitatId) throws NetworkException, NetworkClientCommand {
        // Request the report from the server and delete it afterwards if it was not stored before
        boolean isForeignReport = false;
        // A report not stored before is fetched, read back from the database and deleted again, so
        // viewing it leaves no local copy.
        if (database.getReport(reportId) == null) {
            isForeignReport = true;
        }

        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(reportId));
        params.put("habitatID", String.valueOf(habitatId));

        List<Controller.OBSERVER_TYPE> observerTypeList = new ArrayList<>();
        observerTypeList.add(Controller.OBSERVER_TYPE.NONE);
        requestPlayer("/wa/ReportAction/reportInformation", params, observerTypeList);

        Report report = database.getReport(reportId);

        if (isForeignReport) {
            database.deleteReports(reportId);
        }
        return new Pair<>(report, observerTypeList);
    }

    public void deleteReport(int id) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        requestReports("/wa/ReportAction/deleteHabitatReport", params, id);
    }

    /**
     * Report ids are collected in iteration order for the local delete, while the server gets them
     * from idsToUrlString.
     */
    public void deleteReports(Reports reports) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("idArray", reports.idsToUrlString());
        int[] deletedReports = new int[reports.size()];
        int i = 0;
        for (Report r : reports) {
            deletedReports[i] = r.getId();
            i++;
        }
        requestReports("/wa/ReportAction/deleteHabitatReportArray", params, deletedReports);
    }

    /**
     * Returns the augmented observer list without notifying.
     */
    public List<Controller.OBSERVER_TYPE> getAllianceReports() throws NetworkException, NetworkClientCommand {
        List<Controller.OBSERVER_TYPE> observerTypeList = new ArrayList<>();
        observerTypeList.add(Controller.OBSERVER_TYPE.NONE);
        requestPlayer("/wa/AllianceReportAction/allianceReportArray", new HashMap<String, String>(), observerTypeList);
        return observerTypeList;
    }

    public void setPermission(Integer permission, PublicPlayer private_player) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("permission", permission.toString());
        params.put("id", String.valueOf(private_player.getId()));
        requestPlayer("/wa/AllianceAction/setPermission", params);
    }

    /**
     * Parsed as a plain RequestResponse: only the touch date is stored and a client command
     * thrown, without updating the database or observers.
     */
    public void setReportPublished(int reportId, Boolean publish) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(reportId));
        params.put("published", publish.toString());
        InputStream is = request("/wa/ReportAction/setReportPublished", params);

        RequestResponse response;
        try {
            response = RequestResponse.instantiateFromNSObject(BinaryPropertyListParser.parse(is));
            setTouchDate(response.touchDate);
        } catch (Exception e) {
            throw new NetworkException(e, NetworkException.Type.PARSING);
        }

        handleClientCommand(response.clientCommand);
    }

    /**
     * Bypasses requestPlayer, so timers and observers stay untouched; data from the reply is
     * written to the database and the player read back from it. Without Data the result is null.
     */
    public PublicPlayer getPlayerInformation(Integer playerId) throws NetworkException, NetworkClientCommand {
        PublicPlayer requestedPlayer = null;
        Map<String, String> params = new HashMap<>();
        params.put("id", playerId.toString());
        InputStream is = request("/wa/ProfileAction/playerInformation", params);

        final BkServerResponse response;
        try {
            response = BkServerResponse.instantiateFromNSObject(BinaryPropertyListParser.parse(is));
            setTouchDate(response.touchDate);
        } catch (Exception e) {
            throw new NetworkException(e, NetworkException.Type.PARSING);
        }
        handleClientCommand(response.clientCommand);

        if (response.Data != null) { // Make sure that we don't break for som null pointer exceptions
            // We got new data so store it !
            database.update(response);
            requestedPlayer = database.getPlayer(playerId);
        }
        return requestedPlayer;
    }

    /**
     * The requested habitat data reaches the database and observers through the usual player
     * update.
     */
    public void getHabitatInformation(int habitatId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(habitatId));
        requestPlayer("/wa/HabitatAction/habitatInformation", params);
    }

    // request habitat reservation information with an alliance

    public void requestAllianceHabitatReservationSharing(Set<Integer> pAllianceIds) throws NetworkException, NetworkClientCommand {
        // Sharing type "1" is sent with every call of this method, together with the alliance ids.
        Map<String, String> params = new HashMap<String, String>();
        params.put("allianceIdArray", StringUtils.urlArray(pAllianceIds));
        params.put("sharingType", "1"); // special id to specify habitat reservations
        requestPlayer("/wa/AllianceSharingAction/requestSharing", params);
    }

    // delete a running habitat reservation sharing

    public void deleteAllianceSharing(List<String> allianceSharingIds) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sharingIdArray", StringUtils.urlArray(allianceSharingIds));
        requestPlayer("/wa/AllianceSharingAction/deleteSharing", params);
    }

    // accept pending reservation sharing request

    public void acceptAllianceSharing(List<String> allianceSharingIds) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sharingIdArray", StringUtils.urlArray(allianceSharingIds));
        requestPlayer("/wa/AllianceSharingAction/acceptSharing", params);
    }

    /**
     * Support, attack and resource sending all go through transitAction with their transit type;
     * passing an existing transit synchronizes it instead of starting a new one.
     */
    public void transitActionSupport(int srcHabitatId, int destHabitatId, String units, String resources, Transit transit) throws NetworkException, NetworkClientCommand {
        transitAction(srcHabitatId, destHabitatId, Transit.DEFENSE, units, resources, transit);
    }

    public void transitActionAttack(int srcHabitatId, int destHabitatId, String units, String resources, Transit transit) throws NetworkException, NetworkClientCommand {
        // The transit tutorial event fires before the attack is sent, with no identifier.
        tutorialManager.handleLegacyTutorialEvent(LegacyTutorialStep.Type.TRANSIT, null);
        transitAction(srcHabitatId, destHabitatId, Transit.ATTACKER, units, resources, transit);
    }

    public void transitActionSendResources(int srcHabitatId, int destHabitatId, String units, String resources) throws NetworkException, NetworkClientCommand {
        transitAction(srcHabitatId, destHabitatId, Transit.TRANSPORT, units, resources, null);
    }


    /**
     * Spying sends only the copper amount and the two habitat ids to its own action.
     */
    public void transitActionSendSpy(int srcHabitatId, int destHabitatId, int copperAmount) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("sourceHabitatID", String.valueOf(srcHabitatId));
        params.put("destinationHabitatID", String.valueOf(destHabitatId));
        params.put("copperAmount", String.valueOf(copperAmount));
        requestPlayer("/wa/SpyAction/startSpyingTransit", params);
    }

    /**
     * The action name is inserted into the path, so "X" requests "/wa/X/isEnabled"; the raw stream
     * is returned unparsed.
     */
    public InputStream checkPurchaseEnabledPlist(String action) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        return request("/wa/" + action + "/isEnabled", params);
    }

    /**
     * The destination id is passed as the source and the source id as the destination, with no
     * resources and no existing transit.
     */
    public void transitActionRecallUnits(int destHabitatId, int srcHabitatId, String units, int transitType) throws NetworkException, NetworkClientCommand {
        transitAction(destHabitatId, srcHabitatId, transitType, units, "", null);
    }

    public void callHelpOnTransit(String pTransitId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("transitID", pTransitId);
        requestPlayer("/wa/AllianceAction/postTransitClash", params);
    }

    public void callHelpOnHabitat(int pHabitatId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("habitatID", String.valueOf(pHabitatId));
        requestPlayer("/wa/AllianceAction/postBattleClash", params);
    }

    public void loadClashes() throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        requestPlayer("/wa/AllianceAction/clashes", params);
        // Needs the player to have an alliance after the request, since the clashes-changed flag
        // is reset on it.
        player.getPrivateAlliance().resetClashesChanged();
    }

    /**
     * An existing transit is sent by id to the synchronize action and marks transits for reload;
     * otherwise the type is sent to the start action.
     */
    @SuppressWarnings("SameParameterValue")
    private void transitAction(int srcHabitatId, int destHabitatId, int transitType, String units, String resources, Transit transit) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("sourceHabitatID", String.valueOf(srcHabitatId));
        params.put("destinationHabitatID", String.valueOf(destHabitatId));
        if (transit != null) {
            params.put("transitID", transit.getId());
        } else {
            params.put("transitType", String.valueOf(transitType));
        }
        params.put("unitDictionary", units);
        params.put("resourceDictionary", resources);

        if (transit != null) {
            mTransitsNeedUpdate.set(true);
            requestPlayer("/wa/TransitAction/synchronizeTransit", params);
        } else {
            requestPlayer("/wa/TransitAction/startTransit", params);
        }
    }

    public void restockResources(int goldAmount, int habitatId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("paymentAmount", String.valueOf(goldAmount));
        params.put("habitatID", String.valueOf(habitatId));
        requestPlayer("/wa/HabitatAction/restockResourceStorage", params);
    }

    public void speedupReturningTransit(String transitId, int goldAmount) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("transitID", transitId);
        params.put("paymentAmount", String.valueOf(goldAmount));
        mTransitsNeedUpdate.set(true);
        requestPlayer("/wa/TransitAction/finishReturningTransit", params);
    }

    public void speedupAllReturningTransits(int pHabitatId, int pGoldAmount) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("habitatID", String.valueOf(pHabitatId));
        params.put("paymentAmount", String.valueOf(pGoldAmount));
        mTransitsNeedUpdate.set(true);
        requestPlayer("/wa/TransitAction/finishAllReturningTransitsForHabitat", params);
    }

    public void transitReturnAllUnitsFromHabitat(int habitatId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("sourceHabitatID", String.valueOf(habitatId));
        requestPlayer("/wa/TransitAction/returnAllUnits", params);
    }

    /**
     * Queues an update 5 ms from now, so the tick receiver runs it on a following tick instead of
     * on the caller's thread.
     */
    public void fireSessionUpdate() {
        fireSessionUpdate(null);
    }

    public void fireSessionUpdate(Map<String, String> pSessionUpdateParameters) {
        mTickReceiver.postAddSessionUpdate(getTime() + 5, pSessionUpdateParameters);
    }

    /**
     * Uses the update action with doRecheckLogin set, notifying PLAYER observers on success.
     */
    public void requestRecheckLogin() throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("doRecheckLogin", "true");
        requestPlayer("/wa/SessionAction/update", params);
    }

    /**
     * The map request takes the rectangle's left and top as origin and its width and height as
     * size; PLAYER and MAP observers are notified.
     */
    public void getMap(Rect rectInWorld) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("mapHeight", String.valueOf(rectInWorld.height()));
        params.put("mapWidth", String.valueOf(rectInWorld.width()));
        params.put("mapX", String.valueOf(rectInWorld.left));
        params.put("mapY", String.valueOf(rectInWorld.top));
        requestPlayer("/wa/MapAction/map", params, Controller.OBSERVER_TYPE.PLAYER, Controller.OBSERVER_TYPE.MAP);
    }

    /**
     * Reads the pipe-separated ids for the selected world; "1|2|x" gives {1, 2}, with the bad
     * entry only logged. A missing preference gives an empty set.
     */
    public Set<Integer> getHighlightedHabitats() {
        Set<Integer> hs = new HashSet<>();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        String hightlighted = prefs.getString(PREF_HIGHLIGHTED_HABITATS + context.worlds.getSelected().identifier, "");
        if (!"".equals(hightlighted)) {
            String[] habitats = hightlighted.split("\\|");
            for (String hId : habitats) {
                try {
                    hs.add(Integer.parseInt(hId));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return hs;
    }

    /**
     * An unknown id leaves mSelectedHabitat null and the call repeats with the first private
     * habitat, which then replaces the saved id. The id is saved only outside unit-test mode.
     */
    public void setSelectedHabitat(int selectedHabitatId) {
        mSelectedHabitat = player.getPrivateHabitats().get(selectedHabitatId);
        if (context.getUnitTestSupportApp() != null) {
            if (!context.getUnitTestSupportApp().unitTestMode) {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
                prefs.edit().putInt(PREF_SELECTED_HABITAT + context.worlds.getSelected().identifier, selectedHabitatId).commit();
            }
        }

        if (mSelectedHabitat == null) {
            setSelectedHabitat(player.getPrivateHabitats().first());
        }
    }

    public Habitat getSelectedHabitat() {
        return mSelectedHabitat;
    }

    /**
     * Selecting the current habitat again by id replaces it with the object from the new data;
     * without one the saved id is used, defaulting to 0, which falls back to the first habitat.
     */
    public void selectLastHabitat() {
        if (mSelectedHabitat != null) {
            setSelectedHabitat(mSelectedHabitat.getId());
        } else {
            if (!this.context.getUnitTestSupportApp().unitTestMode) {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
                Integer selectedHabitatId = prefs.getInt(PREF_SELECTED_HABITAT + context.worlds.getSelected().identifier, 0);
                setSelectedHabitat(selectedHabitatId);
            }
        }
    }

    /**
     * Requires both dawn and dusk to be set; true when dawn comes before dusk.
     */
    public boolean night() {
        return dawn.before(dusk);
    }

    /**
     * The pattern is stripped of parentheses and split at commas, so "(a,b)" gives "a" and "b";
     * each that matches an owned artifact's id fires the artifact tutorial event, only when the
     * server-tracked tutorial is off.
     */
    @SuppressWarnings("JavaDoc")
    public void savePlayerArtifacts(String artifactPattern) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("artifactPatternArray", artifactPattern);

        //tutorial
        String[] slotArtifacts = artifactPattern.replace("(", "").replace(")", "").split(",");

        if (!this.tutorialManager.isServerTrackedTutorialActivated()) {
            for (String slotPa : slotArtifacts) {
                for (PlayerArtifact pa : this.player.getPlayerArtifacts()) {
                    if (slotPa.equals(pa.getId())) {
                        this.tutorialManager.handleLegacyTutorialEvent(LegacyTutorialStep.Type.ARTIFACT, pa.getArtifact().identifier);
                    }
                }
            }
        }
        requestPlayer("/wa/ArtifactAction/artifactPattern", params);
    }

    /**
     * Recounts unread discussions and system messages from the player's local lists and replaces
     * the stored unread discussion count.
     */
    public void updateUnreadCounts() {
        int count = 0;
        Messages<Discussion> discussions = this.player.getDiscussions();

        for (Discussion disc : discussions) {
            count += (disc.isUnread()) ? 1 : 0;
        }

        Messages<SystemMessage> systemMessages = this.player.getSystemMessages();
        for (SystemMessage msgs : systemMessages) {
            count += (msgs.isUnread()) ? 1 : 0;
        }

        mUnreadDiscussionCount = count;
    }

    public int getUnreadDiscussionCount() {
        return mUnreadDiscussionCount;
    }

    public int getUnreadReportCount() {
        return mUnreadReportCount;
    }

    public boolean isReportsNeedUpdate() {
        return mReportsNeedUpdate.get();
    }

    public int getUnreadThreadCount() {
        return mUnreadThreadIdSet.size();
    }

    public boolean isThreadUnread(String pThreadId) {
        return mUnreadThreadIdSet.contains(pThreadId);
    }

    /**
     * Removing an id that is not present changes nothing.
     */
    public void setThreadRead(String pThreadId) {
        mUnreadThreadIdSet.remove(pThreadId);
    }

    /**
     * A null date leaves the last touch date in place, so signing keeps working when a reply omits
     * it.
     */
    private void setTouchDate(String pTouchDate) {
        if (pTouchDate != null) {
            mTouchDate = pTouchDate;
        }
    }

    public void activateBuff(int pHabitatId, int pBuffId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("primaryKey", String.valueOf(pBuffId));
        params.put("habitatID", String.valueOf(pHabitatId));
        requestPlayer("/wa/HabitatAction/activateBuff", params);
    }

    /**
     * The habitat-to-buff map is formatted by StringUtils.urlHabitatListDict into one request
     * parameter.
     */
    public void activateBuffs(Map<Integer, List<Integer>> pHabitatBuffs) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<>();
        params.put("habitatIDBuffIDArrayDictionary", StringUtils.urlHabitatListDict(pHabitatBuffs));
        requestPlayer("/wa/HabitatAction/activateBuffsInHabitatDictionary", params);
    }

    public void restockMultiHabitat(List<Integer> pHabitatIds, int pGoldAmount) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("habitatIDArray", StringUtils.urlArray(pHabitatIds));
        params.put("paymentAmount", String.valueOf(pGoldAmount));
        requestPlayer("/wa/HabitatAction/restockResourceStorageInHabitatArray", params);
    }

    public void speedupRecruitmentMultiHabitat(int pGoldAmount) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("paymentAmount", String.valueOf(pGoldAmount));
        requestPlayer("/wa/HabitatAction/speedupBuildAllUnitsOnEveryHabitat", params);
    }

    public void finishRecruitmentMultiHabitat(int pGoldAmount) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("paymentAmount", String.valueOf(pGoldAmount));
        requestPlayer("/wa/HabitatAction/finishBuildAllUnitsOnEveryHabitat", params);
    }

    /**
     * The price comes from defaultvalues, so a full response must have been received. If the
     * reply's info reads "Habitat already under attack", the habitat's next battle date from the
     * database is returned, otherwise null.
     */
    public BkDate buyFreeCastle(int habitatId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("habitatID", String.valueOf(habitatId));
        params.put("paymentAmount", String.valueOf(defaultvalues.freeHabitatPurchasePrice));
        BkServerResponse aResponse = requestPlayer("/wa/HabitatAction/buyFreeHabitat", params);
        String info = aResponse.info;
        return "Habitat already under attack".equals(info) ? database.getHabitat(Integer.valueOf(habitatId)).getNextBattleDate() : null;
    }

    /**
     * Returns null when the reply is not an array; a client command in a dictionary reply is not
     * thrown here. Parse failures become PARSING NetworkExceptions.
     */
    public List<TrackableEventDefinition> requestAvailableEvents() throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        List<TrackableEventDefinition> returnList = null;
        InputStream is = request("/wa/TrackableEventAction/availableEvents", params);
        try {
            NSObject objectResponse = BinaryPropertyListParser.parse(is);
            if (objectResponse instanceof NSArray) {
                NSArray anArray = (NSArray) objectResponse;
                returnList = new ArrayList<>(anArray.count());
                for (int i = 0; i < anArray.count(); i++) {
                    TrackableEventDefinition aDefinition = new TrackableEventDefinition();
                    aDefinition.onUpdate(BkServerTrackableEvent.instantiateFromNSObject(anArray.objectAtIndex(i)));
                    returnList.add(aDefinition);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException(e, NetworkException.Type.PARSING);
        } catch (Exception e) {
            e.printStackTrace();
            throw new NetworkException(e, NetworkException.Type.PARSING);
        }
        return returnList;
    }

    public void requestStartEvent(String eventName) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", eventName);
        requestPlayer("/wa/TrackableEventAction/start", params);
    }

    public void requestSkipEvent(String identifier) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", identifier);
        requestPlayer("/wa/TrackableEventAction/skip", params);
    }

    public void requestAbandonEvent(String identifier) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", identifier);
        requestPlayer("/wa/TrackableEventAction/abandon", params);
    }

    /**
     * Returns the augmented observer list for the caller to notify.
     */
    public List<Controller.OBSERVER_TYPE> requestAcknowledgeEvent(String identifier) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", identifier);
        List<Controller.OBSERVER_TYPE> observerTypeList = new ArrayList<>(1);
        observerTypeList.add(Controller.OBSERVER_TYPE.NONE);
        requestPlayer("/wa/TrackableEventAction/acknowledge", params, observerTypeList);

        return observerTypeList;
    }

    /**
     * Returns null without a request for a null or empty batch. Each non-null pair adds one
     * parameter; failed actions are returned carrying the observer list for the caller, otherwise
     * observers are notified here.
     */
    public BkServerEventFailedActionList requestBatchEventList(EventBatchAction batchAction) throws NetworkException, NetworkClientCommand {
        BkServerEventFailedActionList failedEvents = null;
        if (batchAction != null && !batchAction.isEmpty()) {
            Map<String, String> params = new HashMap<String, String>(4);
            @SuppressWarnings("unchecked") Pair<String, String>[] pairArray = new Pair[] {
                    batchAction.getEventsToStart(),
                    batchAction.getEventsToAbandon(),
                    batchAction.getEventsToSkip(),
                    batchAction.getEventsToAcknowledge()};
            for (Pair<String, String> pair : pairArray) {
                if (pair != null) {
                    params.put(pair.first, pair.second);
                }
            }
            List<Controller.OBSERVER_TYPE> observerTypeList = new ArrayList<>(1);
            observerTypeList.add(Controller.OBSERVER_TYPE.NONE);
            BkServerResponse response = requestPlayer("/wa/TrackableEventAction/batch", params, observerTypeList);
            if (response.trackableEventFailedBatchActions != null) {
                failedEvents = response.trackableEventFailedBatchActions;
                failedEvents.observerListToNotify = observerTypeList;
            } else {
                notifyObservers(observerTypeList);
            }

        }

        return failedEvents;
    }

    /**
     * Creates a new reservation inquiry for a {@link Habitat}.
     *
     * @param habitatId
     * @throws NetworkException
     * @throws NetworkClientCommand
     */
    public void requestHabitatReservation(int habitatId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player", String.valueOf(this.player.getId()));
        params.put("habitatID", String.valueOf(habitatId));
        requestPlayer("/wa/HabitatReservationAction/makeInquiry", params);
    }

    /**
     * Reservation ids are formatted with StringUtils.urlArray; the player id is sent as well.
     */
    public void deleteHabitatReservations(List<Integer> pReservationIdList) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player", String.valueOf(this.player.getId()));
        params.put("habitatReservationIDArray", StringUtils.urlArray(pReservationIdList));
        requestPlayer("/wa/HabitatReservationAction/deleteEntries", params);
    }

    /**
     * Clears the transit reload flag before the request, so a failing request still leaves it
     * cleared.
     */
    public void getTransits(int habitatId) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("habitatID", String.valueOf(habitatId));
        mTransitsNeedUpdate.set(false);
        requestPlayer("/wa/HabitatAction/transits", params);
    }

    /**
     * Accepts a {@link HabitatReservation}.
     *
     * @param reservationId
     * @throws NetworkException
     * @throws NetworkClientCommand
     */
    public void acceptReservation(int reservationId) throws NetworkException, NetworkClientCommand {
        updateReservation(reservationId, HabitatReservation.Type.ACCEPTED.id);
    }

    public void declineReservation(int reservationId) throws NetworkException, NetworkClientCommand {
        updateReservation(reservationId, HabitatReservation.Type.DECLINED.id);
    }

    /**
     * Accept and decline send the status id of their reservation type; EXTERNAL_PLAYER observers
     * are notified instead of PLAYER.
     */
    private void updateReservation(int reservationId, int status) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player", String.valueOf(this.player.getId()));
        params.put("habitatReservationID", String.valueOf(reservationId));
        params.put("status", String.valueOf(status));
        requestPlayer("/wa/HabitatReservationAction/changeStatusOfEntry", params, Controller.OBSERVER_TYPE.EXTERNAL_PLAYER);
    }

    /**
     * Buys the wanted resource in the selected habitat for paymentAmount
     *
     * @param wantedResource
     * @param paymentAmount
     * @throws NetworkException
     */
    public void exchangeSpecialItems(int wantedResource, int paymentAmount) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("wantedResourceID", String.valueOf(wantedResource));
        params.put("paymentAmount", String.valueOf(paymentAmount));
        // Needs a selected habitat; mSelectedHabitat is null until a habitat was selected.
        params.put("habitatID", String.valueOf(mSelectedHabitat.getId()));
        requestPlayer("/wa/MarketAction/buyNobleMetal", params);
    }

    /**
     * Update player habitat reservation settings
     *
     * @param habitatReservationDuration
     * @param habitatReservationPerPlayer
     * @throws NetworkException
     * @throws NetworkClientCommand
     */
    public void updateHabitatReservationSettings(int habitatReservationDuration, int habitatReservationPerPlayer) throws NetworkException, NetworkClientCommand {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player", String.valueOf(this.player.getId()));
        params.put("habitatReservationSettingDuration", String.valueOf(habitatReservationDuration));
        params.put("habitatReservationSettingNumber", String.valueOf(habitatReservationPerPlayer));

        // The settings are written into the local alliance before the request, so they stay
        // changed locally if it fails.
        player.getPrivateAlliance().setSettingDurationOfPlayerHabitatReservation(habitatReservationDuration);
        player.getPrivateAlliance().setSettingNumberOfPlayerHabitatReservation(habitatReservationPerPlayer);

        requestPlayer("/wa/AllianceAction/applyHabitatReservationSettings", params);
    }


    /**
     * Turns any server client command into a thrown NetworkClientCommand; null does nothing.
     */
    public void handleClientCommand(ClientCommand pClientCommand) throws NetworkClientCommand {
        if (pClientCommand != null) {
            throw new NetworkClientCommand(pClientCommand);
        }
    }

    /**
     * Goes through the session handler rather than notifying directly, unlike the list overload
     * below.
     */
    @Override
    public void notifyObservers(Controller.OBSERVER_TYPE... pType) {
        mSessionHandler.sendNotifyObservers(pType);
    }

    /**
     * Calls the base class directly, so these notifications skip the session handler.
     */
    public void notifyObservers(List<Controller.OBSERVER_TYPE> observerTypeList) {
        super.notifyObservers(observerTypeList.toArray(new Controller.OBSERVER_TYPE[observerTypeList.size()]));
    }

    /**
     * Direct notification on the base class, for code that must not go through the session
     * handler.
     */
    public void notiyObersersSynchronized(Controller.OBSERVER_TYPE... pType) {
        super.notifyObservers(pType);
    }

    /**
     * Adding and removing observers are passed to the session handler; the Synchronized variants
     * change the base list directly.
     */
    @Override
    public void addObserver(Observable.Observer pObserver) {
        mSessionHandler.sendAddObserver(pObserver);
    }

    public void addObserverSynchronized(Observable.Observer pObserver) {
        super.addObserver(pObserver);
    }

    @Override
    public void removeObserver(Observable.Observer pObserver) {
        mSessionHandler.sendRemoveObserver(pObserver);
    }

    public void removeObserverSynchronized(Observable.Observer pObserver) {
        super.removeObserver(pObserver);
    }

    public BkSessionHandler getSessionHandler() {
        return mSessionHandler;
    }

    public long getTimeDelta() {
        return mTimeDelta;
    }

    /**
     * True when the last response carrying an omitted-entity list named this entity type.
     */
    public boolean isEntityNotDelivered(String pEntity) {
        return mOmittedEntityArray.contains(pEntity);
    }

    public boolean isTransitsNeedUpdate() {
        return mTransitsNeedUpdate.get();
    }

    /**
     * Builds a tile from the habitatArray entries; an empty player or alliance id becomes -1, and
     * a non-numeric one makes Integer.valueOf throw.
     */
    private class PoliticalMapTileDeserializer implements JsonDeserializer<PoliticalMapTile> {

        @Override
        public PoliticalMapTile deserialize(JsonElement json, Type _type, JsonDeserializationContext _context) throws JsonParseException {
            PoliticalMapTile tmpTile = new PoliticalMapTile();
            JsonArray hArray = json.getAsJsonObject().getAsJsonArray("habitatArray");
            for (int i = 0; i < hArray.size(); i++) {
                JsonObject object = hArray.get(i).getAsJsonObject();

                PmapHabitat habitat = new PmapHabitat();
                habitat.id = object.get("id").getAsInt();
                habitat.mapX = object.get("mapx").getAsInt();
                habitat.mapY = object.get("mapy").getAsInt();
                habitat.points = object.get("points").getAsInt();

                String playerId = object.get("playerid").getAsString();
                if (playerId.length() > 0) {
                    habitat.playerId = Integer.valueOf(playerId);
                } else {
                    habitat.playerId = -1;
                }

                String allianceId = object.get("allianceid").getAsString();
                if (allianceId.length() > 0) {
                    habitat.allianceId = Integer.valueOf(allianceId);
                } else {
                    habitat.allianceId = -1;
                }
                tmpTile.addHabitat(habitat);
            }
            return tmpTile;
        }
    }

    /**
     * Ignores the JSON and returns an empty Rect, so rectangle fields of a tile are never read
     * from the reply.
     */
    private class RectDeserializer implements JsonDeserializer<Rect> {

        @Override
        public Rect deserialize(JsonElement json, Type type, JsonDeserializationContext deserializationContext) throws JsonParseException {
            return new Rect();
        }
    }

}
