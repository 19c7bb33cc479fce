/*
 * Shows an older step-by-step tutorial as HTML pages in a WebView inside a non-cancelable dialog.
 * The constructor marks the current step as shown and loads its page from the assets. Quit pauses
 * the tutorial and closes the dialog. Continue advances the LegacyTutorial and loads the next
 * page, or closes the dialog when the step did not change.
 */
package com.dorrefen.bk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.tutorial.LegacyTutorial;
import com.dorrefen.bk.tutorial.LegacyTutorialStep;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

public class BkLegacyTutorialDialog extends Dialog {

	private final BkActivity activity;
	
	
	public BkLegacyTutorialDialog(BkActivity pActivity, final LegacyTutorial pTutorial) {
		super(pActivity, R.style.dialog);
		activity = pActivity;
		setCancelable(false); // This dialog can only be closed by clicking the quit or continue button.
		
		setContentView(LayoutInflater.from(pActivity).inflate(R.layout.dialog_tutorial_legacy, null));
		
		pTutorial.current().setShown(true);
		//load web content
		WebView web = (WebView) findViewById(R.id.webview);
		web.loadDataWithBaseURL("file:///android_asset/", load(pTutorial.current().getFileName()), "text/html", null, null);
		
		//buttons
		Button quit = (Button) findViewById(R.id.button_quit);
		quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pTutorial.pause();
				dismiss();
			}
		});
		
		Button cont = (Button) findViewById(R.id.button_continue);
		if(pTutorial.isCompleted()){
			//no button available, tutorial finished
			cont.setVisibility(View.GONE);
		} else {
			cont.setVisibility(View.VISIBLE);
			cont.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LegacyTutorialStep old = pTutorial.current();
					pTutorial.handleEvent(LegacyTutorialStep.Type.NONE_TYPE, null); //goes to next tutorial
					
					// A step change is detected by comparing the step before and after
					// handleEvent; an unchanged step means the tutorial has no further page.
					if(!old.equals(pTutorial.current())){
						// new tutorial to display
						WebView web = (WebView) findViewById(R.id.webview);
						web.loadDataWithBaseURL("file:///android_asset/", load(pTutorial.current().getFileName()), "text/html", null, null);		
					} else {
						//end of tutorial, close dialog
						dismiss();
					}
				}
			});
		}
	}

	/**
	 * Builds the asset path from the device locale and falls back to the English folder when that
	 * file is missing. For example, a zh_TW locale with file "intro" tries "zh-rTW/intro.html",
	 * while other locales use just the language, as in "de/intro.html". A read failure returns an
	 * error text that the WebView shows in place of the page.
	 */
	private String load(String pHelpfile){
		String code = "";
		try{
			Locale l = Locale.getDefault();
			if (Arrays.asList("CN", "TW").contains(l.getCountry())) {
				code = String.format(Locale.ENGLISH, "%s-r%s", l.getLanguage(), l.getCountry());
			} else {
				code = l.getLanguage();
			}
			code = String.format(Locale.ENGLISH, "%s/%s.html", code, pHelpfile);
			
			if (!assetExists(getContext(), code)) {
				code = String.format(Locale.ENGLISH, "%s/%s.html", Locale.ENGLISH.getLanguage(), pHelpfile);
			}
			InputStream is = getContext().getAssets().open(code);
			
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			
			return new String(buffer);
		}catch (IOException e) {
			e.printStackTrace();
			return  activity.getString(R.string.internal_error) +
					" Tutorial file '" + code + "' could not be found!";
		}
	}
	
	/**
	 * Tests for an asset by opening and closing it; any IOException, including
	 * FileNotFoundException, counts as missing.
	 */
	private static boolean assetExists(Context pContext, String pPath) {
		InputStream stream;
		
		boolean bAssetOk = false;
		try {
			stream = pContext.getAssets().open(pPath);
			stream.close();
			bAssetOk = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		
		return bAssetOk;
	}
}
