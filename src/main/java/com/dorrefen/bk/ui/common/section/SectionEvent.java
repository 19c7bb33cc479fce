/*
 * Immutable record of one user action on a row, handed to an OnSectionItemEventListener. The TYPE
 * decides which payload is set: slider events carry a SliderEventObject, text changes carry the
 * text, and clicks carry the selection flag and an optional action id. The slider and text
 * constructors fix selected to false.
 */
package com.dorrefen.bk.ui.common.section;

import android.view.View;

import com.dorrefen.bk.ui.common.datasource.SectionItem;

public class SectionEvent {

	private final SectionListView mSection;
	private final View mView;
	private final SectionItem mItem;
	private final int mViewId;
	private final TYPE mEventType;
	private final boolean mSelected;
	private final SliderEventObject mSliderEvent;
	private final CharSequence mTextChange;
	
	/**
	 * Stays -1 unless the action-id constructor is used.
	 */
	private int mActionId = -1;
	
	public enum TYPE {CLICK, LONG_CLICK, TEXT_SUBMIT, SLIDER, TEXT_CHANGE};
	
	private SectionEvent(SectionListView pSection, View pView, SectionItem pItem, int pViewId, TYPE	pEventType, boolean pSelected, SliderEventObject pSliderEvent, CharSequence pTextChange) {
		super();
		this.mSection = pSection;
		this.mView = pView;
		this.mItem = pItem;
		this.mViewId = pViewId;
		this.mEventType = pEventType;
		this.mSelected = pSelected;
		
		this.mSliderEvent = pSliderEvent;
		this.mTextChange = pTextChange;
	}
	
	public SectionEvent(SectionListView pSection, View pView, SectionItem pItem, int pViewId, TYPE	pEventType, boolean pSelected) {		
		this(pSection, pView, pItem, pViewId, pEventType, pSelected, null, null);		
	}
	
	public SectionEvent(SectionListView pSection, View pView, SectionItem pItem, int pViewId, TYPE	pEventType, boolean pSelected, int pActionId) {		
		this(pSection, pView, pItem, pViewId, pEventType, pSelected, null, null);
		// Assigned after the delegated call, which is why this field cannot be final.
		this.mActionId = pActionId;
	}
	
	public SectionEvent(SectionListView pSection, View pView, SectionItem pItem, int pViewId, TYPE	pEventType, SliderEventObject pSliderEvent) {
		this(pSection, pView, pItem, pViewId, pEventType, false, pSliderEvent, null);
	}
	
	public SectionEvent(SectionListView pSection, View pView, SectionItem pItem, int pViewId, TYPE	pEventType, CharSequence pTextChange) {
		this(pSection, pView, pItem, pViewId, pEventType, false, null, pTextChange);		
	}
	
	public SectionListView getSection() {
		return mSection;
	}

	public View getView() {
		return mView;
	}

	public SectionItem getItem() {
		return mItem;
	}

	public int getViewId() {
		return mViewId;
	}
	
	public boolean isSelected() {
		return mSelected;
	}

	public boolean isClick() {
		// Calling equals on the constant returns false rather than throwing if the stored type
		// were null.
		return TYPE.CLICK.equals(this.mEventType);
	}
	
	public boolean isLongClick() {
		return TYPE.LONG_CLICK.equals(this.mEventType);
	}
	
	public boolean isSubmit() {
		return TYPE.TEXT_SUBMIT.equals(this.mEventType);
	}
	
	public boolean isTextChanged() {
		return TYPE.TEXT_CHANGE.equals(this.mEventType);		
	}
	
	public boolean isSliderEvent() {
		// Needs both the SLIDER type and a payload, so a slider event built with a null object
		// reports false here.
		return TYPE.SLIDER.equals(this.mEventType) && this.mSliderEvent != null;
	}
	
	public SliderEventObject getSliderEvent() {
		return mSliderEvent;
	}

	public int getActionId() {
		return mActionId;
	}

	public CharSequence getTextChange() {
		return mTextChange;
	}
}
