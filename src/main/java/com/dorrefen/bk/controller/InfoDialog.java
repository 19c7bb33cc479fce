package com.dorrefen.bk.controller;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.util.BkLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Info dialog which loads HTML-files from the assets directory.
 */
public class InfoDialog extends Dialog {

	/**
	 * Loads HTML-files from assets directory by given htmlFileName and current app language and
	 * sets that information to the display area of this dialog.
	 * 
	 * @param iActivity
	 *            the parent window.
	 * @param htmlFileName
	 *            name of the html file inside the language directory.
	 */
	public InfoDialog(final BkActivity iActivity, final String htmlFileName) {
		super(iActivity, R.style.dialog);
		// Not cancelable, so Back does not close the dialog; only the OK button below dismisses
		// it.
		this.setCancelable(false);
		this.setContentView(LayoutInflater.from(iActivity).inflate(R.layout.dialog_info_view, null));
		WebView web = (WebView) this.findViewById(R.id.webview);
		String htmlData = load(htmlFileName, Locale.getDefault().getLanguage());
		// With this base URL, relative links and images in the HTML resolve inside the assets
		// directory.
		web.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", null, null);
		Button quit = (Button) this.findViewById(R.id.button_ok);
		quit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InfoDialog.this.dismiss();
			}
		});
	}

	/**
	 * Loads a HTML-format text-file from assets by given file-name inside the language directory.
	 * @param helpFileName e.g. xyz.txt
	 * @param language e.g. de, en etc.
	 * @return the loaded html-text-file as string.
	 */
	private String load(String helpFileName, String language) {
		String file = null;
		try {
			file = String.format("%s/%s", language, helpFileName);
			BkLog.i(InfoDialog.class.getSimpleName(), "load html:" + file);
			InputStream is = getContext().getAssets().open(file);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// The bytes are decoded with the platform default charset.
			return new String(buffer);
		} catch (IOException e) {
			// fall back to the UK version if the file is missing for this language
			if (!Locale.UK.getLanguage().equals(language)) {
				// The recursion ends: the retry passes the UK language, and a failure there takes
				// the else branch.
				return load(helpFileName, Locale.UK.getLanguage());
			} else {
				// Here file holds the path of the failed UK attempt, and this text is shown as the
				// page.
				return getContext().getString(R.string.internal_error) + ":info-file '" + file + "' could not be found!";
			}
		}
	}
}
