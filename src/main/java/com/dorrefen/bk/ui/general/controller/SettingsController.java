/*
 * Builds the settings screen as one section of rows whose checked state comes from shared
 * preferences, the advertising manager and the push notification handler. generateDataSourceList
 * creates the data source and SettingsEventListener. generateSectionList fills the data source,
 * rebuilds mSelectionMap and hands that same set to the section; the listener later reads it
 * through getSelectionMap. When a support app is installed, onCreate also adds a right-hand button
 * that closes the screen and runs a session update after five seconds. The static setupSettings
 * gives stored flags a default of true the first time.
 */
package com.dorrefen.bk.ui.general.controller;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.general.datasource.SettingsDataSource;
import com.dorrefen.bk.ui.general.section.SettingsSection;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SettingsController extends ListViewController {
    private SettingsDataSource mDataSource;
    private SettingsEventListener mEventListener;
    /**
     * Holds the subtypes of rows shown checked. It is cleared and refilled in place on each
     * generateSectionList, so the section and getSelectionMap share one object.
     */
    private Set<Integer> mSelectionMap = new HashSet<Integer>();

	@Override
	public void onCreate() {
		super.onCreate();

		setTitle(R.string.preferences);

        // The session update button is added only when the context reports the support app as
        // installed.
        if (context().isSupportAppInstalled()) {
            // On a tap, the toast and close() run on the UI thread, and a new Timer runs its task
            // once after 5000 ms, matching the toast text.
            View.OnClickListener updateSessionButton = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // show toast message (popup shows for 2 seconds)
                    activity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(activity(), "Updating will start in 5 seconds", Toast.LENGTH_SHORT).show();
                            close();

                        }
                    });

                    (new Timer()).schedule(
                          new TimerTask() {
                              public void run() {
                                    // The timer task runs on the Timer's own thread and hands the
                                    // work to the activity's runNetworkTask. doNetwork skips the
                                    // update when there is no session.
                                    activity().runNetworkTask(new NetworkTask() {

                                        @Override
                                        public void doNetwork() throws NetworkException, NetworkClientCommand {
                                            if (context().session != null) {
                                                context().session.fireSessionUpdate();
                                            }
                                        }

                                        @Override
                                        public void onPostExecute() {
                                            super.onPostExecute();
                                            activity().runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    Toast.makeText(activity(), "Session updated!", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                    }, false);
                              }
                          },
                          5000L);
                }
            };
            setRightButton(R.drawable.alliance_member, updateSessionButton);
        }
	}
	
	@Override
	protected void generateDataSourceList() {
		mDataSource = new SettingsDataSource();
		mEventListener = new SettingsEventListener(this);
	}

	/**
	 * Returns the live set, not a copy. SettingsEventListener reads subtypes 13 and 14 from it to
	 * work out the push notification type before a change.
	 */
	public Set<Integer> getSelectionMap() {
		return mSelectionMap;
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();

		// Items must be in the data source before the section is built from it.
		mDataSource.generateSectionItemList(context(), this);

        // select current active settings
        mSelectionMap.clear();

        // load advertising settings
        if (context().getAdvertisingManagers().isEnabled()) {
            mSelectionMap.add(2);
        }

        // load music on/off setting
        addToSelectionMap("musicOn", 4);

        // load sound on/off setting
        addToSelectionMap("soundOn", 5);

        // load push notification settings
	    addToSelectionMap("notification-reminder_overwrite", 3);
        // Each preference key maps to one row subtype. notification-reminder_overwrite is not
        // given a default by setupSettings, so it stays unchecked until it is turned on.
        addToSelectionMap("notification_mission", 6);
        addToSelectionMap("notification_building", 7);
        addToSelectionMap("notification_knowledge", 8);
        addToSelectionMap("notification_unit", 9);
        addToSelectionMap("notification_transit", 10);
        addToSelectionMap("notification_resource_stock", 11);
        addToSelectionMap("notification_battle", 12);
        // Attack and new-message pushes come from the notification handler, not from preferences,
        // and are re-read on each rebuild.
        if (context().getNotificationHandler().isPushAttackEnabled()) {
            mSelectionMap.add(13);
        }
        if (context().getNotificationHandler().isPushNewMessageEnabled()) {
            mSelectionMap.add(14);
        }

		// add the list of sections
        aSectionList.add(new SettingsSection(mDataSource, activity(), this, mEventListener, mSelectionMap));

		return aSectionList;
	}

    /**
     * Adds pItemType when the boolean preference pPrefTag is true; a key that was never stored
     * reads as false.
     */
    private void addToSelectionMap(String pPrefTag, int pItemType) {
        if (prefs().getBoolean(pPrefTag, false)) {
            mSelectionMap.add(pItemType);
        }
    }

    /**
     * Writes true for each music, sound and local notification key that is not yet stored.
     * Existing values, including false, are left as they are, so calling it again changes nothing.
     */
    public static void setupSettings(BkContext pContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);

        setupSetting(prefs, "musicOn");
        setupSetting(prefs, "soundOn");

        setupSetting(prefs, "notification_mission");
        setupSetting(prefs, "notification_building");
        setupSetting(prefs, "notification_knowledge");
        setupSetting(prefs, "notification_unit");
        setupSetting(prefs, "notification_transit");
        setupSetting(prefs, "notification_resource_stock");
        setupSetting(prefs, "notification_battle");
    }

    private static void setupSetting(SharedPreferences pPrefs, String pPrefTag) {
        if (!pPrefs.contains(pPrefTag)) {
            // commit writes synchronously, so the default is stored before this method returns.
            pPrefs.edit().putBoolean(pPrefTag, true).commit();
        }
    }
}
