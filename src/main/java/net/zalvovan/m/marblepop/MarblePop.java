/*
 * Static entry point that fetches popup data from a server and shows notice, exit and web view
 * dialogs on the host activity. create stores the caller's settings and asks GMC2Controller for
 * configuration. On success, getGMC2Listener records the request and notice URLs, and
 * getResponseData fetches JSON on a worker thread. The exit and web view JSON is cached as strings
 * in volatile fields, and the caller's create listener is then invoked. The public showExit and
 * showWebView store their arguments and hand off, through getResponse, to package methods on the
 * UI thread that build dialogs from the cached strings. create must therefore finish, and its
 * listener must report success, before those dialogs have data.
 */
package net.zalvovan.m.marblepop;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.common.Result;
import net.zalvovan.m.gmc2.GMC2Controller;
import net.zalvovan.m.gmc2.GMC2Result;
import net.zalvovan.m.gmc2.OnGetGMC2Listener;
import net.zalvovan.m.gmc2.SettingConfig;
import net.zalvovan.m.logtracking.LogTracking;
import net.zalvovan.m.marblepop.dialog.ExitDialog;
import net.zalvovan.m.marblepop.dialog.NoticeDialog;
import net.zalvovan.m.marblepop.dialog.WebViewDialog;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MarblePop Library
 * @version 1.5.3_r1
 */
public class MarblePop {

	public static enum MarblePopType {
		FULL_SCREEN,
		STATUS_BAR
	}

	public static enum WebViewDefaultImage {
		BLACK,
		WHITE
	}

	public static enum WebViewLocation {
		GAME_MAIN,
		EVENT_MENU,
		ETC_MENU
	}

	public static enum WebViewType {
		FULL_SCREEN,
		SUB_SCREEN
	}

	public static enum ExitType {
		LANDSCAPE,
		PORTRAIT
	}
	
	public static enum MarketValuesType {
		MVT_GOOGLE, // google
		MVT_TSTORE, // tStore
		MVT_OLLEH, // olleh
		MVT_NSTORE, // nStore
		MVT_UPLUS, // uPlus
	}
	
	public static enum CloseViewType {
		CLOSE_TYPE_NOTICE,
		CLOSE_TYPE_POPUP
	}
	
	/**
	 * Set by create only for the two MarblePopType values. A null window leaves the earlier value,
	 * or 0.
	 */
	private static int theme;

	public static final String VERSION = "1.5.3_r1";
	
	private static WebViewDefaultImage currentWebViewDefaultImage = WebViewDefaultImage.BLACK;
	/**
	 * The application context taken in create. getAppVer and the GMC2 request use it.
	 */
	private static Context currentContext;
	private static String currentClientId;
	private static String currentChannel;

	/**
	 * Passed to every LogTracking call made here.
	 */
	public static SettingConfig settingConfig;

	static Activity currentActivity;

	public static String getVersion() {
		return MarblePop.VERSION;
	}

	private static MarblePopCreateListener currentMarblePopCreateListener;

	private static String currentPlatform;
	private static String currentMarketValue;
	private static String requestUrl = null;
	private static String noticeUrl = null;
	private static String zalvovanGameCode = null;
	/**
	 * Written on the fetch thread and read elsewhere, so it is volatile.
	 */
	private static volatile String responseData = null;
	/**
	 * Set only when the whole response parses, so a failed fetch keeps the previous exit and web
	 * view data.
	 */
	private static volatile String exitViewData = null;
	private static volatile String webViewData = null;

	private static NoticeDialog noticeDialog;
	private static ExitDialog exitDialog;
	private static WebViewDialog webViewDialog;
	
	private static WebViewLocation currentWebViewLocation;
	private static WebViewType currentWebViewType;
	private static CloseViewCallbackListener currentCloseViewCallbackListener;
	
	private static View.OnClickListener currentCloseGameListener;
	private static ExitType currentExitType;
	
	/**
	 * isShowExitDialog is set by the public showExit and cleared after the dialog is shown or when
	 * parsing fails. isExitGame is set by closeExit, and when new exit data is parsed, so the next
	 * show builds a new dialog.
	 */
	private static volatile boolean isShowExitDialog = false;
	private static volatile boolean isExitGame = false;

