/*
 * An immutable description of one tutorial dialog: resource ids for its text and buttons, dialog
 * gravity, rewards, views to highlight, a screen to navigate to, and flags that TutorialEvent uses
 * to decide skipping, acknowledgement and registration. The constructor is private, so steps come
 * only from the nested builder, which starts from fixed defaults and whose setters each return the
 * builder for chaining. The fields are final, but the reward list, highlight list and Bundle are
 * kept by reference, not copied. TutorialEvent finds steps by identity, so a step's place in its
 * list depends on the exact instance built.
 */
package com.dorrefen.bk.tutorial;

import android.os.Bundle;
import android.view.Gravity;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.event.TrackableEventDefinition;

import java.util.ArrayList;
import java.util.List;

public class TutorialEventStep {
    /**
     * A Gravity value for where the dialog is placed; the builder defaults it to Gravity.CENTER.
     */
    private final int mDialogLocation;
    /**
     * A string resource id; -1, the builder default, means no content text, and TutorialEvent then
     * returns null.
     */
    private final int mContentTextId;
    private final int mNextButtonTextId;
    /**
     * A negative value means no cancel button text; the builder default is -1.
     */
    private final int mCancelButtonTextId;
    /**
     * TutorialEvent reports this as whether a close button is shown; the builder defaults it to
     * true.
     */
    private final boolean mShowsCancelBubble;
    /**
     * Null unless set; TutorialEvent passes it through unchanged as the step's reward map.
     */
    private final List<TrackableEventDefinition.RewardContainer> mRewardList;
    /**
     * Null or a list whose first element is the main highlight; a null or empty list means the
     * step highlights nothing.
     */
    private final List<ViewToHighlightDefinition> mHighlightDefinitionList;
    private final boolean mHighlightedViewIsClickable;
    private final boolean mIsArrowShown;
    /**
     * Returned as the required tab id; the builder default is -1.
     */
    private final int mRequiredTabController;
    private final Class<? extends Controller> mRequiredController;
    /**
     * Made non-null by setRequiredController() when that setter is called first, unless it is
     * overwritten afterwards.
     */
    private final Bundle mRequiredBundleForController;
    /**
     * In TutorialEvent, this stops advance() on a reward step and makes the last main step
     * skippable.
     */
    private final boolean mShouldAcknowledge;
    /**
     * While TutorialEvent's nearby-habitat flag is false, a step with this set is skipped.
     */
    private final boolean mShouldSkipBecauseNoNearbyFreeCastleWasFound;
    /**
     * A registration step is always skippable in TutorialEvent.shouldSkip().
     */
    private final boolean mIsRegisterStep;
    private final boolean mIsContinuesHandlingTicksAfterClick;

    private TutorialEventStep(final int pDialogLocation, final int pContentTextId, final int pNextButtonTextId, final int pCancelButtonTextId,
            final boolean pShowsCancelBubble, final List<TrackableEventDefinition.RewardContainer> pRewardList,
            final List<ViewToHighlightDefinition> pHighlightDefinitionList, final boolean pHighlightedViewIsClickable, final boolean pIsArrowShown,
            final int pRequiredTabController, final Class<? extends Controller> pRequiredController, final Bundle pRequiredBundleForController,
            final boolean pShouldAcknowledge, final boolean pShouldSkipBecauseNoNearbyFreeCastleWasFound, final boolean pIsRegisterStep,
            final boolean pIsContinuesHandlingTicksAfterClick) {

        this.mDialogLocation = pDialogLocation;
        this.mContentTextId = pContentTextId;
        this.mNextButtonTextId = pNextButtonTextId;
        this.mCancelButtonTextId = pCancelButtonTextId;
        this.mShowsCancelBubble = pShowsCancelBubble;
        this.mRewardList = pRewardList;
        this.mHighlightDefinitionList = pHighlightDefinitionList;
        this.mHighlightedViewIsClickable = pHighlightedViewIsClickable;
        this.mIsArrowShown = pIsArrowShown;
        this.mRequiredTabController = pRequiredTabController;
        this.mRequiredController = pRequiredController;
        this.mRequiredBundleForController = pRequiredBundleForController;
        this.mShouldAcknowledge = pShouldAcknowledge;
        this.mShouldSkipBecauseNoNearbyFreeCastleWasFound = pShouldSkipBecauseNoNearbyFreeCastleWasFound;
        this.mIsRegisterStep = pIsRegisterStep;
        this.mIsContinuesHandlingTicksAfterClick = pIsContinuesHandlingTicksAfterClick;
    }

