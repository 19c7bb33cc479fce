/*
 * Shows server-tracked tutorial events, popped from the session database, in a single
 * BkTutorialDialog and reacts to that dialog's buttons. handleTutorialEvent wraps the first popped
 * event in a TutorialEvent and creates the dialog. A differently named event replaces the wrapper,
 * a returning same-named event can update its completion state, and an existing dialog is re-shown
 * or refreshed. The button callbacks send acknowledge, skip or abandon requests through network
 * tasks, or advance the event locally. mCurrentEvent and mTutorialDialog are always set together
 * and cleared together.
 */
package com.dorrefen.bk.tutorial;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.dialog.BkTutorialDialog;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.event.TrackingEvent;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.List;

/** This class is responsible to handle tutorials tracked by the server. */
public class ServerTrackedTutorialManager implements BkTutorialDialog.ITutorialActionCallback {
    private final Session mSession;
    private IServerTrackedTutorialEvent mCurrentEvent;
    /**
     * Null exactly when mCurrentEvent is null. Both are assigned at creation and cleared after the
     * last tutorial is acknowledged or in dismiss.
     */
    private BkTutorialDialog mTutorialDialog;

    public ServerTrackedTutorialManager(Session session) {
        mSession = session;
    }

    /**
     * Handle potential server-tracked tutorials pending in the database, and display them in a
     * dialog.
     * @param activity the parent activity
     * @return whether a tutorial was handled
     */
    public boolean handleTutorialEvent(final BkActivity activity) {
        // The result is true when an event was popped or a dialog already exists, even if nothing
        // new arrived.
        boolean eventHandled = false;
        TrackingEvent receivedTutorial = mSession.database.popTutorial();
        if (receivedTutorial != null) {
            eventHandled = true;
            BkLog.v(ServerTrackedTutorialManager.class.getSimpleName(), receivedTutorial.getName());
            if (mCurrentEvent != null) {
                // Events are matched by name only. A new name gets a fresh wrapper, which is shown
                // in the existing dialog.
                if (mCurrentEvent.getEvent().getName().compareTo(receivedTutorial.getName()) != 0) {
                    mCurrentEvent = new TutorialEvent(receivedTutorial, activity);
                    mTutorialDialog.setTutorialEvent(mCurrentEvent);
                } else {
                    // Completion is applied only once the server reports a completion time. It is
                    // copied from isSuccess, so a failed result leaves the event incomplete and a
                    // later pop can still set it.
                    if (receivedTutorial.getCompletedAt() != null && !mCurrentEvent.isCompleted()) {
                        //Update completed state of tutorial event
                        mCurrentEvent.setCompleted(receivedTutorial.isSuccess());
                        mTutorialDialog.setTutorialEvent(mCurrentEvent);
                    }
                }
            } else {
                mCurrentEvent = new TutorialEvent(receivedTutorial, activity);
                // The dialog is shown before it receives its event. The block below then finds it
                // showing and refreshes it.
                mTutorialDialog = new BkTutorialDialog(activity, this);
                showDialog(activity);

                mTutorialDialog.setTutorialEvent(mCurrentEvent);
            }
        }

        // This also runs when nothing was popped, so a dialog that is no longer showing is brought
        // back on each call.
        if (mTutorialDialog != null) {
            eventHandled = true;
            if (!mTutorialDialog.isShowing()) {
                showDialog(activity);
                activity.context().session.notifyObservers(Controller.OBSERVER_TYPE.NONE);
            } else {
                mTutorialDialog
                        .update(); // just refresh text
            }
        }
        return eventHandled;
    }

    /*
     * ITutorialActionCallback
     */

    @Override
    public void onPositiveAction(final IServerTrackedTutorialEvent tutorialEvent,
            final BkActivity activity) {
        // Acknowledge takes priority over skip, and skip takes priority over local advancing.
        if (tutorialEvent.shouldAcknowledge()) {
            // we send an ack to the server to show that the player has acknowledged this tutorial
            // event
            activity.runNetworkTask(new NetworkTask() {
                // Filled by doNetwork with the observer types the server request returns, then
                // read in onPostExecute.
                List<Controller.OBSERVER_TYPE> mObserverTypeList;

                @Override
                public void doNetwork() throws NetworkException, NetworkClientCommand {
                    mObserverTypeList = activity.context().session
                            .requestAcknowledgeEvent(tutorialEvent.getEvent().getId());
                }

                @Override
                public void onPostExecute() {
                    // The dialog stays open for non-final steps, so the next popped event reuses
                    // it. Only the last tutorial closes it and clears both fields.
                    if (tutorialEvent.isLastTutorial() && mTutorialDialog != null) {
                        mTutorialDialog.dismiss();
                        mCurrentEvent = null;
                        mTutorialDialog = null;
                    }
                    if (mObserverTypeList != null && !mObserverTypeList.isEmpty()) {
                        mSession.notifyObservers(mObserverTypeList);
                    }
                }
            });
        } else if (tutorialEvent.shouldSkip()) {
            activity.runNetworkTask(new NetworkTask() {
                @Override
                public void doNetwork() throws NetworkException, NetworkClientCommand {
                    // No result is handled here. The next server-tracked event still arrives
                    // through handleTutorialEvent.
                    activity.context().session.requestSkipEvent(tutorialEvent.getEvent().getId());
                }
            });
        } else {
            // advance returns true only for local steps that need no server call. The same event
            // is then re-bound so the dialog redraws its new step.
            if (tutorialEvent.advance()) {
                mTutorialDialog.setTutorialEvent(tutorialEvent);
                // TODO we should trigger something which create next tutorial step in database
                // and notify observers once again. Actually we don't want use same notification
                // which we use to mark tutorial as completed.
                activity.context().session.notifyObservers(Controller.OBSERVER_TYPE.NONE);
            }
        }
    }

    @Override
    public void onNegativeAction(final IServerTrackedTutorialEvent tutorialEvent,
            final BkActivity activity) {
        // Ending the tutorial needs confirmation. Cancel just closes the prompt.
        new BkAlertDialog.Builder(activity) //
                .setCancelable(true) //
                .setTitle(R.string.end_tutorial) //
                .setMessage(R.string
                        .do_you_really_want_to_finish_the_tutorial_it_can_amp_apos_t_be_accessed_at_any_later_time) //
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }) //
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // tell the server that the player has confirmed that he wants to
                        // abandon this tutorial
                        activity.runNetworkTask(new NetworkTask() {
                            @Override
                            public void doNetwork()
                                    throws NetworkException, NetworkClientCommand {
                                activity.context().session
                                        .requestAbandonEvent(tutorialEvent.getEvent().getId());
                            }
                        });

                        // The prompt closes as soon as the abandon request is started, without
                        // waiting for the server reply.
                        dialog.dismiss();
                    }
                })
                //
                .build().show();
    }

    /**
     * Clearing both fields makes the next popped event build a new dialog.
     */
    public void dismiss() {
        if (mTutorialDialog != null) {
            mTutorialDialog.dismiss();
            mCurrentEvent = null;
            mTutorialDialog = null;
        }
    }

    /*
     * Private methods
     */

    private void showDialog(final BkActivity activity) {
        // hide all other dialogs before showing the tutorial dialog
        activity.hideAllDialogs();

        mTutorialDialog.show();

        // restore proper dialog
        activity.showLastDialog();
    }
}