	/**
	 * Returns the app's versionName, or "" when the package cannot be found. It needs
	 * currentContext from create.
	 */
	private static String getAppVer() {
		String version = "";
		try {
			Context context = currentContext;
			PackageInfo i = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = i.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return version;
	}

	/**
	 * Runs the request on a new thread with a 5000 ms timeout and sends five query parameters. The
	 * create listener is called on this worker thread, not the UI thread.
	 */
	private static void getResponseData(final Result result) {
		Thread httpThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpConnector httpConnector = new HttpConnector(requestUrl, "GET");
				httpConnector.setconnectionTimeout(5000);
				
				HttpResponse httpResponse;
				HashMap<String, String> pamarmap = new HashMap<String, String>();
				
				pamarmap.put("gameCode", zalvovanGameCode);
				pamarmap.put("version", getAppVer());
				pamarmap.put("market", currentMarketValue);
				pamarmap.put("userId", currentClientId);
				pamarmap.put("platform", currentPlatform);
				
				// Cleared first, so a failed request reports "responseData is null" instead of
				// reusing an earlier body.
				responseData = null;
				try {
					httpResponse = httpConnector.execute(pamarmap);
					responseData = EntityUtils.toString(httpResponse.getEntity());
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if(responseData != null){
					try {
						JSONObject jsonObject = new JSONObject(responseData);

						// Both webView.webViews and exitView are required. If either is missing, a
						// JSONException is thrown and the failure branch runs.
						JSONObject webviewJSONObject = jsonObject.getJSONObject("webView");
						JSONArray jsonData = webviewJSONObject.getJSONArray("webViews");

						JSONObject extiData = jsonObject.getJSONObject("exitView");
						exitViewData = extiData.toString();
						// Makes the next showExit rebuild the dialog from the new exit data.
						isExitGame = true;
						webViewData = jsonData.toString();
						
						// On success the listener gets the GMC2 result unchanged.
						currentMarblePopCreateListener.onCreate(result);
					} catch (JSONException e) {
						e.printStackTrace();

						// Drops a pending exit request so the public showExit is accepted again.
						isShowExitDialog = false;
						
						Result failResult = new GMC2Result(-1, "fail to JSONException");
						currentMarblePopCreateListener.onCreate(failResult);
					}
					
				}else{
					Result failResult = new GMC2Result(-1, "responseData is null");
					currentMarblePopCreateListener.onCreate(failResult);	
				}
			}
		});
		
