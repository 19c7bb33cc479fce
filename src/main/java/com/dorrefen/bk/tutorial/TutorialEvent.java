/*
 * Turns one server-tracked tutorial event into a sequence of dialog steps and answers the tutorial
 * UI's questions about whichever step is current. The constructor builds three step sets from the
 * lowercased event name: the main steps, the success reward steps and a single failure reward
 * step. It starts on the first main step, or jumps straight to a reward step when the event
 * already has a completion time. advance() moves the one cursor, mCurrentStep, forward within the
 * list it is in, and setCompleted() moves it onto the reward steps. Every getter reads the step
 * under that cursor.
 */
package com.dorrefen.bk.tutorial;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.event.TrackableEventDefinition;
import com.dorrefen.bk.model.event.TrackingEvent;
import com.dorrefen.bk.model.server.BkServerTrackableEventCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TutorialEvent implements IServerTrackedTutorialEvent {
    /**
     * Each tutorial constant is a lowercase suffix matched with endsWith against the lowercased
     * event name; the public ones can also be read by other classes.
     */
    private static final String TUTORIAL_INFORMATION = "generalinformation";

    private static final String TUTORIAL_QUESTION = "question";

    private static final String TUTORIAL_RESEARCH_HALVE = "researchhalve";
    private static final String TUTORIAL_RESEARCH_START = "researchstart";
    private static final String TUTORIAL_RESEARCH_COMPLETE = "researchcomplete";

    private static final String TUTORIAL_MISSION_HALVE = "missionhalve";
    public static final String TUTORIAL_MISSION_START = "missionstart";

    private static final String TUTORIAL_RECRUITMENT_HALVE = "recruitmenthalve";
    public static final String TUTORIAL_RECRUITMENT_START = "recruitmentstart";
    private static final String TUTORIAL_RECRUITMENT_COMPLETE = "recruitmentcomplete";

    private static final String TUTORIAL_PRODUCTION_HALVE = "productionfacilityhalve";
    private static final String TUTORIAL_PRODUCTION_START = "productionfacilitystart";
    private static final String TUTORIAL_PRODUCTION_COMPLETE = "productionfacilitycomplete";

    private static final String TUTORIAL_WAREHOUSE_HALVE = "warehousehalve";
    private static final String TUTORIAL_WAREHOUSE_START = "warehousestart";
    private static final String TUTORIAL_WAREHOUSE_COMPLETE = "warehousecomplete";

    private static final String TUTORIAL_ATTACK_COMPLETE = "attackcomplete";
    public static final String TUTORIAL_ATTACK_START = "attackstart";

    private static final String TUTORIAL_HABITAT_RENAME = "habitatrename";
    private static final String TUTORIAL_REGISTRATION = "registration";
    private static final String TUTORIAL_CLOSE_START = "closestart";

    /**
     * Main steps shown while the event is running; empty when the event name matches no known
     * suffix.
     */
    private final List<TutorialEventStep> mTutorialStepList;
    /**
     * Reward steps shown after a successful completion; isCompleted() treats being on any of them
     * as completed.
     */
    private final List<TutorialEventStep> mOnSuccessRewardsStepList;
    /**
     * Single reward step for a failed completion; reaching it ends advancing, because advance()
     * picks no list for it.
     */
    private final TutorialEventStep mOnFailureRewardsStep;
    private final TrackingEvent mTrackingEvent;
    private final BkActivity mActivity;
    /**
     * The only mutable position in the event; it may point into the main list, the success list or
     * at the failure step.
     */
    private TutorialEventStep mCurrentStep;
    /**
     * Starts false and is changed only through setNearbyHabitatFound(); shouldSkip() reads it for
     * steps that need a nearby habitat.
     */
    private boolean mIsNearbyHabitatFound;

    public TutorialEvent(final TrackingEvent pTrackingEvent, final BkActivity pActivity) {
        this.mTrackingEvent = pTrackingEvent;
        this.mActivity = pActivity;

        mOnSuccessRewardsStepList = TutorialEvent.getSuccessStepFor(pTrackingEvent, pActivity);
        mOnFailureRewardsStep = TutorialEvent.getFailedStepFor(pTrackingEvent, pActivity);
        mIsNearbyHabitatFound = false;

        // The main steps are read before the completion check, so a completed event can still
        // override the first step below.
        mTutorialStepList = TutorialEvent.getStepsForEvent(pTrackingEvent, pActivity);
        if (mTutorialStepList != null && !mTutorialStepList.isEmpty()) {
            mCurrentStep = mTutorialStepList.get(0);
        }
        // An event that arrives already completed skips its main steps entirely and opens on the
        // success or failure reward step.
        if (pTrackingEvent.getCompletedAt() != null) {
            setCompleted(pTrackingEvent.isSuccess());
        }
        // The check runs after setCompleted(), so an unknown event name only throws when the event
        // is still uncompleted.
        if (mCurrentStep == null) {
            throw new RuntimeException("Received tutorial without steps: " + pTrackingEvent.getName());
        }
    }

    /**
     * Maps the event name to its main steps; an unmatched name yields an empty list, not null.
     */
    private static List<TutorialEventStep> getStepsForEvent(final TrackingEvent pEventDefinition, final BkActivity pActivity) {
        List<TutorialEventStep> subStepList = new ArrayList<>();

        if (pEventDefinition != null) {
            // Locale.US keeps lowercasing independent of the device locale, so suffix matching
            // does not change with the user's language settings.
            String eventName = pEventDefinition.getName().toLowerCase(Locale.US);
            // The first matching suffix in this chain wins, so a new suffix that ends with an
            // existing one must be checked before it.
            if (eventName.endsWith(TUTORIAL_QUESTION)) {
                subStepList.addAll(TutorialEventUtils.getStepsForQuestion());
            } else if (eventName.endsWith(TUTORIAL_INFORMATION)) {
                subStepList.addAll(TutorialEventUtils.getStepsForInformation());
            } else if (eventName.endsWith(TUTORIAL_PRODUCTION_START)) {
                subStepList.addAll(TutorialEventUtils.getStepsForProductionFacilityStart(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_PRODUCTION_HALVE)) {
                subStepList.addAll(TutorialEventUtils.getStepsForProductionFacilityHalve(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_PRODUCTION_COMPLETE)) {
                subStepList.addAll(TutorialEventUtils.getStepsForProductionFacilityComplete(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_WAREHOUSE_START)) {
                subStepList.addAll(TutorialEventUtils.getStepsForWarehouseStart(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_WAREHOUSE_HALVE)) {
                subStepList.addAll(TutorialEventUtils.getStepsForWarehouseHalve(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_WAREHOUSE_COMPLETE)) {
                subStepList.addAll(TutorialEventUtils.getStepsForWarehouseComplete(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_MISSION_START)) {
                subStepList.addAll(TutorialEventUtils.getStepsForMissionStart(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_MISSION_HALVE)) {
                subStepList.addAll(TutorialEventUtils.getStepsForMissionHalve(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_RESEARCH_START)) {
                subStepList.addAll(TutorialEventUtils.getStepsForResearchStart(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_RESEARCH_HALVE)) {
                subStepList.addAll(TutorialEventUtils.getStepsForResearchHalve(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_RESEARCH_COMPLETE)) {
                subStepList.addAll(TutorialEventUtils.getStepsForResearchComplete(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_RECRUITMENT_START)) {
                subStepList.addAll(TutorialEventUtils.getStepsForRecruitmentStart(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_RECRUITMENT_HALVE)) {
                subStepList.addAll(TutorialEventUtils.getStepsForRecruitmentHalve(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_RECRUITMENT_COMPLETE)) {
                subStepList.addAll(TutorialEventUtils.getStepsForRecruitmentComplete(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_ATTACK_START)) {
                subStepList.addAll(TutorialEventUtils.getStepsForAttackStart(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_ATTACK_COMPLETE)) {
                subStepList.addAll(TutorialEventUtils.getStepsForAttackComplete(pActivity));
            } else if (eventName.endsWith(TUTORIAL_HABITAT_RENAME)) {
                subStepList.addAll(TutorialEventUtils.getStepsForHabitatRename(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_REGISTRATION)) {
                subStepList.addAll(TutorialEventUtils.getStepsForRegistration());
            } else if (eventName.endsWith(TUTORIAL_CLOSE_START)) {
                subStepList.addAll(TutorialEventUtils.getStepsForCloseStart());
            }
        }
        return subStepList;
    }

    /**
     * Only eight suffixes get their own success steps; every other event name gets one generic
     * acknowledged reward step.
     */
    private static List<TutorialEventStep> getSuccessStepFor(final TrackingEvent pEventDefinition, final BkActivity pActivity) {
        List<TutorialEventStep> subStepList = new ArrayList<>();

        if (pEventDefinition != null) {
            String eventName = pEventDefinition.getName().toLowerCase(Locale.US);
            if (eventName.endsWith(TUTORIAL_PRODUCTION_COMPLETE)) {
                subStepList.addAll(TutorialEventUtils.getSuccessStepsForProductionFacilityComplete(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_WAREHOUSE_COMPLETE)) {
                subStepList.addAll(TutorialEventUtils.getSuccessStepsForWarehouseComplete(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_MISSION_HALVE)) {
                subStepList.addAll(TutorialEventUtils.getSuccessStepsForMissionHalve(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_RESEARCH_COMPLETE)) {
                subStepList.addAll(TutorialEventUtils.getSuccessStepsForResearchComplete(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_RECRUITMENT_COMPLETE)) {
                subStepList.addAll(TutorialEventUtils.getSuccessStepsForRecruitmentComplete(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_ATTACK_START)) {
                subStepList.addAll(TutorialEventUtils.getSuccessStepsForAttackStart(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_HABITAT_RENAME)) {
                subStepList.addAll(TutorialEventUtils.getSuccessStepsForHabitatRename(pEventDefinition, pActivity));
            } else if (eventName.endsWith(TUTORIAL_CLOSE_START)) {
                subStepList.addAll(TutorialEventUtils.getSuccessStepsForCloseStart(pEventDefinition, pActivity));
            } else {
                // Generic fallback: shows the event's parsed rewards with an OK button and no
                // close bubble, and needs acknowledgement.
                subStepList.add(
                        new TutorialEventStep.TutorialEventStepBuilder().setContentTextId(R.string.received_reward)
                                .setNextButtonTextId(R.string.ok)
                                .setRewardList(pEventDefinition.getRewardListParsed(pActivity.context().session.model)).setShouldAcknowledge(true)
                                .setShowsCancelBubble(false).build()
                );
            }
        }
        return subStepList;
    }

    /**
     * Built for every non-null event, whatever its name, from the rewards the event gives on
     * failure.
     */
    private static TutorialEventStep getFailedStepFor(final TrackingEvent pEventDefinition, final BkActivity pActivity) {
        TutorialEventStep eventStep = null;

        if (pEventDefinition != null) {
            eventStep = new TutorialEventStep.TutorialEventStepBuilder().setContentTextId(R.string.received_reward).setNextButtonTextId(R.string.ok)
                    .setRewardList(pEventDefinition.getRewardOnFailureListParsed(pActivity.context().session.model)).setShouldAcknowledge(true)
                    .setShowsCancelBubble(false).build();
        }
        return eventStep;
    }

    @Override
    public int getPreferredDialogLocation() {
        return mCurrentStep.getDialogLocation();
    }

    @Override
    public CharSequence getContentText() {
        // Stays null when the step has no content text id; the builder's default of -1 means "no
        // text".
        Spanned htmlContentTest = null;
        if (mCurrentStep.getContentTextId() >= 0) {
            String contentText = mActivity.getString(mCurrentStep.getContentTextId());
            // The string resource is parsed as HTML, so markup in the text is rendered as styled
            // spans.
            htmlContentTest = Html.fromHtml(contentText);
        }
        return htmlContentTest;
    }

    @Override
    public List<TrackableEventDefinition.RewardContainer> getRewardMap() {
        return mCurrentStep.getRewardList();
    }

    @Override
    public boolean hasCloseButton() {
        return mCurrentStep.isShowsCancelBubble();
    }

    @Override
    public CharSequence getCancelButtonText() {
        // A negative id means the step has no such button, and the caller gets null instead of a
        // string.
        return mCurrentStep.getCancelButtonTextId() >= 0 ? mActivity.getString(mCurrentStep.getCancelButtonTextId()) : null;
    }

    @Override
    public CharSequence getNextButtonText() {
        return mCurrentStep.getNextButtonTextId() >= 0 ? mActivity.getString(mCurrentStep.getNextButtonTextId()) : null;
    }

    @Override
    public TrackingEvent getEvent() {
        return mTrackingEvent;
    }

    @Override
    public boolean isCompleted() {
        // By operator precedence this reads (not null and in the success list) or is the failure
        // step, so either reward outcome counts as completed.
        return mCurrentStep != null && mOnSuccessRewardsStepList.contains(mCurrentStep) || mCurrentStep == mOnFailureRewardsStep;
    }

    @Override
    public boolean shouldSkip() {
        boolean condition = false;
        // Any one condition with the identifier "never" is enough; the loop stops at the first one
        // it finds.
        for (BkServerTrackableEventCondition conditionInfo : mTrackingEvent.getConditionList()) {
            if (conditionInfo.identifier.compareTo("never") == 0) {
                condition = true;
                break;
            }
        }
        // Skip when any of four cases holds: the current step is the last main step and the event
        // has a "never" condition; it is a registration step; it needs a nearby habitat that is
        // not known to exist; or it is the last main step and needs acknowledgement. For example,
        // with three main steps, index 2 equals size minus 1, so it counts as last. indexOf
        // compares by identity, because TutorialEventStep does not override equals.
        return mTutorialStepList.indexOf(mCurrentStep) == mTutorialStepList.size() - 1 && condition || mCurrentStep.isRegisterStep()
                // nearbyHabitatFound = false means it wasn't checked so far or it was checked and nothing was found
                || mCurrentStep.isShouldSkipBecauseNoNearbyFreeCastleWasFound() && !mIsNearbyHabitatFound
                || (mTutorialStepList.indexOf(mCurrentStep) == mTutorialStepList.size() - 1 && mCurrentStep.shouldAcknowledge());
    }

    @Override
    public boolean shouldAcknowledge() {
        // Only a reward step can ask for acknowledgement here; a main step's acknowledge flag is
        // seen only by shouldSkip().
        return isCompleted() && mCurrentStep.shouldAcknowledge();
    }

    @Override
    public boolean advance() {
        boolean didAdvance = false;
        List<TutorialEventStep> list = null;
        // After completion, only a success step picks a list; on the failure step, list stays null
        // and the method returns false.
        if (isCompleted()) {
            if (mOnSuccessRewardsStepList.contains(mCurrentStep)) {
                list = mOnSuccessRewardsStepList;
            }
        } else {
            list = mTutorialStepList;
        }
        if (list != null) {
            int index = list.indexOf(mCurrentStep);
            // Moves by exactly one step and never past the end. For example, with a two-step
            // success list, index 0 advances to 1, but at index 1 the check 1 < 1 fails and false
            // is returned.
            if (!shouldAcknowledge() && !shouldSkip() && index >= 0 && index < list.size() - 1) {
                mCurrentStep = list.get(index + 1);
                didAdvance = true;
            }
        }
        return didAdvance;
    }

    @Override
    public boolean isLastTutorial() {
        // True on the failure step, or on an acknowledgement step of the close-start event,
        // regardless of which list that step is in.
        return mCurrentStep == mOnFailureRewardsStep || (mCurrentStep.shouldAcknowledge() && mTrackingEvent.getName().toLowerCase(Locale.US).endsWith
                (TUTORIAL_CLOSE_START));
    }

    @Override
    public void setCompleted(final boolean pIsSuccess) {
        if (pIsSuccess) {
            // Calling this again with success keeps the current position inside the success list,
            // so later calls do not restart the rewards.
            if (!mOnSuccessRewardsStepList.contains(mCurrentStep)) {
                mCurrentStep = mOnSuccessRewardsStepList.get(0);
            }
        } else {
            // Failure always replaces the cursor, even if a success reward step was showing.
            mCurrentStep = mOnFailureRewardsStep;
        }
    }

    @Override
    public boolean isHighlightEvent() {
        return mCurrentStep.getHighlightDefinitionList() != null && !mCurrentStep.getHighlightDefinitionList().isEmpty();
    }

    @Override
    public List<ViewToHighlightDefinition> getHighlightDefinitionList() {
        return mCurrentStep.getHighlightDefinitionList();
    }

    @Override
    public ViewToHighlightDefinition getMainHighlightDefinition() {
        ViewToHighlightDefinition highlightDefinition = null;
        // The first entry is the main highlight, so the order of addHighlightDefinition() calls
        // decides which view is primary.
        if (mCurrentStep.getHighlightDefinitionList() != null && !mCurrentStep.getHighlightDefinitionList().isEmpty()) {
            highlightDefinition = mCurrentStep.getHighlightDefinitionList().get(0);
        }
        return highlightDefinition;
    }

    @Override
    public boolean isArrowShown() {
        return mCurrentStep.isArrowShown();
    }

    @Override
    public boolean isHighlightWantToBePressed() {
        return mCurrentStep.isHighlightedViewIsClickable();
    }

    @Override
    public int getRequiredTabId() {
        return mCurrentStep.getRequiredTabController();
    }

    @Override
    public Class<? extends Controller> getRequiredController() {
        return mCurrentStep.getRequiredController();
    }

    @Override
    public Bundle getRequiredBundleForController() {
        return mCurrentStep.getRequiredBundleForController();
    }

    @Override
    public boolean isRegistrationStep() {
        return mCurrentStep.isRegisterStep();
    }

    @Override
    public boolean isNearbyHabitatRequired() {
        return mCurrentStep.isShouldSkipBecauseNoNearbyFreeCastleWasFound();
    }

    @Override
    public void setNearbyHabitatFound(boolean isNearbyHabitatFound) {
        // Only shouldSkip() reads this, and only for steps flagged as needing a nearby habitat.
        this.mIsNearbyHabitatFound = isNearbyHabitatFound;
    }

    @Override
    public boolean isContinuesHandlingTicksAfterClick() {
        return mCurrentStep.isContinuesHandlingTicksAfterClick();
    }
}
