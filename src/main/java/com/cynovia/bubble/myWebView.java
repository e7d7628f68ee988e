package com.cynovia.bubble;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * One WebView over the game at x, y, w, h (pixels). A shown view takes the back key; one made by
 * addWebView stays hidden until visibleView. A new call replaces the view there was.
 */
public class myWebView {
	private Activity activity;
	private WebView webView;
	private boolean focusView;

	public void onCreate(Activity activity) {
		this.activity = activity;
	}

	public void addWebView(String url, int x, int y, int w, int h) {
		place(url, x, y, w, h, false).setVisibility(View.INVISIBLE);
	}

	public void showWebView(String url, int x, int y, int w, int h) {
		place(url, x, y, w, h, true);
	}

	/** A notice: the game shows through where the page is transparent. */
	public void showNoticeView(String url, int x, int y, int w, int h) {
		place(url, x, y, w, h, true).setBackgroundColor(Color.TRANSPARENT);
	}

	/** The view takes the focus, so that its fields get key input. */
	public void showWebViewKeyInput(String url, int x, int y, int w, int h) {
		WebView view = place(url, x, y, w, h, true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus(View.FOCUS_DOWN);
	}

	public void invisibleView() {
		if (webView != null) webView.setVisibility(View.INVISIBLE);
	}

	public void visibleView() {
		if (webView != null) webView.setVisibility(View.VISIBLE);
	}

	public void removeWebView() {
		if (webView != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		focusView = false;
	}

	public void onResume() {
		if (webView != null) webView.onResume();
	}

	public boolean isShowView() {
		return webView != null && webView.getVisibility() == View.VISIBLE;
	}

	public boolean isFocusView() {
		return focusView;
	}

	public boolean canGoBak() {
		return webView != null && webView.canGoBack();
	}

	public void goBack() {
		if (webView != null) webView.goBack();
	}

	private WebView place(String url, int x, int y, int w, int h, boolean takesBackKey) {
		removeWebView();
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.leftMargin = x;
		params.topMargin = y;
		activity.addContentView(webView, params);
		webView.loadUrl(url);
		focusView = takesBackKey;
		return webView;
	}
}
