// Stand-in for Google Play Games services' Achievements: the achievements of the signed-in player.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Achievements {
    Intent getAchievementsIntent(GoogleApiClient apiClient);

    void unlock(GoogleApiClient apiClient, String id);

    void setSteps(GoogleApiClient apiClient, String id, int numSteps);
}
