/*
 * Loads the FAQ page, whose address comes from a string resource, into a WebView once the view
 * exists, and shows any load error as a toast. A BkWebChromeClient built on the controller view
 * handles fullscreen content. A back press first leaves fullscreen, then steps back in the page
 * history, and only then falls through to the default controller behavior.
 */
package com.dorrefen.bk.ui.profile.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;

/**
 * Shows the faq in a webview.
 * 
 */
public class FaqController extends Controller {

	/**
	 * Set in onViewCreated and cleared in onDestroy. onBackPressed reads it directly, so it
	 * assumes onViewCreated has already run.
	 */
	private WebView webView;
	private BkWebChromeClient chrome;

	@Override
	public void onCreate() {
		super.onCreate();
		setTitle(R.string.faqtablecelltitle);
		super.addNotificationType(OBSERVER_TYPE.NONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup _container) {
		return inflater.inflate(R.layout.controller_faq, _container);
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		webView = (WebView) findViewById(R.id.view_web);
		webView.loadUrl(context().getString(R.string.faq_url));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The toast uses the error description from the WebView directly.
				Toast.makeText(context(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
			}
		});
		chrome = new BkWebChromeClient(getView());
		webView.setWebChromeClient(chrome);
	}

	@Override
	public void update() {
	}

	@Override
	public void onDestroy() {
		webView = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Leaves any fullscreen custom view before the controller pauses, so no fullscreen content
		// stays shown after the pause.
		chrome.onHideCustomView();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Fullscreen is checked first, so one back press only exits fullscreen and keeps the page
		// where it is.
		if (chrome.isFullScreen()) {
			chrome.onHideCustomView();
		} else if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
