/*
 * Base for list cell views that can run countdown timers and report clicks back to their section.
 * startTimer registers a tick timer with a controller and adds a listener, and each onTimerTick or
 * onTimerFinished call is passed on to every listener. resetView stops all timers before binding a
 * new section and item. setSectionListener makes a click on the whole cell send a CLICK
 * SectionEvent carrying that section and item.
 */
package com.dorrefen.bk.ui.view;

import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ITimerItemListener;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.common.section.SectionListView;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractSectionCellView extends RelativeLayout implements ISectionItemView {

    /**
     * Handle from the latest startTimer; each call overwrites it, while mBkTimers keeps every
     * handle.
     */
    private BkCountDownTimer mBkTimer;

    /** Every timer handle registered since the last stopTimer. */
    private final List<BkCountDownTimer> mBkTimers = new CopyOnWriteArrayList<BkCountDownTimer>();

    /**
     * Copy-on-write lists let the loops below iterate a snapshot, so a listener that starts or
     * stops a timer during a callback causes no ConcurrentModificationException.
     */
    private final List<ITimerItemListener> mTimerListeners = new CopyOnWriteArrayList<ITimerItemListener>();

    protected SectionItem item;
    protected BkActivity activity;
    protected BkContext mContext;

    protected SectionListView section;
    protected SectionListView.OnSectionItemEventListener sectionClickListener;
    
    /** The controller that orchestrates the timers used in our card. */
    private IControllerTimer mControllerTimer;

    public AbstractSectionCellView(BkActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
        mContext = activity.context();
    }

    public AbstractSectionCellView(BkActivity activity) {
        this(activity, null);
    }

    /**
     * Each call appends another listener and replaces mBkTimer. stopTimer unregisters every
     * handle registered since the last stop and clears every listener.
     */
    public void startTimer(IControllerTimer pControllerTimer, Date endTime, ITimerItemListener pTimerListener) {
        mControllerTimer = pControllerTimer;
        mTimerListeners.add(pTimerListener);
        mBkTimer = mControllerTimer.registerTickTimer(this, this, endTime);
        mBkTimers.add(mBkTimer);
    }

    public void stopTimer() {
        // If startTimer was never called there is no controller, so nothing is unregistered and
        // the lists are only cleared.
        if (mControllerTimer != null) {
            for (BkCountDownTimer t : mBkTimers) {
                mControllerTimer.unregisterTickTimer(t);
            }
        }
        mBkTimers.clear();
        mTimerListeners.clear();
    }

    @Override
    public void onTimerTick(BkCountDownTimer pTimer) {
        // Listeners are not matched to timers: with two timers started, each listener receives the
        // ticks of both.
        for (ITimerItemListener l : mTimerListeners) {
            l.onTick(pTimer);
        }
    }

    @Override
    public void onTimerFinished(BkCountDownTimer pTimer) {
        for (ITimerItemListener l : mTimerListeners) {
            l.onFinished(pTimer);
        }
    }

    @Override
    public void resetView(SectionListView pSection, final SectionItem pItem) {
        // Timers stop first so the previous item's countdown no longer reaches listeners once the
        // cell shows a new item.
        stopTimer();
        this.section = pSection;
        this.item = pItem;
        // This replaces any listener set by setSectionListener. The click handler reads the field
        // at click time, so clicks after a reset go to the section's listener.
        this.sectionClickListener = pSection.getOnItemClickListener();
    }

    public void setSectionListener(final DefaultSectionListener pSectionClickListener) {
        this.sectionClickListener = pSectionClickListener;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries this cell's own view id, not the id of a child view.
                sectionClickListener.onActionPerformed(new SectionEvent(section, AbstractSectionCellView.this, item, getId(), SectionEvent.TYPE.CLICK, false));
            }
        });
    }

    public SectionListView getSection() {
        return section;
    }

    public SectionItem getSectionItem() {
        return item;
    }
}
