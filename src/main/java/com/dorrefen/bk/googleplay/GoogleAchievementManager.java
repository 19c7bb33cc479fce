package com.dorrefen.bk.googleplay;

import android.app.Activity;

import java.io.InputStream;

import com.dd.plist.PropertyListParser;
import com.dorrefen.tracking.achievement.AchievementManager;
import com.dorrefen.tracking.achievement.GameAchievementEvent;
import com.dorrefen.tracking.achievement.GameAchievements;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Achievements on Google Play Games, as listed in the asset achievements.plist. Progress is sent while
 * the activity is in the foreground, and the overview is the achievements screen of Google Play Games.
 */
public class GoogleAchievementManager extends AchievementManager {

	private static final int REQUEST_ACHIEVEMENTS = 5001;

	private final Activity mActivity;
	private final GoogleApiClient mClient;

	public GoogleAchievementManager(Activity activity) {
		mActivity = activity;
		mClient = new GoogleApiClient.Builder(activity).addApi(Games.API).build();
		try {
			InputStream in = activity.getAssets().open("achievements.plist");
			try {
				GameAchievements.updateFromNSObject(gameAchievements, PropertyListParser.parse(in));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			/* packaged incorrectly */
			throw new RuntimeException("could not load achievements file", e);
		}
	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onResume() {
		mClient.connect();
	}

	@Override
	public void onPause() {
		mClient.disconnect();
	}

	/**
	 * A completed achievement is unlocked; otherwise its percentage is the number of steps reached.
	 */
	@Override
	public void onAchieve(GameAchievementEvent gae) {
		if (mClient.isConnected()) {
			if (gae.completed) {
				Games.Achievements.unlock(mClient, gae.achievementId);
			} else {
				Games.Achievements.setSteps(mClient, gae.achievementId, (int) gae.percentage);
			}
		}
	}

	@Override
	public void onShowAchievements() {
		mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mClient), REQUEST_ACHIEVEMENTS);
	}

	@Override
	public boolean isShowOverviewEnabled() {
		return true;
	}
}
