/*
 * Builds a full-screen, dimmed exit panel in code for landscape screens. A narrow strip on the
 * right holds a close button. A main panel to its left holds a tall return-to-game button, a
 * centre word image and a bottom row of two equal buttons. Every size is written in dp and
 * converted through the screen density read in the Activity constructor, with smaller sizes on
 * screens at or below 240 dpi. The more-game, exit-game and close buttons swap to their pressed
 * image on touch and send a tracking event through LogTracking on release, while callers attach
 * their own click handling through the getters.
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

public class ExitLayoutLandscape extends RelativeLayout{
	// 기본 값 설정
	private float LeftMargine = 50;
	/**
	 * Widths and heights in dp; the constructor lowers these three for low-density screens before
	 * any of them is converted.
	 */
	private float exitRightRelativeLayoutSize = 40;
	private float closeDiaglogButtonSize = 35;
	private float ButtonSize = 50;
	private RelativeLayout exitRightRelativeLayout;
	private RelativeLayout exitLayout;
	private Button closeExitDialogButton;
	private RelativeLayout exitRelativeLayout;
	private Button moreGameButton;
	private Drawable moreGameButtonDrawable;
	private Drawable moreGameButtonPressedDrawable;
	private Button closeGameButton;
	private Drawable exitGameButtonDrawable;
	private Drawable exitGameButtonPressedDrawable;
	private Button gameButton;
	private Drawable closeButtonDrawable;
	private Drawable closeButtonPressedDrawable;
	/**
	 * Set only by the Activity constructor; getDpInDpi reads it, so no conversion may run before
	 * the density is read.
	 */
	private int densityDpi;
	private String gameCode;
	
	public ExitLayoutLandscape(Activity activity) {
		super(activity);
		gameCode = MarblePop.getZalvovanGameCode();
		// ARGB colour: alpha 0xBB out of 0xFF lays a mostly opaque black over whatever is behind
		// the panel.
		this.setBackgroundColor(Color.parseColor("#BB000000"));
		// 화면 크기 확인 설정
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		densityDpi = metrics.densityDpi;
		Log.d("test", "densityDpi : "+densityDpi);
		// At or below 240 dpi the sizes shrink; for example, ButtonSize 45 dp at 240 dpi becomes
		// 45 * 1.5 = 67 px after truncation.
		if(densityDpi <= 240){
			exitRightRelativeLayoutSize = 37;
			closeDiaglogButtonSize = 31;
			ButtonSize = 45;
		}
		
		// 기본 layout
		exitRelativeLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams exitRelativeLayoutParams 
								= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
																  LayoutParams.MATCH_PARENT);
		exitRelativeLayout.setLayoutParams(exitRelativeLayoutParams);
		
		exitRightRelativeLayout = new RelativeLayout(activity);
		// The hashCode becomes the view id so that sibling rules such as LEFT_OF can name this
		// view by the same value.
		exitRightRelativeLayout.setId(exitRightRelativeLayout.hashCode());
		exitRightRelativeLayout.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
																		 DefaultImage.getExitLandscapeExtraBackgroundResource()));
		RelativeLayout.LayoutParams extiCloseExitDialogLayoutParams 
												= new RelativeLayout.LayoutParams(getDpInDpi(exitRightRelativeLayoutSize), -1);
		// The right margin of LeftMargine keeps the strip 50 dp from the screen edge; the 35 dp
		// top and bottom margins match exitLayout's so both panels line up.
		extiCloseExitDialogLayoutParams.setMargins(0, getDpInDpi(35), getDpInDpi(LeftMargine), getDpInDpi(35));
		extiCloseExitDialogLayoutParams.addRule(ALIGN_PARENT_RIGHT);
		
		exitRightRelativeLayout.setLayoutParams(extiCloseExitDialogLayoutParams);
		
		exitLayout = new RelativeLayout(activity);
		exitLayout.setId(exitLayout.hashCode());
		exitLayout.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
																		 DefaultImage.getExitLandscapeMainBackgroundResource()));
		exitLayout.setPadding(getDpInDpi(6), getDpInDpi(6), getDpInDpi(6), getDpInDpi(10));
		RelativeLayout.LayoutParams exitLayoutParams 
											= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
																			  LayoutParams.MATCH_PARENT);
		// The left margin equals the right margin plus the strip width (50 + 40 = 90 dp, or 87 on
		// low density), so the main panel and strip sit symmetrically on screen.
		exitLayoutParams.setMargins(getDpInDpi(LeftMargine + exitRightRelativeLayoutSize), getDpInDpi(35), 0, getDpInDpi(35));
		exitLayoutParams.addRule(CENTER_HORIZONTAL);
		exitLayoutParams.addRule(CENTER_VERTICAL);
		// Ties the panel's right edge to the strip's left edge; it needs the id set on the strip
		// above.
		exitLayoutParams.addRule(LEFT_OF, exitRightRelativeLayout.hashCode());
		
		exitLayout.setLayoutParams(exitLayoutParams);
		
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setId(linearLayout.hashCode());
		// With weightSum 2 and each button at weight 1 and width 0, the two buttons split the row
		// into equal halves.
		linearLayout.setWeightSum(2f);
		RelativeLayout.LayoutParams layoutParams 
			= new RelativeLayout.LayoutParams(-1, getDpInDpi(ButtonSize));
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		linearLayout.setLayoutParams(layoutParams);
		
		RelativeLayout centerWordRelativeLayout = new RelativeLayout(activity);
		centerWordRelativeLayout.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
																		  DefaultImage.getExitCenterWordResource()));
		centerWordRelativeLayout.setId(centerWordRelativeLayout.hashCode());
		
		RelativeLayout.LayoutParams centerWordRelativeLayoutParams 
					= new RelativeLayout.LayoutParams(-1, getDpInDpi(ButtonSize));
		// Stacks the word image directly over the button row, at the same height as that row.
		centerWordRelativeLayoutParams.addRule(ABOVE, linearLayout.hashCode());
		
		centerWordRelativeLayout.setLayoutParams(centerWordRelativeLayoutParams);
		
		// 게임으로 돌아가기 버튼
		gameButton = new Button(activity);
		gameButton.setId(gameButton.hashCode());
		// MATCH_PARENT on both axes, bounded by ALIGN_PARENT_TOP and ABOVE, so this button fills
		// all the space above the word image.
		RelativeLayout.LayoutParams gameButtonParams = new RelativeLayout.LayoutParams(-1, -1);
		gameButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		gameButtonParams.addRule(ABOVE, centerWordRelativeLayout.hashCode());
		gameButton.setLayoutParams(gameButtonParams);

		// 모아보기 버튼
		moreGameButton = new Button(activity);
		moreGameButton.setId(moreGameButton.hashCode());
		moreGameButtonDrawable =new BitmapDrawable(activity.getResources(),
														 DefaultImage.getExitLandscapeMoreGameButtonResource());
		moreGameButtonPressedDrawable =new BitmapDrawable(activity.getResources(),
				DefaultImage.getExitLandscapeMoreGameButtonPressedResource());
		moreGameButton.setBackgroundDrawable(moreGameButtonDrawable);
		// Swaps to the pressed image on DOWN and back to the normal image on UP or cancel. On other
		// actions, such as move, it restores the normal image only once the button no longer
		// reports pressed. Returning false leaves the event unconsumed, so the Button still
		// handles it and a click listener set through the getter still fires.
		moreGameButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
	        	int action = event.getAction();
				// Read before the branches, so on a move it reflects the pressed state the Button
				// held before handling this event, since the touch listener runs first.
				boolean isPressed = moreGameButton.isPressed();

				if(action == MotionEvent.ACTION_DOWN){
					moreGameButton.setBackgroundDrawable(moreGameButtonPressedDrawable);
				} else if(action == MotionEvent.ACTION_UP){
					moreGameButton.setBackgroundDrawable(moreGameButtonDrawable);
					// The event is logged on every UP that reaches this listener, whether or not
					// the Button then treats it as a click.
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("logType", "cms");
					params.put("appId", gameCode);
					params.put("behaviorType", "1");
					params.put("trackingCategory", "1");
					params.put("trackingDesc", "moreGame");
					params.put("domainCategory", "2");
					params.put("domainSubCategory", "exit");
					String clientId = MarblePop.getClientId();
					// clientId is added only when present, but channel is always put, even if
					// null, since HashMap accepts null values.
					if(clientId != null){
						params.put("clientId", clientId);
					}
					params.put("channel", MarblePop.getChannel());
					LogTracking.call(activity, MarblePop.settingConfig, params);
				} else if(!isPressed || action == MotionEvent.ACTION_CANCEL){
					moreGameButton.setBackgroundDrawable(moreGameButtonDrawable);
				}
				return false;
			}
		});
		
		LinearLayout.LayoutParams moreGameButtonlayoutParams 
													= new LinearLayout.LayoutParams(0, -1);
		moreGameButtonlayoutParams.weight = 1;
		// The 3 dp inner margins here and on the exit button add up to a 6 dp gap between the two
		// halves.
		moreGameButtonlayoutParams.setMargins(0, 0, getDpInDpi(3), 0);
		moreGameButton.setLayoutParams(moreGameButtonlayoutParams);
		linearLayout.addView(moreGameButton);
		

		// 게임 종료 버튼
		closeGameButton = new Button(activity);
		exitGameButtonDrawable = new BitmapDrawable(activity.getResources(),
				DefaultImage.getExitLandscapeExitGameButtonResource());
		exitGameButtonPressedDrawable = new BitmapDrawable(activity.getResources(),
				DefaultImage.getExitLandscapeExitGameButtonPressedResource());
		closeGameButton.setBackgroundDrawable(exitGameButtonDrawable);
		// Same image swap and UP logging as the more-game button, tagged exitGame.
		closeGameButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
	        	int action = event.getAction();
				boolean isPressed = closeGameButton.isPressed();

				if(action == MotionEvent.ACTION_DOWN){
					closeGameButton.setBackgroundDrawable(exitGameButtonPressedDrawable);
				} else if(action == MotionEvent.ACTION_UP){
					closeGameButton.setBackgroundDrawable(exitGameButtonDrawable);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("logType", "cms");
					params.put("appId", gameCode);
					params.put("behaviorType", "1");
					params.put("trackingCategory", "1");
					params.put("trackingDesc", "exitGame");
					params.put("domainCategory", "2");
					params.put("domainSubCategory", "exit");
					String clientId = MarblePop.getClientId();
					if(clientId != null){
						params.put("clientId", clientId);
					}
					params.put("channel", MarblePop.getChannel());
					LogTracking.call(activity, MarblePop.settingConfig, params);
				} else if(!isPressed || action == MotionEvent.ACTION_CANCEL){
					closeGameButton.setBackgroundDrawable(exitGameButtonDrawable);
				}
				return false;
			}
		});
		
		LinearLayout.LayoutParams closeGameButtonlayoutParams 
											= new LinearLayout.LayoutParams(0, -1);
		closeGameButtonlayoutParams.weight = 1;
		closeGameButtonlayoutParams.setMargins(getDpInDpi(3), 0, 0, 0);
		closeGameButton.setLayoutParams(closeGameButtonlayoutParams);
		linearLayout.addView(closeGameButton);
		
		// 닫기 버튼
		closeExitDialogButton = new Button(activity);
		closeExitDialogButton.setId(closeExitDialogButton.hashCode());
		closeButtonDrawable = new BitmapDrawable(activity.getResources(),
				DefaultImage.getExitCloseButtonResource());
		closeButtonPressedDrawable = new BitmapDrawable(activity.getResources(),
				DefaultImage.getExitCloseButtonPressedResource());
		closeExitDialogButton.setBackgroundDrawable(closeButtonDrawable);
		// Same touch handling again, tagged closePopup, so closing the panel is tracked apart from
		// the other two buttons.
		closeExitDialogButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
	        	int action = event.getAction();
				boolean isPressed = closeExitDialogButton.isPressed();
				if(action == MotionEvent.ACTION_DOWN){
					closeExitDialogButton.setBackgroundDrawable(closeButtonPressedDrawable);
				} else if(action == MotionEvent.ACTION_UP){
					closeExitDialogButton.setBackgroundDrawable(closeButtonDrawable);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("logType", "cms");
					params.put("appId", gameCode);
					params.put("behaviorType", "1");
					params.put("trackingCategory", "1");
					params.put("trackingDesc", "closePopup");
					params.put("domainCategory", "2");
					params.put("domainSubCategory", "exit");
					String clientId = MarblePop.getClientId();
					if(clientId != null){
						params.put("clientId", clientId);
					}
					params.put("channel", MarblePop.getChannel());
					LogTracking.call(activity, MarblePop.settingConfig, params);
				} else if(!isPressed || action == MotionEvent.ACTION_CANCEL){
					closeExitDialogButton.setBackgroundDrawable(closeButtonDrawable);
				}
				return false;
			}
		});
		
		// A 35 dp square inside the 40 dp strip, or 31 inside 37 on low-density screens.
		RelativeLayout.LayoutParams closeButtonParams 
									= new RelativeLayout.LayoutParams(getDpInDpi(closeDiaglogButtonSize), 
											  						  getDpInDpi(closeDiaglogButtonSize));
		// The 5 dp top margin keeps the button off the top edge of the strip image.
		closeButtonParams.setMargins(0, getDpInDpi(5), 0, 0);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		closeButtonParams.addRule(CENTER_HORIZONTAL);
		closeExitDialogButton.setLayoutParams(closeButtonParams);
		exitRightRelativeLayout.addView(closeExitDialogButton);
		
		// The rules refer to ids, so adding order does not change placement, only which child
		// draws on top.
		exitLayout.addView(gameButton);
		exitLayout.addView(linearLayout);
		exitLayout.addView(centerWordRelativeLayout);
		
		// The strip and the main panel share one parent, which lets the LEFT_OF rule on exitLayout
		// find the strip by id.
		exitRelativeLayout.addView(exitRightRelativeLayout);
		exitRelativeLayout.addView(exitLayout);
		
		RelativeLayout.LayoutParams layoutParams1 
				= (RelativeLayout.LayoutParams)gameButton.getLayoutParams();
		this.addView(exitRelativeLayout); // 기본 Layout
	}

	/**
	 * Builds no child views and never reads the density, so every getter returns null for a layout
	 * made this way.
	 */
	public ExitLayoutLandscape(Context context){
		super(context);
	}
	
	private int getDpInDpi(float dp){
		// Converts dp to pixels as dp * densityDpi / 160, truncated toward zero; for example, 35
		// dp at 480 dpi gives 105 px, and at 240 dpi 52.5 becomes 52.
		return (int) ((dp)*(densityDpi / 160.0f));
	}
	
	/**
	 * The getters return the buttons built in the Activity constructor so callers can add click
	 * listeners; the touch listeners return false, so those clicks still fire.
	 */
	public Button getGameButton(){
		return gameButton;
	}
	public Button getCloseExitDialogButton(){
		return closeExitDialogButton;
	}
	public Button getMoreGameButton(){
		return moreGameButton;
	}
	public Button getCloseGameButton(){
		return closeGameButton;
	}	
}