    public int getDialogLocation() {
        return mDialogLocation;
    }

    public int getContentTextId() {
        return mContentTextId;
    }

    public int getNextButtonTextId() {
        return mNextButtonTextId;
    }

    public boolean isShowsCancelBubble() {
        return mShowsCancelBubble;
    }

    public int getCancelButtonTextId() {
        return mCancelButtonTextId;
    }

    public boolean isHighlightedViewIsClickable() {
        return mHighlightedViewIsClickable;
    }

    public List<TrackableEventDefinition.RewardContainer> getRewardList() {
        return mRewardList;
    }

    public boolean isArrowShown() {
        return mIsArrowShown;
    }

    public int getRequiredTabController() {
        return mRequiredTabController;
    }

    public Class<? extends Controller> getRequiredController() {
        return mRequiredController;
    }

    public Bundle getRequiredBundleForController() {
        return mRequiredBundleForController;
    }

    public boolean shouldAcknowledge() {
        return mShouldAcknowledge;
    }

    public boolean isShouldSkipBecauseNoNearbyFreeCastleWasFound() {
        return mShouldSkipBecauseNoNearbyFreeCastleWasFound;
    }

    public boolean isRegisterStep() {
        return mIsRegisterStep;
    }

    public List<ViewToHighlightDefinition> getHighlightDefinitionList() {
        return mHighlightDefinitionList;
    }

    public boolean isContinuesHandlingTicksAfterClick() {
        return mIsContinuesHandlingTicksAfterClick;
    }

    public static class TutorialEventStepBuilder {
        private int mDialogLocation;
        private int mContentTextId;
        private int mNextButtonTextId;
        private int mCancelButtonTextId;
        private boolean mShowsCancelBubble;
        private boolean mIsHighlightedViewClickable;
        private boolean mIsArrowShown;
        private List<TrackableEventDefinition.RewardContainer> mRewardList;
        private List<ViewToHighlightDefinition> mHighlightDefinitionList;
        private int mRequiredTabController;
        private Class<? extends Controller> mRequiredController;
        private Bundle mRequiredBundleForController;
        private boolean mShouldAcknowledge;
        private boolean mShouldSkipBecauseNoNearbyFreeCastleWasFound;
        private boolean mIsRegisterStep;
        private boolean mIsContinuesHandlingTicksAfterClick;

        /**
         * Defaults: a centred dialog, no content text, a "next" button, a close bubble, no cancel
         * text, no rewards, no highlights, no required screen, and every other flag false.
         */
        public TutorialEventStepBuilder() {
            this.mDialogLocation = Gravity.CENTER;
            this.mContentTextId = -1;
            // The only text id that has a real resource by default, so every step shows a next
            // button unless this is changed.
            this.mNextButtonTextId = R.string.next;
            this.mShowsCancelBubble = true;
            this.mCancelButtonTextId = -1;
            this.mIsHighlightedViewClickable = false;
            this.mIsArrowShown = false;
            this.mRewardList = null;
            this.mShouldAcknowledge = false;
            this.mHighlightDefinitionList = null;
            this.mRequiredTabController = -1;
            this.mRequiredController = null;
            this.mRequiredBundleForController = null;
            this.mShouldSkipBecauseNoNearbyFreeCastleWasFound = false;
            this.mIsRegisterStep = false;
            this.mIsContinuesHandlingTicksAfterClick = false;
        }

        /**
         * The builder's own lists and Bundle are handed to the step, so adding highlights to this
         * builder after build() also changes the step that was built.
         */
        public TutorialEventStep build() {
            return new TutorialEventStep(this.mDialogLocation, this.mContentTextId, this.mNextButtonTextId, this.mCancelButtonTextId,
                    this.mShowsCancelBubble, this.mRewardList, this.mHighlightDefinitionList, this.mIsHighlightedViewClickable, this.mIsArrowShown,
                    this.mRequiredTabController, this.mRequiredController, this.mRequiredBundleForController, this.mShouldAcknowledge,
                    this.mShouldSkipBecauseNoNearbyFreeCastleWasFound, this.mIsRegisterStep, this.mIsContinuesHandlingTicksAfterClick);
        }

        public TutorialEventStepBuilder setDialogLocation(int pDialogLocation) {
            this.mDialogLocation = pDialogLocation;
            return this;
        }

        public TutorialEventStepBuilder setContentTextId(int pContentTextId) {
            this.mContentTextId = pContentTextId;
            return this;
        }

