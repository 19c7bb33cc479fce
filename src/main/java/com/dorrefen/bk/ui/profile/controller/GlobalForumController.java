/*
 * Builds a forum URL that carries the stored login, or a Facebook access token, and opens it in a
 * JavaScript-enabled WebView that keeps navigation inside the forum domain. setupForumUrl is
 * static and returns a URL only when the configured address starts with "http". Otherwise
 * onCreateView shows a toast and returns the layout with no WebView set up. In that case mWebView
 * and mChrome stay null, so the back and pause handlers check them before use. A back press leaves
 * fullscreen first, then walks the page history, then closes as usual.
 */
package com.dorrefen.bk.ui.profile.controller;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.util.AccountManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the global forum in a webview.
 * 
 */
public class GlobalForumController extends Controller {

	/**
	 * Null when the forum URL could not be built and again after onDestroy.
	 */
	private WebView mWebView;
	private BkWebChromeClient mChrome;

	/**
	 * Charset passed to URLEncoder for every credential added to the URL.
	 */
	private static final String ENCODING = "UTF-8";

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer) {
		View v = pInflater.inflate(R.layout.controller_global_forum, pContainer);
		// The raw address also becomes the domain prefix for GlobalForumWebClient, while the
		// loaded URL carries the added query parameters.
		final String domainUrl = session().defaultvalues.globalForumURL;
		final String globalForumUrl = setupForumUrl(domainUrl, context(),
				PreferenceManager.getDefaultSharedPreferences(context()));
		if (globalForumUrl != null) {
			mWebView = (WebView) v.findViewById(R.id.view_web);

			// request focus on touch so that the web view gets the input
			mWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
					}
					// Returning false leaves the event unconsumed, so the WebView still handles
					// the touch itself after taking focus.
					return false;
				}
			});
			// tinker with the settings
			final WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			// Password saving is switched off only on API level 18 and below; newer versions skip
			// the call.
			if (Build.VERSION.SDK_INT <= 18) {
				webSettings.setSavePassword(false);
			}

			// send the device language
			Map<String, String> requestParameters = new HashMap<String, String>(1);
			// Sent as an Accept-Language header with the first loadUrl request, using the language
			// code of the default locale.
			requestParameters.put("Accept-Language", Locale.getDefault().getLanguage());

			mWebView.setWebViewClient(new GlobalForumWebClient(domainUrl));
			mChrome = new BkWebChromeClient(v);
			mWebView.setWebChromeClient(mChrome);

			mWebView.loadUrl(globalForumUrl, requestParameters);
		} else {
			Toast.makeText(context(), "Failed to load forum from URL: " + session().defaultvalues.globalForumURL,
					Toast.LENGTH_SHORT).show();
		}
		return v;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		super.addNotificationType(OBSERVER_TYPE.NONE); // need no data
		setTitle(R.string.global_forum);
	}

	@Override
	public void update() {
	}

	@Override
	public void onBackPressed() {
		if (mChrome != null && mChrome.isFullScreen()) {
			mChrome.onHideCustomView();
		} else if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPause() {
		if (mChrome != null) {
			mChrome.onHideCustomView();
		}
		super.onPause();
	}

	/**
	 * Returns null when pGlobalForumURL is null or does not start with "http"; onCreateView treats
	 * null as a failure. Otherwise it appends "?mobile=mobile&app=true", then either
	 * "&access_token=" with the encoded Facebook token or "&username=" and "&password=" with the
	 * encoded stored login. A "?" is always appended, so the configured address must not already
	 * have a query string.
	 */
	public static String setupForumUrl(String pGlobalForumURL, BkContext context,
			SharedPreferences preferences) {
		String globalForumUrl = null;
		if (pGlobalForumURL != null) {
			String domainUrl = pGlobalForumURL;
			if (domainUrl.startsWith("http")) {
				domainUrl += "?mobile=mobile&app=true";
				try {
					String username;
					String password;
					if (AccountManager.Type.FACEBOOK.equals(context.accountManager.getAccountType())) {
						// facebook uses access token
						password = preferences.getString("account-facebook-token", null);
						// The token is read into password and then encoded into username; only
						// username reaches the URL.
						username = URLEncoder.encode(password, ENCODING);
						domainUrl += ("&access_token=" + username);
					} else {
						username = preferences.getString("account-login", null);
						password = preferences.getString("account-password", null);
						// username and password can contain special characters, e.g. '+',
						// which need to be encoded properly
						username = URLEncoder.encode(username, ENCODING);
						// For example, a login "a+b" becomes "a%2Bb", so the server does not read
						// the plus as a space.
						password = URLEncoder.encode(password, ENCODING);
						domainUrl += ("&username=" + username + "&password=" + password);
					}
				} catch (UnsupportedEncodingException e) {
					// should never happen
				}
				// If encoding threw, the URL is returned with only the mobile parameters appended.
				globalForumUrl = domainUrl;
			}
		}
		return globalForumUrl;
	}

	@Override
	public void onDestroy() {
		mWebView = null;
		super.onDestroy();
	}

	/**
	 * Allows the WebView to load only URLs that start with the configured domain, and reports no
	 * load errors.
	 */
	public static class GlobalForumWebClient extends WebViewClient {
		private final String mDomain;

		public GlobalForumWebClient(String domain) {
			mDomain = domain;
		}

		/**
		 * Load errors produce no message here.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		/**
		 * Returning true stops the WebView from loading the URL. Nothing else opens it, so a tap
		 * on a link outside the domain has no effect.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// links outside the forum domain are not loaded in the web view
			return !url.startsWith(mDomain);
		}
	}
}
