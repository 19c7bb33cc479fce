/*
 * Hosts the game's bottom tab bar, giving each tab button its own TitleController navigation
 * stack. A tab's stack is built the first time that tab is shown and is then kept in
 * mTabDictionary for reuse. Taps, id-based calls (showTab, openControllerOnTab) and every
 * showOnMap overload all go through the private showTab. That method pauses and stops the old
 * tab's controller, swaps the new tab's view into the content container, starts and resumes it,
 * and switches the ambient sound. As a session observer it forwards typed updates to the visible
 * tab and refreshes the badge counts on the tab buttons on the UI thread. onViewCreated must run
 * before onCreateChildren, because the latter relies on mTabCurrent and mViewTabContent being set
 * there.
 */
package com.dorrefen.bk.controller;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.DeviceProfile;
import com.dorrefen.bk.ext.Observable;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.event.EventTrackingManager;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.Habitats;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.alliance.controller.AllianceController;
import com.dorrefen.bk.ui.alliance.controller.AllianceProfileController;
import com.dorrefen.bk.ui.alliance.controller.ForumController;
import com.dorrefen.bk.ui.castle.controller.HabitatAndCanvasController;
import com.dorrefen.bk.ui.castle.controller.HabitatUnitsOverviewController;
import com.dorrefen.bk.ui.map.controller.MapController;
import com.dorrefen.bk.ui.messages.controller.DiscussionController;
import com.dorrefen.bk.ui.profile.controller.BillingController;
import com.dorrefen.bk.ui.profile.controller.PlayerProfileController;
import com.dorrefen.bk.ui.profile.controller.ProfileController;
import com.dorrefen.bk.ui.report.controller.ReportController;
import com.dorrefen.bk.ui.report.controller.ReportDetailController;
import com.dorrefen.bk.util.BkBillingHandler;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.bk.view.NavButtonView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TabController extends GroupController implements View.OnClickListener, Observable.Observer {

    public final static String TAG = TabController.class.toString();

    private NavButtonView mTabHabitat;
    private NavButtonView mTabMap;
    private NavButtonView mTabCurrent;
    private NavButtonView mTabMessages;
    private NavButtonView mTabReports;
    private NavButtonView mTabAlliance;
    private NavButtonView mTabForum;
    private ViewGroup mViewTabContent;

    /**
     * Maps each tab button to its navigation controller. A tab has an entry only after
     * createTabController has run for it, so get() returns null for tabs never shown; onDestroy
     * empties the map.
     */
    private final Map<NavButtonView, TitleController> mTabDictionary = new HashMap<>();

    /**
     * These type lists are what isNotificationController checks in update to decide which badges
     * need recomputing. Messages and reports share one list, and so share one badge refresh.
     */
    private final List<OBSERVER_TYPE> mMessageAndReportsTypeList = Arrays.asList(
            OBSERVER_TYPE.MESSAGE,
            OBSERVER_TYPE.REPORTS
    );

    private final List<OBSERVER_TYPE> mForumTypeList = Arrays.asList(
            OBSERVER_TYPE.FORUM
    );

    private final List<OBSERVER_TYPE> mPlayerTypeList = Arrays.asList(
            OBSERVER_TYPE.PLAYER
    );

    /**
     * Keyed by view id and filled in onViewCreated from every child of the tab bar. showTab(int)
     * and openControllerOnTab use it to turn an id into a button; getCurrentTabId does the reverse
     * lookup.
     */
    private final SparseArray<NavButtonView> mTabIdCache = new SparseArray<>();


    /**
     * Denotes a listener for the sound changed event.
     */
    SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences pSharedPreferences, final String pKey) {
            // Only the music and sound keys trigger a refresh; changes to any other preference are
            // ignored.
            if ("musicOn".equals(pKey) || "soundOn".equals(pKey)) {
                onSoundSettingsChanged(pKey);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.controller_tab, container, false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // atmo sound ids: 1 = castle, 2 = map
        context().getSoundManager().registerAtmoSound(1, context().getSoundsAtmoHabitat());
        // The ids 1 and 2 registered here are the ones playAtmoSound plays for the habitat and map
        // tabs, so both places must stay in step.
        context().getSoundManager().registerAtmoSound(2, context().getSoundsAtmoMap());

        // SharedPreferences keeps its listeners only weakly, so the listener is held in a field to
        // keep it alive; it is unregistered in onDestroy.
        PreferenceManager.getDefaultSharedPreferences(context()).registerOnSharedPreferenceChangeListener(mSharedPreferenceListener);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Paired with removeObserver in onDestroy.
        session().addObserver(this);

        // remove all current cookies
        CookieSyncManager.createInstance(context());
        // CookieSyncManager.createInstance must run before getInstance().sync(), which throws
        // IllegalStateException when no instance exists.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        LinearLayout tabBar = (LinearLayout) findViewById(R.id.tabs);
        int childCount = tabBar.getChildCount();
        // Every child of R.id.tabs is cast to NavButtonView, so any other kind of view in that bar
        // would throw ClassCastException here.
        for (int index = 0; index < childCount; index++) {
            NavButtonView tab = (NavButtonView) tabBar.getChildAt(index);
            tab.setOnClickListener(this);
            mTabIdCache.put(tab.getId(), tab);
        }

        // The billing listener set here is removed again in onStop.
        context().getStoreManager().setBillingListener(new BkBillingHandler(activity()));
        context().getStoreManager().onConnected();

        mViewTabContent = (ViewGroup) findViewById(R.id.tab_content);

        mTabHabitat = (NavButtonView) findViewById(R.id.bar_habitat_button);
        mTabMap = (NavButtonView) findViewById(R.id.bar_map_button);
        mTabMessages = (NavButtonView) findViewById(R.id.bar_messages_button);
        mTabReports = (NavButtonView) findViewById(R.id.bar_reports_button);
        mTabAlliance = (NavButtonView) findViewById(R.id.bar_alliance_button);
        mTabForum = (NavButtonView) findViewById(R.id.bar_forum_button);
        // The habitat tab is always the starting tab. handleBundle runs afterwards, so launch
        // arguments can change the selected habitat but not the tab.
        mTabCurrent = mTabHabitat;

        // Badges are computed once here so they are correct before the first session update
        // arrives.
        updateAllNotificators();

        handleBundle(getArguments());
    }

    public NavButtonView getCurrentTab() {
        return mTabCurrent;
    }

    private void updateAllNotificators() {
        updateHabitatNotificator();
        updateForumNotificators();
        updateMessageNotificator();
    }

    /**
     * Counts the private habitats flagged as under attack. With 2 of 5 attacked the badge shows
     * "2". With none it still gets the text "0" but is INVISIBLE, which keeps its layout space,
     * unlike the GONE used by the message badges.
     */
    private void updateHabitatNotificator() {
        BkLog.i(TAG, "update habitat notifactors");
        int underAttackCount = 0;
        int numberOfPrivateHabitats = session().player.getPrivateHabitats().size();

        for (int index = 0; index < numberOfPrivateHabitats; index++) {
            Habitat habitat = session().player.getPrivateHabitats().valueAt(index);
            underAttackCount += habitat.isUnderAttack(context()) ? 1 : 0;
        }

        if (underAttackCount > 0) {
            mTabHabitat.setNotificator(String.valueOf(underAttackCount), View.VISIBLE);
        } else {
            mTabHabitat.setNotificator(String.valueOf(underAttackCount), View.INVISIBLE);
        }
    }

    /**
     * On MOBILE both counts share the messages tab, so 3 unread discussions and 0 reports show "3
     * / 0". On TABLET each count gets its own tab badge. Any other screen spec leaves both badges
     * untouched.
     */
    private void updateMessageNotificator() {
        BkLog.i(TAG, "update msg/report notifactors");
        int unreadReports = session().getUnreadReportCount();
        int unreadDiscussions = session().getUnreadDiscussionCount();

        switch (context().deviceProfile.getCurrentScreenSpec()) {
            case MOBILE:
                if (unreadDiscussions > 0 || unreadReports > 0) {
                    mTabMessages.setNotificator(String.format("%d / %d", unreadDiscussions, unreadReports), View.VISIBLE);
                } else {
                    mTabMessages.setNotificator("", View.GONE);
                }
                break;
            case TABLET:
                if (unreadDiscussions > 0) {
                    mTabMessages.setNotificator(String.valueOf(unreadDiscussions), View.VISIBLE);
                } else {
                    mTabMessages.setNotificator("", View.GONE);
                }
                if (unreadReports > 0) {
                    mTabReports.setNotificator(String.valueOf(unreadReports), View.VISIBLE);
                } else {
                    mTabReports.setNotificator("", View.GONE);
                }
                break;
        }
    }

    private void updateForumNotificators() {
        BkLog.i(TAG, "update forum notifactors");
        NavButtonView forumNotificator;
        // On mobile the forum count is shown on the alliance button; on any other screen spec it
        // is shown on the forum button.
        if (DeviceProfile.ScreenSpec.MOBILE.equals(context().deviceProfile.getCurrentScreenSpec())) {
            forumNotificator = mTabAlliance;
        } else {
            forumNotificator = mTabForum;
        }
        int unreadForumThreadsCount = session().getUnreadThreadCount();
        // The badge stays hidden when the player has no alliance, even if the unread count is
        // positive.
        if (session().player.getPrivateAlliance() == null || unreadForumThreadsCount <= 0) {
            forumNotificator.setNotificator(String.valueOf(unreadForumThreadsCount), View.INVISIBLE);
        } else {
            forumNotificator.setNotificator(String.valueOf(unreadForumThreadsCount), View.VISIBLE);
        }
    }

    @Override
    public void onCreateChildren(LayoutInflater inflater, ViewGroup container) {
        super.onCreateChildren(inflater, container);

        // Only the starting tab's controller is built eagerly; every other tab is built on demand
        // in showTab.
        createTabController(mTabCurrent);

        // Clearing the container first ensures it holds exactly one tab's view.
        mViewTabContent.removeAllViews();
        mViewTabContent.addView(mTabDictionary.get(mTabCurrent).getView());

        playAtmoSound(mTabCurrent);

        mTabCurrent.setSelected(true);
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(context()).unregisterOnSharedPreferenceChangeListener(mSharedPreferenceListener);

        // The keys are copied first because the loop removes entries. Removing from a HashMap
        // while iterating its own keySet would throw ConcurrentModificationException.
        final Set<NavButtonView> tmpTabs = new HashSet<>(mTabDictionary.keySet());
        Controller controller;
        for (NavButtonView tab : tmpTabs) {
            controller = mTabDictionary.get(tab);
            controller.onDestroy();
            mTabDictionary.remove(tab);
        }

        // The session may already be gone at teardown, hence the null check before unregistering.
        if (session() != null) {
            session().removeObserver(this);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The icon animation plays on every tap, whether or not the tab changes. It requires each
        // tab button to contain a child with id R.id.icon.
        view.findViewById(R.id.icon).startAnimation(AnimationUtils.loadAnimation(context(), R.anim.tab_select));

        // Tapping the current tab again pops its stack to the root. On the map tab, when the top
        // of the stack is a MapController, the map is also reset.
        if (mTabCurrent.equals(view)) {
            if ((mTabCurrent.getId() == R.id.bar_map_button) && (mTabDictionary.get(mTabCurrent).stack.peek() instanceof MapController)) {
                onResetMap();
            }
            mTabDictionary.get(mTabCurrent).showRoot();
        } else {
            showTab((NavButtonView) view);
        }

    }

    /**
     * Looks the current button up by identity and stops at the first match. It returns -1 when the
     * current tab is not in the cache.
     */
    public int getCurrentTabId() {
        int currentTabId = -1;

        for (int i = 0; i < mTabIdCache.size() && currentTabId == -1; i++) {
            if (mTabIdCache.valueAt(i) == mTabCurrent) {
                currentTabId = mTabIdCache.keyAt(i);
            }
        }

        return currentTabId;
    }

    /**
     * The bundle is applied before the switch, even when tabId is unknown; an unknown id then
     * leaves the current tab as it is.
     */
    public void showTab(int tabId, Bundle args) {
        NavButtonView aTab = mTabIdCache.get(tabId);
        handleBundle(args);
        if (aTab != null) {
            showTab(aTab);
        }
    }

    /**
     * Selects the first private habitat whose name equals the "habitatName" argument. When nothing
     * matches, the selection is left unchanged.
     */
    private void handleBundle(Bundle args) {
        if (args != null && args.containsKey("habitatName")) {
            String habitatName = args.getString("habitatName");
            if (session() != null) {
                Habitats habitats = session().player.getPrivateHabitats();
                for (int i = 0; i < habitats.size(); i++) {
                    Habitat habitat = habitats.valueAt(i);
                    if (habitat.getName().equals(habitatName)) {
                        context().session.setSelectedHabitat(habitat.getId());
                        break;
                    }
                }
            }
        }
    }

    private void showTab(NavButtonView tab) {
        // Order matters: the old tab is paused and stopped first, then the new controller is
        // created if needed, its view swapped in, and only then started and resumed. If tab is
        // already current, the same controller is stopped and restarted.
        mTabDictionary.get(mTabCurrent).onPause();
        mTabDictionary.get(mTabCurrent).onStop();
        if (mTabDictionary.get(tab) == null) {
            createTabController(tab);
        }

        mTabCurrent.setSelected(false);
        tab.setSelected(true);

        playAtmoSound(tab);

        mViewTabContent.removeAllViews();
        mViewTabContent.addView(mTabDictionary.get(tab).getView());

        mTabDictionary.get(tab).onStart();
        mTabDictionary.get(tab).onResume();

        // Only the habitat, map and messages tabs report an interstitial point; every other tab
        // triggers none.
        String anInterstitialPointName = null;
        if (R.id.bar_habitat_button == tab.getId()) {
            anInterstitialPointName = "Castle";
        } else if (R.id.bar_map_button == tab.getId()) {
            anInterstitialPointName = "Map";
        } else if (R.id.bar_messages_button == tab.getId()) {
            anInterstitialPointName = "Message";
        }
        if(anInterstitialPointName != null){
            context().getAdvertisingManagers().onEnteredInterstitialPointWithName(anInterstitialPointName);
        }

        // mTabCurrent changes last, so the deselection above still applies to the previous tab.
        mTabCurrent = tab;
    }

    /**
     * Method that is called when the sound settings have changed
     */
    private void onSoundSettingsChanged(String pPref) {
        // the atmo (music) is toggled off/on depending on the music
        // and the sound settings
        playAtmoSound(mTabCurrent);

        //the sound manager must know what it needs to disable, atm just the sound settings will
        //suffice
        context().getSoundManager().onSettingsChanged(pPref);
    }

    /**
     * Habitat plays atmo id 1 and map plays id 2; any other tab pauses the atmo sound rather than
     * switching it.
     */
    private void playAtmoSound(NavButtonView tab) {
        // Check if user selected CastleTab
        if (tab.equals(mTabHabitat)) {
            context().getSoundManager().playAtmoSound(1);
        } else if (tab.equals(mTabMap)) {
            // Check if user selected MapTab
            context().getSoundManager().playAtmoSound(2);
        } else {
            context().getSoundManager().pauseAtmoSound();
        }
    }

    private void createTabController(NavButtonView tab) {
        // Each tab gets a fresh TitleController created with empty arguments.
        TitleController navController = Controller.create(TitleController.class, new Bundle(), activity(), this);
        navController.createView(LayoutInflater.from(context()), mViewTabContent);

        Bundle args = new Bundle();

        // The root controller depends on the button id. An id not listed leaves the controller
        // without a root, but it is still stored.
        if (tab.getId() == R.id.bar_map_button) {
            navController.setRoot(MapController.class, args);
        } else if (tab.getId() == R.id.bar_habitat_button) {
            navController.setRoot(HabitatAndCanvasController.class, args);
        }
        else if (tab.getId() == R.id.bar_messages_button) {
            navController.setRoot(DiscussionController.class, args);
        }
        else if (tab.getId() == R.id.bar_alliance_button) {
            navController.setRoot(AllianceController.class, args);
        }
        else if (tab.getId() == R.id.bar_reports_button) {
            navController.setRoot(ReportController.class, args);
        }
        else if (tab.getId() == R.id.bar_forum_button) {
            navController.setRoot(ForumController.class, args);
        }
        else if (tab.getId() == R.id.bar_player_button) {
            navController.setRoot(ProfileController.class, args);
        }
        else if (tab.getId() == R.id.bar_troops_button) {
            navController.setRoot(HabitatUnitsOverviewController.class, args);
        }

        mTabDictionary.put(tab, navController);
    }

    @Override
    public void update(final OBSERVER_TYPE... types) {
        // Only the visible tab receives the update, and it runs synchronously on the caller's
        // thread; hidden tabs are not updated. The badge refresh below is posted to the UI thread
        // and recomputes only the badges whose types appear in this call.
        mTabDictionary.get(getCurrentTab()).update(types);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyManagersOnUIThread();
                if (isNotificationController(mMessageAndReportsTypeList, types)) {
                    updateMessageNotificator();
                }

                if (isNotificationController(mForumTypeList, types)) {
                    updateForumNotificators();
                }

                if (isNotificationController(mPlayerTypeList, types)) {
                    updateHabitatNotificator();
                }
            }
        });
    }


    /**
     * The no-argument update does nothing here; only typed updates are handled.
     */
    @Override
    public void update() {

    }

    /**
     * @return true if a tutorial event is handled by the tutorial manager
     */
    private boolean updateTutorialConfiguration() {
        Session session = session();
        // This assumes a non-null session.
        return session.tutorialManager.handleTutorialEvent(activity());
    }

    @Override
    public void onBackPressed() {
        mTabDictionary.get(mTabCurrent).onBackPressed();
    }

    @Override
    public void openController(Class<? extends Controller> controllerClass, Bundle arguments) {
        // Callers must use openControllerOnTab, which first chooses the tab the controller is
        // pushed onto.
        throw new IllegalAccessError("This controller does not support opening controllers");
    }

    /**
     * arguments must be non-null, and tabId must be present in mTabIdCache. Otherwise showTab
     * receives a null button and the later equals call dereferences it.
     */
    public void openControllerOnTab(int tabId, Class<? extends Controller> controllerClass, Bundle arguments) {
        handleBundle(arguments);
        // When "show-coord" is true, the map is centred on X/Y and tabId and controllerClass are
        // ignored.
        boolean isMapLink = arguments.getBoolean("show-coord", false);

        if (isMapLink) {
            // Missing X or Y keys read as 0.
            Integer x = arguments.getInt("X");
            Integer y = arguments.getInt("Y");
            showOnMap(new Point(x, y));
        } else {
            NavButtonView tab = mTabIdCache.get(tabId);
            showTab(tab);

            // showTab has just made tab current, so the first test is false at this point. As a
            // result, only the four listed controller classes are pushed; for any other class the
            // tab is simply shown.
            if (!tab.equals(getCurrentTab()) || (AllianceProfileController.class.equals(controllerClass) ||
                    PlayerProfileController.class.equals(controllerClass) ||
                    ReportDetailController.class.equals(controllerClass) || BillingController.class.equals(controllerClass))) {
                mTabDictionary.get(tab).openController(controllerClass, arguments);
            }
        }
    }

    @Override
    public void onPause() {
        // This mirrors onResume: the sound manager, the current tab and the timer are paused or
        // stopped here and restarted there.
        context().getSoundManager().onPause();

        // The null check covers the case where the current tab has no controller yet.
        if (mTabDictionary.get(mTabCurrent) != null) {
            mTabDictionary.get(mTabCurrent).onPause();
        }

        context().timer.stop();

        super.onPause();
    }

    @Override
    public void onStop() {

        if (mTabDictionary.get(mTabCurrent) != null) {
            mTabDictionary.get(mTabCurrent).onStop();
        }

        // This undoes the setBillingListener call made in onViewCreated.
        context().getStoreManager().removeBillingListener();

        super.onStop();
    }

    public NavigationController getCurrentTabContent() {
        // Returns null if the current tab has no controller yet.
        return mTabDictionary.get(mTabCurrent);
    }


    @Override
    public void closeController() {
        // Backing out of the tab screen asks for confirmation. "Yes" logs the player out through
        // the activity, while "No", or cancelling the dialog, just dismisses it.
        new BkAlertDialog.Builder(activity())
                .setCancelable(true)
                .setTitle(R.string.verify)
                .setMessage(getString(R.string.cancel_app_msg))
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity().onLogOutPlayer(null);
                    }
                })
                .build()
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();

        context().timer.start();

        context().getSoundManager().onResume();

        // Unlike onPause, there is no null check here. This relies on onCreateChildren having
        // built the current tab's controller.
        mTabDictionary.get(mTabCurrent).onResume();

        context().getStoreManager().onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        mTabDictionary.get(mTabCurrent).onStart();

        // The EventTrackingManager is created at most once per session, on the first start that
        // finds it missing.
        if (context().session != null && context().session.eventTrackingManager == null) {
            context().session.eventTrackingManager = new EventTrackingManager(this);
        }

        notifyManagersOnUIThread();
    }

    private void notifyManagersOnUIThread() {
        // On the UI thread, the event manager is updated only when the tutorial manager did not
        // handle an event. From any other thread, only the tutorial step is posted, and the event
        // manager is not updated on that path.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            boolean isShowingTutorial = updateTutorialConfiguration();
            if (!isShowingTutorial) {

                updateEventManager();

            }
        } else {
            BkLog.w(TAG, "Attempting to call notifyManagers on a non UI Thread");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateTutorialConfiguration();
                }
            });
        }
    }

    /**
     * Shows the map controller on the given coordinate.
     */
    @Override
    public void showOnMap(Point pPoint) {
        // The tab switch creates the map controller on first use. The cast below holds because
        // createTabController always gives the map tab a MapController root, and showRoot leaves
        // that root as the first stack element.
        showTab(mTabMap);
        NavigationController tabController = mTabDictionary.get(mTabMap);
        tabController.showRoot();
        MapController mapController = (MapController) tabController.stack.firstElement();
        mapController.showOnMap(pPoint);
    }

    public void onResetMap() {
        // Does nothing when the map tab has never been opened.
        NavigationController tabController = mTabDictionary.get(mTabMap);
        if (tabController != null) {
            MapController mapController = (MapController) tabController.stack.firstElement();
            if (mapController != null)
                mapController.onResetMap();
        }
    }

    /**
     * Shows the map controller on the given alliance.
     */
    @Override
    public void showOnMap(PublicAlliance pAlliance) {
        // Same steps as the Point overload; only the target handed to the MapController differs.
        showTab(mTabMap);
        NavigationController tabController = mTabDictionary.get(mTabMap);
        tabController.showRoot();
        MapController mapController = (MapController) tabController.stack.firstElement();
        mapController.showOnMap(pAlliance);
    }

    /**
     * Shows the map controller on the given player.
     */
    @Override
    public void showOnMap(PublicPlayer pPlayer) {
        showTab(mTabMap);
        NavigationController tabController = mTabDictionary.get(mTabMap);
        tabController.showRoot();
        MapController mapController = (MapController) tabController.stack.firstElement();
        mapController.showOnMap(pPlayer);
    }

    /**
     * Shows the map controller on the given habitat.
     */
    @Override
    public void showOnMap(PublicHabitat pHabitat) {
        showTab(mTabMap);
        NavigationController tabController = mTabDictionary.get(mTabMap);
        tabController.showRoot();
        MapController mapController = (MapController) tabController.stack.firstElement();
        mapController.showOnMap(pHabitat);
    }

    @Override
    public boolean isMultiTouch() {
        // Multi-touch support follows the current tab's controller, falling back to the base
        // behaviour when that tab has none yet.
        return mTabDictionary.get(mTabCurrent) != null ? mTabDictionary.get(mTabCurrent).isMultiTouch() : super.isMultiTouch();
    }

    private void updateEventManager() {
        // Both the session and its tracking manager can be null, for example before onStart has
        // created the manager.
        if (context().session != null && context().session.eventTrackingManager != null) {
            context().session.eventTrackingManager.onEventNotificationReceived();
        }
    }
}