        public TutorialEventStepBuilder setNextButtonTextId(int pButtonTextId) {
            this.mNextButtonTextId = pButtonTextId;
            return this;
        }

        public TutorialEventStepBuilder setShowsCancelBubble(boolean pShowsCancelBubble) {
            this.mShowsCancelBubble = pShowsCancelBubble;
            return this;
        }

        public TutorialEventStepBuilder setCancelButtonTextId(int pCancelButtonTextId) {
            this.mCancelButtonTextId = pCancelButtonTextId;
            return this;
        }

        public TutorialEventStepBuilder setHighlightedViewClickable(boolean pIsHighlightedViewClickable) {
            this.mIsHighlightedViewClickable = pIsHighlightedViewClickable;
            return this;
        }

        public TutorialEventStepBuilder setArrowShown(boolean pIsArrowShown) {
            this.mIsArrowShown = pIsArrowShown;
            return this;
        }

        public TutorialEventStepBuilder setRewardList(List<TrackableEventDefinition.RewardContainer> pRewardList) {
            this.mRewardList = pRewardList;
            return this;
        }

        public TutorialEventStepBuilder setShouldAcknowledge(boolean pShouldAcknowledge) {
            this.mShouldAcknowledge = pShouldAcknowledge;
            return this;
        }

        /**
         * Replaces any earlier highlights with a list holding only this one; passing null clears
         * them, so the step is no longer a highlight event.
         */
        public TutorialEventStepBuilder setHighlightDefinition(ViewToHighlightDefinition pHighlightDefinition) {
            if (pHighlightDefinition == null) {
                mHighlightDefinitionList = null;
            } else {
                mHighlightDefinitionList = new ArrayList<>(1);
                // Delegates to addHighlightDefinition(), which appends to the fresh list and
                // returns this builder.
                return this.addHighlightDefinition(pHighlightDefinition);
            }
            return this;
        }

        /**
         * Appends to the list and creates it on first use; the first definition added becomes the
         * main highlight.
         */
        public TutorialEventStepBuilder addHighlightDefinition(ViewToHighlightDefinition pHighlightDefinition) {
            if (mHighlightDefinitionList == null) {
                mHighlightDefinitionList = new ArrayList<>(1);
            }
            mHighlightDefinitionList.add(pHighlightDefinition);
            return this;
        }

        public TutorialEventStepBuilder setRequiredTabController(int pRequiredTabController) {
            this.mRequiredTabController = pRequiredTabController;
            return this;
        }

        /**
         * Also creates an empty Bundle when none is set, so the step carries a non-null bundle to
         * go with its controller.
         */
        public TutorialEventStepBuilder setRequiredController(Class<? extends Controller> pRequiredController) {
            this.mRequiredController = pRequiredController;
            // Order matters: a bundle set earlier is kept, while setRequiredBundleForController()
            // called later replaces the empty one.
            if (this.mRequiredBundleForController == null) {
                this.mRequiredBundleForController = new Bundle();
            }
            return this;
        }

        /**
         * Can set null even after setRequiredController() has created an empty bundle.
         */
        public TutorialEventStepBuilder setRequiredBundleForController(Bundle pRequiredBundleForController) {
            this.mRequiredBundleForController = pRequiredBundleForController;
            return this;
        }

        /**
         * The flag TutorialEvent reports as isNearbyHabitatRequired(), and the one it checks
         * against the nearby-habitat result when skipping.
         */
        public TutorialEventStepBuilder setShouldSkipBecauseNoNearbyFreeCastleWasFound(boolean pShouldSearchAndSkip) {
            this.mShouldSkipBecauseNoNearbyFreeCastleWasFound = pShouldSearchAndSkip;
            return this;
        }

        /**
         * Marks a registration step, which TutorialEvent reports through isRegistrationStep() and
         * always skips.
         */
        public TutorialEventStepBuilder setRegisterStep(boolean pIsRegisterStep) {
            this.mIsRegisterStep = pIsRegisterStep;
            return this;
        }

        /**
         * Stored as-is and returned by isContinuesHandlingTicksAfterClick() on the step and on
         * TutorialEvent; defaults to false.
         */
        public TutorialEventStepBuilder setContinuesHandlingTicksAfterClick(boolean pIsContinuesHandlingTicksAfterClick) {
            this.mIsContinuesHandlingTicksAfterClick = pIsContinuesHandlingTicksAfterClick;
            return this;
        }
    }
}
