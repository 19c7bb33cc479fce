/*
 * Loads an ordered list of tutorial steps from the binary plist asset "tutorial.plist" and tracks
 * the player's current step for one world in the default shared preferences. The constructor
 * parses every array entry into a LegacyTutorialStep and resumes at the index stored under the
 * world's step key, or at 0 if none is stored. handleEvent moves forward only when the fired event
 * matches the current step, skipping steps whose preconditions fail, and then saves the new index.
 * The pause flag is one key shared by all worlds, while the step index and the completed-shown
 * flag are keyed per world identifier.
 */
package com.dorrefen.bk.tutorial;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.NSArray;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.BkServerWorld;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Tutorial definition.
 */
public class LegacyTutorial {
    
    private static final String TUTORIAL_PAUSE_KEY = "tutorial-pause";
    private static final String TUTORIAL_STEP_KEY = "tutorial-step";
    private static final String TUTORIAL_COMPLETED_SHOWN_KEY = "tutorial-completed-shown";
    
    /**
     * Players with more points than this count as finished: 21 points makes isCompleted true, but
     * 20 does not.
     */
    private static final int NO_TUTORIAL_POINTS_THRESHOLD = 20;
    private final Session session;
    
    /**
     * Built once in the constructor. For a world with identifier 7 this is "tutorial-step-7".
     */
    private final String worldStepKey;
    private final String worldCompletedKey;
    private final SharedPreferences prefs;
    
    /**
     * Parsed in the plist's array order. advance and the stored index both rely on this order.
     */
    private List<LegacyTutorialStep> steps;
    private LegacyTutorialStep current;
    
    public LegacyTutorial(BkContext context, BkServerWorld world, Session session) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.session = session;

		/* generate keys for current world*/
        worldStepKey = String.format("%s-%d", TUTORIAL_STEP_KEY, world.identifier);
        worldCompletedKey = String.format("%s-%d", TUTORIAL_COMPLETED_SHOWN_KEY, world.identifier);
        
        try {
            InputStream fis = context.getResources().getAssets().open("tutorial.plist");
            NSArray response;
            try {
                response = (NSArray) BinaryPropertyListParser.parse(fis);
            } finally {
                fis.close();
            }
            NSObject[] nsObjects = response.getArray();
            
            steps = new ArrayList<>(nsObjects.length);
            // TODO we could cache this already interpreted object to speed the loading process
            // up.
            for (int i = 0; i < nsObjects.length; i++) {
                steps.add(LegacyTutorialStep.instantiateFromNSObject(nsObjects[i]));
            }
        } catch (Exception e) {
			/* packaged incorrectly */
            throw new RuntimeException("could not load tutorial definition file", e);
        }
        
        // The stored value is a position in steps, so it only stays valid while the asset keeps
        // the same number and order of entries.
        current = steps.get(prefs.getInt(worldStepKey, 0));
    }
    
    /**
     * Fires an event.
     *
     * @param type           type of the event.
     * @param baseIdentifier the identifier of the base building/knowledge/...
     */
    public void handleEvent(LegacyTutorialStep.Type type, String baseIdentifier) {
        if (current.getType().equals(type)) {
            // A step with no base identifier accepts any identifier of the matching type.
            // Otherwise the identifiers must be equal.
            if (current.getBaseIdentifier() == null ||
                    (current.getBaseIdentifier() != null && current.getBaseIdentifier().equals
                            (baseIdentifier))) {
                // The index is written even if advance could not move past the last step, so the
                // stored value always mirrors current.
                advance();
                // saving the current step
                prefs.edit().putInt(LegacyTutorial.this.worldStepKey, steps.indexOf(current))
                        .commit();
            }
        }
    }
    
    public boolean isPaused() {
        return prefs.getBoolean(TUTORIAL_PAUSE_KEY, false);
    }
    
    public boolean playerHasTooMuchPoints() {
        return session.player.getPoints() > NO_TUTORIAL_POINTS_THRESHOLD;
    }
    
    public boolean isCompleted() {
        // Points above the threshold win first. Otherwise the result depends on whether the
        // current step's type is COMPLETED, because current always comes from steps and its index
        // is below size.
        return playerHasTooMuchPoints() ? true : steps.indexOf(current) < steps.size() ?
                current.getType().equals(LegacyTutorialStep.Type.COMPLETED) : true;
    }
    
    public boolean isLastShown() {
        return prefs.getBoolean(worldCompletedKey, false);
    }
    
    public void setLastShown() {
        prefs.edit().putBoolean(worldCompletedKey, true).commit();
    }
    
    public LegacyTutorialStep current() {
        return current;
    }
    
    public void pause() {
        prefs.edit().putBoolean(TUTORIAL_PAUSE_KEY, true).commit();
    }
    
    public void resume() {
        prefs.edit().putBoolean(TUTORIAL_PAUSE_KEY, false).commit();
    }
    
    // -------------------------------------------------------------------------------------------
    // Private Methods
    // -------------------------------------------------------------------------------------------
    
    // advance to the next tutorial step whose preconditions are met
    private void advance() {
        // Recurses past each step whose preconditions fail. With steps at indexes 3 and 4 failing,
        // a call at index 2 lands on 5. Movement stops at the last step, even if that step fails
        // its preconditions.
        if (steps.size() > steps.indexOf(current) + 1) {
            current = steps.get(steps.indexOf(current) + 1);
            
            // check preconditions
            if (!current.preconditionsMet(session)) {
                advance();
            }
        }
    }
}
