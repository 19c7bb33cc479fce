/*
 * Describes a trackable event as sent by the server: its name and derived type, deadlines, rewards
 * on success and on failure, conditions, completion limit and client info. onUpdate merges a
 * BkServerTrackableEvent into these fields and cuts each reward key to the text after its last
 * dot. The parsed reward getters then look those keys up in a GameModel to produce name, icon and
 * amount triples. The reward maps and condition list are final and refilled in place, so callers
 * holding them see later updates. updateRelationship does nothing.
 */
package com.dorrefen.bk.model.event;

import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.server.BkServerTrackableEvent;
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;
import com.dorrefen.bk.model.server.BkServerTrackableEventCondition;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.engine.parsing.IParseableObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TrackableEventDefinition implements IDatabaseChanged, IParseableObject {
    
    /**
     * Pairs a reward's name id and icon id, taken from a GameResource or Unit, with the amount
     * granted.
     */
    public static class RewardContainer {
        public final int nameId;
        public final int iconId;
        public final int value;
        
        public RewardContainer(final int nameId, final int iconId, final int value) {
            this.nameId = nameId;
            this.iconId = iconId;
            this.value = value;
        }
    }
    
    private String mName;
    private boolean mAreAllConditionsRequired;
    private BkDate mDeadline;
    /**
     * Stays null until an update carries a time limit.
     */
    private Integer mTimeLimitInSeconds;
    /**
     * Keys are reward names with everything up to the last dot removed; values are amounts.
     */
    private final Map<String, Integer> mRewardList = new HashMap<String, Integer>();
    private final Map<String, Integer> mRewardOnFailureList = new HashMap<String, Integer>();
    private final List<BkServerTrackableEventCondition> mConditionList = new ArrayList<BkServerTrackableEventCondition>();
    private int mCompletionLimit;
    private boolean mIsSkippable;
    private Type mType;
    private BkServerTrackableEventClientInfo mClientInfo;
    
    public void onCreate() {
        
    }
    
    public void onUpdate(final IParseableObject parseableObject) {
        if (parseableObject instanceof BkServerTrackableEvent) {
            final BkServerTrackableEvent trackableEvent = (BkServerTrackableEvent)parseableObject;
            
            // The type is derived from the name, so it is refreshed only when a name arrives.
            if (trackableEvent.eventName != null) {
                this.mName = trackableEvent.eventName;
                setType(mName);
            }
            
            // Primitive flags such as this one and canSkip are overwritten on every update, unlike
            // the null-checked fields.
            this.mAreAllConditionsRequired = trackableEvent.requiresAllConditions;
            
            if (trackableEvent.deadline != null) {
                this.mDeadline = new BkDate(trackableEvent.deadline.getTime(),
                        trackableEvent.context);
            }
            
            if (trackableEvent.timeLimitSeconds != null) {
                this.mTimeLimitInSeconds = trackableEvent.timeLimitSeconds;
            }
            
            if (trackableEvent.rewards != null) {
                // A non-null reward map replaces the whole previous map; a null one leaves it
                // unchanged.
                this.mRewardList.clear();
                
                for (final Map.Entry<String, Integer> reward : trackableEvent.rewards.entrySet()) {
                    String rewardName = reward.getKey().toLowerCase(Locale.US);
                    // Only keys starting with resource or unit, in any letter case, are kept, and
                    // each is cut to the text after its last dot. resource.x.gold becomes gold, a
                    // key with no dot is kept whole, and a key ending in a dot yields an empty
                    // name and is dropped.
                    if (rewardName.startsWith("resource") || rewardName.startsWith("unit")) {
                        rewardName = reward.getKey().substring(reward.getKey().lastIndexOf('.') + 1);
                        
                        if (rewardName.length() > 0) {
                            this.mRewardList.put(rewardName, reward.getValue());
                        }
                    }
                }
            }
            
            if (trackableEvent.rewardsOnFailure != null) {
                this.mRewardOnFailureList.clear();
                
                for (final Map.Entry<String, Integer> reward : trackableEvent.rewardsOnFailure
                        .entrySet()) {
                    String rewardName = reward.getKey();
                    // Failure rewards accept only resource keys; unit keys are skipped here.
                    if (rewardName.toLowerCase(Locale.US).startsWith("resource")) {
                        rewardName = rewardName.substring(rewardName.lastIndexOf('.') + 1);
                        
                        if (rewardName.length() > 0) {
                            this.mRewardOnFailureList.put(rewardName, reward.getValue());
                        }
                    }
                }
            }
            
            // A negative limit leaves the old value; any other limit is raised to at least 1, so 0
            // becomes 1 and 5 stays 5.
            if (trackableEvent.completionLimit > -1) {
                this.mCompletionLimit = Math.max(trackableEvent.completionLimit, 1);
            }
            
            // Conditions are copied into the existing list rather than replacing its reference.
            if (trackableEvent.conditions != null) {
                this.mConditionList.clear();
                this.mConditionList.addAll(trackableEvent.conditions);
            }
            
            if (trackableEvent.clientInfo != null) {
                this.mClientInfo = trackableEvent.clientInfo;
            }
            
            this.mIsSkippable = trackableEvent.canSkip;
        }
    }
    
    public void updateRelationship(final IDatabase database, final IParseableObject parseableObject) {
        
    }
    
    public String getName() {
        return this.mName;
    }
    
    public boolean areAllConditionsRequired() {
        return this.mAreAllConditionsRequired;
    }
    
    public BkDate getDeadline() {
        return this.mDeadline;
    }
    
    public Integer getTimeLimitInSeconds() {
        return this.mTimeLimitInSeconds;
    }
    
    /** @return the reward as an Map: name of reward (resourceId/unitId) :int */
    public Map<String, Integer> getRewardList() {
        // Returns the live map, not a copy.
        return this.mRewardList;
    }
    
    public Map<String, Integer> getRewardOnFailureList() {
        return this.mRewardOnFailureList;
    }
    
    public List<RewardContainer> getRewardListParsed(final GameModel pGameModel) {
        return getParsedRewardFrom(this.mRewardList, pGameModel);
    }
    
    public List<RewardContainer> getRewardOnFailureListParsed(final GameModel pGameModel) {
        return getParsedRewardFrom(this.mRewardOnFailureList, pGameModel);
    }
    
    public List<BkServerTrackableEventCondition> getConditionList() {
        return this.mConditionList;
    }
    
    public int getCompletionLimit() {
        return this.mCompletionLimit;
    }
    
    public boolean isSkippable() {
        return this.mIsSkippable;
    }
    
    public Type getType() {
        return this.mType;
    }
    
    public BkServerTrackableEventClientInfo getClientInfo() {
        return this.mClientInfo;
    }
    
    /**
     * Each key is tried first as a resource name and, failing that, as a unit base identifier. An
     * empty result is returned as null rather than as an empty list.
     */
    private List<RewardContainer> getParsedRewardFrom(final Map<String, Integer> pRewardMap,
            final GameModel pGameModel) {
        final List<RewardContainer> rewardContainerList = new ArrayList<RewardContainer>();
        
        for (final Map.Entry<String, Integer> reward : pRewardMap.entrySet()) {
            final GameResource gameResource = pGameModel.resources.findByName(reward.getKey());
            if (gameResource != null) {
                rewardContainerList.add(new RewardContainer(gameResource.nameId,
                        gameResource.iconId, reward.getValue()));
            }
            else {
                final Unit unit = pGameModel.units.findUnitByBaseIdentifier(reward.getKey());
                rewardContainerList.add(new RewardContainer(unit.nameId, unit.iconId, reward
                        .getValue()));
            }
        }
        
        if (rewardContainerList.isEmpty()) {
            return null;
        }
        return rewardContainerList;
    }
    
    /**
     * Matches the prefix case-insensitively, so World.x gives WORLD_EVENT; a name without one of
     * the four prefixes gets UNKNOWN_EVENT.
     */
    private void setType(final String pEventName) {
        final String tmpName = pEventName.toLowerCase(Locale.US);
        
        if (tmpName.startsWith("world.")) {
            this.mType = Type.WORLD_EVENT;
        }
        else if (tmpName.startsWith("task.")) {
            this.mType = Type.TASK_EVENT;
        }
        else if (tmpName.startsWith("info.")) {
            this.mType = Type.INFO_EVENT;
        }
        else if (tmpName.startsWith("tutorial.")) {
            this.mType = Type.TUTORIAL_EVENT;
        }
        else {
            this.mType = Type.UNKNOWN_EVENT;
        }
    }
    
    public enum Type {
        WORLD_EVENT, TASK_EVENT, INFO_EVENT, TUTORIAL_EVENT, UNKNOWN_EVENT;
    }
    
}
