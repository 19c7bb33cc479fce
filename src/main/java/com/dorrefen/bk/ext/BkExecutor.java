/*
 * Calls tick() on every registered receiver once per second from a single scheduler thread,
 * starting one second after start(). Receivers sit in a copy-on-write set, so register and
 * unregister may be called from any thread while ticks run, and each tick iterates a snapshot.
 * stop() needs a prior start(), since mSecondHandler is null until then. Each start() schedules a
 * new task, and stop() cancels only the task from the latest start().
 */
package com.dorrefen.bk.ext;

import com.dorrefen.bk.util.BkLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BkExecutor {

    private static final long INITIAL_DELAY = 1;
    private static final long TICK_SECS = 1;
    private static final int POOL_SIZE = 1;
    /**
     * A set, so registering the same receiver twice still gives one tick per second to it.
     */
    private final Set<TickReceiver> mTickReceivers = new CopyOnWriteArraySet<TickReceiver>();
    private ScheduledExecutorService mScheduler;
    private ScheduledFuture mSecondHandler;

    public BkExecutor() {
        // Only stop() cancels the task; the scheduler itself is never shut down here, so start()
        // can run again after stop().
        mScheduler = Executors.newScheduledThreadPool(POOL_SIZE);

    }

    public void start() {
        mSecondHandler = mScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                for (TickReceiver receiver : mTickReceivers) {
                    try {
                        // Each receiver's RuntimeException is caught and logged. Otherwise it
                        // would skip the remaining receivers, and a periodic task that throws gets
                        // no further runs.
                        receiver.tick();
                    } catch (RuntimeException e) {
                        BkLog.e(BkExecutor.class.getName(), "RuntimeException thrown on TickReceiver " + receiver, e);
                    }
                }

            }
        }, INITIAL_DELAY, TICK_SECS, TimeUnit.SECONDS);
    }

    public void stop() {
        // Passing true interrupts a tick that is running at that moment.
        mSecondHandler.cancel(true);
    }

    public void register(TickReceiver pReceiver) {
        mTickReceivers.add(pReceiver);
    }

    public void unregister(TickReceiver pReceiver) {
        mTickReceivers.remove(pReceiver);
    }

    public void clearReceivers() {
        mTickReceivers.clear();
    }

    public interface TickReceiver {
        void tick();
    }
}
