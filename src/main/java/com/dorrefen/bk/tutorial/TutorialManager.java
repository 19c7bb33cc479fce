package com.dorrefen.bk.tutorial;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.BkLegacyTutorialDialog;

import java.lang.ref.WeakReference;

/**
 * Picks either the server tracked tutorial or the legacy tutorial and forwards events to it. Only
 * a weak reference to the context is held, so every use has to cope with it being gone.
 */
public class TutorialManager {

    private final WeakReference<BkContext> mContextReference;

    private LegacyTutorial mLegacyTutorial;
    private ServerTrackedTutorialManager mServerTrackedTutorial;

    private boolean mIsServerTrackedTutorialEnabled = true;

    public TutorialManager(BkContext context) {
        mContextReference = new WeakReference<>(context);
    }

    /**
     * Handles the tutorial for the current game progress. Depending on whether the server tracked
     * tutorial is enabled, the event is passed to it, otherwise the legacy tutorial will be shown.
     *
     * @param activity is used to show the tutorial dialogs.
     * @return true if the event was handled, otherwise false.
     */
    public boolean handleTutorialEvent(BkActivity activity) {
        boolean eventHandled = false;

        BkContext context = mContextReference.get();
        if (context != null) {
            // The tutorial type is read again from the session defaults on every event, so a
            // change of the feature flag takes effect on the next event.
            setTutorialType(context.session.defaultvalues.featureServerTrackedTutorial);

            if (mIsServerTrackedTutorialEnabled) {
                eventHandled = mServerTrackedTutorial.handleTutorialEvent(activity);
            }
        }

        // This is a separate check rather than an else branch, so it also runs when the context is
        // gone, using the flag from the previous call.
        if (!mIsServerTrackedTutorialEnabled) {
            /**
             * Handle legacy tutorial.
             */
            if (!mLegacyTutorial.isPaused() && !mLegacyTutorial.isCompleted()) {
                // A step that is already shown is not shown again until resumeLegacyTutorial marks
                // it as not shown.
                if (!mLegacyTutorial.current().isShown()) {
                    new BkLegacyTutorialDialog(activity, mLegacyTutorial).show();
                    eventHandled = true;
                }
            } else if (!mLegacyTutorial.playerHasTooMuchPoints() && mLegacyTutorial.isCompleted() &&
                    !mLegacyTutorial.isLastShown()) {
                new BkLegacyTutorialDialog(activity, mLegacyTutorial).show();
                mLegacyTutorial.setLastShown();
                eventHandled = true;
            }
        }

        return eventHandled;
    }

    /**
     * Handle legacy tutorial events.
     *
     * @param type       of the event.
     * @param identifier is the identifier as string.
     */
    public void handleLegacyTutorialEvent(LegacyTutorialStep.Type type, String identifier) {
        if (!mIsServerTrackedTutorialEnabled) {
            mLegacyTutorial.handleEvent(type, identifier);
        }
    }

    /**
     * Method to check if the server tracked tutorial is active.
     *
     * @return true if server tracked tutorial is active, otherwise false.
     */
    public boolean isServerTrackedTutorialActivated() {
        return mIsServerTrackedTutorialEnabled;
    }

    /**
     * Checks if legacy tutorial state can be resumed.
     *
     * @return true if the current tutorial is legacy and not yet completed, otherwise false.
     */
    public boolean canBeResumed() {
        return !mIsServerTrackedTutorialEnabled && mLegacyTutorial != null &&
                !mLegacyTutorial.isCompleted();
    }

    /**
     * Resume legacy tutorial if it is not completed. The current legacy tutorial step is marked
     * as not shown and the observers are notified.
     */
    public void resumeLegacyTutorial() {
        if (canBeResumed()) {
            BkContext context = mContextReference.get();
            if (context != null) {
                mLegacyTutorial.resume();
                // Clearing the shown flag lets handleTutorialEvent show the current step again,
                // and the notification triggers that refresh.
                mLegacyTutorial.current().setShown(false);
                context.session.notifyObservers(Controller.OBSERVER_TYPE.NONE);
            }
        }
    }

    /**
     * Sets the tutorial type for current game progress. Type can be either the server tracked
     * tutorial or the legacy tutorial.
     *
     * @param isEnabled if true the server tracked tutorial will be activated, otherwise
     * its the legacy tutorial.
     */
    private void setTutorialType(boolean isEnabled) {
        // Switching type drops the other instance, so switching back builds a fresh one. Repeated
        // calls with the same value keep the existing instance.
        mIsServerTrackedTutorialEnabled = isEnabled;

        if (isEnabled && mServerTrackedTutorial == null) {
            mLegacyTutorial = null;
            BkContext context = mContextReference.get();
            // If the context is gone, no instance is created and the field stays null.
            if (context != null) {
                mServerTrackedTutorial = new ServerTrackedTutorialManager(context.session);
            }
        } else if (!isEnabled && mLegacyTutorial == null) {
            mServerTrackedTutorial = null;
            BkContext context = mContextReference.get();
            if (context != null) {
                mLegacyTutorial = new LegacyTutorial(context, context.worlds.getSelected(),
                        context.session);
            }
        }
    }

    /**
     * Dismisses the server tracked tutorial.
     */
    public void onLogout() {
        // This is null while the legacy tutorial is active or before the server tracked tutorial
        // was first enabled.
        if (mServerTrackedTutorial != null) {
            mServerTrackedTutorial.dismiss();
        }
    }

}
