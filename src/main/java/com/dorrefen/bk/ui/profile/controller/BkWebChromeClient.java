/*
 * Shows web video full screen by adding the WebView's custom view to a FrameLayout three parents
 * above the given view, and removes it again when the video is hidden; isFullScreen reports
 * whether such a view is shown.
 */
package com.dorrefen.bk.ui.profile.controller;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class BkWebChromeClient extends WebChromeClient {

    private boolean fullscreen = false;
    private View videoView;
    private CustomViewCallback mCustomViewCallback;
    private FrameLayout fullScreenView;

    /**
     * The view's great-grandparent must be a FrameLayout; otherwise the cast in onShowCustomView
     * throws ClassCastException.
     */
    private final View view;

    public BkWebChromeClient(View view) {
        super();
        this.view = view;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        mCustomViewCallback = callback;
        fullScreenView = (FrameLayout) this.view.getParent().getParent().getParent();

        // layer addition
        super.onShowCustomView(videoView, callback);

        // Only FrameLayout custom views are added; any other leaves fullscreen false, though the
        // view and callback are still stored.
        if (videoView instanceof FrameLayout) {
            fullScreenView.addView(videoView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            fullScreenView.setVisibility(View.VISIBLE);
            fullscreen = true;
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        // retrieve current video
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
            fullScreenView.removeView(videoView);
            videoView = null;
            mCustomViewCallback.onCustomViewHidden();
            fullscreen = false;
        }
    }

    public boolean isFullScreen() {
        return this.fullscreen;
    }
}
