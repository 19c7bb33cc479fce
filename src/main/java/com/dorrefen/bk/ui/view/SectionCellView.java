/*
 * Drives one row of a sectioned list, built from an inflated layout. The row has primary,
 * secondary and description texts, a left icon, a centred image, a poster, caption strips, two
 * edit fields and a right-hand slot for an icon, image button, text button, checkbox or text.
 * Setters make a part visible, and most right-side setters first call hideAllRightItems so earlier
 * right content is cleared; resetView returns every part to its hidden default so a reused cell
 * starts clean. Clicks, checkbox changes, text changes and submits become SectionEvent objects
 * sent to the inherited sectionClickListener with the section, this cell, the item and the source
 * view id. The is... predicates let that listener match an event back to a part by id.
 */
package com.dorrefen.bk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.FlowLayout;
import com.dorrefen.bk.ext.ScaledTextView;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.common.section.SectionEvent.TYPE;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.basic.BkCheckBox;
import com.dorrefen.bk.ui.view.basic.BkEditText;
import com.dorrefen.bk.ui.view.basic.BkImageButton;
import com.dorrefen.bk.ui.view.basic.BkImageView;
import com.dorrefen.bk.ui.view.basic.BkTextButton;
import com.dorrefen.bk.ui.view.basic.OnSubmitListener;

import java.util.Set;

/**
 * Parts are found by id once in the constructor and kept in final fields; per-item content is
 * applied through the setters after resetView.
 */
public class SectionCellView extends AbstractSectionCellView {

	/** The primary text. */
	private final ScaledTextView							mPrimaryText;
	/**
	 * Shown in place of the primary and secondary texts: setDescriptionText hides both of them
	 * when it shows this view.
	 */
	private final TextView									mDescriptionText;
	private final ScaledTextView							mSecondaryText;
	private final ImageView									mLeftIcon;
	private final BkImageView								mPoster;

	/**
	 * Hidden by resetView and shown by setCenteredIcon; hideAllRightItems leaves it as it is.
	 */
	private final BkImageView								mImgCentered;
	private final ImageView									mRightIcon;
	private final BkImageButton								mRightAction;
	private final BkTextButton								mLeftTextButton;
	private final BkTextButton								mRightTextButton;
	private final BkCheckBox								mRightCheckBox;

	private final TextView									mRightText;
	private final BkEditText								mRightTextEdit;
	private final BkEditText								mMultiLineTextEdit;
	/**
	 * Filled by addToRightCaptionSection; resetView empties it but does not change its visibility.
	 */
	private final LinearLayout								mRightCaptionSection;
	/**
	 * The bottom caption strip; its visibility is one of the three checks adjustPrimaryText uses
	 * to choose the primary text's layout.
	 */
	private final FlowLayout								mItemSection;
	/**
	 * A second caption strip; adjustPrimaryText does not look at its visibility.
	 */
	private final FlowLayout								mBottomVerticalCaptionSection;

	/**
	 * Built once in the constructor: wrap-content size, placed between the left and right layers
	 * and vertically centred, for when the primary text stands alone.
	 */
	private final RelativeLayout.LayoutParams				mPrimaryTextButtonLayout;

	/**
	 * The layout params from the inflated XML, captured before adjustPrimaryText can swap them, so
	 * the default layout can be put back later.
	 */
	private final RelativeLayout.LayoutParams				mPrimaryTextDefaultLayout;

	/**
	 * Stored by setActionState and returned by getActionState; nothing else in this class reads or
	 * changes it.
	 */
	private int												pActionState;

	/**
	 * Sends a CLICK event with the new checked state as its value; nothing is sent while no
	 * sectionClickListener is set.
	 */
	private final IOnCheckBoxChangeListener					mCheckBoxListener					= new IOnCheckBoxChangeListener() {

																									@Override
																									public void onCheckedChanged(boolean pChecked) {
																										if (sectionClickListener != null) {
																											sectionClickListener.onActionPerformed(new SectionEvent(section,
																												SectionCellView.this, item, mRightCheckBox.getId(), TYPE.CLICK,
																												pChecked));
																										}
																									}

																								};

	/**
	 * Installed only when setRightTextEditValue is called with submit enabled; sends TEXT_SUBMIT
	 * for the right edit field.
	 */
	private final OnSubmitListener							mSubmitRightTextFieldListener		= new OnSubmitListener() {

																									@Override
																									public void onFireEvent() {
																										if (sectionClickListener != null) {
																											sectionClickListener.onActionPerformed(new SectionEvent(section,
																												SectionCellView.this, item, mRightTextEdit.getId(),
																												TYPE.TEXT_SUBMIT, false));
																										}
																									}

																								};

