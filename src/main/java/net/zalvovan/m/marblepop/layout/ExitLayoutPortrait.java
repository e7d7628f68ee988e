/*
 * Builds a portrait exit popup as a view tree, dimming the whole screen with a semi-transparent
 * black background. A centred panel holds a large game button on top, a strip image, and a bottom
 * row with the more-game and exit buttons side by side. A bar holding a small close button sits
 * directly above the panel. Every size is given in dp and converted to pixels from the display
 * density read in the constructor, with smaller values used on screens of 240 dpi or less. Each
 * button swaps its pressed image and sends a tracking log on release, and the getters expose the
 * buttons so callers can attach their own click handling.
 */
package net.zalvovan.m.marblepop.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import net.zalvovan.m.logtracking.LogTracking;
import net.zalvovan.m.marblepop.MarblePop;
import net.zalvovan.m.marblepop.defaultImage.DefaultImage;

/**
 * 종료 팝업 세로모드 레이아웃 관리
 * 
 */
public class ExitLayoutPortrait extends RelativeLayout {
	/**
	 * Sizes in dp. The constructor lowers these four values when densityDpi is 240 or less, before
	 * any of them is converted to pixels.
	 */
	private float TopMargine = 160;
	private float exitTopRelativeLayoutSize = 40;
	private float closeDialogButtonSize = 33;
	private float ButtonSize = 45;
	private String gameCode;
	/**
	 * Screen density in dots per inch, read once in the constructor. getDpInDpi relies on it, so
	 * it must be set before the first conversion.
	 */
	private int densityDpi;

	private RelativeLayout exitRelativeLayout;
	private RelativeLayout exitLayout;
	private Button gameButton;

	private RelativeLayout exitTopRelativeLayout;
	private Button closeExitDialogButton;
	private Drawable closeButtonDrawable;
	private Drawable closeButtonPressedDrawable;

	private Button moreGameButton;
	private Drawable moreGameButtonDrawable;
	private Drawable moreGameButtonPressedDrawable;

	private Button closeGameButton;
	private Drawable exitGameButtonDrawable;
	private Drawable exitGameButtonPressedDrawable;

	public ExitLayoutPortrait(Context context) {
		super(context);
	}

