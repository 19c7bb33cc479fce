package com.dorrefen.bk.controller;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorrefen.bk.activity.ControllerContainer;
import com.dorrefen.bk.util.ActivityUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A controller that contains other {@link Controller} classes.
 */
public abstract class GroupController extends Controller {

    /**
     * Reset to 0 at the start of every replaceView.
     */
    AtomicInteger animationEndedCnt = new AtomicInteger(0);

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        super.createView(inflater, container);
        // Children are created after this controller's own view exists.
        onCreateChildren(inflater, container);
    }

    /**
     * Creates the children of this controller's view.
     */
    public void onCreateChildren(LayoutInflater inflater, ViewGroup container) {
    }

    /**
     * Passes the close upward. The topmost group must override this, or the missing parent makes
     * it fail.
     */
    public void closeController() {
        parent().closeController();
    }

    public abstract void openController(Class<? extends Controller> controllerClass,
                                        Bundle arguments);

    /**
     * Replace old view with new view. May use animation.
     *
     * @param container     this group controller's content view
     * @param newView       the view of the newly opened controller.
     * @param inAnimationId new view animation
     * @param outAnimationId old view animation.
     * @param oldController the controller whose view is replaced.
     */
    public void replaceView(final ViewGroup container, final View newView, final int inAnimationId, final int outAnimationId,
                            final Controller oldController) {
        // Only the first child counts as the old view. The new view is added after it, so index 0
        // stays the old one. Without an old view, the new view appears with no animation or input
        // lock.
        View oldView = container.getChildAt(0);

        container.addView(newView);
        animationEndedCnt.set(0);
        if (oldView != null) {

            final Animation out = AnimationUtils.loadAnimation(activity(),
                    outAnimationId);

            oldView.startAnimation(out);

            final Animation in = AnimationUtils.loadAnimation(activity(), inAnimationId);

            // Input stays locked for the in-animation's duration, for example 300 ms when the
            // animation lasts 300 ms. The old view is not removed here.
            Message msg = ActivityUtils.createLockInputMessage(0, (int) in.getDuration());
            // Carries this group's view, the container, the old view and the old controller to the
            // handler of the lock-input message.
            msg.obj = new ControllerContainer(this.getView(), container, oldView, oldController);
            activity().lockInput(msg);

            newView.startAnimation(in);
        }
    }
}
