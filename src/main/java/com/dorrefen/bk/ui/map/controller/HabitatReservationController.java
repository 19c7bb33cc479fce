/*
 * Runs the castle reservation list screen. onViewCreated adds date, player and own switch buttons,
 * restores the last chosen category (own by default) and maps each button id to a reservation
 * filter type. generateSectionList drops selected ids whose reservations no longer exist, filters
 * the session's reservations by the current category, and builds one HabitatReservationSection
 * that shares the selection set. The right button toggles multi-selection, which onMultiSelection
 * allows only for players with reservation permission or while the own tab is checked.
 */
package com.dorrefen.bk.ui.map.controller;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.TitleController;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.HabitatReservationList;
import com.dorrefen.bk.model.habitat.HabitatReservationList.FilterType;
import com.dorrefen.bk.ui.alliance.controller.HabitatReservationDetailController;
import com.dorrefen.bk.ui.alliance.controller.HabitatReservationSettingsController;
import com.dorrefen.bk.ui.common.controller.IMultiSelectionListViewListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.map.datasource.HabitatReservationDataSource;
import com.dorrefen.bk.ui.map.section.HabitatReservationSection;
import com.dorrefen.bk.util.HabitatReservationUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HabitatReservationController extends ListViewController {

	/**
	 * Maps switch button view ids to filter types. It is cleared and refilled in onViewCreated,
	 * because the ids come from buttons added there.
	 */
	private final SparseArray<FilterType> mCategoryMap = new SparseArray<HabitatReservationList.FilterType>();
	private HabitatReservationDataSource mHabitatReservationDataSource;
	private HabitatReservationEventListener mEventListener;
	private ListView mListReservation;
	private RadioButton mBtnPlayer;
	private RadioButton mBtnDate;
	private RadioButton mBtnOwn;
	/**
	 * Kept across view recreation, so coming back to the screen restores the tab chosen before.
	 */
	private Category mLastSelectCategory;

	/**
	 * Replaced by the new section on each generateSectionList call, so toggling always reaches the
	 * section now shown.
	 */
	private IMultiSelectionListViewListener mMultiSelectionListener;
	private boolean mMultiSelectionEnabled = false;

	/**
	 * Each press flips multi-selection, tells the current section, redraws the list rows through
	 * the adapter, then refreshes the title bar buttons.
	 */
	private final View.OnClickListener mDeleteMultipleReservationsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mMultiSelectionEnabled = !mMultiSelectionEnabled;

			mMultiSelectionListener.onMultiSelectionChanged(mMultiSelectionEnabled);

			((BaseAdapter) mListReservation.getAdapter()).notifyDataSetChanged();
			onMultiSelection();

		}
	};

	private final View.OnClickListener mSettingsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			HabitatReservationSettingsController.openController(HabitatReservationController.this);
		}
	};

	/**
	 * Reservation ids chosen for bulk deletion. The same set object is passed to each new section,
	 * so selections survive a list rebuild.
	 */
	private final Set<Integer> mSelectedReservations = new HashSet<Integer>();

	/**
	 * Initializes all view members after their parent views are set up.
	 */
	@Override
	public void onViewCreated() {
		mSwitchView.setVisibility(View.VISIBLE);
		mBtnDate = mSwitchView.addButton(activity(), context().getString(R.string.date));
		mBtnPlayer = mSwitchView.addButton(activity(), context().getString(R.string.playersegmenttitle));
		mBtnOwn = mSwitchView.addButton(activity(), context().getString(R.string.own));

		mListReservation = (ListView) findViewById(R.id.list);
		mBtnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteReservations();
			}
		});

		setTitle(R.string.castle_reservations);

		if (mLastSelectCategory == null) {
			mLastSelectCategory = Category.OWN;
		}

		int selectedId = getButtonIdForCategory(mLastSelectCategory);
		mSwitchView.checkWithoutUpdate(selectedId);

		mCategoryMap.clear();
		mCategoryMap.put(mBtnDate.getId(), HabitatReservationList.FilterType.DATE);
		mCategoryMap.put(mBtnPlayer.getId(), HabitatReservationList.FilterType.PLAYER);
		mCategoryMap.put(mBtnOwn.getId(), HabitatReservationList.FilterType.OWN);

		// Called only after the category map is filled, so any list building it triggers can
		// already resolve a filter type.
		super.onViewCreated();
	}

	@Override
	protected void generateDataSourceList() {
		mHabitatReservationDataSource = new HabitatReservationDataSource();
		mEventListener = new HabitatReservationEventListener(this);

		// Only players with reservation permission get the settings button; 0 and null remove it.
		if (session().player.hasReservationPermission()) {
			setSecondaryRightButton(R.drawable.bar_setup, mSettingsListener);
		} else {
			setSecondaryRightButton(0, null);
		}
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		// The loop walks a copy so ids can be removed from the live set while iterating. An id is
		// dropped once the database returns null for it, for example after the reservation was
		// deleted.
		Set<Integer> tmpSelection = new HashSet<Integer>(mSelectedReservations);

		for (int reservation : tmpSelection) {
			if (context().session.database.getHabitatReservation(reservation) == null) {
				mSelectedReservations.remove(reservation);
			}
		}

		updateMultiDeletion();

		// Resolves category to button id to filter type. For example, OWN gives the own button's
		// id, which the map turns into FilterType.OWN.
		FilterType filterType = mCategoryMap.get(getButtonIdForCategory(mLastSelectCategory));
		HabitatReservationList filteredReservations = session().database.getHabitatReservations().filterByType(context(), filterType);

		List<SectionListView> aSectionList = new ArrayList<SectionListView>();
		mHabitatReservationDataSource.setFilteredReservations(filteredReservations);
		mHabitatReservationDataSource.setFilterType(filterType);
		mHabitatReservationDataSource.generateSectionItemList(context(), this);
		HabitatReservationSection reservationSection = new HabitatReservationSection(mHabitatReservationDataSource, activity(), this, filterType, mSelectedReservations, mEventListener);
		mMultiSelectionListener = reservationSection;
		// The current mode is handed over at once, so a rebuilt list keeps multi-selection on or
		// off as before.
		mMultiSelectionListener.onMultiSelectionChanged(mMultiSelectionEnabled);
		aSectionList.add(reservationSection);
		onMultiSelection();

		return aSectionList;
	}

	public void onDeleteReservation(HabitatReservation pReservation) {
		HabitatReservationUtils.onDeleteReservation(this, pReservation.getId(), false, false);
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		// View.NO_ID means no button is checked; the category and the list are then left
		// unchanged.
		if (checkedId != View.NO_ID) {
			mLastSelectCategory = getCategoryForButtonId(checkedId);
			update();
		}
	}

	public void onDeleteReservations() {
		// A copy of the ids is passed, so later changes to the selection set do not change the
		// list handed over.
		HabitatReservationUtils.onDeleteReservations(this, new ArrayList<Integer>(mSelectedReservations), false, false);
	}

	public void onOpenReservationDetails(HabitatReservation pReservation) {
		Bundle b = new Bundle();
		b.putInt("RESERVATION_ID", pReservation.getId());
		parent().openController(HabitatReservationDetailController.class, b);
	}

	public void updateMultiDeletion() {
		// The delete button label carries the selection count; for example, three selected ids
		// fill the string with 3.
		mBtnDelete.setText(getString(R.string.delete_selection_x1_d, mSelectedReservations.size()));
	}

	private void onMultiSelection() {
		// This reads the button that is checked right now, not mLastSelectCategory.
		if (session().player.hasReservationPermission() || FilterType.OWN.equals(mCategoryMap.get(mSwitchView.getCheckedRadioButtonId()))) {
			if (mMultiSelectionEnabled) {
				setRightButton(android.R.drawable.ic_menu_close_clear_cancel, mDeleteMultipleReservationsListener);
				mEditMenu.setVisibility(View.VISIBLE);
				updateMultiDeletion();
			} else {
				setRightButton(android.R.drawable.ic_menu_edit, mDeleteMultipleReservationsListener);
				mEditMenu.setVisibility(View.GONE);
			}
		} else {
			setRightButton(0, null);
			mEditMenu.setVisibility(View.GONE);
		}

		((TitleController) parent()).updateTitlebar();

	}

	private int getButtonIdForCategory(Category selectedCategory) {
		int buttonId = View.NO_ID;
		switch (selectedCategory) {
			case DATE:
				buttonId = mBtnDate.getId();
				break;
			case PLAYER:
				buttonId = mBtnPlayer.getId();
				break;
			case OWN:
				buttonId = mBtnOwn.getId();
				break;
		}

		return buttonId;
	}

	/**
	 * Ids matching none of the three buttons fall back to OWN.
	 */
	private Category getCategoryForButtonId(int buttonId) {
		Category category = Category.OWN;

		if (buttonId == mBtnOwn.getId()) {
			category = Category.OWN;
		} else if (buttonId == mBtnDate.getId()) {
			category = Category.DATE;
		} else if (buttonId == mBtnPlayer.getId()) {
			category = Category.PLAYER;
		}

		return category;
	}

	private enum Category {
		DATE, PLAYER, OWN
	}
}
