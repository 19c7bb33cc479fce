package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * View that holds a group of radio buttons which represent either commands or tabs. Note: When
 * using the {@link #setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener)} make sure not to
 * update the view through the {@link #check(int)} method, as it will cause a circular call.
 */
public class SwitchView extends RadioGroup {

	/**
	 * Registered with RadioGroup once, in initialize. It forwards events to the user listener
	 * unless a silent check is in progress.
	 */
	private OnCheckedChangeListener mCheckedChangeListener;
	private OnCheckedChangeListener mUserDefinedCheckedChangeListener;
	private AtomicBoolean mShouldIgnoreChange;

	/**
	 * Standard constructor.
	 * 
	 * @param context
	 *            The context in which the switch is being used.
	 */
	public SwitchView(Context context) {
		super(context);
		initialize();
	}

	/**
	 * Constructor that is called when inflating a view from XML. This is called when a view is being
	 * constructed from an XML file, supplying attributes that were specified in the XML file. This
	 * version uses a default style of 0, so the only attribute values applied are those in the Context's
	 * Theme and the given AttributeSet.
	 * 
	 * <p>
	 * The method onFinishInflate() will be called after all children have been added.
	 * </p>
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can access the current theme,
	 *            resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 * @see android.view.View#View(Context,AttributeSet)
	 */
	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	/**
	 * Add a radio button to this view group with textual content.
	 * 
	 * @param pActivity
	 *            The activity that this radio button belongs to.
	 * @param pText
	 *            Text to add to this view.
	 * @return The button that was created and added.
	 */
	public RadioButton addButton(BkActivity pActivity, CharSequence pText) {
		// With attachToRoot false, inflate returns the button itself with layout params generated
		// for this group; addView then attaches it.
		RadioButton btn = (RadioButton) pActivity.getLayoutInflater().inflate(R.layout.radio_button, this, false);
		btn.setText(pText);

		addView(btn);
		return btn;
	}

	/**
	 * Add a radio button to this view group with textual content and a left hand icon.
	 * 
	 * @param pActivity
	 *            The activity that this radio button belongs to.
	 * @param pText
	 *            Text to add to this view.
	 * @param pIcon
	 *            A resource id pointing to a drawable icon.
	 * @return The button that was created and added.
	 */
	public RadioButton addButton(BkActivity pActivity, CharSequence pText, int pIcon) {
		RadioButton btn = (RadioButton) pActivity.getLayoutInflater().inflate(R.layout.radio_button, this, false);
		btn.setText(pText);
		btn.setCompoundDrawablesWithIntrinsicBounds(pIcon, 0, 0, 0);

		addView(btn);
		return btn;
	}

	/**
	 * Add a radio button to this view group with no textual content and an icon that sits just on the
	 * divider.
	 * 
	 * @param pActivity
	 *            The activity that this radio button belongs to.
	 * @param pIcon
	 *            A resource id pointing to a drawable icon.
	 * @return The button that was created and added.
	 */
	public RadioButton addTitleBarButton(BkActivity pActivity, int pIcon) {
		RadioButton btn = (RadioButton) pActivity.getLayoutInflater().inflate(R.layout.radio_button_titlebar, this, false);
		btn.setCompoundDrawablesWithIntrinsicBounds(0, pIcon, 0, 0);
		// A negative padding of 50 pixels, not scaled for density, pulls the top icon toward the
		// text so it sits on the divider.
		btn.setCompoundDrawablePadding(-50);
		addView(btn);
		return btn;
	}

	/**
	 * Call {@link #check(int)} without triggering {@link #mUserDefinedCheckedChangeListener}.
	 * 
	 * @param buttonId
	 *            The id of the button to check as part of this group.
	 */
	public void checkWithoutUpdate(int buttonId) {
		// RadioGroup reports the change synchronously inside check, so the flag is still set when
		// the wrapper listener runs.
		mShouldIgnoreChange.set(true);
		super.check(buttonId);
		mShouldIgnoreChange.set(false);
	}

	/**
	 * Stores the listener to trigger on check events. Checks made through
	 * {@link #checkWithoutUpdate(int)} do not trigger it.
	 * 
	 * @param listener
	 *            The listener to trigger when a check event occurs.
	 */
	@Override
	public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
		// super is not called, so the wrapper registered in initialize stays in place and decides
		// whether to forward each event.
		mUserDefinedCheckedChangeListener = listener;
	}

	/**
	 * Initializes the checked change listener and assigns the check above.
	 */
	private void initialize() {
		// Assign it to an atomic boolean so then the check method can
		// ignore the onUserCheckedListener trigger.
		mShouldIgnoreChange = new AtomicBoolean(false);

		mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// With no user listener set, events are dropped.
				if (!mShouldIgnoreChange.get() && mUserDefinedCheckedChangeListener != null) {
					mUserDefinedCheckedChangeListener.onCheckedChanged(radioGroup, checkedId);
				}
			}
		};
		// This must go to super, since the override above only stores the listener.
		super.setOnCheckedChangeListener(mCheckedChangeListener);
	}
}
