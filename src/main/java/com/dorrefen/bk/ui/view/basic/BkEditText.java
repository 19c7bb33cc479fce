/*
 * A single-line text field with preset input types and an editor-action hook that turns Enter or
 * the Go action into an OnSubmitListener call. The constructor records the field's initial
 * transformation method so reset can undo setPasswordMode. Calling reset also takes a field out of
 * multi-line mode, because it reattaches the editor-action listener that setMultiLine removes. The
 * mode setters replace the input type outright rather than adding flags.
 */
package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class BkEditText extends EditText {
	private static int								COMMON_INPUT_TEXT_TYPES	= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
																					| InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;

	private OnSubmitListener						mSubmitListener;
	private OnEditorActionListener					mEditorActionListener;
	private transient TransformationMethod			mPreviousTransformationMethod;

	public BkEditText(Context pContext) {
		this(pContext, null);
	}

	public BkEditText(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		// Captured before reset runs, so later resets restore this method instead of a password
		// mask.
		mPreviousTransformationMethod = getTransformationMethod();
		reset();
	}

	public void reset() {
		setGravity(Gravity.CENTER_VERTICAL);
		setImeOptions(EditorInfo.IME_ACTION_NEXT);

		setTransformationMethod(mPreviousTransformationMethod);
		setInputType(COMMON_INPUT_TEXT_TYPES);
		setBackgroundResource(android.R.drawable.editbox_background_normal);
		// Created once and reused, so repeated resets keep a single listener instance.
		if (mEditorActionListener == null) {
			mEditorActionListener = new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// Returning true consumes the action; IME_ACTION_NEXT is not matched, so with
					// the default options the keyboard still moves focus onward.
					if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						if (mSubmitListener != null) mSubmitListener.onFireEvent();
						handled = true;
					}
					return handled;
				}
			};
		}

		setOnEditorActionListener(mEditorActionListener);
	}

	public void setOnSubmitListener(OnSubmitListener pSubmitListener) {
		mSubmitListener = pSubmitListener;
	}

	public void setMultiLine() {
		setGravity(Gravity.TOP);
		setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		setInputType(COMMON_INPUT_TEXT_TYPES | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
		setSingleLine(false);
		// Without the listener, Enter inserts a newline instead of submitting.
		setOnEditorActionListener(null);
	}

	public void setTextValue(CharSequence pText) {
		super.setText(pText, BufferType.SPANNABLE);
	}

	public void setSingleFieldSubmit() {
		setImeOptions(EditorInfo.IME_ACTION_GO);
	}

	public void setEmailMode() {
		// Drops the sentence-capitalisation and auto-correct flags of the common set.
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}

	public void setPasswordMode() {
		setTransformationMethod(new PasswordTransformationMethod());
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);

	}

	public OnSubmitListener getSubmitListener() {
		return mSubmitListener;
	}

}
