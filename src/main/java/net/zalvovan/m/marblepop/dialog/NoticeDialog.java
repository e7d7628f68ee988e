/*
 * Shows a notice page in a WebView hosted by a custom layout, passing the title text, colour,
 * background and close button image through from the constructor. The close button cancels the
 * dialog and then reports CLOSE_TYPE_NOTICE to the caller's callback.
 */
package net.zalvovan.m.marblepop.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.zalvovan.m.marblepop.CloseViewCallbackListener;
import net.zalvovan.m.marblepop.MarblePop;
import net.zalvovan.m.marblepop.layout.NoticeLayout;

public class NoticeDialog extends Dialog {
	
	private Activity activity;
	private View.OnClickListener closeClickListner;
	private CloseViewCallbackListener currentCloseViewCallbackListener;
	private NoticeLayout noticeLayout;
	private String noticeUrl;
    private String noticeTitleText;
    private String noticeTitleColr;
    private int noticeTitleBackgroundResource = 0;
    private int noticeCloseButtonResource = 0;
	private WebView webView;

    public NoticeDialog(Activity activity, int theme, final String url, String titleText, int titleBackgroundResource, int closeButtonResource, String titleColr, CloseViewCallbackListener closeViewCallbackListener)
    {
        super(activity, theme);
        this.activity = activity;
        this.currentCloseViewCallbackListener = closeViewCallbackListener;
        // cancel runs before the callback, so the dialog is already dismissed when the callback is
        // told.
        closeClickListner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
				currentCloseViewCallbackListener.onCreate(MarblePop.CloseViewType.CLOSE_TYPE_NOTICE);
			}
		};
		
		this.noticeUrl = url;
		this.noticeTitleText = titleText;
		this.noticeTitleBackgroundResource = titleBackgroundResource;
		this.noticeCloseButtonResource = closeButtonResource;
		this.noticeTitleColr = titleColr;
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is built once and reused if onCreate runs again, which keeps the same
		// WebView.
		if(noticeLayout == null)
		    noticeLayout = new NoticeLayout(activity, closeClickListner, noticeUrl, noticeTitleText, noticeTitleBackgroundResource, noticeCloseButtonResource, noticeTitleColr);
		
		setContentView(noticeLayout);
		
		webView = noticeLayout.getWebView();
		webView.loadUrl(noticeUrl);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {

			// Returning false lets the WebView load each followed link itself instead of handing
			// it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);

				// Load errors are only logged under the tag "test"; nothing is reported to the
				// callback.
				Log.d("test", "description : " + description);
			}
        });
	}
}