	/**
	 * Installed only by setMultiTextEditSubmit(true); sends TEXT_SUBMIT for the multi-line edit
	 * field.
	 */
	private final OnSubmitListener							mSubmitMultiTextFieldListener		= new OnSubmitListener() {

																									@Override
																									public void onFireEvent() {
																										if (sectionClickListener != null) {
																											sectionClickListener.onActionPerformed(new SectionEvent(section,
																												SectionCellView.this, item, mMultiLineTextEdit.getId(),
																												TYPE.TEXT_SUBMIT, false));
																										}
																									}

																								};

	/**
	 * Runs on every keystroke once setMultiTextEditValue attaches it. It first writes the new text
	 * into the item's value, then notifies the listener, so a listener that reads the value
	 * already sees the new text.
	 */
	private final TextWatcher								mOnMultiTextChangeHandler			= new TextWatcher() {

																									@Override
																									public void onTextChanged(CharSequence pNewValue, int pStart, int pBefore,
																										int pCount) {
																										// Only items whose object is a Pair are written to;
																										// only the first element is read, and it must be an
																										// IPersistentValue, otherwise the value write is
																										// skipped but the event is still sent.
																										if (item != null && item.getObject() instanceof Pair<?, ?>) {
																											Pair<?, Integer> lPair = (Pair<?, Integer>) item.getObject();
																											if (lPair.first instanceof IPersistentValue) {
																												IPersistentValue lValue = (IPersistentValue) lPair.first;
																												lValue.setValue(pNewValue);
																											}
																										}
																										if (sectionClickListener != null) {
																											sectionClickListener.onActionPerformed(new SectionEvent(section,
																												SectionCellView.this, item, mMultiLineTextEdit.getId(),
																												TYPE.TEXT_CHANGE, pNewValue));
																										}

																									}

																									@Override
																									public void beforeTextChanged(CharSequence pS, int pStart, int pCount,
																										int pAfter) {
																									}

																									@Override
																									public void afterTextChanged(Editable pS) {
																									}
																								};

	/**
	 * Same flow as the multi-line watcher, for the single right edit field; setRightTextEditValue
	 * attaches it and resetView removes it.
	 */
	private final TextWatcher								mOnRightTextChangeHandler			= new TextWatcher() {

																									@Override
																									public void onTextChanged(CharSequence pNewValue, int pStart,
																										int pBefore, int pCount) {
																										if (item != null && item.getObject() instanceof Pair<?, ?>) {
																											Pair<?, Integer> lPair = (Pair<?, Integer>) item.getObject();
																											if (lPair.first instanceof IPersistentValue) {
																												IPersistentValue lValue = (IPersistentValue) lPair.first;
																												lValue.setValue(pNewValue);
																											}
																										}
																										if (sectionClickListener != null) {
																											sectionClickListener.onActionPerformed(new SectionEvent(section,
																												SectionCellView.this, item, mRightTextEdit.getId(), TYPE.TEXT_CHANGE,
																												pNewValue));
																										}
																									}

																									@Override
																									public void beforeTextChanged(CharSequence pS, int pStart, int pCount,
																										int pAfter) {
																									}

																									@Override
																									public void afterTextChanged(Editable pS) {
																									}
																								};

	/**
	 * Delegates with no attributes.
	 */
	public SectionCellView(BkActivity pGameActivity) {
		this(pGameActivity, null);
	}