		httpThread.start();
	}
	
	/**
	 * Get responseData
	 * @param getResponseType
	 */
	enum GetResponseType {LOAD_EXIT, LOAD_WEBVIEW};
	/**
	 * Does no network work. It starts a thread whose only job is to post the matching show method
	 * to the UI thread of currentActivity.
	 */
	private static void getResponse(final GetResponseType getResponseType) {
		Thread showThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if(getResponseType.equals(GetResponseType.LOAD_EXIT)) {
					currentActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showExit();
						}
					});
				} else if (getResponseType.equals(GetResponseType.LOAD_WEBVIEW)) {
					currentActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showWebView();
						}
					});
				}
			}
		});
		
		showThread.start();
	}

	/**
	 * Acts only when the public showExit has set isShowExitDialog. It logs a tracking event with
	 * category 2 and then shows the exit dialog.
	 */
	static void showExit() {
		if (isShowExitDialog) {
			Map<String, String> logData = new HashMap<String, String>();
			logData.put("logType", MarblePopConstant.LOGTYPE);
			logData.put("appId", MarblePop.getZalvovanGameCode());
			logData.put("behaviorType", "0");
			logData.put("trackingCategory", "2");
			logData.put("trackingDesc", zalvovanGameCode);
			logData.put("domainCategory", MarblePopConstant.DomainCategoryPopup);
			logData.put("domainSubCategory", MarblePopConstant.DomainSubCategoryExit);
			String clientID = MarblePop.getClientId();
			if (clientID != null) {
				logData.put("clientId", clientID);
			}
			logData.put("channel", MarblePop.getChannel());
			
			LogTracking.call(currentActivity, MarblePop.settingConfig, logData);
			
			// After closeExit or new exit data, the dialog is rebuilt once instead of reusing the old one.
			if(isExitGame) {
				isExitGame = false;
				exitDialog = new ExitDialog(currentActivity, currentCloseGameListener, theme, exitViewData, currentExitType);
			}
			
			// An existing dialog is reused only if the exit type is unchanged. For example,
			// LANDSCAPE builds a dialog, a second LANDSCAPE reuses it, and PORTRAIT rebuilds it.
			if (exitDialog == null) {
				exitDialog = new ExitDialog(currentActivity, currentCloseGameListener, theme, exitViewData, currentExitType);
			} else {
				ExitType lastExitType = exitDialog.getExitType();
				if (lastExitType != currentExitType) {
					exitDialog = null;
					exitDialog = new ExitDialog(currentActivity, currentCloseGameListener, theme, exitViewData, currentExitType);
				}
			}
			
			exitDialog.show();
			// Cleared after showing, so the next public showExit call is accepted.
			isShowExitDialog = false;
		}
		
	}
	
	/**
	 * Does nothing until the web view data has arrived. Each call builds a new dialog from the
	 * customization fields as they are at that moment.
	 */
	static void showWebView() {
		if (webViewData != null) { // WebView data received
			webViewDialog = new WebViewDialog(currentActivity,
											currentWebViewLocation,
											currentWebViewType,
											theme,
											webViewData,
											webViewText,
											webViewCheckBoxResource,
											webViewCloseButtonResource,
											currentWebViewDefaultImage,
											webViewBackgroundResource,
											currentCloseViewCallbackListener);
			String retStr = webViewDialog.open();
			System.out.println("MarblePop showWebView : " + retStr);
		}
	}
	
	/**
	 * Maps channel "0" to "3" onto a platform name. Any other value, including null, gives the
	 * same result as "0".
	 */
	private static String getPlatformByChannel(String channel) {
		String ret = "netmarbles";
		
		if("0".equals(channel)) 
		{
			ret = "netmarbles";
		}
		else if("1".equals(channel)) 
		{
			ret = "kakao";
		}
		else if("2".equals(channel)) 
		{
			ret = "line";
		}
		else if("3".equals(channel)) 
		{
			ret = "wechat";
		}

		return ret;
	}

	private static OnGetGMC2Listener getGMC2Listener = new OnGetGMC2Listener() {

		@Override
		public void onGetGMC2(Result result, Map<String, String> consts) {
			// On failure nothing happens here, so the create listener is never called.
			if (result.isSuccess()) {
				// A missing key leaves the earlier URL in place, which is null before the first
				// success.
				if (consts.containsKey(MarblePopConstant.URL_KEY)) {
					requestUrl = consts.get(MarblePopConstant.URL_KEY);
				}
				
				if (consts.containsKey(MarblePopConstant.NOTICE_KEY)) {
					noticeUrl = consts.get(MarblePopConstant.NOTICE_KEY);
				}

				MarblePop.getResponseData(result);
			}
		}
	};
	
	/**
	 * Set server info
	 * get marblepop request url, gamecode
	 * @param activity
	 * @param gameCode
	 * @param channel
	 * @param clientId
	 * @param config
	 * @param window
	 * @param marblePopCreateListener
	 */
	public static boolean create(Activity activity, String gameCode, String channel, String clientId, SettingConfig config, MarblePopType window, MarblePopCreateListener marblePopCreateListener, MarketValuesType marketType) {
		boolean result = false;
		
		// A null gameCode or config returns false before any state is changed.
		if (gameCode == null) {
			return result;
		}
		
		if (config == null) {
			return result;
		}
		
		if(window == MarblePopType.FULL_SCREEN) {
			MarblePop.theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
		} else if(window == MarblePopType.STATUS_BAR) {
			MarblePop.theme = android.R.style.Theme_Translucent_NoTitleBar;
		}
		
		MarblePop.settingConfig = config;
		currentActivity = activity;
		currentContext = currentActivity.getApplicationContext();
		zalvovanGameCode = gameCode;
		currentChannel = channel;
		currentClientId = clientId;
		currentPlatform = getPlatformByChannel(channel);
		currentMarblePopCreateListener = marblePopCreateListener;
		// Called before the request starts, so the fetch sends the chosen market.
		setMarketType(marketType);

		GMC2Controller gc2 = new GMC2Controller();
		// The return value is whatever getGMC2 reports. The data itself arrives later through
		// getGMC2Listener.
		result = gc2.getGMC2(currentContext, config, getGMC2Listener);
		return result;
	}

	/**
	 * Set notice popup title
	 * @param title
	 */
	private static String noticeTitleText;

	public static void setNoticeTitleText(String title) {
		noticeTitleText = title;
	}

	/**
	 * Set notice popup title background color resource
	 * @param resource
	 */
	private static int noticeTitleBackgroundResource;

	public static void setNoticeTitleBackgroundResource(int resource) {
		noticeTitleBackgroundResource = resource;
	}

	/**
	 * Set notice popup title text color
	 * @param color
	 */
	private static String noticeTitleColor;

	public static void setNoticeTitleColor(String color) {
		noticeTitleColor = color;
	}

	/**
	 * Set notice popup title close button resource
	 * @param resource
	 */
	private static int noticeCloseButtonResource;

	public static void setNoticeCloseButtonResource(int resource) {
		noticeCloseButtonResource = resource;
	}

	/**
	 * Show popup that notice list.
	 * @param closeViewCallbackListener
	 */
	public static void showNotice(CloseViewCallbackListener closeViewCallbackListener) {
		// Returns silently if no notice URL has been received yet.
		if((noticeUrl == null) || (noticeUrl.length() == 0))
			return;

		currentCloseViewCallbackListener = closeViewCallbackListener;
		// For example, a notice base "B" and game code "G" give "B/G/list".
		String currentNoticeUrl = noticeUrl + "/" + zalvovanGameCode + MarblePopConstant.NOTICE_URL_END;

		noticeDialog = new NoticeDialog(currentActivity, theme, currentNoticeUrl, noticeTitleText,
				noticeTitleBackgroundResource, noticeCloseButtonResource, noticeTitleColor, currentCloseViewCallbackListener);
		// The dialog is shown first, and then a tracking event with category 3 is logged.
		noticeDialog.show();
		
		Map<String, String> logData = new HashMap<String, String>();
		logData.put("logType", MarblePopConstant.LOGTYPE);
		logData.put("appId", MarblePop.getZalvovanGameCode());
		logData.put("behaviorType", "0");
		logData.put("trackingCategory", "3");
		logData.put("trackingDesc", zalvovanGameCode);
		logData.put("domainCategory", MarblePopConstant.DomainCategoryPopup);
		logData.put("domainSubCategory", MarblePopConstant.DomainSubCategoryNotice);
		String clientID = MarblePop.getClientId();
		if (clientID != null) {
			logData.put("clientId", clientID);
		}
		logData.put("channel", MarblePop.getChannel());
		
		LogTracking.call(currentActivity, MarblePop.settingConfig, logData);
	}

	/**
	 * Show marblepop popup on exit key
	 * @param exitType
	 * @param closeGameListener
	 */
	public static void showExit(ExitType exitType, View.OnClickListener closeGameListener) {
		// While a request is pending, further calls are ignored, including their exit type and
		// listener.
		if (!isShowExitDialog) {
			isShowExitDialog = true;
			currentExitType = exitType;
			currentCloseGameListener = closeGameListener;
			getResponse(GetResponseType.LOAD_EXIT);
		}
	}
	
	/**
	 * Close exit view if call showExit.
	 */
	public static void closeExit() {
		// Needs a dialog from an earlier showExit. Setting isExitGame makes the next show build a
		// new dialog.
		exitDialog.cancel();
		isExitGame = true;
	}
	
	/**
	 * Show webView banner on game
	 * @param webViewLocation
	 * @param webViewType
	 * @param closeViewCallbackListener
	 */
	public static void showWebView(WebViewLocation webViewLocation, WebViewType webViewType, CloseViewCallbackListener closeViewCallbackListener) {
		// The UI-thread showWebView reads these fields when it runs, so if a second call comes
		// first, its values are used.
		currentWebViewLocation = webViewLocation;
		currentWebViewType = webViewType;
		currentCloseViewCallbackListener = closeViewCallbackListener;

		getResponse(GetResponseType.LOAD_WEBVIEW);
	}

	/**
	 * Setting webview default image
	 * @param webViewDefaultImage
	 */
	public static void setWebViewDefaultImage(WebViewDefaultImage webViewDefaultImage) {
		currentWebViewDefaultImage = webViewDefaultImage;
	}

	/**
	 * Set webview text
	 * @param text
	 */
	private static int webViewCloseButtonResource;
	private static String webViewText;

	public static void setWebViewText(String text) {
		webViewText = text;
	}

	/**
	 * Webview checkbox resource
	 * @param resource
	 */
	private static int webViewCheckBoxResource;

	public static void setWebViewCheckBoxResource(int resource) {
		webViewCheckBoxResource = resource;
	}

	/**
	 * Webview close button image resource
	 * @param resource
	 */
	public static void setWebViewCloseButtonResource(int resource) {
		webViewCloseButtonResource = resource;
	}

	/**
	 * Webview bottom background resource
	 * @param resource
	 */
	private static int webViewBackgroundResource;

	public static void setWebViewBottomBackgroundResource(int resource) {
		webViewBackgroundResource = resource;
	}

	/**
	 * General configuration
	 */
	public static String getZalvovanGameCode() {
		return zalvovanGameCode;
	}

	public static String getChannel() {
		return currentChannel;
	}
	
	public static void setClientId(String clientId) {
		currentClientId = clientId;
	}

	public static String getClientId() {
		return currentClientId;
	}

	public static void setPlatform(String platform) {
		currentPlatform = platform;
	}

	public static String getPlatform() {
		return currentPlatform;
	}

	/**
	 * Turns the enum into the "market" query value. Each of the five constants has a case.
	 */
	public static void setMarketType(MarketValuesType marketType) {
		switch (marketType) {
		case MVT_GOOGLE:
			currentMarketValue = "google";
			break;
		case MVT_TSTORE:
			currentMarketValue = "tStore";
			break;
		case MVT_OLLEH:
			currentMarketValue = "olleh";
			break;
		case MVT_NSTORE:
			currentMarketValue = "nStore";
			break;
		case MVT_UPLUS:
			currentMarketValue = "uPlus";
			break;
		default:
			break;
		}
	}

}
