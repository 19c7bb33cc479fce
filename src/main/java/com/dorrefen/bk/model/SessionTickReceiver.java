/*
 * Buffers count-down timer and session-update requests that may be posted from other threads, and
 * applies them on each executor tick. Post methods append actions to one of two pending lists,
 * each under its own lock. On each tick, each pending list is swapped for a fresh one and its
 * actions are replayed onto the timer list or the session event queue. The tick then advances
 * every timer and triggers at most one session update once the earliest queued time has passed.
 * The session is held weakly, and once it is gone ticks do nothing, so posted actions only take
 * effect on a later tick while the session still exists.
 */
package com.dorrefen.bk.model;

import android.util.Pair;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ext.BkExecutor;
import com.dorrefen.bk.ext.BkHandler;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SessionTickReceiver implements BkExecutor.TickReceiver {
    public static final String                                  TAG                           = Session.class
                                                                                                            .getName();
    /**
     * Pending timer actions; not final because tickCountDownTimerList replaces it with a new list
     * under mCountDownLock, so actions posted during a replay land in the next batch.
     */
    private List<Pair<GeneralAction, Object>>                   mCountDownTimerActionList;
    /**
     * Live timers, read and changed only inside the tick path, after pending actions have been
     * replayed.
     */
    private final List<BkCountDownTimerOLD>                     mCountDownTimerList;
    private final SessionEventQueue                             mEventQueue;
    /**
     * Pending session-update actions, swapped out under mEventLock the same way as the timer
     * actions.
     */
    private List<Pair<GeneralAction, UpdateSessionContainer>>   mEventQueueActionList;
    private final Lock                                          mCountDownLock;
    private final Lock                                          mEventLock;
    /**
     * Weak so this receiver does not keep the session reachable; tick checks for null before doing
     * anything.
     */
    private WeakReference<Session>                              mSessionReference;
    private final IUpdateSession                                mUpdateRunnable;
    private BkHandler.IThrowableHandler                         mThrowableHandler;

    public enum CountDownTimerAction {
        ADD, REMOVE,
    }

    /**
     * Shared by both pending lists: REMOVE_FROM_CONTROLLER carries a controller class, CLEAR_ALL
     * carries null, and ADD and REMOVE carry a timer or an update container.
     */
    private enum GeneralAction {
        ADD, REMOVE, REMOVE_FROM_CONTROLLER, CLEAR_ALL,
    }

    public interface IUpdateSession {
            /**
             * @param params
             *            may be null
             */
            void updateSession(Map<String, String> params) throws NetworkException, NetworkClientCommand;
    }

    /**
     * @param session
     * @param t throwable handler
     */
    public SessionTickReceiver(Session session, final BkHandler.IThrowableHandler t, IUpdateSession updateRunnable) {
        super();

        mUpdateRunnable = updateRunnable; 
    	
        mCountDownTimerActionList = new ArrayList<Pair<GeneralAction, Object>>();
        mCountDownTimerList = new ArrayList<BkCountDownTimerOLD>();
        mEventQueueActionList = new ArrayList<Pair<GeneralAction, UpdateSessionContainer>>();
        mSessionReference = new WeakReference<Session>(session);
        mEventQueue = new SessionEventQueue(session);
        mCountDownLock = new ReentrantLock();
        mEventLock = new ReentrantLock();
        mThrowableHandler = t;
    }

    /**
     * The action is applied to the timer list on the next tick; REMOVE goes through
     * List.remove(Object), so it matches by equals.
     */
    public void postCountDownTimerAction(CountDownTimerAction action, BkCountDownTimerOLD countDownTimer) {
        addElementToCountDownTimerActionList(new Pair<GeneralAction, Object>(getGeneralActionFrom(action),
            countDownTimer));
    }

    /**
     * Queues removal of every timer whose controller, or whose controller's parent, has exactly
     * this class.
     */
    public void postCountDownRemoveFromControllerAction(Class<? extends Controller> controllerType) {
        addElementToCountDownTimerActionList(new Pair<GeneralAction, Object>(GeneralAction.REMOVE_FROM_CONTROLLER,
            controllerType));
    }

    public void postCountDownRemoveAllAction() {
        addElementToCountDownTimerActionList(new Pair<GeneralAction, Object>(GeneralAction.CLEAR_ALL, null));
    }

    public void postClearSessionUpdateQueue() {
        addElementToEventQueue(new Pair<GeneralAction, UpdateSessionContainer>(GeneralAction.CLEAR_ALL, null));
    }

    /**
     * The Long is unboxed into the container, so it must not be null; the queued update carries
     * null params.
     */
    public void postAddSessionUpdate(final Long time) {
        addElementToEventQueue(new Pair<GeneralAction, UpdateSessionContainer>(GeneralAction.ADD,
            new UpdateSessionContainer(time)));
    }

    public void postAddSessionUpdate(final Long time, final Map<String, String> params) {
        addElementToEventQueue(new Pair<GeneralAction, UpdateSessionContainer>(GeneralAction.ADD,
            new UpdateSessionContainer(time, params)));
    }

    @Override
    public void tick() {
        // Without a live session, nothing is ticked and pending actions stay queued.
        Session session = mSessionReference.get();
        if (session != null) {
            tickCountDownTimerList(session);
            tickEventQueue(session);
        }
    }

    private void tickCountDownTimerList(Session session) {
        // check pending actions on CountDownTimer
        if (!mCountDownTimerActionList.isEmpty()) {
            // The lists are swapped rather than copied, so the lock is held for two assignments
            // only and replay runs outside it; posting threads never wait on timer callbacks. The
            // emptiness check above runs without the lock, so an action posted at the same moment
            // may wait for a later tick.
            List<Pair<GeneralAction, Object>> tmpList;
            mCountDownLock.lock();
            try {
                tmpList = mCountDownTimerActionList;
                mCountDownTimerActionList = new ArrayList<Pair<GeneralAction, Object>>();
            }
            finally {
                mCountDownLock.unlock();
            }
            for (Pair<GeneralAction, Object> element : tmpList) {
                modifyCountDownTimerListWithAction(element.first, element.second);
            }
        }

        // walk through CountDownTimer list again and update current millis left
        int tmpListCount = mCountDownTimerList.size();
        // Walking backwards lets remove(i) drop a finished timer without shifting entries not yet
        // visited; with three timers, removing index 2 leaves indexes 1 and 0 where they were.
        for (int i = tmpListCount - 1; i >= 0; i--) {
            BkCountDownTimerOLD countDownTimer = mCountDownTimerList.get(i);
            // A timer with zero or fewer millis left gets onTimerFinished and is removed in the
            // same pass, so it finishes once; any other timer gets onTimerTick.
            if (countDownTimer.getMillisLeft(session) <= 0) {
                countDownTimer.getEvent().onTimerFinished(countDownTimer, session);
                mCountDownTimerList.remove(i);
            }
            else {
                countDownTimer.getEvent().onTimerTick(countDownTimer, session);
            }
        }
    }

    private void modifyCountDownTimerListWithAction(GeneralAction action, Object data) {
        if (action.equals(GeneralAction.ADD)) {
            mCountDownTimerList.add((BkCountDownTimerOLD)data);
        }
        else if (action.equals(GeneralAction.REMOVE)) {
            mCountDownTimerList.remove((BkCountDownTimerOLD)data);
        }
        else if (action.equals(GeneralAction.CLEAR_ALL)) {
            mCountDownTimerList.clear();
        }
        else if (action.equals(GeneralAction.REMOVE_FROM_CONTROLLER)) {
            // clear all countdown timers for controllers
            Class<? extends Controller> controller = forceCastToControllerClass(data);
            BkCountDownTimerOLD countDownTimer;
            Controller controllerItem;
            int countDownTimerSize = mCountDownTimerList.size();
            for (int i = countDownTimerSize - 1; i >= 0; i--) {
                countDownTimer = mCountDownTimerList.get(i);
                controllerItem = countDownTimer.getController();
                if (controllerItem != null) {
                    BkLog.i(TAG, "countdowntimer: unregister type:"+countDownTimer.getController().getClass()+" current:"+controller);
                }
                // Uses class equality, not instanceof, so a subclass of the given type does not
                // match; a timer without a controller is never removed here.
                if (controllerItem != null && (controllerItem.getClass().equals(controller) || 
                		(controllerItem.parent() != null && controllerItem.parent().getClass().equals(controller)))) {
                    mCountDownTimerList.remove(i);
                }
            }
        }
    }
    
    /**
     * The data is a controller class only for REMOVE_FROM_CONTROLLER, the one action this is
     * called for.
     */
    @SuppressWarnings("unchecked")
	private Class<? extends Controller> forceCastToControllerClass(Object object) {
    	return (Class<? extends Controller>)object;
    }

    private void tickEventQueue(Session session) {
        // check pending actions on EventQueue
        if (!mEventQueueActionList.isEmpty()) {
            List<Pair<GeneralAction, UpdateSessionContainer>> tmpList;
            mEventLock.lock();
            try {
                tmpList = mEventQueueActionList;
                mEventQueueActionList = new ArrayList<Pair<GeneralAction, UpdateSessionContainer>>();
            }
            finally {
                mEventLock.unlock();
            }
            for (Pair<GeneralAction, UpdateSessionContainer> element : tmpList) {
                modifyEventQueueWithAction(element.first, element.second);
            }
        }

        // Fires only when the earliest key is strictly before the session time: with key 1000 and
        // session time 1000, nothing happens until the time passes 1000. The update uses that
        // first entry's params, which may be null.
        if (!mEventQueue.isEmpty() && mEventQueue.firstKey() < session.getTime()) {
            try {
                mUpdateRunnable.updateSession(mEventQueue.firstEntry().getValue());
            }
            catch (NetworkException e) {
                // Network failures go to the handler instead of escaping tick;
                // NetworkClientCommand is routed to onHandleError rather than onHandleException.
                mThrowableHandler.onHandleException(e);
            }
            catch (NetworkClientCommand e) {
                mThrowableHandler.onHandleError(e);
            }
        }
    }

    /**
     * Only ADD and CLEAR_ALL change the event queue, and they are the only actions this class
     * posts to it.
     */
    private void modifyEventQueueWithAction(GeneralAction action, UpdateSessionContainer data) {
        if (action.equals(GeneralAction.ADD)) {
            mEventQueue.put(data.time, data.params);
        }
        else if (action.equals(GeneralAction.CLEAR_ALL)) {
            mEventQueue.clear();
        }
    }

    private void addElementToCountDownTimerActionList(Pair<GeneralAction, Object> element) {
        mCountDownLock.lock();
        try {
            mCountDownTimerActionList.add(element);
        }
        finally {
            mCountDownLock.unlock();
        }
    }

    private void addElementToEventQueue(Pair<GeneralAction, UpdateSessionContainer> element) {
        mEventLock.lock();
        try {
            mEventQueueActionList.add(element);
        }
        finally {
            mEventLock.unlock();
        }
    }

    /**
     * REMOVE maps to GeneralAction.REMOVE, and ADD keeps the ADD default.
     */
    private GeneralAction getGeneralActionFrom(CountDownTimerAction countDownTimerAction) {
        GeneralAction action = GeneralAction.ADD;
        if (countDownTimerAction.equals(CountDownTimerAction.REMOVE)) {
            action = GeneralAction.REMOVE;
        }

        return action;
    }
    
    /**
     * One queued session update: its due session time and optional request params.
     */
    private static class UpdateSessionContainer {
        public final long                time;
        public final Map<String, String> params;

        public UpdateSessionContainer(long time, Map<String, String> params) {
            super();
            this.time = time;
            this.params = params;
        }

        public UpdateSessionContainer(long time) {
            super();
            this.time = time;
            this.params = null;
        }
    }
}