	public SectionCellView(BkActivity pGameActivity, AttributeSet pAttributeSet) {
		super(pGameActivity, pAttributeSet);

		LayoutInflater lInflater = LayoutInflater.from(mContext);

		// Passing this as the root attaches the inflated children to this cell, so lView refers to
		// this cell and every findViewById below searches the inflated layout.
		View lView = lInflater.inflate(R.layout.section_cell_view, this);
		setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.item_min_height));

		// The row itself does not take focus in either mode; the child setters below also clear
		// focusability on the parts they show.
		setFocusable(false);
		setFocusableInTouchMode(false);

		// One listener is shared by the right icon, right action and both text buttons. Disabled
		// views send nothing. Image and text buttons add their own item id to the event, so one
		// row can tell several actions apart; other views send just their view id.
		OnClickListener lOnClickListener = new OnClickListener() {
			@Override
			public void onClick(final View pView) {
				if (sectionClickListener != null && pView.isEnabled()) {
					if (pView instanceof BkImageButton) {
						sectionClickListener.onActionPerformed(new SectionEvent(section, SectionCellView.this, item,
							pView.getId(), TYPE.CLICK, false, ((BkImageButton) pView).getItemId()));
					} else if (pView instanceof BkTextButton) {
						sectionClickListener.onActionPerformed(new SectionEvent(section, SectionCellView.this, item,
							pView.getId(), TYPE.CLICK, false, ((BkTextButton) pView).getItemId()));
					} else {
						sectionClickListener.onActionPerformed(new SectionEvent(section, SectionCellView.this, item,
							pView.getId(), TYPE.CLICK, false));
					}
				}
			}
		};

		// Retrieve all parts
		mDescriptionText = (TextView) lView.findViewById(R.id.description_text);
		mItemSection = (FlowLayout) lView.findViewById(R.id.item_section);
		mPrimaryText = (ScaledTextView) lView.findViewById(R.id.primary_text);
		// Read right after inflation, before any call can replace the primary text's layout
		// params.
		mPrimaryTextDefaultLayout = (RelativeLayout.LayoutParams) mPrimaryText.getLayoutParams();
		mImgCentered = (BkImageView) lView.findViewById(R.id.centered_image);

		RelativeLayout lLeftLayer = (RelativeLayout) lView.findViewById(R.id.left_layer);
		RelativeLayout lRightLayer = (RelativeLayout) lView.findViewById(R.id.right_layer);

		mSecondaryText = (ScaledTextView) lView.findViewById(R.id.secondary_text);
		mRightIcon = (ImageView) lView.findViewById(R.id.right_icon);
		// Only these four parts get the click listener; the left icon, poster and centred image
		// send no click events from here.
		mRightIcon.setOnClickListener(lOnClickListener);
		mRightAction = (BkImageButton) lView.findViewById(R.id.right_action);
		mRightAction.setOnClickListener(lOnClickListener);
		mLeftIcon = (ImageView) lView.findViewById(R.id.left_icon);
		mRightCheckBox = (BkCheckBox) lView.findViewById(R.id.right_checkbox);
		// Attached here, cleared by resetView and attached again by setRightCheckBox.
		mRightCheckBox.setSelectionListener(mCheckBoxListener);
		mRightText = (TextView) lView.findViewById(R.id.right_text);
		mRightTextEdit = (BkEditText) lView.findViewById(R.id.right_text_edit);
		// Submit is off until a setter enables it with a listener.
		mRightTextEdit.setOnSubmitListener(null);
		mMultiLineTextEdit = (BkEditText) lView.findViewById(R.id.multi_line_text_edit);
		mMultiLineTextEdit.setOnSubmitListener(null);
		mRightCaptionSection = (LinearLayout) lView.findViewById(R.id.right_caption_section);

		mBottomVerticalCaptionSection = (FlowLayout) lView.findViewById(R.id.bottom_caption_section);

		mLeftTextButton = (BkTextButton) lView.findViewById(R.id.left_text_action);
		mLeftTextButton.setOnClickListener(lOnClickListener);
		mRightTextButton = (BkTextButton) lView.findViewById(R.id.right_text_action);
		mRightTextButton.setOnClickListener(lOnClickListener);

		this.mPrimaryTextButtonLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);
		// The rules refer to the layer ids, so both layers must carry ids in the layout for this
		// placement to work.
		mPrimaryTextButtonLayout.addRule(RelativeLayout.LEFT_OF, lRightLayer.getId());
		mPrimaryTextButtonLayout.addRule(RelativeLayout.RIGHT_OF, lLeftLayer.getId());

		mPrimaryTextButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL);

		mPoster = (BkImageView) lView.findViewById(R.id.poster);

	}

	@Override
	public void resetView(SectionListView pSection, SectionItem pItem) {
		// The superclass runs first with the new section and item; everything below restores this
		// cell's own parts.
		super.resetView(pSection, pItem);

		mSecondaryText.setVisibility(View.GONE);
		mPrimaryText.setVisibility(View.GONE);
		mImgCentered.setVisibility(View.GONE);
		mDescriptionText.setVisibility(View.GONE);
		// Restores the paragraph style, because setSecondaryDescriptionText switches this view to
		// the secondary style.
		mDescriptionText.setTextAppearance(getContext(), R.style.text_paragraph);
		mItemSection.setVisibility(View.GONE);
		mBottomVerticalCaptionSection.setVisibility(View.GONE);
		setRightTextColorRes(R.color.text_blue);

		// The right field's text is reset and its change watcher removed, so later edits send
		// nothing until setRightTextEditValue attaches it again.
		mRightTextEdit.reset();
		// Passing false changes nothing on the multi-line field; the call leaves its submit setup
		// as it was.
		setMultiTextEditSubmit(false);
		mRightTextEdit.removeTextChangedListener(mOnRightTextChangeHandler);

		// All texts and the item section are hidden by now, so adjustPrimaryText picks the
		// centred, button-style layout.
		setButtonMode(false);
		adjustPrimaryText();
		// Resource 0 clears and hides the left icon.
		setLeftIcon(0);
		clearBottomCaptionSection();
		clearBottomVerticalCaptionSection();
		clearRightCaptionSection();
		hideAllRightItems();
		// Map and listener are cleared together so the checkbox carries no selection state from
		// the previous item.
		mRightCheckBox.setSelectionMap(null);
		mRightCheckBox.setSelectionListener(null);
		// Puts back wrap-content sizing, because setRightSpinnerAndRightText forces the icon to
		// the spinner dimension.
		ViewGroup.LayoutParams layoutParams = mRightIcon.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		mRightIcon.setLayoutParams(layoutParams);

		mBottomVerticalCaptionSection.setVisibility(View.GONE);

		mLeftTextButton.setVisibility(View.GONE);
		mPoster.setVisibility(View.GONE);

		mMultiLineTextEdit.reset();
		mMultiLineTextEdit.removeTextChangedListener(mOnMultiTextChangeHandler);
		// An empty filter array removes any length limit set by setMultiTextEditValue.
		mMultiLineTextEdit.setFilters(new InputFilter[] {});
		// Restores the single-line height, because the multi-line mode sets a larger minimum.
		mMultiLineTextEdit.setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.text_edit_height));
		// Re-enables every part covered by setEnabled, undoing any disabling left over from the
		// previous item.
		setEnabled(true);
	}

	/**
	 * Passes the state to this row and to each child listed below.
	 */
	@Override
	public void setEnabled(boolean pEnabled) {
		super.setEnabled(pEnabled);
		mLeftIcon.setEnabled(pEnabled);
		mPrimaryText.setEnabled(pEnabled);
		mSecondaryText.setEnabled(pEnabled);
		mImgCentered.setEnabled(pEnabled);
		mDescriptionText.setEnabled(pEnabled);
		mItemSection.setEnabled(pEnabled);
		mBottomVerticalCaptionSection.setEnabled(pEnabled);
		mRightTextEdit.setEnabled(pEnabled);
		mRightCheckBox.setEnabled(pEnabled);
		mRightIcon.setEnabled(pEnabled);
	}

	/**
	 * Changes a single part, chosen by its layout id; an id that matches none of these branches is
	 * ignored.
	 */
	public void setEnabled(boolean pEnabled, int pViewId) {
		if (pViewId == R.id.right_icon) {
			mRightIcon.setEnabled(pEnabled);
		} else if (pViewId == R.id.left_icon) {
			mLeftIcon.setEnabled(pEnabled);
		} else if (pViewId == R.id.primary_text) {
			mPrimaryText.setEnabled(pEnabled);
		} else if (pViewId == R.id.secondary_text) {
			mSecondaryText.setEnabled(pEnabled);
		} else if (pViewId == R.id.description_text) {
			mDescriptionText.setEnabled(pEnabled);
		} else if (pViewId == R.id.right_text_edit) {
			mRightTextEdit.setEnabled(pEnabled);
		} else if (pViewId == R.id.right_checkbox) {
			mRightCheckBox.setEnabled(pEnabled);
		} else if (pViewId == R.id.right_action) {
			mRightAction.setEnabled(pEnabled);
		} else if (pViewId == R.id.centered_image) {
			mImgCentered.setEnabled(pEnabled);
		} else if (pViewId == R.id.multi_line_text_edit) {
			mMultiLineTextEdit.setEnabled(pEnabled);
		}
	}

	/**
	 * Shows the primary text, lets adjustPrimaryText choose its layout and hides the description.
	 */
	public void setPrimaryText(CharSequence pText) {
		mPrimaryText.setText(pText);
		mPrimaryText.setVisibility(View.VISIBLE);
		adjustPrimaryText();
		mDescriptionText.setVisibility(View.GONE);
	}

	public void setSecondaryText(CharSequence pText) {
		mSecondaryText.setText(pText);
		mSecondaryText.setVisibility(View.VISIBLE);
		adjustPrimaryText();
		mDescriptionText.setVisibility(View.GONE);
	}

	/**
	 * The description replaces both texts; since it is now visible, adjustPrimaryText picks the
	 * default layout.
	 */
	public void setDescriptionText(CharSequence pText) {
		mDescriptionText.setText(pText);
		mDescriptionText.setVisibility(View.VISIBLE);
		mPrimaryText.setVisibility(View.GONE);
		mSecondaryText.setVisibility(View.GONE);
		adjustPrimaryText();
	}

	/**
	 * Uses the description view with the secondary text style; the primary text's visibility is
	 * left unchanged.
	 */
	public void setSecondaryDescriptionText(CharSequence pText) {
		mDescriptionText.setText(pText);
		mDescriptionText.setTextAppearance(getContext(), R.style.text_secondary);
		mDescriptionText.setVisibility(View.VISIBLE);
		mSecondaryText.setVisibility(View.GONE);
		adjustPrimaryText();
	}

	/**
	 * Takes the right slot for itself. The text is passed through the context's text parser before
	 * it is shown. Submit handling is wired only when pSubmitEnabled is true.
	 */
	public void setRightTextEditValue(CharSequence pText, boolean pSubmitEnabled) {
		hideAllRightItems();

		mRightTextEdit.setTextValue(mContext.getTextParser().parseText(pText));
		mRightTextEdit.setVisibility(View.VISIBLE);
		// Watcher attached after the initial value is set, so filling the field does not report a
		// change.
		mRightTextEdit.addTextChangedListener(mOnRightTextChangeHandler);
		if (pSubmitEnabled) {
			mRightTextEdit.setSingleFieldSubmit();
			mRightTextEdit.setOnSubmitListener(mSubmitRightTextFieldListener);
		}
	}

	public void setRightTextEditHint(CharSequence pHint) {
		mRightTextEdit.setHint(pHint);
	}

	public void setMultiTextEditHint(CharSequence pHint) {
		mMultiLineTextEdit.setHint(pHint);
	}

	/**
	 * Sets the parsed value, then attaches the watcher, so the initial value does not report a
	 * change.
	 */
	public void setMultiTextEditValue(CharSequence pText, int pMaxLength, boolean pMultiLine) {
		mMultiLineTextEdit.setTextValue(mContext.getTextParser().parseText(pText));
		mMultiLineTextEdit.addTextChangedListener(mOnMultiTextChangeHandler);
		mMultiLineTextEdit.setVisibility(View.VISIBLE);

		// A pMaxLength of 0 or less leaves the filters as they are; resetView clears them to no
		// limit.
		if (pMaxLength > 0) {
			InputFilter[] lFilterArray = new InputFilter[] { new InputFilter.LengthFilter(pMaxLength) };
			mMultiLineTextEdit.setFilters(lFilterArray);
		}

		// Multi-line mode also raises the minimum height; resetView restores the single-line
		// height.
		if (pMultiLine) {
			mMultiLineTextEdit.setMultiLine();
			mMultiLineTextEdit.setMinimumHeight(getContext().getResources().getDimensionPixelSize(
				R.dimen.min_multi_edit_text_size));
		}
	}

	/**
	 * Only true has an effect: it switches the field to single-field submit and installs the
	 * submit listener.
	 */
	public void setMultiTextEditSubmit(boolean pSubmitEnabled) {
		if (pSubmitEnabled) {
			mMultiLineTextEdit.setSingleFieldSubmit();
			mMultiLineTextEdit.setOnSubmitListener(mSubmitMultiTextFieldListener);
		}
	}

	public void setRightTextEditEmailMode() {
		mRightTextEdit.setEmailMode();
	}

	public void setRightTextEditPasswordMode() {
		mRightTextEdit.setPasswordMode();
	}

	public String getRightTextEditValue() {
		return mRightTextEdit.getText().toString();
	}

	public String getMultiLineTextEditValue() {
		return mMultiLineTextEdit.getText().toString();
	}

	/**
	 * A pId of 0 only clears the right slot; otherwise the icon is shown without focus.
	 */
	public void setRightIcon(int pId) {
		hideAllRightItems();

		if (pId != 0) {
			mRightIcon.setImageResource(pId);
			mRightIcon.setVisibility(View.VISIBLE);
			mRightIcon.setFocusable(false);
			mRightIcon.setFocusableInTouchMode(false);
		}
	}

	/**
	 * Shows an animated spinner plus text in the right slot. The icon is forced to the spinner
	 * size, which resetView undoes. The animation is started 100 ms later, and only if the
	 * background is a StateListDrawable whose current state is an AnimationDrawable; otherwise the
	 * icon stays still.
	 */
	public void setRightSpinnerAndRightText(int pSpinnerId, String pRightText) {
		hideAllRightItems();

		ViewGroup.LayoutParams layoutParams = mRightIcon.getLayoutParams();
		layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.spinner_dimension);
		layoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.spinner_dimension);

		mRightIcon.setLayoutParams(layoutParams);
		mRightIcon.setBackgroundResource(pSpinnerId);
		mRightIcon.postDelayed(new Runnable() {
			@Override
			public void run() {
				Drawable lDrawable = mRightIcon.getBackground();
				if (lDrawable != null && lDrawable instanceof StateListDrawable) {
					StateListDrawable listDrawable = (StateListDrawable) lDrawable;
					if (listDrawable.getCurrent() != null && listDrawable.getCurrent() instanceof AnimationDrawable) {
						AnimationDrawable spinner = (AnimationDrawable) lDrawable.getCurrent();
						spinner.start();
					}
				}
			}
		}, 100);

		mRightIcon.setVisibility(View.VISIBLE);
		mRightIcon.setFocusable(false);
		mRightIcon.setFocusableInTouchMode(false);
		mRightText.setText(pRightText);
		mRightText.setVisibility(View.VISIBLE);

	}

	/**
	 * Hides the right items before showing the centred image; a pId of 0 leaves it hidden.
	 */
	public void setCenteredIcon(int pId) {
		hideAllRightItems();

		if (pId != 0) {
			mImgCentered.setImageResource(pId);
			mImgCentered.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With pId 0 the image is cleared and the icon hidden; any other id shows it.
	 */
	public void setLeftIcon(int pId) {
		mLeftIcon.setImageResource(pId);

		if (pId != 0) {
			mLeftIcon.setVisibility(View.VISIBLE);
		} else {
			mLeftIcon.setVisibility(View.GONE);
		}
		mLeftIcon.setFocusable(false);
		mLeftIcon.setFocusableInTouchMode(false);
	}

	/**
	 * The action id is stored on the button and sent as the event's item id when it is clicked.
	 */
	public void setRightAction(int pTextActionId, int pAction) {
		hideAllRightItems();

		mRightAction.setImageResource(pTextActionId);
		mRightAction.setItemId(pAction);
		mRightAction.setVisibility(View.VISIBLE);
		mRightAction.setFocusable(false);
		mRightAction.setFocusableInTouchMode(false);

	}

	public void setRightTextAction(CharSequence pText, int pAction) {
		hideAllRightItems();

		mRightTextButton.setText(pText);
		mRightTextButton.setItemId(pAction);
		mRightTextButton.setVisibility(View.VISIBLE);
		mRightTextButton.setFocusable(false);
		mRightTextButton.setFocusableInTouchMode(false);

	}

	/**
	 * Also clears the right items; hideAllRightItems does not hide this left button, only
	 * resetView does.
	 */
	public void setLeftTextAction(CharSequence pText, int pAction) {
		hideAllRightItems();

		mLeftTextButton.setText(pText);
		mLeftTextButton.setItemId(pAction);
		mLeftTextButton.setVisibility(View.VISIBLE);
		mLeftTextButton.setFocusable(false);
		mLeftTextButton.setFocusableInTouchMode(false);

	}

	/**
	 * Changes only the image; the button's visibility and item id stay as they are.
	 */
	public void setRightActionIcon(int pIconResId) {
		mRightAction.setImageResource(pIconResId);
	}

	public void setRightCheckBox(Set<Integer> pSelectedItems, Integer pCheckBoxItemId, boolean pCheckBoxEnabled) {
		hideAllRightItems();

		// clear the map and listener to avoid notifications
		mRightCheckBox.setSelectionMap(null);
		mRightCheckBox.setSelectionListener(null);
		if (pCheckBoxEnabled) {
			mRightCheckBox.setEnabled(true);
			mRightCheckBox.setVisibility(View.VISIBLE);
		} else {
			mRightCheckBox.setVisibility(View.GONE);
		}
		// The selection map and item id are set while no listener is attached; the listener comes
		// back only after them, so these setup steps send no events.
		mRightCheckBox.setSelectionMap(pSelectedItems);

		mRightCheckBox.setItemId(pCheckBoxItemId);
		mRightCheckBox.setSelectionListener(mCheckBoxListener);
		mRightCheckBox.setVisibility(pCheckBoxEnabled ? View.VISIBLE : View.GONE);
		mRightCheckBox.setFocusable(false);
		mRightCheckBox.setFocusableInTouchMode(false);
	}

	/**
	 * Icon and text are shown together; unlike setRightIcon, a resource of 0 still makes the icon
	 * visible.
	 */
	public void setRightIconAndText(int pIcon, CharSequence pRight) {
		hideAllRightItems();

		mRightIcon.setImageResource(pIcon);
		mRightIcon.setVisibility(View.VISIBLE);
		mRightText.setText(pRight);
		mRightText.setVisibility(View.VISIBLE);
	}

	public void setRightText(CharSequence pRight) {
		hideAllRightItems();

		mRightText.setText(pRight);
		mRightText.setVisibility(View.VISIBLE);
	}

	/**
	 * Text and image button are shown side by side; pAction becomes the item id sent when the
	 * button is clicked.
	 */
	public void setRightTextAndRightAction(CharSequence pRight, int pActionResId, Integer pAction) {
		hideAllRightItems();

		mRightText.setText(pRight);
		mRightText.setVisibility(View.VISIBLE);
		mRightAction.setImageResource(pActionResId);
		mRightAction.setItemId(pAction);
		mRightAction.setVisibility(View.VISIBLE);
		mRightAction.setFocusable(false);
		mRightAction.setFocusableInTouchMode(false);
	}

	/**
	 * Hides the six right-slot parts; the left text button, centred image, caption strips and
	 * multi-line field are not touched here.
	 */
	public void hideAllRightItems() {
		mRightIcon.setVisibility(View.GONE);

		mRightAction.setVisibility(View.GONE);

		mRightCheckBox.setVisibility(View.GONE);

		mRightText.setVisibility(View.GONE);
		mRightTextEdit.setVisibility(View.GONE);
		mRightTextButton.setVisibility(View.GONE);
	}

	/**
	 * The primary text uses the centred button layout only when description, secondary text and
	 * item section are all gone. Example: after setSecondaryText the secondary text is visible, so
	 * the XML default layout is used; after resetView all three are gone, so the button layout is
	 * used.
	 */
	private void adjustPrimaryText() {
		if (mDescriptionText.getVisibility() == View.GONE && mSecondaryText.getVisibility() == View.GONE
			&& mItemSection.getVisibility() == View.GONE) {
			mPrimaryText.setLayoutParams(this.mPrimaryTextButtonLayout);
		} else {
			mPrimaryText.setLayoutParams(this.mPrimaryTextDefaultLayout);
		}

	}

	/**
	 * Also re-checks the layout; true centres both texts, false aligns them left.
	 */
	public void setButtonMode(boolean pButtonMode) {
		adjustPrimaryText();

		if (pButtonMode) {
			mPrimaryText.setGravity(Gravity.CENTER);
			mSecondaryText.setGravity(Gravity.CENTER);
		} else {
			mPrimaryText.setGravity(Gravity.LEFT);
			mSecondaryText.setGravity(Gravity.LEFT);
		}
	}

	/**
	 * Delegates with a value of 0.
	 */
	public void addToBottomCaptionSection(int pIcon, CharSequence pDescription) {
		addToBottomCaptionSection(pIcon, pDescription, 0);
	}

	/**
	 * Adds any prepared view to the bottom strip and re-checks the primary text layout, since the
	 * strip is now visible.
	 */
	public void addToBottomCaptionSection(View pView) {
		mItemSection.addView(pView);
		mItemSection.setVisibility(View.VISIBLE);
		adjustPrimaryText();
	}

	/**
	 * A null or empty description adds a bare image at the minimum icon size; otherwise a
	 * CaptionView with icon, text and value is added. Example: (icon, "", 3) adds just the image
	 * and the 3 is not shown.
	 */
	public void addToBottomCaptionSection(int pIcon, CharSequence pDescription, int pValue) {
		if (pDescription == null || "".equals(pDescription)) {
			BkImageView tmpView = new BkImageView(getContext());
			final int iconSize = getContext().getResources().getDimensionPixelSize(R.dimen.icon_min_size);
			tmpView.setMinimumWidth(iconSize);
			tmpView.setMinimumHeight(iconSize);
			tmpView.setImageResource(pIcon);
			mItemSection.addView(tmpView);
		} else {
			CaptionView captionView = new CaptionView(getContext());
			captionView.setIconAndText(pIcon, pDescription, pValue);
			mItemSection.addView(captionView);
		}
		mItemSection.setVisibility(View.VISIBLE);
		adjustPrimaryText();
	}

	/**
	 * Appends a caption to the second bottom strip; each call adds one more, until resetView
	 * clears the strip.
	 */
	public void addToBottomVerticalCaptionSection(int pIcon, CharSequence pDescription, int pValue) {
		CaptionView captionView = new CaptionView(getContext());
		captionView.setIconAndText(pIcon, pDescription, pValue);

		mBottomVerticalCaptionSection.addView(captionView);
		mBottomVerticalCaptionSection.setVisibility(View.VISIBLE);
		adjustPrimaryText();
	}

	private void clearBottomCaptionSection() {
		mItemSection.removeAllViews();
	}

	private void clearBottomVerticalCaptionSection() {
		mBottomVerticalCaptionSection.removeAllViews();
	}

	/**
	 * Right captions carry no value; each call appends one more until clearRightCaptionSection.
	 */
	public void addToRightCaptionSection(int pIcon, String pDescription) {
		CaptionView captionView = new CaptionView(getContext());
		captionView.setIconAndText(pIcon, pDescription);
		mRightCaptionSection.addView(captionView);
		mRightCaptionSection.setVisibility(View.VISIBLE);
	}

	public void clearRightCaptionSection() {
		mRightCaptionSection.removeAllViews();
	}

	public void setRightActionEnabled(boolean pEnabled) {
		mRightAction.setEnabled(pEnabled);
	}

	/**
	 * Only stores the number; no view changes.
	 */
	public void setActionState(int pRightActionState) {
		pActionState = pRightActionState;
	}

	public int getActionState() {
		return pActionState;
	}

	/**
	 * Hides the image button but keeps its image and item id.
	 */
	public void removeRightAction() {
		mRightAction.setVisibility(View.GONE);
	}

	/**
	 * The argument is a color resource id, resolved through the resources, not a color value.
	 */
	public void setPrimaryTextColorRes(int pColorRes) {
		mPrimaryText.setTextColor(getContext().getResources().getColor(pColorRes));
	}

	public void setRightTextColorRes(int pColorRes) {
		mRightText.setTextColor(getContext().getResources().getColor(pColorRes));
	}

	public void setSecondaryTextColorRes(int pColorRes) {
		mSecondaryText.setTextColor(getContext().getResources().getColor(pColorRes));
	}

	/**
	 * Events from the whole row carry this cell's own id, unlike child events, which carry layout
	 * ids.
	 */
	public boolean isItemViewClicked(SectionEvent pEvent) {
		return pEvent.getViewId() == getId() && pEvent.isClick();
	}

	public boolean isItemViewLongClicked(SectionEvent pEvent) {
		return pEvent.getViewId() == getId() && pEvent.isLongClick();
	}

	/**
	 * Child events are matched by their layout id together with the event type.
	 */
	public boolean isRightActionClicked(SectionEvent pEvent) {
		return pEvent.getViewId() == R.id.right_action && pEvent.isClick();
	}

	public boolean isLeftTextActionClicked(SectionEvent pEvent) {
		return pEvent.getViewId() == R.id.left_text_action && pEvent.isClick();
	}

	public boolean isRightTextActionClicked(SectionEvent pEvent) {
		return pEvent.getViewId() == R.id.right_text_action && pEvent.isClick();
	}

	public boolean isRightIconClicked(SectionEvent pEvent) {
		return pEvent.getViewId() == R.id.right_icon && pEvent.isClick();
	}

	public boolean isRightCheckBoxClicked(SectionEvent pEvent) {
		return pEvent.getViewId() == R.id.right_checkbox && pEvent.isClick();
	}

	/**
	 * Keeps the poster's current layout params.
	 */
	public void setPoster(int pPoster) {
		mPoster.setImageResource(pPoster);
		mPoster.setVisibility(View.VISIBLE);
	}

	/**
	 * Scales the poster to the screen width minus a margin on each side, keeping the bitmap's
	 * aspect ratio.
	 */
	public void setPoster(Bitmap pBitmap) {
		mPoster.setImageBitmap(pBitmap);

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int newWidth = metrics.widthPixels
			- getContext().getResources().getDimensionPixelSize(R.dimen.manual_image_margin) * 2;
		// Integer maths, truncating. Example: screen 1080 px and margin 24 px give width 1032; an
		// 800x600 bitmap gives 1032*600/800 = 774. A bitmap of width 0 makes this division throw
		// ArithmeticException.
		int newHeight = newWidth * pBitmap.getHeight() / pBitmap.getWidth();

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(newWidth, newHeight);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mPoster.setLayoutParams(lp);

		mPoster.setVisibility(View.VISIBLE);
	}

	public boolean isOnSubmitRightTextEdit(SectionEvent pEvent) {
		return pEvent.getViewId() == R.id.right_text_edit && pEvent.isSubmit();
	}

	public boolean isOnSubmitMultiTextEdit(SectionEvent pEvent) {
		return pEvent.getViewId() == R.id.multi_line_text_edit && pEvent.isSubmit();
	}

	/**
	 * Compares with the field's runtime id, which equals multi_line_text_edit for the inflated
	 * view.
	 */
	public boolean isMultiTextChange(SectionEvent pEvent) {
		return pEvent.getViewId() == this.mMultiLineTextEdit.getId() && pEvent.isTextChanged();
	}

	public boolean isRightTextChange(SectionEvent pEvent) {
		return pEvent.getViewId() == this.mRightTextEdit.getId() && pEvent.isTextChanged();
	}

	/**
	 * After 500 ms the multi-line field takes focus and an implicit soft-keyboard request is made
	 * for it.
	 */
	public void showMultiLineKeyBoard() {
		mMultiLineTextEdit.postDelayed(new Runnable() {

			@Override
			public void run() {
				mMultiLineTextEdit.requestFocus();
				InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(mMultiLineTextEdit, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 500);

	}
}
