/*
 * Builds a framed web page with a bottom bar: a black container with 1 dp padding holds a WebView
 * that fills the space above a 45 dp bar. The bar holds a check box with a text label on the left
 * and a button on the right. For SUB_SCREEN the frame is inset from the screen edges by 5% of the
 * display width and height; any other type fills the parent. No text, URL or click handling is set
 * here, so callers supply them through the getters.
 */
package net.zalvovan.m.marblepop.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zalvovan.m.marblepop.MarblePop;

/**
 * 
 * 웹뷰 레이아웃 관리
 * 
 */
public class WebViewLayout extends RelativeLayout {
	private WebView webView;
	private RelativeLayout webViewBottomLayout;
	private CheckBox checkBox;
	private TextView doNotShowTodayTextView;
	private RelativeLayout webViewLayout;
	private Button closeWebViewButton;

	/**
	 * Set first in the constructor. Every getDpInDpi call depends on it.
	 */
	private int densityDpi;

	public WebViewLayout(Context context) {
		super(context);
	}

	public WebViewLayout(Activity activity, MarblePop.WebViewType webviewtype) {
		super(activity);

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		densityDpi = metrics.densityDpi;

		webViewLayout = new RelativeLayout(activity);
		// The black background shows through the 1 dp padding and forms a thin border around the
		// content.
		webViewLayout.setBackgroundColor(Color.BLACK);
		int margin = getDpInDpi(1);
		webViewLayout.setPadding(margin, margin, margin, margin);
		RelativeLayout.LayoutParams webViewLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (webviewtype.equals(MarblePop.WebViewType.SUB_SCREEN)) {
			Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// For example, a 1080×1920 display gives 54 px side margins and 96 px top and bottom
			// margins.
			int scaleWidthValue = (int) (display.getWidth() * 0.05);
			int scaleHeightValue = (int) (display.getHeight() * 0.05);
			webViewLayoutParams.setMargins(scaleWidthValue, scaleHeightValue,
					scaleWidthValue, scaleHeightValue);
		}
		webViewLayout.setLayoutParams(webViewLayoutParams);

		webViewBottomLayout = new RelativeLayout(activity);
		// The id comes from hashCode so the WebView's ABOVE rule can refer to the bar.
		webViewBottomLayout.setId(webViewBottomLayout.hashCode());
		RelativeLayout.LayoutParams webViewBottomLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, this.getDpInDpi(45));
		webViewBottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		webViewBottomLayout.setLayoutParams(webViewBottomLayoutParams);
		webViewLayout.addView(webViewBottomLayout);

		// webView check box
		checkBox = new CheckBox(activity);
		checkBox.setId(checkBox.hashCode());
		RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(
				this.getDpInDpi(35), this.getDpInDpi(35));
		checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		checkBoxParams.addRule(RelativeLayout.CENTER_VERTICAL);
		checkBoxParams.setMargins(this.getDpInDpi(10), 0, 0, 0);
		checkBox.setLayoutParams(checkBoxParams);
		webViewBottomLayout.addView(checkBox);

		// 체크박스 옆 텍스트
		doNotShowTodayTextView = new TextView(activity);
		doNotShowTodayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		doNotShowTodayTextView.setMaxLines(1);
		RelativeLayout.LayoutParams doNotShowTodayTextViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The label follows the check box through the check box's hashCode id, 5 dp to its right,
		// with no text set here.
		doNotShowTodayTextViewParams.addRule(RelativeLayout.RIGHT_OF,
				checkBox.hashCode());
		doNotShowTodayTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		doNotShowTodayTextViewParams.setMargins(this.getDpInDpi(5), 0, 0, 0);
		doNotShowTodayTextView.setLayoutParams(doNotShowTodayTextViewParams);
		webViewBottomLayout.addView(doNotShowTodayTextView);

		// 닫기 버튼
		closeWebViewButton = new Button(activity);
		RelativeLayout.LayoutParams closeWebViewButtonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, this.getDpInDpi(35));
		closeWebViewButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeWebViewButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeWebViewButtonParams.setMargins(0, 0, this.getDpInDpi(10), 0);
		closeWebViewButton.setLayoutParams(closeWebViewButtonParams);
		webViewBottomLayout.addView(closeWebViewButton);

		// webview
		webView = new WebView(activity);
		RelativeLayout.LayoutParams webViewParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		webViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The WebView fills from the top of the frame down to the top of the 45 dp bottom bar.
		webViewParams.addRule(RelativeLayout.ABOVE,
				webViewBottomLayout.hashCode());
		webView.setLayoutParams(webViewParams);

		webViewLayout.addView(webView);

		this.addView(webViewLayout);

	}

	private WindowManager getWindowManager() {
		return null;
	}

	/**
	 * Converts dp to pixels as densityDpi/160 × dp, truncated. For example, 35 dp at 480 dpi gives
	 * 105 px.
	 */
	private int getDpInDpi(float dp) {
		return (int) (((float) densityDpi / (float) 160) * dp);
	}

	public WebView getWebView() {
		return webView;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public TextView getDoNotShowTodayTextView() {
		return doNotShowTodayTextView;
	}

	public Button getCloseWebViewButton() {
		return closeWebViewButton;
	}

	/**
	 * Exposes the whole bottom bar, so callers can style or hide it as a unit.
	 */
	public RelativeLayout getwebViewBottomLayout() {
		return webViewBottomLayout;
	}
}
