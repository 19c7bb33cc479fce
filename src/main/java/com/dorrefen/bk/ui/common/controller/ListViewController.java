package com.dorrefen.bk.ui.common.controller;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.TitleController;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.BkCountDownTimerOLD;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.ISectionItemView;
import com.dorrefen.bk.view.SwitchView;
import com.dorrefen.bk.view.items.ITimerItem;

import java.util.Date;
import java.util.List;

/**
 * Base for list screens: one ListView whose rows come from the sections returned by
 * generateSectionList(), merged by a SectionGroupAdapter. A modal instance inflates its own layout
 * and title bar. Otherwise the parent's title bar is used.
 */
public abstract class ListViewController extends Controller implements IControllerTimer, ITimerItem, RadioGroup.OnCheckedChangeListener {
	
	public static final String KEY_IS_MODAL = "isModal";
	
	private boolean mIsModal;
	
	private RelativeLayout mTitleBar;
	private TextView mLblTitle;
	private ImageButton mBtnLeft;
	private ImageButton mBtnRight;
	private ImageButton mBtnRightSecond;
	
	protected RelativeLayout mEditMenu;
	
	protected Button mBtnDelete; 
	// Normal right button image
	protected ImageButton mBtnRightButton;
	// Image that goes next to Normal button
	protected ImageButton mBtnRightSecondButton;
	
	protected SwitchView mSwitchView;
	protected SectionGroupAdapter mSectionGroupAdapter;
	protected ListView listView;
	
	private boolean mIsOnCreate = true;
	protected boolean isRequestingData;
	private boolean mIsFirstSetup = true;
	
