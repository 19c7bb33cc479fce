package com.dorrefen.bk.util;

import android.content.Context;
import android.os.Message;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.dorrefen.bk.BkContext;

public class ActivityUtils {

	/**
	 * signal for the activity handler that we replace the controller view.
	 */
	public static final int MSG_REPLACE_CONTROLLER_VIEW = 0;

	public static final int MSG_DESTROY_MODAL_CONTROLLER = 1;
	public static final int MSG_SIMPLY_UNLOCK_INPUT = 2;

	/**
	 * Puts the message type in what and a duration in milliseconds in arg1; no lock is applied
	 * here.
	 */
	public static Message createLockInputMessage(int type, int milliseconds) {
		Message message = new Message();
		message.what = type;
		message.arg1 = milliseconds;
		return message;
	}

	/**
	 * Copies the given input to the clipboard and displays a toast message.
	 * 
	 * @param stringToCopy The String to copy to the clipboard.
	 */
	public static void copyTextToClipboard(BkContext context, CharSequence stringToCopy) {
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(stringToCopy);
		// The toast shows the platform's own "Copy" string.
		Toast.makeText(context, android.R.string.copy, Toast.LENGTH_SHORT).show();
	}

}
