/*
 * Shows one list cell inflated from a layout with an optional header, a copyable content text, a
 * footer and a checkbox, and turns user input on them into SectionEvent objects for the section's
 * click listener. The reuse cycle is that resetView hides every part and unhooks the checkbox, and
 * then the set methods make visible only the parts they fill. Header and footer clicks and
 * checkbox changes all carry this cell, the current section and item, and the id of the view that
 * fired.
 */
package com.dorrefen.bk.ui.view;

import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.basic.BkCheckBox;
import com.dorrefen.bk.ui.view.basic.CopyableTextView;

import java.util.Set;

/**
 *
 *         Eine {@link SectionCellView} mit header, content footer (z.B: Beschreibung) und checkbox.
 */
public class FreeTextSectionCellView extends AbstractSectionCellView {

	/**
	 * Built once in the constructor and reattached by setCheckBox after each reset, so every
	 * binding reports through the same instance.
	 */
	private final IOnCheckBoxChangeListener mCheckBoxListener;

	private TextView mTxtHeader;
	private CopyableTextView mTxtContent;
	private TextView mTxtFooter;

	private BkCheckBox mCheckbox;

	public FreeTextSectionCellView(BkActivity pContext) {
		this(pContext, null);
	}

	public FreeTextSectionCellView(BkActivity pContext, AttributeSet pAttr) {
		super(pContext, pAttr);

		OnClickListener mClickListener = new OnClickListener() {
			@Override
			public void onClick(View pView) {
				// A click is dropped when no section listener is set or the clicked view is
				// disabled; the event's last argument is always false here because header and
				// footer have no checked state.
				if (sectionClickListener != null && pView.isEnabled()) {
					sectionClickListener.onActionPerformed(new SectionEvent(section, FreeTextSectionCellView.this, item, pView.getId(),
						SectionEvent.TYPE.CLICK, false));
				}
			}
		};

		// Passes the new checked state as the event's last argument and uses the checkbox id as
		// the event's view id, which is what isCheckBoxClicked tests for.
		mCheckBoxListener = new IOnCheckBoxChangeListener() {
			@Override
			public void onCheckedChanged(boolean pChecked) {
				sectionClickListener.onActionPerformed(new SectionEvent(section, FreeTextSectionCellView.this, item, mCheckbox.getId(),
					SectionEvent.TYPE.CLICK, pChecked));
			}
		};

		LayoutInflater inflater = LayoutInflater.from(pContext);
		// Passing this as the root attaches the layout's views to this cell, so the lookups below
		// search the cell's own children.
		View mInflatedView = inflater.inflate(R.layout.section_cell_free_text_view, this);

		// Init sub views
		mTxtHeader = (TextView) mInflatedView.findViewById(R.id.header);
		// Only header and footer get the click listener; the content view keeps its own behaviour.
		mTxtHeader.setOnClickListener(mClickListener);
		mTxtContent = (CopyableTextView) mInflatedView.findViewById(R.id.content);
		mCheckbox = (BkCheckBox) mInflatedView.findViewById(R.id.checkbox);
		mTxtFooter = (TextView) mInflatedView.findViewById(R.id.footer);
		mTxtFooter.setOnClickListener(mClickListener);
	}

	public void setHeader(CharSequence pText) {
		mTxtHeader.setText(pText);
		mTxtHeader.setVisibility(VISIBLE);
	}

	public void setCheckBox(Set<Integer> pSelectedItems, Integer pItemId, boolean pEnabled) {
		// Map and listener are detached first, so the new listener is attached only after the new
		// selection set and item id are in place.
		mCheckbox.setSelectionMap(null);
		mCheckbox.setSelectionListener(null);
		if (pEnabled) {
			mCheckbox.setEnabled(true);
			mCheckbox.setVisibility(VISIBLE);
		} else {
			mCheckbox.setVisibility(View.GONE);
		}
		mCheckbox.setSelectionMap(pSelectedItems);
		mCheckbox.setItemId(pItemId);
		mCheckbox.setSelectionListener(mCheckBoxListener);
		mCheckbox.setVisibility(pEnabled ? VISIBLE : GONE);
		// The checkbox is kept out of focus in both touch and non-touch mode.
		mCheckbox.setFocusable(false);
		mCheckbox.setFocusableInTouchMode(false);
	}

	public void setFooter(CharSequence pText) {
		mTxtFooter.setText(pText);
		mTxtFooter.setVisibility(VISIBLE);
	}

	/**
	 * Returns whatever the content view's setContent returns for the given text.
	 */
	public CharSequence setContent(CharSequence pText) {
		mTxtContent.setVisibility(VISIBLE);
		return mTxtContent.setContent(pText);
	}

	public void setContentWithoutParsing(CharSequence pTextWithFormations, CharSequence pTextWithoutFormations) {
		mTxtContent.setContentWithoutParsing(pTextWithFormations, pTextWithoutFormations);
		mTxtContent.setVisibility(VISIBLE);
	}

	@Override
	public void resetView(SectionListView pSection, SectionItem pItem) {
		super.resetView(pSection, pItem);

		mTxtHeader.setVisibility(GONE);
		mTxtContent.setVisibility(GONE);
		mTxtFooter.setVisibility(GONE);

		mCheckbox.setVisibility(GONE);
		mCheckbox.setSelectionMap(null);
		mCheckbox.setSelectionListener(null);

		// Besides hiding every part, the reset also sets the background to transparent and the
		// padding to zero, so a reused cell carries no styling over from its earlier item.
		setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
		setPadding(0, 0, 0, 0);
	}

	/**
	 * Each check needs both the matching view id and the matching event kind; for example, a long
	 * click on the header gives false here.
	 */
	public boolean isCheckBoxClicked(SectionEvent pEvent) {
		return pEvent.getViewId() == R.id.checkbox && pEvent.isClick();
	}

	public boolean isHeaderClicked(SectionEvent pEvent) {
		return pEvent.getViewId() == R.id.header && pEvent.isClick();
	}

	public boolean isItemViewLongClicked(SectionEvent pEvent) {
		return pEvent.getViewId() == getId() && pEvent.isLongClick();
	}
}