	/**
	 * this is called before 'create view'
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Read once. It decides the layout, the title bar, the session observer and how close()
		// leaves.
		mIsModal = getArguments().getBoolean(KEY_IS_MODAL);
		// Only modal instances observe the session. onDestroy removes the observer under the same
		// condition, so the two checks must stay matched.
		if (mIsModal && session() != null) {
			session().addObserver(this);
		}
	}
	
	/**
	 * Called after {@link #onCreate()}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view;
		if (mIsModal)
			view = inflater.inflate(R.layout.controller_modal_list_view, container);
		else
			view = inflater.inflate(R.layout.controller_list_view, container);

		
		// Both layouts are handled, and the switch and edit menu may be absent, so every lookup is
		// null-checked.
		mSwitchView = (SwitchView) view.findViewById(R.id.switch_view);
		if (mSwitchView != null) {
			mSwitchView.setOnCheckedChangeListener(this);
		}
		mEditMenu = (RelativeLayout) view.findViewById(R.id.edit_menu);
		if(mEditMenu != null){
			mBtnDelete = (Button) mEditMenu.findViewById(R.id.delete_button);
			mBtnRightButton = (ImageButton) mEditMenu.findViewById(R.id.menu_button_right);
			mBtnRightSecondButton = (ImageButton) mEditMenu.findViewById(R.id.menu_button_right_second);
		}
		return view;
	}
	
	/**
	 * Called after {@link #onCreateView(LayoutInflater, ViewGroup)}
	 */
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		listView = (ListView) findViewById(R.id.list);
		if (mIsModal) {
			mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
			mLblTitle = (TextView) findViewById(R.id.title);
			mBtnLeft = (ImageButton) findViewById(R.id.button_left);
			mBtnRight = (ImageButton) findViewById(R.id.button_right);
			mBtnRightSecond = (ImageButton) findViewById(R.id.button_right_second);
			updateTitlebar();
		}
		// When no data is pending, the flag stays true after this update() so the following
		// onResume skips a second update and clears the flag. When data is pending, no update
		// happens here and the flag is cleared, so onResume does the first update.
		mIsOnCreate = true;
		if (!isRequestingData) {
	        update();
		} else {
			mIsOnCreate = false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!mIsOnCreate) {
			update();		
		} else {
			mIsOnCreate = false;
		}
	}
	
	@Override
	public void update() {
		// Drops the countdown timers this controller registered for the old rows before setup()
		// builds new rows that register their own.
		if (context().session != null) {
			context().session.clearCountDownTimerForController(this);
		}
		
		// The first update after onViewCreated has no earlier scroll position to keep.
		if (!mIsOnCreate) {
			saveScrollPos();
		}
		
		setup();
		
		setScrollPos(listView);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	protected abstract List<SectionListView> generateSectionList();
	protected abstract void generateDataSourceList();
	
	/**
	 * Setups the view
	 */
	protected void setup() {
		// Generate DataSource Objects
		if (mIsFirstSetup) {
			generateDataSourceList();
			mIsFirstSetup = false;
		}
		
		List<SectionListView> sectionList = generateSectionList();
		
		// With no sections, the list is left without an adapter and shows no rows.
		if (sectionList == null || sectionList.isEmpty()) {
			this.listView.setAdapter(null);
			this.listView.setOnItemClickListener(null);
			this.listView.setOnItemLongClickListener(null);
			mSectionGroupAdapter = null;
			return;
		}
		
		// Ask every Section(Listener and DataProvider) for its list-Items and set up an unique array with these
		mSectionGroupAdapter = new SectionGroupAdapter.SectionGroupControllerBuilder()
		.addSections(sectionList).build(this.activity());
		
		// Set SectionGroupAdapter List-Adapter
		listView.setAdapter(mSectionGroupAdapter);
		// Set global click listener for all sections
		listView.setOnItemClickListener(mSectionGroupAdapter);
		listView.setOnItemLongClickListener(mSectionGroupAdapter);
	}
		
	/**
	 * Update all rows of type {@link Class} <code>type</code>.
	 * 
	 * @param type
	 *            {@link Class} to be updated.
	 * @param pSubType
	 *            Sub-type to compare.
	 */
	public void updateRowsByType(Class<? extends View> type, int pSubType) {
		// Does nothing until the first setup() has built an adapter.
		if (mSectionGroupAdapter != null) {
			mSectionGroupAdapter.updateListViewByItemType(listView, type, pSubType);
		}
	}
	
	/**
	 * Update all rows of type {@link Class} <code>type</code>.
	 * 
	 * @param type
	 *            {@link Class} to be updated.
	 * @param pObject
	 *            Object to compare.
	 * @param pSubType
	 *            Sub-type to compare.
	 */
	public void updateRowsByType(Class<? extends View> type, Object pObject, int pSubType) {
		if (mSectionGroupAdapter != null) {
			mSectionGroupAdapter.updateListViewByItemType(listView, type, pObject, pSubType);
		}
	}
	
	/**
	 * Return all items of the section of the given {@link Class} <code>pSectionClass</code>.
	 * 
	 * @param pSectionClass
	 *            {@link Class} (of a {@link SectionListView}) which items are needed.
	 * @return SectionItem list for the given <code>pSectionClass</code>. <code>null</code> if there is no
	 *         <code>pSectionClass</code> in the data source anymore.
	 */
	public List<SectionItem> getItemsForSection(Class<? extends SectionListView> pSectionClass) {
		// Null both before the first setup() and when no section of that class is present.
		if (mSectionGroupAdapter == null) {
			return null;
		}
		SectionListView aSection = mSectionGroupAdapter.getSectionOfType(pSectionClass);
		if (aSection != null) {
			return aSection.getSectionItemList();
		}
		return null;
	}
	
	/**
	 * Returns the first found item in the section.
	 * 
	 * @param pSectionClass
	 *            Type of the section.
	 * @param pSubType
	 *            Sub-type of the item.
	 * @return First found @ {@link SectionItem} in the section or <code>null</code> if nothing was
	 *         found.
	 */
	public SectionItem findItemInSection(Class<? extends SectionListView> pSectionClass, int pSubType) {
		if (mSectionGroupAdapter == null) {
			return null;
		}
		return mSectionGroupAdapter.findItemInSection(pSectionClass, pSubType);
	}
	
	/**
	 * Search for the given <code>pSectionItem</code> in the whole list.
	 * 
	 * @param pSectionItem
	 *            The item.
	 * @return Position in the list to which the <code>pSectionItem</code> is attached. <br>
	 *         <code>-1</code> if not found.
	 */
	public int findPositionForItem(SectionItem pSectionItem) {
		if (mSectionGroupAdapter == null) {
			return -1;
		}
		return mSectionGroupAdapter.findPositionForItem(pSectionItem);
	}
	
	public void scrollListToPosition(int position) {
		listView.smoothScrollToPosition(position);
	}
	
	public void scrollListToPositionDirectly(int position) {
		listView.setSelection(position);
	}
	
	public int getFirstVisiblePosition() {
		return listView.getFirstVisiblePosition();
	}
	
	public int getLastVisiblePosition() {
		return listView.getLastVisiblePosition();
	}
	
	/**
	 * Returns a {@link Rect} for the currently visible area on screen for
	 * a given position.
	 * @param pPosition item position.
	 * @return visible rect on the screen.
	 */
	public Rect getVisibleRectOnScreenForPosition(int pPosition) {
		Rect r = new Rect();
		// Header views are subtracted so the position maps to a child index. Example: first
		// visible 10 with one header gives 9, so position 12 is child 3. An off-screen position
		// gives no child and an empty Rect.
		int firstPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
		View v = listView.getChildAt(pPosition - firstPosition);

		int listViewLocation[] = new int[2];
		listView.getLocationOnScreen(listViewLocation);
		if (v != null) {
			int loc[] = new int[2];
			v.getLocationOnScreen(loc);
			v.getDrawingRect(r);
			// The offset is relative to the list's top-left corner, not the screen. Example: list
			// at (0,200) and row at (0,500) give an offset of (0,300).
			loc[0]-= listViewLocation[0];
			loc[1]-= listViewLocation[1];
			r.offset(loc[0], loc[1]);
		}
		return r;
	}

	/**
	 * Return for the given <code>position</code> the View which is currently visible.
	 * 
	 * @param position
	 *            The position.
	 * @return {@link View} at the given <code>position</code>.
	 */
	public View getViewAtPosition(int position) {
		return mSectionGroupAdapter != null ? mSectionGroupAdapter.getViewByPosition(listView, position) : null;
	}

	@Override
	public BkCountDownTimer registerTickTimer(View pView, ISectionItemView pViewInterface, Date pEndDate) {
		Date serverTime = new Date(session().getTime());
		BkCountDownTimer timer = null;
		// No timer is made for an end date at or before server time, and null is returned.
		if (pEndDate.after(serverTime)) {
			timer = new BkCountDownTimer(pEndDate, this, this, pView, pViewInterface);
			session().registerCountdownTimer(timer);
			
			// The first tick is forced so the row shows the remaining time at once rather than
			// after the first interval.
			onTimerTick(timer, session());
		}
		return timer;
	}
	
	/**
	 * Unregister a count down timer.
	 * 
	 * @param pTimer
	 *            {@link BkCountDownTimer} to unregister.
	 */
	@Override
	public void unregisterTickTimer(BkCountDownTimer pTimer) {
		session().unregisterCountDownTimer(pTimer);
	}
	
	@Override
	public void onTimerTick(final BkCountDownTimerOLD timer, Session session) {
		// Only BkCountDownTimer carries a timer view. The view is touched on the UI thread.
		if (timer instanceof BkCountDownTimer) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BkCountDownTimer bkTimer = (BkCountDownTimer) timer;
					bkTimer.getTimerView().onTimerTick(bkTimer);
				}
			});
		}
	}

	@Override
	public void onTimerFinished(final BkCountDownTimerOLD timer, Session session) {
		if (timer instanceof BkCountDownTimer) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BkCountDownTimer bkTimer = (BkCountDownTimer) timer;
					bkTimer.getTimerView().onTimerFinished(bkTimer);
				}
			});
		}
	}
	
	/**
	 * @return number of items in the list
	 */
	public int getItemCount() {
		return listView.getCount();
	}
	
	/**
	 * Modal: a null title hides the bar. Non-modal: the parent must be a TitleController, or the
	 * cast fails.
	 */
	public void updateTitlebar() {
		if(mIsModal){
			if (getTitle() == null) {
				mTitleBar.setVisibility(View.GONE);
			} else {
				mTitleBar.setVisibility(View.VISIBLE);
				mLblTitle.setText(getTitle());
				mLblTitle.setOnClickListener(null);
				mLblTitle.setText(getTitle());
				this.attachLeftButton(mBtnLeft);
				this.attachRightButton(mBtnRight);
				this.attachSecondaryRightButton(mBtnRightSecond);
			}
		} else {
			((TitleController)parent()).updateTitlebar();
		}
	}
	
	public void close() {
		if (mIsModal) {
			activity().destroyActiveModalController();
		} else {
			parent().closeController();
		}
	}


	@Override
	public void onDestroy() {
		if (mIsModal && session() != null) {
			session().removeObserver(this);
		}
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		update();
	}
}
