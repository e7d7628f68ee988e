/*
 * Builds a notice screen on a black background: a 40 dp title bar with a title and a close button,
 * and a WebView filling the rest below it. The caller supplies the title text, title colour, bar
 * image and close-button image; each falls back to a built-in default when null or 0. The close
 * action goes to the listener passed in. The constructor only logs noticeUrl and leaves the
 * WebView empty, and getWebView hands it out. Sizes are given in dp and converted to pixels from
 * the display density read at construction.
 */
package net.zalvovan.m.marblepop.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zalvovan.m.marblepop.defaultImage.DefaultImage;

/**
 * 
 * 공지사항 Layout 관리
 * 
 */
public class NoticeLayout extends RelativeLayout {
	private WebView webView;

	private TextView title;

	private Button closeButton;

	private Drawable closeButtonDrawable;
	private Drawable closeButtonPressedDrawable;

	/**
	 * Read in the constructor before any size is converted, and used by getDpInDpi.
	 */
	private int densityDpi;

	public NoticeLayout(Context context) {
		super(context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public NoticeLayout(Activity activity, OnClickListener noticeCloseWebViewButtonClicked,
			String noticeUrl, String noticeTitle, int titleResource, int closeButtonResource, String noticeTitleColor) {
		super(activity);

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Must come before the first getDpInDpi call, which divides this value by 160.
		densityDpi = metrics.densityDpi;
		
		Log.d("test", "densityDpi : " + densityDpi);
		// background color
		this.setBackgroundColor(Color.parseColor("#000000"));

		// title RelativeLayout
		RelativeLayout noticeTopLayout = new RelativeLayout(activity);
		noticeTopLayout.setBackgroundColor(Color.parseColor("#555555"));
		// The id is set from hashCode so the WebView's BELOW rule can refer to this bar.
		noticeTopLayout.setId(noticeTopLayout.hashCode());
		// The bar's background comes from the given resource, or from the default image when the
		// value is 0.
		if (titleResource == 0) {
			noticeTopLayout.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), DefaultImage
					.getNoticeTitleBackgroundResource()));
		} else {
			noticeTopLayout.setBackgroundResource(titleResource);
		}
		// layout params set
		LayoutParams noticeTopLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, this.getDpInDpi(40));
		// A 2 dp border is kept on the top and sides of the bar, and reused for the sides and
		// bottom of the WebView.
		int margin = this.getDpInDpi(2);
		noticeTopLayoutParams.setMargins(margin, margin, margin, 0);
		noticeTopLayout.setLayoutParams(noticeTopLayoutParams);

		// title TextView 
		title = new TextView(activity);
		if (noticeTitle == null) {
			// default title
			title.setText("게임소식");
		} else {
			// user input title 
			title.setText(noticeTitle);
		}
		
		if (noticeTitleColor == null) {
			// default color
			title.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			// user input color
			title.setTextColor(Color.parseColor(noticeTitleColor));
		}
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

		// title layout params set
		// title 글씨가 가운데 , 왼쪽에서 10dp만큼 margin
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// CENTER_IN_PARENT centres the title vertically, and ALIGN_PARENT_LEFT overrides its
		// horizontal part, so the text sits 10 dp from the left edge.
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleParams.setMargins(this.getDpInDpi(10), 0, 0, 0);
		
		title.setLayoutParams(titleParams);

		noticeTopLayout.addView(title);

		// close button
		closeButton = new Button(activity);

		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		closeButton.setPadding(0, 0, 0, 0);
		closeButton.setTextColor(Color.parseColor("#FFFFFF"));

		// Closing is handled only by the caller's listener; this layout does nothing itself when
		// the button is tapped.
		closeButton.setOnClickListener(noticeCloseWebViewButtonClicked);
		// Only the default button gets the "X" label and the touch listener that swaps in the
		// pressed image. A custom resource gets just its background.
		if (closeButtonResource == 0) {
			closeButton.setText("X");
			closeButtonDrawable = new BitmapDrawable(activity.getResources(), DefaultImage
					.getNoticeCloseButtonResource());
			closeButtonPressedDrawable = new BitmapDrawable(activity.getResources(), DefaultImage
					.getNoticeCloseButtonPressedResource());
			closeButton.setBackgroundDrawable(closeButtonDrawable);
			closeButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					boolean isPressed = closeButton.isPressed();
					if (action == MotionEvent.ACTION_DOWN) {
						closeButton.setBackgroundDrawable(closeButtonPressedDrawable);
					} else if (action == MotionEvent.ACTION_UP) {
						closeButton.setBackgroundDrawable(closeButtonDrawable);
					} else if (!isPressed || action == MotionEvent.ACTION_CANCEL) {
						closeButton.setBackgroundDrawable(closeButtonDrawable);
					}
					// Not consuming the event lets the Button go on to deliver the click to the
					// caller's listener.
					return false;
				}
			});
		}
		else {
			closeButton.setBackgroundResource(closeButtonResource);
		}

		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
				this.getDpInDpi(40), this.getDpInDpi(40));
		// The 40 dp button fills the bar's height and sits at its right edge.
		closeButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButton.setLayoutParams(closeButtonParams);

		noticeTopLayout.addView(closeButton);

		// web view
		Log.d("test", "noticeUrl :" + noticeUrl);

		webView = new WebView(activity);
		LayoutParams webViewParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		webViewParams.setMargins(margin, 0, margin, margin);
		// The WebView fills everything below the title bar except the 2 dp margins.
		webViewParams.addRule(RelativeLayout.BELOW, noticeTopLayout.hashCode());
		webView.setLayoutParams(webViewParams);
		

		this.addView(webView);
		this.addView(noticeTopLayout);
	}

	/**
	 * Converts dp to pixels as densityDpi/160 × dp, truncated. For example, 40 dp at 240 dpi gives
	 * 60 px.
	 */
	private int getDpInDpi(float dp) {
		return (int) (((float) densityDpi / (float) 160) * dp);
	}

	public WebView getWebView() {
		return webView;
	}
}
