/*
 * Keeps internal trackers in the order they were added and fans app events out to them. onCreate
 * initializes each tracker at most once, tracked in initializedTrackers, so calling it again after
 * add initializes only the new trackers. onTrack decodes each intent's type and calls the matching
 * tracker method, with GameEvent and Purchase payloads taken from the payload extra.
 */
package com.dorrefen.bk.ext;

import android.content.Intent;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.receiver.Trackers;
import com.dorrefen.tracking.GameEvent;
import com.dorrefen.tracking.Purchase;
import com.dorrefen.tracking.intern.InternTracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InternTrackers {

    // always iterate over the already added trackers and not over the already initialized trackers
    private final List<InternTracker> trackers = new ArrayList<InternTracker>();
    /**
     * Membership uses the trackers' equals and hashCode, so two equal trackers added separately
     * get initialized only once.
     */
    public final Set<InternTracker> initializedTrackers = new HashSet<InternTracker>();

    public void onCreate(BkActivity pActivity) {
        for (InternTracker tracker : trackers) {
            // don't reinit trackers
            if (!initializedTrackers.contains(tracker)) {
                initializedTrackers.add(tracker);
                tracker.onCreate(pActivity);
            }
        }
    }

    public void add(InternTracker pTracker) {
        trackers.add(pTracker);
    }

    public void onTrack(Intent pIntent) {
        for (InternTracker tracker : trackers) {
            // The intent type is decoded again for each tracker; intent types without a case here
            // reach no tracker method.
            switch (Trackers.IntentType.valueOf(pIntent)) {
                case GAME_EVENT:
                    // The payload extra must hold a GameEvent for this type (and a Purchase for
                    // PURCHASE), or the cast throws.
                    tracker.onGameEvent((GameEvent) pIntent.getSerializableExtra("payload"));
                    break;
                case INSTALL_REFERRER:
                    tracker.onInstall(pIntent);
                    break;
                case PURCHASE:
                    tracker.onPurchase((Purchase) pIntent.getSerializableExtra("payload"));
                    break;
                case APP_START:
                    tracker.onStart();
                    break;
                case APP_STOP:
                    tracker.onStop();
                    break;
                case APP_DESTROY:
                    tracker.onDestroy();
                    break;
            }
        }
    }
}
