/*
 * Adds a search field above the list and passes each query of at least three characters, after
 * trimming, to the subclass's requestData; shorter input gets an info dialog instead. The list is
 * not filled when the view is first created: isRequestingData makes the base class skip its first
 * update and run it on resume instead. The last accepted query is kept and written back into the
 * field whenever the view is built again.
 */
package com.dorrefen.bk.ui.common.controller;

import android.widget.LinearLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ui.common.datasource.CommonSearchDataSource;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public abstract class SearchController extends ListViewController {
	protected CommonSearchDataSource mDataSource;
	protected CommonSearchEventListener mEventListener;
	
	protected SectionCellView edit;
	private String mLastQuery;
	
	@Override
	public void onCreate() {
		super.onCreate();
		isRequestingData = true;
	}
	
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		
		LinearLayout titleLayer = (LinearLayout) getView().findViewById(R.id.content_layer);
		
		DefaultSectionListener listener = new DefaultSectionListener(this) {
			@Override
			public boolean onActionPerformed(SectionEvent pEvent) {
				if (pEvent.getView() instanceof SectionCellView) {
					SectionCellView view = ((SectionCellView) pEvent.getView());
					
					// Only a submit from the field is handled and reported as consumed; any other
					// event returns false.
					if (view.isOnSubmitMultiTextEdit(pEvent)) {
						String query = view.getMultiLineTextEditValue().trim();
						// E.g. "  ab " trims to "ab", length 2, so the dialog shows and no request
						// is made.
						if (query.length() < 3) {
							showInfoDialog();
						} else {
							mLastQuery = query;
							requestData(query);
						}
						return true;
					}
				}
				return false;
			}
		};
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context().getResources().getDimensionPixelSize(R.dimen.title_height));
		
		this.edit = new SectionCellView(activity());
		this.edit.setMultiTextEditSubmit(true);
		this.edit.setLayoutParams(lp);
		this.edit.setBackgroundResource(R.drawable.bar_background_top_repeat);
		this.edit.setSectionListener(listener);
		this.edit.setMultiTextEditValue("", 0, false);
		if (mLastQuery != null) {
			this.edit.setMultiTextEditValue(mLastQuery, 0, false);
		}
		edit.showMultiLineKeyBoard();
		
		titleLayer.addView(this.edit, 0);
	}
	
	protected abstract void requestData(String searchString);
	
	protected void showInfoDialog() {
		String title = getString(R.string.invalid_input);
		String message = getString(R.string.the_search_text_you_entered_is_too_short);
		
		new BkAlertDialog.Builder(activity())
		.setTitle(title)
		.setMessage(message)
		.setDismissButton(R.string.ok)
		.build().show();
	}
	
	@Override
	protected void generateDataSourceList() {
		// The base class calls this only on the first setup, so the data source and listener live
		// for the whole controller.
		mDataSource = new CommonSearchDataSource();
		mEventListener = new CommonSearchEventListener(this);
	}
}
