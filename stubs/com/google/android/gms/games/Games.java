// Stand-in for Google Play Games services' Games: the achievements are kept in memory for this
// device's player (unlocked ids and steps reached) and each one sent is logged to logcat
// (android.util.Log); their overview is the games app's screen, opened by an intent of the games app
// (not installed here).
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    public static final Api<Object> API = new Api<Object>();

    public static final Achievements Achievements = new Achievements() {
        private final Set<String> mUnlocked = new HashSet<String>();
        private final Map<String, Integer> mSteps = new HashMap<String, Integer>();

        @Override
        public Intent getAchievementsIntent(GoogleApiClient apiClient) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage("com.google.android.play.games");
        }

        @Override
        public void unlock(GoogleApiClient apiClient, String id) {
            Log.d("PlayGames", "unlock " + id);
            mUnlocked.add(id);
        }

        @Override
        public void setSteps(GoogleApiClient apiClient, String id, int numSteps) {
            Log.d("PlayGames", "setSteps " + id + " " + numSteps);
            Integer steps = mSteps.get(id);
            mSteps.put(id, steps == null ? numSteps : Math.max(steps, numSteps));
        }
    };

    private Games() {
    }
}
