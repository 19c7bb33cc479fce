package com.dorrefen.bk.model.event;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.SessionState;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.BkDialog;
import com.dorrefen.bk.dialog.BkDialogWrapper;
import com.dorrefen.bk.dialog.BkErrorDialog;
import com.dorrefen.bk.dialog.BkEventDialog;
import com.dorrefen.bk.dialog.IBkDialog;
import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.localization.ILocalizationManager;
import com.dorrefen.bk.model.server.BkServerEventFailedActionList;
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;
import com.dorrefen.bk.util.ActivityUtils;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.bk.util.FacebookStatusCallback;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives event dialogs for the logged-in player: picks the next event to show, records the
 * player's answers in a batch, sends the batch once nothing is left to show, and blacklists events
 * the server rejects. It also handles the buttons inside the event dialogs.
 */
public class EventTrackingManager implements BkEventDialog.IEventDialogListener, DialogInterface.OnDismissListener,
        DialogInterface.OnCancelListener, DialogInterface.OnShowListener {

    /**
     * The app version name is appended to this prefix, so the rated flag is kept separately for
     * each version. If the version lookup fails, the bare prefix is used as the key.
     */
    public static final String RATE_APP_PREFERENCE_KEY = EventTrackingManager.class.getSimpleName() + "_RateApp_";
    /** True when an event is being displayed. */
    private boolean mIsDisplayingDialog = false;
    /** All the actions on events that have been done by the player. */
    private transient EventBatchAction mBatchAction;
    /** The batch whose request is running. Its events stay filtered until the request ends. */
    private transient volatile EventBatchAction mSendingBatchAction;
    /** When a failed action list is returned from the server all its events are added to this set
     * to prevent them from being displayed again. */
    private final Set<String> mBlackListedEventSet;
    /** This variable is set to true to notify that we have performed a logout and we should
     * not be handling anymore events. */
    private final transient AtomicBoolean mIsFinished;
    /** The last shown event dialog.
     * It will be closed when event processing is stopped via {@link #onLogout()}. */
    private WeakReference<BkDialog> mLastShownDialog;
    /** The application controller will be used to perform operations, display messages, etc. */
    private final Controller mController;

    /* Facebook */
    private boolean mIsPublishPermissionGrantedDuringThisSession;

    public EventTrackingManager(Controller controller) {
        mController = controller;
        mIsFinished = new AtomicBoolean(false);
        // Synchronized because failed events are added from the network task's thread, while
        // getNextEventToDisplay reads the set on the thread that handles notifications.
        mBlackListedEventSet = Collections.synchronizedSet(new HashSet<String>());
        mIsPublishPermissionGrantedDuringThisSession = false;
    }

    /**
     * It should be called every time there is probably a new event. It may actually not display a
     * new event if one is already on screen or if one was absent.
     */
    public void onEventNotificationReceived() {

        // After onLogout no event is shown and no batch is sent.
        if (!mIsFinished.get()) {

            final Session session = mController.context().session;
            final Player player = session.player;
            final TrackableEventDefinition event = getNextEventToDisplay(player);
            if (event != null) {
                // While the localization file is not loaded, the event is not displayed. This call
                // only opens the file.
                if (!session.localizationManager.isLocalizationLoaded()) {
                    session.localizationManager.openLocalizationFile(mController.activity());
                } else {
                    displayEvent(event, mController);
                }
            } else {
                // The batch is only sent when no unanswered event remains. Answered events stay
                // hidden meanwhile, because getNextEventToDisplay filters them out using
                // mBatchAction and mSendingBatchAction.
                if (mBatchAction != null) {
                    // Take the batch and clear the field before the asynchronous send. Answers
                    // given while the request runs then go into a fresh batch instead of one that
                    // is already being sent.
                    final EventBatchAction eventBatchAction = mBatchAction;
                    mBatchAction = null;
                    mSendingBatchAction = eventBatchAction;
                    // Send to server to delete whatever was answered.
                    mController.activity().runNetworkTask(new NetworkTask() {
                        @Override
                        public void doNetwork() throws NetworkException, NetworkClientCommand {
                            try {
                                BkServerEventFailedActionList failedEvents =
                                    mController.context().session.requestBatchEventList(eventBatchAction);
                                // Check if any of the actions performed here failed.
                                // If something failed, we notify something and add the events that
                                // failed to black list.
                                if (failedEvents != null) {
                                    Collection<String> failedEventList =
                                        addFailedEventsToBlackList(failedEvents);

                                    // Runs on the network thread. The dialog method switches to the UI
                                    // thread itself.
                                    displayFailedEventsDialog(failedEventList, eventBatchAction);

                                    if (failedEvents.observerListToNotify != null) {
                                        // Notify the observers requested by the server
                                        session.notifyObservers(failedEvents.observerListToNotify);
                                    }
                                }
                            } finally {
                                if (mSendingBatchAction == eventBatchAction) {
                                    mSendingBatchAction = null;
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Displays the list of events that failed when the batch action was performed.
     * @param failedEventList Ids for all the events that failed.
     * @param batchAction The information regarding all the actions that were performed.
     */
    private void displayFailedEventsDialog(final Collection<String> failedEventList,
        final EventBatchAction batchAction) {
        // Dialogs must be created and shown on the UI thread, and this is reached from
        // NetworkTask.doNetwork.
        mController.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A set, so several failed events with the same localized title produce only one
                // entry in the message.
                Set<String> titleSet = new HashSet<String>(failedEventList.size());
                ILocalizationManager localizationManager =
                    mController.context().session.localizationManager;
                for (String failedEvent : failedEventList) {
                    BkServerTrackableEventClientInfo clientInfo =
                        batchAction.getClientInfoForCachedEvent(failedEvent);
                    // Events that are not in the batch's cache, or whose title has no
                    // localization, are left out of the message.
                    if (clientInfo != null) {
                        CharSequence title = localizationManager.getText(clientInfo.titleLocKey,
                            clientInfo.titleLocArgs);
                        if (title != null) {
                            titleSet.add(title.toString());
                        }
                    }
                }

                // No dialog is shown if none of the failed events produced a title, even though
                // they were still blacklisted.
                if (!titleSet.isEmpty()) {
                    IBkDialog dialog =
                        new BkErrorDialog.Builder(mController.activity()).
                        setTitle(R.string.error).
                        setMessage(R.string.the_following_event_s_could_not_be_accepted_x1,
                            StringUtils.urlArray(titleSet)).
                        setCancelable(true).
                        setDismissButton(R.string.ok).
                        build();
                    dialog.show();
                }
            }
        });
    }

    /**
     * Adds the failed events to the black list. This will prevent the events from being
     * displayed again.
     * @param failedEvents List of the failed events.
     * @return The list of failed events including all its type.
     */
    private Collection<String> addFailedEventsToBlackList(
        BkServerEventFailedActionList failedEvents) {
        // Abandon, acknowledge and skip entries are tracking event ids. Start entries are event
        // definition names. filterOutBlackListedEvents matches TrackingEvents by id and all other
        // events by name, so both kinds go into the same blacklist.
        Set<String> failedTrackingEventSet = new HashSet<String>();
        Set<String> failedTrackableDefinitionSet = new HashSet<String>();

        if (failedEvents.abandonArray != null && failedEvents.abandonArray.length > 0) {
            failedTrackingEventSet.addAll(Arrays.asList(failedEvents.abandonArray));
        }
        if (failedEvents.acknowledgeArray != null && failedEvents.acknowledgeArray.length > 0) {
            failedTrackingEventSet.addAll(Arrays.asList(failedEvents.acknowledgeArray));
        }
        if (failedEvents.skipArray != null && failedEvents.skipArray.length > 0) {
            failedTrackingEventSet.addAll(Arrays.asList(failedEvents.skipArray));
        }
        if (failedEvents.startArray != null && failedEvents.startArray.length > 0) {
            failedTrackableDefinitionSet.addAll(Arrays.asList(failedEvents.startArray));
        }

        // Both branches return the same set object, never null. It is empty when nothing failed.
        // Otherwise it holds the ids and names together.
        if (!failedTrackingEventSet.isEmpty() || !failedTrackableDefinitionSet.isEmpty()) {
            mBlackListedEventSet.addAll(failedTrackingEventSet);
            mBlackListedEventSet.addAll(failedTrackableDefinitionSet);

            final Collection<String> failedEventList = failedTrackingEventSet;
            failedEventList.addAll(failedTrackableDefinitionSet);

            return failedEventList;
        }

        return failedTrackingEventSet;
    }

    /**
     * Displays the dialog for a specific event.
     * @param event to be displayed.
     * @param controller The controller.
     */
    public void displayEvent(TrackableEventDefinition event, Controller controller) {
        // At most one event dialog at a time. A call while one is showing, or after logout, does
        // nothing.
        if (!mIsDisplayingDialog && !mIsFinished.get()) {
            IBkDialog dialog = new BkEventDialog.Builder(controller.activity()).
            setListener(this).setEvent(event).build();

            // The busy flag, the listeners and the weak reference are only set up when the builder
            // returns a BkEventDialog. Any other dialog is shown without blocking later events.
            if (dialog instanceof BkEventDialog) {
                BkEventDialog eventDialog = (BkEventDialog) dialog;
                eventDialog.setOnShowListener(this);
                eventDialog.setOnCancelListener(this);
                eventDialog.setOnDismissListener(this);
                mIsDisplayingDialog = true;

                // A weak reference, so that a dialog that is gone is not kept alive just to be
                // dismissed in onLogout.
                mLastShownDialog = new WeakReference<BkDialog>(eventDialog);
            }

            dialog.show();
        }
    }

    /**
     * Removes the elements in the list that are of a certain type.
     * @param eventList List to be processed.
     * @param type Type that is to be removed.
     * @return List not including the elements that have the given type.
     */
    public static <T extends TrackableEventDefinition>
    List<T> filterOutEventsWithType(List<T> eventList,
        TrackableEventDefinition.Type type) {
        // Returns null, never an empty list, when the input is null or every element has the given
        // type. Callers must treat null as "no events".
        List<T> returnedList = null;

        if (eventList != null) {
            for (T event : eventList) {
                // Assumes every event has a non-null type.
                if (!event.getType().equals(type)) {
                    if (returnedList == null) {
                        returnedList = new ArrayList<T> ();
                    }
                    returnedList.add(event);
                }
            }
        }

        return returnedList;
    }

    /**
     * Removes the elements in the list that have been answered.
     * @param eventList List to be processed.
     * @param batchAction List of batch actions that were performed.
     * @return List not including the elements that have been answered.
     */
    public static <T extends TrackableEventDefinition> List<T> filterOutAnsweredEvents(List<T> eventList,
        EventBatchAction batchAction) {
        // Returns the input list itself when there is nothing to filter, and a new list otherwise.
        // A caller that changes the result may therefore change the caller's source list.
        List<T> returnedList = eventList;

        if (eventList != null && batchAction != null && !batchAction.isEmpty()) {
            returnedList = new ArrayList<T>(eventList.size());
            for (T e : eventList) {
                if (!batchAction.isEventContained(e)) {
                    returnedList.add(e);
                }
            }
        }

        return returnedList;
    }

    public static <T extends TrackableEventDefinition> List<T> filterOutBlackListedEvents(
        List<T> eventList, Set<String> blackListedEventSet) {

        // Like filterOutAnsweredEvents, returns the same list instance when the blacklist is null
        // or empty.
        List<T> returnedList = eventList;

        if (eventList != null && blackListedEventSet != null && !blackListedEventSet.isEmpty()) {
            returnedList = new ArrayList<T>(eventList.size());
            for (T e : eventList) {
                // An element is kept unless it is a TrackingEvent whose id is blacklisted, or a
                // non-tracking event whose name is blacklisted.
                if (!((e instanceof TrackingEvent) &&
                    blackListedEventSet.contains(((TrackingEvent)e).getId())) &&
                    !(!(e instanceof TrackingEvent) && blackListedEventSet.contains(e.getName()))) {
                    returnedList.add(e);
                }
            }
        }

        return returnedList;
    }

    /**
     * Sorts the events by their type. Events of the same type are ordered as follows: <br/>
     * <b>World events by closest deadline, events without deadline last<br/>
     * Task events by id, tracking events before the others (which are ordered by name)<br/>
     * Info events by their highest priority action: events without action first,<br/>
     *     then those with a link starting with "http://", then the others,
     *     each alphabetically</b>
     * @param eventList The list of events to be sorted.
     */
    public static <T extends TrackableEventDefinition> void sortEventList(List<T> eventList) {
        if (eventList != null && !eventList.isEmpty()) {
            Comparator<T> comparator = new Comparator<T>() {
                @Override
                public int compare(T e1, T e2) {
                    int c = 0;

                    // The primary key is the natural order of the event types. Types not handled
                    // below compare equal, and because Collections.sort is stable they keep their
                    // input order.
                    c = e1.getType().compareTo(e2.getType());
                    if (c == 0) {
                        // Then by their deadlines
                        if (e1.getType().equals(TrackableEventDefinition.Type.WORLD_EVENT)) {
                            BkDate d1 = e1.getDeadline();
                            BkDate d2 = e2.getDeadline();

                            // Events without a deadline sort after all dated world events.
                            if (d1 == null && d2 == null) {
                                c = 0;
                            } else if (d1 == null) {
                                c = 1;
                            } else if (d2 == null) {
                                c = -1;
                            } else {
                                c = d1.compareTo(d2);
                            }
                        } else if (e1.getType().equals(TrackableEventDefinition.Type.TASK_EVENT)) {

                            // Tracking events come before other task events. Tracking events are
                            // ordered by id, the others by name.
                            if (e1 instanceof TrackingEvent && e2 instanceof TrackingEvent) {
                                c = ((TrackingEvent)e1).getId().compareTo(
                                    ((TrackingEvent)e2).getId());
                            } else if (e1 instanceof TrackingEvent) {
                                c = -1;
                            } else if (e2 instanceof TrackingEvent) {
                                c = 1;
                            } else {
                                c = e1.getName().compareTo(e2.getName());

                            }

                        } else if (e1.getType().equals(TrackableEventDefinition.Type.INFO_EVENT)) {

                            String e1HighestAction = getHighestPriorityActionFromEvent(e1);
                            String e2HighestAction = getHighestPriorityActionFromEvent(e2);

                            if (e1HighestAction != null && e2HighestAction != null) {
                                if (e1HighestAction.startsWith("http://") ||
                                    e2HighestAction.startsWith("http://")) {
                                    if (e1HighestAction.startsWith("http://") &&
                                        e2HighestAction.startsWith("http://")) {
                                        // Both are http links, order alphabetically
                                        c = e1HighestAction.compareTo(e2HighestAction);
                                    } else {
                                        if (e1HighestAction.startsWith("http://")) {
                                            c = -1;
                                        } else {
                                            c = 1;
                                        }
                                    }
                                } else {
                                    c = e1HighestAction.compareTo(e2HighestAction);
                                }
                            } else {
                                if (e1HighestAction == null) {
                                    if (e2HighestAction == null) {
                                        c = 0;
                                    } else {
                                        c = -1;
                                    }
                                } else {
                                    c = 1;
                                }
                            }
                        }
                    }

                    return c;
                }
            };

            // Sorts the given list in place.
            Collections.sort(eventList, comparator);
        }
    }

    /**
     * Returns the highest priority landing page link for this event. This is just a convenience
     * method to be used when sorting.
     * @param event Its highest priority link will be returned.
     * @return The highest priority link, or null if there isn't one.
     */
    public static String getHighestPriorityActionFromEvent(TrackableEventDefinition event) {
        String highestPriorityAction = null;

        if (event.getClientInfo() != null) {
            BkServerTrackableEventClientInfo clientInfo = event.getClientInfo();
            if (clientInfo.buttonList != null && !clientInfo.buttonList.isEmpty()) {
                // The empty string means "no link seen yet". A result that is still empty at the
                // end is returned as null.
                String buttonText = "";
                for (BkServerTrackableEventClientInfo.BkServerTrackableEventClientInfoButton info : clientInfo.buttonList) {
                    // A single button without a link makes the whole event rank as having no
                    // action, whatever the other buttons hold.
                    if (info.link == null) {
                        // If any is null then it has the highest priority and we can
                        // just end here.
                        buttonText = null;
                        break;
                    } else if (info.link.startsWith("http://")) {
                        if (!buttonText.startsWith("http://")) {
                            buttonText = info.link;
                        } else {
                            // Keep the alphabetically lower http link
                            int c = info.link.compareTo(buttonText);
                            if ( c < 0) {
                                buttonText = info.link;
                            }
                        }
                    } else if (!buttonText.startsWith("http://")) {
                        // Other links only count as long as no http link was found
                        if ("".equals(buttonText)) {
                            buttonText = info.link;
                        } else {
                            int c = info.link.compareTo(buttonText);
                            if (c < 0) {
                                buttonText = info.link;
                            }
                        }
                    }
                }

                if (!"".equals(buttonText)) {
                    highestPriorityAction = buttonText;
                }
            }
        }

        return highestPriorityAction;
    }

    /**
     * Gets the event that should be displayed next. Tutorial tracking events, answered events
     * and black listed events are skipped.
     * The completed tracking event with the earliest completion date is chosen first;
     * otherwise the first pending event after sorting with {@link #sortEventList(List)}.
     * @param player This object will be used to retrieve the list of events that should
     *  be evaluated.
     * @return The single event that should be displayed.
     */
    protected TrackableEventDefinition getNextEventToDisplay(Player player) {

        // Tutorial events are dropped only from the tracking list. Each filter may return null,
        // and the next one accepts null.
        List<TrackingEvent> questList =
            filterOutBlackListedEvents(
                filterOutAnsweredEvents(filterOutAnsweredEvents(
                    filterOutEventsWithType(player.getTrackingEventList(),
                        TrackableEventDefinition.Type.TUTORIAL_EVENT),
                    mBatchAction), mSendingBatchAction),
                mBlackListedEventSet);

        List<TrackableEventDefinition> trackableEventList =
            filterOutBlackListedEvents(
                filterOutAnsweredEvents(filterOutAnsweredEvents(player.getPendingEventList(),
                    mBatchAction), mSendingBatchAction),
                mBlackListedEventSet);

        TrackableEventDefinition event = null;
        List<TrackingEvent> completedEventList = null;

        // Completed quests take priority over every pending event, however the pending events
        // would sort.
        if (questList != null) {
            //Find quests with completed_at parameter
            for (TrackingEvent quest : questList) {
                if (quest.getCompletedAt() != null) {
                    if (completedEventList == null) {
                        completedEventList = new ArrayList<TrackingEvent> ();
                    }
                    completedEventList.add(quest);
                }
            }
        }

        if (completedEventList != null) {

            // Earliest completion date first. completedEventList only holds quests whose
            // getCompletedAt() is non-null.
            Collections.sort(completedEventList, new Comparator<TrackingEvent> () {
                @Override
                public int compare(TrackingEvent quest1, TrackingEvent quest2) {
                    //CompletedAt will always be set
                    return quest1.getCompletedAt().compareTo(quest2.getCompletedAt());
                }
            });

            event = completedEventList.get(0);
        } else {
            if (trackableEventList != null
                && !trackableEventList.isEmpty()) {
                // This may reorder the player's pending list itself when neither filter made a
                // copy.
                sortEventList(trackableEventList);

                event = trackableEventList.get(0);
            }
        }

        return event;
    }

    /**
     * Operate on user's answer to the event.
     *
     * @param eventDefinition
     *             The event definition that the user has answered.
     *
     * @param action
     *             The action to perform.
     */
    @Override
    public void onButtonPressed(TrackableEventDefinition eventDefinition, String action) {

        if (action != null) {
            // Action strings are compared exactly, so "rate_app" and "like_on_facebook" must match
            // what the event buttons carry.
            if (action.equals("rate_app")) {
                final BkActivity activity = mController.activity();
                final BkContext context = activity.context();

                String versionName = "";
                try {
                    versionName =
                            activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    BkLog.e(EventTrackingManager.class.getName(), "Could not retrieve package name");
                }
                // Remember that the app was rated for this game version
                SharedPreferences preferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                // commit() writes synchronously, so the flag is stored before the market is
                // opened.
                preferences.edit().putBoolean(RATE_APP_PREFERENCE_KEY + versionName, true).commit();
                context.getStoreManager().openMarketForApp(context.getPackageName());

            } else if (action.equals("like_on_facebook") ) {
                BkServerTrackableEventClientInfo clientInfo = eventDefinition.getClientInfo();
                shareOnFacebook(clientInfo);

            } else {
                //Check if it's a bookmark (app address)
                String linkPrefix = mController.getString(R.string.link_prefix);
                String linkShadowPrefix = mController.getString(R.string.link_shadow_prefix);

                // Empty prefixes are skipped because every string starts with "", which would open
                // any action as a link. "http" matches both http and https URLs. Actions that
                // match nothing are ignored.
                if (action.startsWith("http") || (!("".equals(linkPrefix)) && action.startsWith(linkPrefix)) || (!("".equals(linkShadowPrefix)) && action.startsWith(linkShadowPrefix))) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(action));
                    mController.activity().startActivity(i);
                }
            }
        }
    }

    @Override
    public void willDismissDialog(TrackableEventDefinition eventDefinition) {
        // Completed tracking events are acknowledged. Non-tracking definitions are started.
        // Tracking events that are not yet completed add nothing to the batch and stay pending.
        TrackingEvent event = isTrackingEventCompleted(eventDefinition);

        if (event != null || !(eventDefinition instanceof TrackingEvent)) {
            if (mBatchAction == null) {
                mBatchAction = new EventBatchAction();
            }
            if (event != null) {
                mBatchAction.acknowledgeEvent(event);
            } else {
                mBatchAction.startEvent(eventDefinition);
            }

            // Lock the input for a short while after the event was answered.
            mController.activity().lockInput(ActivityUtils.createLockInputMessage(2, 350));
        }
    }

    /**
     * Interface representing a listener called after an action taken from a facebook request
     * permission dialog.
     */
    private interface IFacebookRequestPermissionCallback {
        /**
         * Called when the current authenticated Facebook session has granted the
         * requested permission.
         * @param fbSession The correct Facebook session.
         * @param clientInfo The client info to be shared. It will be originally somewhat linked
         * to the event which was completed.
         */
        public void onPermissionGranted(com.facebook.Session fbSession, BkServerTrackableEventClientInfo clientInfo);
    }
    /**
     * Shares content on facebook. It will first open the Facebook session if it is not yet
     * opened, followed by a Facebook share dialog, or it will request the permission
     * the application requires.
     * This is an entry point for sharing, which will determine the conditions of the share
     * and call the correct API.
     * @param clientInfo The client info to be shared. It will be originally somewhat linked
     * to the event which was completed.
     */
    private void shareOnFacebook(final BkServerTrackableEventClientInfo clientInfo) {
        // With no active Facebook session, nothing happens.
        com.facebook.Session fbSession = com.facebook.Session.getActiveSession();
        if (fbSession != null && fbSession.isOpened()) {
            IFacebookRequestPermissionCallback listener =
                new IFacebookRequestPermissionCallback() {
                @Override
                public void onPermissionGranted(final com.facebook.Session fbSession,
                    BkServerTrackableEventClientInfo clientInfo) {
                    shareOnFacebookViaDialogs(fbSession, clientInfo);
                }
            };
            requestFacebookPublishPermission(fbSession, clientInfo, listener);
        } else {
            // A session that exists but is not open is opened for reading first. The share is
            // retried once it reports an opened state.
            if (fbSession != null) {
                final BkActivity activity = mController.activity();
                FacebookStatusCallback callback = new FacebookStatusCallback(activity) {
                    @Override
                    public void call(com.facebook.Session session, SessionState state, Exception exception) {
                        if (exception == null && state.isOpened()) {
                            shareOnFacebook(clientInfo);
                            // The callback removes itself after the retry, so later state changes
                            // of the session do not share again.
                            session.removeCallback(this);
                        }
                    }
                };
                fbSession.openForRead(new com.facebook.Session.OpenRequest(activity)
                        .setPermissions(FacebookStatusCallback.permissions)
                        .setCallback(callback));
            }
        }
    }

    /**
     * Takes care of requesting the publish permission if it wasn't already granted and the
     * requires permissions are not available.
     * @param fbSession The Facebook Session.
     * @param clientInfo The client info to be shared. It will be originally somewhat linked
     * to the event which was completed.
     * @param listener The object that will be called if permission was granted.
     */
    private void requestFacebookPublishPermission(final com.facebook.Session fbSession,
        final BkServerTrackableEventClientInfo clientInfo,
        final IFacebookRequestPermissionCallback listener) {
        final BkActivity activity = mController.activity();
        // Only the first entry is checked in the callback below, so it must stay the publish
        // permission.
        final List<String> NEEDED_PERMISSIONS = Arrays.asList("publish_actions");
        // The flag in isFacebookPermissionAvailable starts false, so the first share by this
        // manager always goes through a permission request, even if the session already holds the
        // permission.
        if (!isFacebookPermissionAvailable(NEEDED_PERMISSIONS, fbSession)) {
            FacebookStatusCallback callback = new FacebookStatusCallback(activity) {
                @Override
                public void call(com.facebook.Session session, SessionState state, Exception exception) {

                    if (exception == null && !state.isClosed()) {
                        if (com.facebook.Session.isPublishPermission(NEEDED_PERMISSIONS.get(0))) {
                            mIsPublishPermissionGrantedDuringThisSession = true;
                            listener.onPermissionGranted(fbSession, clientInfo);
                        }
                    }

                    // Removed in every case, so the callback reacts to only one state change,
                    // whether or not the permission was granted.
                    session.removeCallback(this);
                }
            };

            com.facebook.Session.NewPermissionsRequest newPermRequest =
                new com.facebook.Session.NewPermissionsRequest(activity, NEEDED_PERMISSIONS)
                .setCallback(callback);
            fbSession.requestNewPublishPermissions(newPermRequest);
        } else {
            listener.onPermissionGranted(fbSession, clientInfo);
        }
    }

    /**
     * Shares content on Facebook via a Facebook dialog. If a native Facebook app is found on this
     * device, the dialog will be presented via that app. Otherwise a WebDialog will be presented.
     * @param fbSession The Facebook session.
     * @param clientInfo The object containing the content that should be shared.
     */
    private void shareOnFacebookViaDialogs(com.facebook.Session fbSession,
        BkServerTrackableEventClientInfo clientInfo) {
        final BkActivity activity = mController.activity();
        final BkContext context = mController.context();
        final CharSequence name =
            context.session.localizationManager.getText(clientInfo.facebookNameLocKey,
                clientInfo.facebookNameLocArgs);
        final CharSequence description =
            context.session.localizationManager.getText(clientInfo.facebookDescLocKey,
                clientInfo.facebookDescLocArgs);
        final String picture =
            context.getString(R.string.fbcapturecastlepicture);
        final String link =
            context.getStoreManager().getHttpStoreLink(context.getPackageName());

        // The native share dialog is used when the installed Facebook app supports it. Otherwise a
        // feed WebDialog tied to fbSession is shown.
        boolean isNativeDialogAvailable =
            FacebookDialog.canPresentShareDialog(context, FacebookDialog.ShareDialogFeature.SHARE_DIALOG);

        if (isNativeDialogAvailable) {
            FacebookDialog shareDialog =
                new FacebookDialog.ShareDialogBuilder(activity)
                .setName(name.toString())
                .setDescription(description.toString())
                .setLink(link)
                .setPicture(picture)
                .build();

            shareDialog.present();
        } else {
            // Webview facebook dialog
            // Put together the dialog parameters
            Bundle params = new Bundle();
            params.putString("name", name.toString());
            params.putString("description", description.toString());
            params.putString("link", link);
            params.putString("picture", picture);
            params.putString("sdk", "3.14.1");

            // Show the Feed dialog
            WebDialog.OnCompleteListener listener = new WebDialog.OnCompleteListener() {


                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    // Nothing to do when the dialog completes
                }
            };

            WebDialog feedDialog = new WebDialog.FeedDialogBuilder(activity,
                fbSession, params)
                    .setOnCompleteListener(listener)
                    .build();

            // The WebDialog is wrapped so it is shown through the app's own dialog handling.
            BkDialogWrapper bkDialog = new BkDialogWrapper(feedDialog, activity);
            bkDialog.show();
        }
    }

    /**
     * Shares data on Facebook via the Graph API, if a Facebook session is opened.
     * @param clientInfo The object containing the information about the content to be shared.
     */
    private void shareOnFacebookViaAPI(BkServerTrackableEventClientInfo clientInfo) {
        com.facebook.Session session = com.facebook.Session.getActiveSession();
        if (session != null && session.isOpened()) {

            final BkActivity activity = mController.activity();
            final BkContext context = mController.context();

            final CharSequence name =
                context.session.localizationManager.getText(clientInfo.facebookNameLocKey,
                    clientInfo.facebookNameLocArgs);
            final CharSequence description =
                context.session.localizationManager.getText(clientInfo.facebookDescLocKey,
                    clientInfo.facebookDescLocArgs);

            Bundle postParams = new Bundle();
            postParams.putString("name", name.toString());
            postParams.putString("description", description.toString());
            postParams.putString("link",
                context.getStoreManager().getHttpStoreLink(context.getPackageName()));
            postParams.putString("picture",
                context.getString(R.string.fbcapturecastlepicture));
            // On success, the toast shows the id of the new post. On failure, it shows the error
            // message from Facebook.
            Request.Callback callback = new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    String postId = null;
                    // A failed request has no graph object
                    if (response.getGraphObject() != null) {
                        JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
                        try {
                            postId = graphResponse.getString("id");
                        } catch (JSONException e) {
                            BkLog.i(EventTrackingManager.class.getName(),
                                "JSON error " + e.getMessage());
                        }
                    }
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        Toast.makeText(activity.getApplicationContext(),
                                error.getErrorMessage(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity.getApplicationContext(),
                                postId,
                                Toast.LENGTH_LONG).show();
                    }
                }
            };

            Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);

            RequestAsyncTask task = new RequestAsyncTask(request);
            task.execute();
        }
    }

    /**
     * Returns true if the publish permission was granted during this session and all the
     * required permissions are granted and none of them was declined.
     * @param permissions The permissions required.
     * @param fbSession The Facebook Session.
     * @return True if all the required permissions are available, false otherwise.
     */
    private boolean isFacebookPermissionAvailable(Collection<String> permissions,
        com.facebook.Session fbSession) {
        Collection<String> permissionsGranted = fbSession.getPermissions();
        // Both conditions are required: the publish permission was granted by a request from this
        // manager, and the session lists every required permission.
        boolean isPermissionAvailable =
            (mIsPublishPermissionGrantedDuringThisSession
            && permissionsGranted.containsAll(permissions));

        if (isPermissionAvailable) {
            // Double check that the declined permissions list does not include
            // the required permissions.
            Collection<String> declinedPermissionList = fbSession.getDeclinedPermissions();
            // A permission can be listed as granted and still appear among the declined ones, so
            // the declined list is checked as well.
            for (String permission : permissions) {
                if (declinedPermissionList.contains(permission)) {
                    isPermissionAvailable = false;
                    break;
                }
            }
        }

        return isPermissionAvailable;
    }

    /**
     * Determine if a dismissed dialog corresponds to an event that was completed.
     * @param eventDefinition The completed event.
     * @return Returns the event when it was completed, or null if not completed.
     */
    private TrackingEvent isTrackingEventCompleted(TrackableEventDefinition eventDefinition) {
        TrackingEvent event = null;

        // A completed tracking event will be removed using the batch action system
        if (eventDefinition instanceof TrackingEvent &&
            ((TrackingEvent) eventDefinition).getCompletedAt() != null) {
            event = (TrackingEvent) eventDefinition;
        }

        return event;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // After logout the busy flag stays set, so the dismissal caused by onLogout starts nothing
        // new.
        if (!mIsFinished.get()) {
            mIsDisplayingDialog = false;
            mController.context().session.notifyObservers(Controller.OBSERVER_TYPE.NONE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Android also dismisses a dialog after it is cancelled, so onDismiss may run twice for
        // the same dialog. The logic there tolerates the repeat.
        onDismiss(dialog);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Sets the busy flag again for the dialog that is actually on screen.
        mIsDisplayingDialog = true;
    }

    public void onLogout() {
        // Set the flag before dismissing, so the onDismiss triggered below neither resets the busy
        // flag nor notifies observers.
        mIsFinished.set(true);

        if (mLastShownDialog != null) {
            BkDialog dialog = mLastShownDialog.get();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
