/*
 * A section-list cell that wraps a SeekBar with step buttons, labels and an optional center
 * button, and reports user changes as SectionEvents. The SeekBar works in positions while callers
 * see values: value is position times mProgressStep, and the bar's max is mMax divided by
 * mProgressStep. Every programmatic move goes through updateSeekbar, which detaches the change
 * listener. As a result, only real drags and the explicit onProgressChanged calls made by the step
 * buttons and the hold-to-repeat timer update labels and emit events. resetView returns a recycled
 * cell to defaults and binds it to its section and item.
 */
package com.dorrefen.bk.ui.view.basic;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.ScaledTextView;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.common.section.SliderEventObject;
import com.dorrefen.bk.ui.view.AbstractSectionCellView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class BkSlider extends AbstractSectionCellView implements SeekBar.OnSeekBarChangeListener {
	private Drawable						sliderIcon;
	private final SeekBar					mSeekbar;
	private final TextView					mLeftLabel;
	private final ScaledTextView			mLabel;
	private final BkTextButton				mLeftButton;
	private final TextView					mRightLabel;
	private final BkTextButton				mRightButton;
	private final BkTextButton				mRightButtonBottom;
	private final BkImageButton				mCenterButtonBottom;
	private final BkTextButton				mLeftButtonBottom;
	/**
	 * Upper bound in value units; the SeekBar max is this divided by mProgressStep, rounded down.
	 */
	private int								mMax;
	/**
	 * Total that updateButtons splits between the two sides; it does not limit progress.
	 */
	private int								mMaxAvailable;
	private int								mProgressStep	= 1;
	/**
	 * Lower bound in value units, enforced only while mIsMinimumSet is true.
	 */
	private int								mMin			= -1;
	private boolean							mIsMinimumSet	= false;
	private SectionListView.OnSectionItemEventListener	mSectionClickListener;
	/**
	 * Previous value in value units, reported as the old value in slider events.
	 */
	private int								mOldProgress;
	private int								mId;
	/**
	 * These three flags stop updateButtons from overwriting text a caller set explicitly;
	 * resetView clears them.
	 */
	private boolean							mIsLeftRightLabelTextStatic;
	private boolean							mIsButtonTextStatic;
	private boolean							mIsCenterLabelTextStatic;
	private Timer							mPressedTimer;
	private SectionListView						mSection;
	private SectionItem							mItem;
	private AtomicBoolean					mButtonClicked	= new AtomicBoolean();

	public BkSlider(BkActivity pActivity) {
		super(pActivity);
		LayoutInflater.from(pActivity).inflate(R.layout.section_cell_slider_view, this);
		mSeekbar = (SeekBar) findViewById(R.id.seekbar);
		mLeftLabel = (TextView) findViewById(R.id.left_label);
		mLeftButton = (BkTextButton) findViewById(R.id.left_button);
		mRightLabel = (TextView) findViewById(R.id.right_label);
		mRightButton = (BkTextButton) findViewById(R.id.right_button);
		mRightButtonBottom = (BkTextButton) findViewById(R.id.right_button_bottom);
		mCenterButtonBottom = (BkImageButton) findViewById(R.id.center_button);
		mLeftButtonBottom = (BkTextButton) findViewById(R.id.left_button_bottom);
		mLabel = (ScaledTextView) findViewById(R.id.label);

		// Until setIcon replaces it, the progress drawable is what setEnabled dims.
		sliderIcon = mSeekbar.getProgressDrawable();

		mSeekbar.setOnSeekBarChangeListener(this);

		OnClickListener leftButtonListener = new OnClickListener() {

			@Override
			public void onClick(View pV) {
				mButtonClicked.set(true);
				// Moves by one position without firing the listener, then calls onProgressChanged
				// directly with fromUser true so labels refresh and a SectionEvent is emitted. At
				// either end the position does not move, but the event still fires.
				setProgress(mSeekbar.getProgress() - 1, false);
				onProgressChanged(mSeekbar, mSeekbar.getProgress(), true);
				mButtonClicked.set(false);
			}
		};
		mLeftButton.setOnClickListener(leftButtonListener);
		mLeftButtonBottom.setOnClickListener(leftButtonListener);

		OnClickListener rightButtonListener = new OnClickListener() {

			@Override
			public void onClick(View pV) {
				mButtonClicked.set(true);
				setProgress(mSeekbar.getProgress() + 1, false);
				onProgressChanged(mSeekbar, mSeekbar.getProgress(), true);
				mButtonClicked.set(false);
			}
		};
		mRightButton.setOnClickListener(rightButtonListener);
		mRightButtonBottom.setOnClickListener(rightButtonListener);

		OnTouchListener leftButtonTouchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View pV, MotionEvent pEvent) {
				if (pEvent.getAction() == MotionEvent.ACTION_DOWN || pEvent.getAction() == MotionEvent.ACTION_UP
						|| pEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					startPressedEvent(false, pEvent.getAction());
				}
				// Returning false lets the button still handle the touch, so a tap produces its
				// single click step while holding starts the repeat timer.
				return false;
			}
		};

		mLeftButton.setOnTouchListener(leftButtonTouchListener);
		mLeftButtonBottom.setOnTouchListener(leftButtonTouchListener);

		OnTouchListener rightButtonTouchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View pV, MotionEvent pEvent) {
				if (pEvent.getAction() == MotionEvent.ACTION_DOWN || pEvent.getAction() == MotionEvent.ACTION_UP
						|| pEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					startPressedEvent(true, pEvent.getAction());
				}
				return false;
			}

		};
		mRightButton.setOnTouchListener(rightButtonTouchListener);
		mRightButtonBottom.setOnTouchListener(rightButtonTouchListener);
		// clickListener is a field initializer, so it is already assigned when the constructor
		// body runs.
		mCenterButtonBottom.setOnClickListener(clickListener);
	}

	public void setLeftRightLabelText(String pLeftLabel, String pRightLabel) {
		mIsLeftRightLabelTextStatic = true;
		mLeftLabel.setVisibility(View.VISIBLE);
		mLeftLabel.setText(pLeftLabel);
		mRightLabel.setVisibility(View.VISIBLE);
		mRightLabel.setText(pRightLabel);
	}

	public void setButtonText(String pLeftButton, String pRightButton) {
		mLeftButton.setText(pLeftButton);
		mLeftButtonBottom.setText(pLeftButton);
		mRightButton.setText(pRightButton);
		mRightButtonBottom.setText(pRightButton);
		mIsButtonTextStatic = true;
	}

	public void startPressedEvent(final boolean pIncrement, int pAction) {
		if (pAction == MotionEvent.ACTION_DOWN) {
			mButtonClicked.set(true);
			// Cancel any earlier timer so only one repeat timer runs per slider.
			if (mPressedTimer != null) {
				mPressedTimer.cancel();
				mPressedTimer.purge();
				mPressedTimer = null;
			}
			mPressedTimer = new Timer();
			// After a 500 ms delay, steps one position every 50 ms; the work is posted to the UI
			// thread because Timer runs its tasks on a background thread.
			mPressedTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (pIncrement == true) {
								setProgress(mSeekbar.getProgress() + 1, false);
								onProgressChanged(mSeekbar, mSeekbar.getProgress(), true);
							} else {
								setProgress(mSeekbar.getProgress() - 1, false);
								onProgressChanged(mSeekbar, mSeekbar.getProgress(), true);
							}
						}
					});
				}
			}, 500, 50);
		} else if (pAction == MotionEvent.ACTION_UP || pAction == MotionEvent.ACTION_CANCEL) {
			if (mPressedTimer != null) {
				mPressedTimer.cancel();
				mPressedTimer.purge();
				mPressedTimer = null;
			}
			mButtonClicked.set(false);
		}
	}

	public boolean isEnabled() {
		return mSeekbar.isEnabled();
	}

	public void setEnabled(boolean pEnable) {
		if (pEnable) {
			sliderIcon.setAlpha(255);
		} else {
			sliderIcon.setAlpha(127);
		}
		mSeekbar.setEnabled(pEnable);
		mLeftButton.setEnabled(pEnable);
		mLeftButtonBottom.setEnabled(pEnable);
		mRightButton.setEnabled(pEnable);
		mRightButtonBottom.setEnabled(pEnable);
		mCenterButtonBottom.setEnabled(pEnable);
	}

	public void setIcon(int pIconId) {
		// mutate() gives this slider its own drawable state, so the alpha set in setEnabled does
		// not affect other users of the same resource.
		sliderIcon = this.getResources().getDrawable(pIconId).mutate();
		mSeekbar.setThumb(sliderIcon);
		mSeekbar.setThumbOffset(getResources().getDimensionPixelSize(R.dimen.thumb_offset));
	}

	public void setTextAndIcon(String pCount, int pSliderIconId) {
		setText(pCount);
		setIcon(pSliderIconId);
	}

	public void setText(String pText) {
		mLabel.setText(pText);
		mIsCenterLabelTextStatic = true;
	}

	/**
	 * Does not touch the SeekBar; its max is recomputed only by the next setMax, setMin or
	 * progress update, so set the step before the max.
	 */
	public void setProgressStep(int pProgressStep) {
		mProgressStep = pProgressStep;
	}

	public void setMax(Integer pMax) {
		mMax = pMax;
		updateSeekbar(mSeekbar.getProgress());
	}

	public void setMin(Integer pMin) {
		mMin = pMin;
		mIsMinimumSet = true;
		updateSeekbar(mSeekbar.getProgress());
	}

	/**
	 * Example: position 3 with step 5 returns 15.
	 */
	public int getProgress() {
		return mSeekbar.getProgress() * mProgressStep;
	}

	public void updateButtons() {
		// Example: with mMaxAvailable 10 and value 4, the labels read 4 and 6 and the left and
		// right buttons read 6 and 4.
		if (!mIsLeftRightLabelTextStatic) {
			mLeftLabel.setText(String.valueOf(getProgress()));
			mRightLabel.setText(String.valueOf(mMaxAvailable - getProgress()));
		}
		if (!mIsButtonTextStatic) {
			mLeftButton.setText(String.valueOf(mMaxAvailable - getProgress()));
			mLeftButtonBottom.setText(String.valueOf(mMaxAvailable - getProgress()));
			mRightButton.setText(String.valueOf(getProgress()));
			mRightButtonBottom.setText(String.valueOf(getProgress()));
		}
		if (!mIsCenterLabelTextStatic) {
			mLabel.setText(String.valueOf(getProgress()));
		}
	}

	/**
	 * Takes a position, not a value; recording mOldProgress here makes the next user event report
	 * this value as the previous one.
	 */
	public void setProgress(int pProgress) {
		setProgress(pProgress, false);
		mOldProgress = getProgress();
	}

	private void setProgress(int pProgress, boolean pFromUser) {
		boolean wasButtonClicked = mButtonClicked.get();
		if (pFromUser && !wasButtonClicked) mButtonClicked.set(true);
		// Positions above the bar's max, or whose value would fall below the minimum, are ignored
		// and leave the bar as it is; with no minimum set, a negative position is clamped to 0 by
		// the SeekBar.
		if (pProgress <= mMax / mProgressStep) {
			if (mIsMinimumSet && pProgress * mProgressStep < mMin) {
				return;
			}
			int progressSet = updateSeekbar(pProgress);
			if (pFromUser) mSeekbar.setProgress(progressSet);
		}
		if (pFromUser && !wasButtonClicked) mButtonClicked.set(false);
	}

	private int updateSeekbar(int pProgress) {
		mSeekbar.setOnSeekBarChangeListener(null);
		mSeekbar.setProgress(mSeekbar.getProgress() - 1);
		// Example: mMax 10 with step 3 gives a bar max of 3, so the largest reachable value is 9.
		mSeekbar.setMax(mMax / mProgressStep);

		if (pProgress > mMax / mProgressStep) mSeekbar.setProgress(mMax / mProgressStep);
		else mSeekbar.setProgress(pProgress);
		// Reads back the position the SeekBar accepted after its own clamping.
		int progressSet = mSeekbar.getProgress();
		mSeekbar.setOnSeekBarChangeListener(this);
		return progressSet;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Below the minimum, snap up to the smallest position whose value reaches it: mMin 5 with
		// step 2 gives (5 + 1) / 2 = 3, value 6. The snap goes through updateSeekbar with the
		// listener detached, so this branch returns without refreshing labels or emitting an
		// event.
		if (mIsMinimumSet && progress * mProgressStep < mMin) {
			setProgress((mMin + mProgressStep - 1) / mProgressStep, fromUser);
		} else {
			SectionEvent event;
			progress = progress * mProgressStep;
			updateButtons();
			// Programmatic changes do not emit events; the step buttons and repeat timer pass true
			// to count as user input.
			if (mSectionClickListener != null && fromUser) {
				SliderEventObject sliderEventObject = new SliderEventObject(mId, progress, mOldProgress, true);
				event = new SectionEvent(mSection, this, mItem, getId(), SectionEvent.TYPE.SLIDER, sliderEventObject);
				mSectionClickListener.onActionPerformed(event);
			}
			mOldProgress = progress;
		}
	}

	public void setUniqueId(int pId) {
		mId = pId;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	OnClickListener	clickListener	= new OnClickListener() {
										@Override
										public void onClick(View pView) {
											// Disabled views send nothing; the center button, a
											// BkImageButton, sends its item id, which is -1 unless
											// set.
											if (mSectionClickListener != null && pView.isEnabled()) {
												if (pView instanceof BkImageButton) {
													mSectionClickListener.onActionPerformed(new SectionEvent(mSection, BkSlider.this, mItem, pView.getId(), SectionEvent.TYPE.CLICK,
															false, ((BkImageButton) pView).getItemId()));
												} else if (pView instanceof BkTextButton) {
													mSectionClickListener.onActionPerformed(new SectionEvent(mSection, BkSlider.this, mItem, pView.getId(), SectionEvent.TYPE.CLICK,
															false, ((BkTextButton) pView).getItemId()));
												} else {
													mSectionClickListener.onActionPerformed(new SectionEvent(mSection, BkSlider.this, mItem, pView.getId(), SectionEvent.TYPE.CLICK, false));
												}
											}
										}
									};

	public void setMaxAvailable(int pMaxAvailable) {
		mMaxAvailable = pMaxAvailable;
	}

	public int getMin() {
		return mMin;
	}

	@Override
	public void resetView(SectionListView pSection, SectionItem pItem) {//reset seekbar
		super.resetView(pSection, pItem);
		mSeekbar.setOnSeekBarChangeListener(null);
		mSection = pSection;
		mItem = pItem;
		// Events go to the section's item listener and carry this section and item.
		mSectionClickListener = pSection.getOnItemClickListener();
		setCenterTextColorRes(R.color.text_black);
		mIsLeftRightLabelTextStatic = false;
		mIsButtonTextStatic = false;
		mIsCenterLabelTextStatic = false;
		setBottomButtons(false);
		mLeftLabel.setVisibility(View.GONE);
		mRightLabel.setVisibility(View.GONE);
		mCenterButtonBottom.setVisibility(View.GONE);
		setMax(0);
		setMaxAvailable(0);
		// After a reset a minimum of 0 is always active, so any negative position is rejected
		// rather than clamped.
		setMin(0);
		setProgress(0, false);
		// The step is reset after setMax(0), which is harmless here because 0 divided by any step
		// is 0.
		setProgressStep(1);
		mOldProgress = getProgress();
		setEnabled(true);
		mSeekbar.setOnSeekBarChangeListener(this);
	}

	public void setBottomButtons(boolean pBottomButtonsEnabled) {
		if (pBottomButtonsEnabled) {
			mLeftButton.setVisibility(View.GONE);
			mRightButton.setVisibility(View.GONE);
			mLeftButtonBottom.setVisibility(View.VISIBLE);
			mRightButtonBottom.setVisibility(View.VISIBLE);
		} else {
			mLeftButton.setVisibility(View.VISIBLE);
			mRightButton.setVisibility(View.VISIBLE);
			mLeftButtonBottom.setVisibility(View.GONE);
			mRightButtonBottom.setVisibility(View.GONE);
		}
	}

	public void setCenterButtonBottom(int pIconId) {
		mCenterButtonBottom.setImageResource(pIconId);
		mCenterButtonBottom.setVisibility(View.VISIBLE);
	}

	/**
	 * Helpers for a section listener to tell a slider move from a center button click.
	 */
	public boolean hasSliderChanged(SectionEvent pEvent) {
		return pEvent.isSliderEvent();
	}

	public boolean isCenterButtonClicked(SectionEvent pEvent) {
		return pEvent.getViewId() == mCenterButtonBottom.getId() && pEvent.isClick();
	}

	public void setCenterTextColorRes(int pColor) {
		mLabel.setTextColor(getContext().getResources().getColor(pColor));
	}
}
