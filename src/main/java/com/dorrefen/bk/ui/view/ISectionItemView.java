package com.dorrefen.bk.ui.view;

import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionListView;

/**
 *
 * A very basic mechanism for resetting, time and click events for {@link android.widget.TableLayout} cells or similar views.
 */
public interface ISectionItemView {
	/**
	 * If called, you will lose every change that might be made into the elements of the view, so the view can be reused for another item.
	 * 
	 */
	public abstract void resetView(SectionListView pSection, SectionItem pItem);

	/**
	 * Will be posted, when the timer changes. You should not refresh a section view or something else, which will cause an re-creating of a view.
	 * 
	 * @param pTimer
	 *            The timer, which is currently updated.
	 */
	public abstract void onTimerTick(BkCountDownTimer pTimer);

	/**
	 * Will be posted, when the timer is over.
	 * 
	 * 
	 * @param pTimer
	 *            The timer, which has finished.
	 */
	public abstract void onTimerFinished(BkCountDownTimer pTimer);
}
