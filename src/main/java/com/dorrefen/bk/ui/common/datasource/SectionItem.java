/*
 * Each item records its view class only by simple name, so isOfType compares names and ignores
 * packages. The sub type tells apart rows drawn by the same view class. Public constructors
 * default to clickable, not long clickable and not selected unless the six-argument form is used.
 * The static factories build separator rows whose sub type picks header, footer or plain
 * separator.
 */
package com.dorrefen.bk.ui.common.datasource;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.ui.view.SectionSeparatorViewSection;

/**
 * The SectionItem represents one cell in the ListView.
 * The type names the view class used to display the cell.
 * 
 * The object contains the data which is needed to fill the view.
 */
public class SectionItem {
	private int mSubType = -1;
	
	private final String mType;
	private final Object mObject;
	private final boolean mIsSelected;
	private boolean mIsClickable;
	private boolean mIsLongClickable;
	
	/**
	 * Every public constructor resolves the class to its simple name and ends here.
	 */
	private SectionItem(String pType, Object pObject, boolean pIsClickable, boolean pIsLongClickable, boolean pIsSelected, int pSubType) {
		mType = pType;
		mObject = pObject;
		mIsClickable = pIsClickable;
		mIsLongClickable = pIsLongClickable;
		mSubType = pSubType;
		mIsSelected = pIsSelected;
	}
	
	public SectionItem(Class<? extends View> pType, Object pObject) {
		this(pType, pObject, true, -1);
	}
	
	public SectionItem(Class<? extends View> pType, Object pObject, boolean pIsClickable) {
		this(pType, pObject, pIsClickable, -1);
	}
	
	public SectionItem(Class<? extends View> pType, Object pObject, int pSubType) {
		this(pType, pObject, true, pSubType);
	}
	
	public SectionItem(Class<? extends View> pType, Object pObject, boolean pIsClickable, int pSubType) {
		// Long click and selection are fixed to false in this form.
		this(pType.getSimpleName(), pObject, pIsClickable, false, false, pSubType);
	}
	
	public SectionItem(Class<? extends View> pType, Object pObject, boolean pIsClickable, boolean pisLongClickable, boolean pIsSelected, int pSubType) {
		this(pType.getSimpleName(), pObject, pIsClickable, pisLongClickable, pIsSelected, pSubType);		
	}
	
	public Object getObject() {
		return this.mObject;
	}
	
	// Separator sub types: -3 category header, -1 category footer, -2 plain separator
	public static SectionItem createCategoryHeaderItem(CharSequence pText) {
		// A text-only header is not clickable.
		return new SectionItem(SectionSeparatorViewSection.class, pText, false, SectionSeparatorViewSection.TYPE_HEADER);
	}
	public static SectionItem createCategoryHeaderItem(CharSequence pText, Object pObject) {		
		// The Pair carries a payload next to the label, and this header variant is clickable.
		return new SectionItem(SectionSeparatorViewSection.class, new Pair<CharSequence, Object>(pText, pObject), true, SectionSeparatorViewSection.TYPE_HEADER);
	}
	
	public static SectionItem createCategoryFooterItem(CharSequence pText) {
		return new SectionItem(SectionSeparatorViewSection.class, pText, false, SectionSeparatorViewSection.TYPE_FOOTER);
	}
	
	public static SectionItem createSeparatorItem() {
		// A plain separator has no text, so its object is null.
		return new SectionItem(SectionSeparatorViewSection.class, null, false, SectionSeparatorViewSection.TYPE_SEAPARATOR);
	}
	
	public boolean isClickable() {
		return mIsClickable;
	}

	public boolean isSelected() {
		return mIsSelected;
	}
	
	public int getSubType() {
		return mSubType;
	}
	
	public boolean isOfType(Class<? extends View> cls) {
		return mType.equals(cls.getSimpleName());
	}
	
	public String getType() {
		return mType;
	}

	/**
	 * Only the clickable flag can change after creation; type, object, selection and sub type are
	 * fixed.
	 */
	public void setClickable(boolean pClickable) {
		this.mIsClickable = pClickable;
	}

	public boolean isLongClickable() {
		return mIsLongClickable;
	}
}