	/**
	 * Builds the whole view tree. Every child is created, sized and attached here, and no later
	 * call changes the layout.
	 */
	public ExitLayoutPortrait(final Activity activity) {
		super(activity);
		// Read once and sent as appId with every tracking log from the three buttons.
		gameCode = MarblePop.getZalvovanGameCode();
		// background color
		ExitLayoutPortrait.this.setBackgroundColor(Color.parseColor("#BB000000"));

		DisplayMetrics metrics = new DisplayMetrics();
		// Metrics must be read before any getDpInDpi call, because the conversion uses densityDpi
		// and a zero would make every size zero.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		densityDpi = metrics.densityDpi;
		
		Log.d("test", "densityDpi : " + densityDpi);

		// 화면 밀도가 240이하일때 변수 변경
		if (densityDpi <= 240) {
			// On 240 dpi or lower the panel offset drops from 160+40 to 120+37 dp, the close
			// button from 33 to 31 dp, and the button rows from 45 to 40 dp.
			TopMargine = 120;
			exitTopRelativeLayoutSize = 37;
			closeDialogButtonSize = 31;
			ButtonSize = 40;
		}
		// android.widget.RelativeLayout : 종료popup을 감싸는 main RelativeLayout
		this.exitRelativeLayout = new RelativeLayout(activity);
		// Full-screen wrapper that holds both the top bar and the panel.
		RelativeLayout.LayoutParams exitRelativeLayoutParams = new LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT, android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
		this.exitRelativeLayout.setLayoutParams(exitRelativeLayoutParams);

		// android.widget.RelativeLayout : 중앙 종료popup을 구성하는 RelativeLayout
		this.exitLayout = new RelativeLayout(activity);
		// The id is taken from the view's hashCode so the ABOVE rule on the top bar can refer to
		// the panel by the same number.
		this.exitLayout.setId(exitLayout.hashCode());
		// background image set
		this.exitLayout.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), DefaultImage.getExitPortraitMainBackgroundResource()));

		// Keeps the children 6 dp from the sides and top and 10 dp from the bottom of the panel
		// image, inside its 240 dp height.
		this.exitLayout.setPadding(this.getDpInDpi(6), this.getDpInDpi(6), this.getDpInDpi(6), this
				.getDpInDpi(10));

		// layout params mod set
		RelativeLayout.LayoutParams exitLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, this.getDpInDpi(240));
		// The panel is centred vertically, but its bottom margin of TopMargine plus the bar height
		// (200 dp at high density, 157 dp at 240 dpi or less) pushes it upward.
		exitLayoutParams.setMargins(this.getDpInDpi(10), 0, this.getDpInDpi(10), this.getDpInDpi(TopMargine + exitTopRelativeLayoutSize));
		exitLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		exitLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.exitLayout.setLayoutParams(exitLayoutParams);

		// android.widget.RelativeLayout : 닫기버튼을 입력하기위한 RelativeLayout
		this.exitTopRelativeLayout = new RelativeLayout(activity);
		this.exitTopRelativeLayout.setId(exitTopRelativeLayout.hashCode());
		this.exitTopRelativeLayout.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), DefaultImage
				.getExitPortraitExtraBackgroundResource()));

		// layout params mod set
		RelativeLayout.LayoutParams extiCloseExitDialogLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				this.getDpInDpi(exitTopRelativeLayoutSize));
		extiCloseExitDialogLayoutParams.setMargins(this.getDpInDpi(10), 0, this.getDpInDpi(10), 0);
		// Places the bar directly above the panel, using the id set from exitLayout.hashCode().
		// Its 10 dp side margins match the panel's, so the two line up.
		extiCloseExitDialogLayoutParams.addRule(RelativeLayout.ABOVE, this.exitLayout.hashCode());
		this.exitTopRelativeLayout.setLayoutParams(extiCloseExitDialogLayoutParams);

		// android.widget.LinearLayout : 더게임/종료 버튼들을 모아두는 LinearLayout
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setId(linearLayout.hashCode());
		// With a weight sum of 2 and weight 1 on each zero-width button, each button takes exactly
		// half of the row.
		linearLayout.setWeightSum(2f);
		// layout params mod set
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, this.getDpInDpi(ButtonSize));
		// The button row is pinned to the bottom of the panel, and the strip and game button stack
		// up from it.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		linearLayout.setLayoutParams(layoutParams);

		// 더게임/종료 버튼의 아래 부분에 어둡게 되어 있는 이미지를 포함한 RelativeLayout
		RelativeLayout centerWordRelativeLayout = new RelativeLayout(activity);
		centerWordRelativeLayout.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), DefaultImage.getExitCenterWordResource()));
		centerWordRelativeLayout.setId(centerWordRelativeLayout.hashCode());
		// layout params mod set
		RelativeLayout.LayoutParams centerWordRelativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, this.getDpInDpi(ButtonSize));
		// The strip sits just above the button row, so the panel bottom holds two ButtonSize-high
		// rows.
		centerWordRelativeLayoutParams.addRule(RelativeLayout.ABOVE, linearLayout.hashCode());
		centerWordRelativeLayout.setLayoutParams(centerWordRelativeLayoutParams);

		// 게임컨텐츠를 보여주는 게임버튼
		this.gameButton = new Button(activity);
		this.gameButton.setId(gameButton.hashCode());
		// layout params mod set
		RelativeLayout.LayoutParams gameButtonParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		gameButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Stretches from the top of the panel down to the strip. At 45 dp rows the game button
		// gets 240 − 16 padding − 90 = 134 dp of height.
		gameButtonParams.addRule(RelativeLayout.ABOVE, centerWordRelativeLayout.hashCode());
		this.gameButton.setLayoutParams(gameButtonParams);

		// 더게임보러가기 버튼
		this.moreGameButton = new Button(activity);
		this.moreGameButton.setId(moreGameButton.hashCode());
		this.moreGameButtonDrawable = new BitmapDrawable(activity.getResources(), DefaultImage
				.getExitPortraitMoreGameButtonResource());
		this.moreGameButtonPressedDrawable = new BitmapDrawable(activity.getResources(), DefaultImage
				.getExitPortraitMoreGameButtonPressedResource());
		// background image set
		this.moreGameButton.setBackgroundDrawable(this.moreGameButtonDrawable);
		// Swaps the background image by touch phase and logs a more-game tap on release. The same
		// pattern repeats for the exit and close buttons below.
		this.moreGameButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Read before handling. For moves the normal image comes back once the button is no
				// longer pressed; a cancel restores it at once.
				boolean isPressed = moreGameButton.isPressed();
				if (action == MotionEvent.ACTION_DOWN) {
					moreGameButton.setBackgroundDrawable(moreGameButtonPressedDrawable);
				} else if (action == MotionEvent.ACTION_UP) {
					moreGameButton.setBackgroundDrawable(moreGameButtonDrawable);
					
					// Tracking payload for the more-game tap. Only trackingDesc differs between
					// the three buttons.
					HashMap<String, String> logParams = new HashMap<String, String>();
					logParams.put("logType", "cms");
					logParams.put("appId", gameCode);
					logParams.put("behaviorType", "1");
					logParams.put("trackingCategory", "1");
					logParams.put("trackingDesc", "moreGame");
					logParams.put("domainCategory", "2");
					logParams.put("domainSubCategory", "exit");
					
					String clientId = MarblePop.getClientId();
					// clientId is added only when it is known, so the key is absent rather than
					// null.
					if(clientId != null) {
						logParams.put("clientId", clientId);
					}
					
					logParams.put("channel", MarblePop.getChannel());
					
					// Sends the log from within the touch handling on release, using the activity
					// captured by the constructor.
					LogTracking.call(activity, MarblePop.settingConfig, logParams);
				} else if (!isPressed || action == MotionEvent.ACTION_CANCEL) {
					moreGameButton.setBackgroundDrawable(moreGameButtonDrawable);
				}
				// Returning false leaves the event unconsumed, so the Button's own pressed state
				// and any click listener set through the getters still run.
				return false;
			}
		});
		// layout params mod set
		LinearLayout.LayoutParams moreGameButtonlayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
		moreGameButtonlayoutParams.weight = 1;
		// Together with the 3 dp left margin on the exit button, this leaves a 6 dp gap between
		// the two halves.
		moreGameButtonlayoutParams.setMargins(0, 0, this.getDpInDpi(3), 0);
		this.moreGameButton.setLayoutParams(moreGameButtonlayoutParams);

		linearLayout.addView(this.moreGameButton);

		// 종료버튼 == android.widget.Button
		this.closeGameButton = new Button(activity);
		this.exitGameButtonDrawable = new BitmapDrawable(activity.getResources(), DefaultImage
				.getExitPortraitExitGameButtonResource());
		this.exitGameButtonPressedDrawable = new BitmapDrawable(activity.getResources(), DefaultImage
				.getExitPortraitExitGameButtonPressedResource());
		// background image set
		this.closeGameButton.setBackgroundDrawable(this.exitGameButtonDrawable);
		// Same image swap and release logging as the more-game button, but logged as exitGame.
		this.closeGameButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				boolean isPressed = closeGameButton.isPressed();
				if (action == MotionEvent.ACTION_DOWN) {
					closeGameButton.setBackgroundDrawable(exitGameButtonPressedDrawable);
				} else if (action == MotionEvent.ACTION_UP) {
					closeGameButton.setBackgroundDrawable(exitGameButtonDrawable);

					HashMap<String, String> logParams = new HashMap<String, String>();
					logParams.put("logType", "cms");
					logParams.put("appId", gameCode);
					logParams.put("behaviorType", "1");
					logParams.put("trackingCategory", "1");
					logParams.put("trackingDesc", "exitGame");
					logParams.put("domainCategory", "2");
					logParams.put("domainSubCategory", "exit");
					
					String clientId = MarblePop.getClientId();
					if(clientId != null) {
						logParams.put("clientId", clientId);
					}
					
					logParams.put("channel", MarblePop.getChannel());
					
					LogTracking.call(activity, MarblePop.settingConfig, logParams);
					
				} else if (!isPressed || action == MotionEvent.ACTION_CANCEL) {
					closeGameButton.setBackgroundDrawable(exitGameButtonDrawable);
				}
				return false;
			}
		});
		// layout params mod set
		LinearLayout.LayoutParams closeGameButtonlayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
		closeGameButtonlayoutParams.weight = 1;
		// Mirrors the more-game button's right margin, so both halves keep equal width.
		closeGameButtonlayoutParams.setMargins(this.getDpInDpi(3), 0, 0, 0);
		this.closeGameButton.setLayoutParams(closeGameButtonlayoutParams);

		linearLayout.addView(this.closeGameButton);

		// 닫기버튼
		this.closeExitDialogButton = new Button(activity);
		this.closeExitDialogButton.setId(closeExitDialogButton.hashCode());
		this.closeButtonDrawable = new BitmapDrawable(activity.getResources(), DefaultImage.getExitCloseButtonResource());
		this.closeButtonPressedDrawable = new BitmapDrawable(activity.getResources(), DefaultImage
				.getExitCloseButtonPressedResource());
		// background image set
		this.closeExitDialogButton.setBackgroundDrawable(this.closeButtonDrawable);
		// Same touch pattern again, logged as closePopup. Closing the popup is left to a listener
		// set through getCloseExitDialogButton.
		this.closeExitDialogButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				boolean isPressed = closeExitDialogButton.isPressed();
				if (action == MotionEvent.ACTION_DOWN) {
					closeExitDialogButton.setBackgroundDrawable(closeButtonPressedDrawable);
				} else if (action == MotionEvent.ACTION_UP) {
					closeExitDialogButton.setBackgroundDrawable(closeButtonDrawable);

					HashMap<String, String> logParams = new HashMap<String, String>();
					logParams.put("logType", "cms");
					logParams.put("appId", gameCode);
					logParams.put("behaviorType", "1");
					logParams.put("trackingCategory", "1");
					logParams.put("trackingDesc", "closePopup");
					logParams.put("domainCategory", "2");
					logParams.put("domainSubCategory", "exit");
					
					String clientId = MarblePop.getClientId();
					if(clientId != null) {
						logParams.put("clientId", clientId);
					}
					
					logParams.put("channel", MarblePop.getChannel());
					
					LogTracking.call(activity, MarblePop.settingConfig, logParams);
				} else if (!isPressed || action == MotionEvent.ACTION_CANCEL) {
					closeExitDialogButton.setBackgroundDrawable(closeButtonDrawable);
				}

				return false;
			}
		});
		// layout params mod set
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(this.getDpInDpi(
				closeDialogButtonSize), this.getDpInDpi(closeDialogButtonSize));
		// Square button in the bottom-right corner of the 40 dp bar, 4.5 dp from its right edge.
		// At 240 dpi that margin is (int)(1.5 × 4.5) = 6 px.
		closeButtonParams.setMargins(0, 0, this.getDpInDpi(4.5F), 0);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.closeExitDialogButton.setLayoutParams(closeButtonParams);

		// closeButton을 exitTopRelativeLayout에 add
		this.exitTopRelativeLayout.addView(closeExitDialogButton);

		// 게임컨텐츠 보여주는 gameButton exitLayout에 add
		this.exitLayout.addView(gameButton);

		this.exitLayout.addView(linearLayout);
		this.exitLayout.addView(centerWordRelativeLayout);

		// Both go into the full-screen wrapper, where the ABOVE rule ties the bar to the panel.
		this.exitRelativeLayout.addView(this.exitTopRelativeLayout);
		this.exitRelativeLayout.addView(this.exitLayout);

		this.addView(this.exitRelativeLayout);
	}

	/**
	 * Converts dp to pixels as densityDpi/160 × dp, truncated toward zero. For example, 45 dp at
	 * 320 dpi gives 90 px, and 4.5 dp at 120 dpi gives (int)3.375 = 3 px.
	 */
	private int getDpInDpi(float dp) {
		return (int) (((float) densityDpi / (float) 160) * dp);
	}

	/**
	 * Exposed so the caller can fill the button with game content and react to taps.
	 */
	public Button getGameButton() {
		return this.gameButton;
	}

	public Button getCloseExitDialogButton() {
		return this.closeExitDialogButton;
	}

	public Button getMoreGameButton() {
		return moreGameButton;
	}

	public Button getCloseGameButton() {
		return closeGameButton;
	}
}
