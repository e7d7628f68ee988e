/*
 * Shows an exit prompt whose layout follows the exit type, with buttons to dismiss the prompt,
 * close the game through the caller's listener, open more games, and open a featured game. The
 * featured game's image address and link are parsed from a JSON string given to the constructor or
 * to setExitViewData. onCreate wires the buttons and, when an image address exists, downloads the
 * image on a worker thread and posts it to the button on the UI thread, falling back to a bundled
 * default image.
 */
package net.zalvovan.m.marblepop.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import net.zalvovan.m.logtracking.LogTracking;
import net.zalvovan.m.marblepop.MarblePop;
import net.zalvovan.m.marblepop.defaultImage.DefaultImage;
import net.zalvovan.m.marblepop.layout.ExitLayoutLandscape;
import net.zalvovan.m.marblepop.layout.ExitLayoutPortrait;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitDialog extends Dialog {

	/**
	 * Both start empty, so an absent or unparsable payload makes onCreate use the default image
	 * and makes the click handler take its default branch.
	 */
	private String imgUrl = "";
	private String link = "";
	
	private Activity activity;
	private View.OnClickListener closeGameListner;
	private Button gameButton;
	private Button closeExitDialogButton;
	private Button moreGameButton;
	private Button closeGameButton;
	private Bitmap bitmap;
	
	private MarblePop.ExitType exitType;

	private ExitLayoutLandscape exitLayoutLandscape240;
	private ExitLayoutPortrait exitLayoutPortrait240;
	
	/**
	 * Expects a "game" object. optString gives "" for a missing key, so {"game":{"imgUrl":"x"}}
	 * sets imgUrl to "x" and link to "". A missing "game" object throws JSONException, which is
	 * printed, and both fields stay empty.
	 */
	public ExitDialog(Activity activity, View.OnClickListener closeGameListner, int theme, String exitViewData, MarblePop.ExitType exitType) {
		super(activity, theme);
		this.activity = activity;
		this.closeGameListner = closeGameListner;
		this.exitType = exitType;
		
		if(exitViewData != null) {
			try {
				JSONObject rootJSONObject = new JSONObject(exitViewData);
				JSONObject gameJSONObject = rootJSONObject.getJSONObject("game");
			    imgUrl = gameJSONObject.optString("imgUrl");
			    link = gameJSONObject.optString("link");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// exitType에 따라 화면을 다르게 구성.
		if(exitType.equals(MarblePop.ExitType.LANDSCAPE)) {
			exitLayoutLandscape240 = new ExitLayoutLandscape(activity);
			
			setContentView(exitLayoutLandscape240);
			gameButton = exitLayoutLandscape240.getGameButton();
			closeExitDialogButton = exitLayoutLandscape240.getCloseExitDialogButton();
			moreGameButton = exitLayoutLandscape240.getMoreGameButton();
			closeGameButton = exitLayoutLandscape240.getCloseGameButton();
		}
		else if(exitType.equals(MarblePop.ExitType.PORTRAIT)) {
			exitLayoutPortrait240 = new ExitLayoutPortrait(activity);
			
			setContentView(exitLayoutPortrait240);
			gameButton = exitLayoutPortrait240.getGameButton();
			closeExitDialogButton = exitLayoutPortrait240.getCloseExitDialogButton();
			moreGameButton = exitLayoutPortrait240.getMoreGameButton();
			closeGameButton = exitLayoutPortrait240.getCloseGameButton();
		}
		
		// Only dismisses this dialog; closing the game itself is left to the caller's listener on
		// the next button.
		closeExitDialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		closeGameButton.setOnClickListener(closeGameListner);
		
        // The link is read at click time, so a later setExitViewData call changes where this
        // button goes even after onCreate.
        gameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a link, the event records the image address as its description and opens
				// the link. Without one, it records "defaultImage" and opens the fixed more-games
				// page.
				if(link.length() > 0) {
                    HashMap<String, String> args = new HashMap<String, String>();

                    args.put("logType", "cms");
                    args.put("appId", MarblePop.getZalvovanGameCode());
                    args.put("behaviorType", "1");
                    args.put("trackingCategory", "2");
                    args.put("trackingDesc", imgUrl);
                    args.put("domainCategory", "2");
					args.put("domainSubCategory", "exit");

					String clientId = MarblePop.getClientId();
					// When no client id is known, the event simply carries no clientId key.
					if (clientId != null) {
						args.put("clientId", clientId);
					}

					args.put("channel", MarblePop.getChannel());

                    // Tracking is requested before the activity starts, so a failed launch below
                    // does not stop the request.
                    LogTracking.call(activity, MarblePop.settingConfig, args);

					Intent intent = null;
					// A malformed link or no app to handle it throws here, and that is printed
					// rather than crashing the dialog.
					try {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						activity.startActivity(intent);
					} catch(Exception e) {
						e.printStackTrace();
					}

				
				} else {
                    HashMap<String, String> args = new HashMap<String, String>();

                    args.put("logType", "cms");
                    args.put("appId", MarblePop.getZalvovanGameCode());
                    args.put("behaviorType", "1");
                    args.put("trackingCategory", "2");
                    args.put("trackingDesc", "defaultImage");
                    args.put("domainCategory", "2");
                    args.put("domainSubCategory", "exit");

                    String clientId = MarblePop.getClientId();
					if (clientId != null) {
						args.put("clientId", clientId);
					}

					args.put("channel", MarblePop.getChannel());

                    LogTracking.call(activity, MarblePop.settingConfig, args);

					Intent intent = null;
					try {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.games.example/smart/?platform=kakao"));
						activity.startActivity(intent);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		// The image address is read only here, so an imgUrl set after the dialog is created does
		// not change the picture.
		if(imgUrl.length() > 0) {
			// Network reads are not allowed on the UI thread, so the download runs on its own
			// thread and each view change is posted back through runOnUiThread.
			Thread httpThread = new Thread(new Runnable(){
				@Override
				public void run(){
					try{
						URL url = new URL(imgUrl);
						InputStream in = url.openStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
						// decodeStream returns null for data it cannot decode, and that case gets
						// the default image just like a network failure.
						if(bitmap != null){
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									gameButton.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
								}
							});
						}
						else
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									gameButton.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), DefaultImage.getExitDefaultGameResource()));
								}
							});
					}catch(Exception e){
						e.printStackTrace();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								gameButton.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), DefaultImage.getExitDefaultGameResource()));
							}
						});
					}
				}
			});
			
			httpThread.start();
		}
		else
			gameButton.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), DefaultImage.getExitDefaultGameResource()));
		
        // Opens the same fixed page as the featured button's fallback, without sending a tracking
        // event.
        moreGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent moreGameButtonIntent = null;
				moreGameButtonIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.games.example/smart/?platform=kakao"));
				activity.startActivity(moreGameButtonIntent);
			}
		});
	}
	
	/**
	 * Same parsing as the constructor. If "game" is missing, the previous values stay, because the
	 * fields are assigned only after it is found.
	 */
	public void setExitViewData(String exitViewData) {
		if(exitViewData != null) {
			try {
				JSONObject rootJSONObject = new JSONObject(exitViewData);
				JSONObject gameJSONObject = rootJSONObject.getJSONObject("game");
			    imgUrl = gameJSONObject.optString("imgUrl");
			    link = gameJSONObject.optString("link");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public MarblePop.ExitType getExitType() {
		return exitType;
	}
}
