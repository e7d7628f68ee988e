/*
 * Runs a Cocos2d-x game activity: it loads the native "game" library, prepares folders on external
 * storage and connects billing, web views, push registration, social login, banners, an ad offer
 * wall and a MarblePop notice and exit layer behind public methods. onCreate runs the full setup
 * only while the static instance is null. It creates the storage folders and checks for listed
 * apps before Natives.onInit, so native code gets STORAGE_PATH and any error text. Static fields
 * (instance, socialinstance, IS_SLEEP, the path strings) are shared across the process. onResume
 * clears the reminders that startAlarm schedules, and the MarblePop methods do nothing until
 * createMarblepop has succeeded.
 */
package com.cynovia.bubble;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.ralnomex.kittypong.R;
import com.igaworks.AdPOPcornTracerSDK.cores.AdPOPcornTracer;
import com.igaworks.AdPOPcornTracerSDK.interfaces.IAdPOPcornTracer;
import com.igaworks.AdPOPcornTracerSDK.interfaces.IAdPOPcornTracerListener;
import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.interfaces.IRequestGetPopiconResult;
import com.cynovia.Billing;
import com.cynovia.Debug;
import com.cynovia.Util;
import com.cynovia.WebActivity;
import com.cynovia.kakao.KakaoManager;
import com.cynovia.kakao.Natives;
import com.cynovia.kakao.SocialManager;
import com.cynovia.push.NSPHelper;
import com.cynovia.util.LoadingLayout;
import com.cynovia.util.LogAsyn;

import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.zalvovan.m.common.Result;
import net.zalvovan.m.gmc2.SettingConfig;
import net.zalvovan.m.marblepop.CloseViewCallbackListener;
import net.zalvovan.m.marblepop.MarblePop;
import net.zalvovan.m.marblepop.MarblePopCreateListener;

import zalvovan.mobile.banner.ZalvovanBanner;

import org.cocos2dx.lib.Cocos2dxActivity;

public class bubblebird extends Cocos2dxActivity implements IAdPOPcornTracerListener,IAdPOPcornEventListener{
	
	/**
	 * Set by createDirectory to the storage root plus ROOT_DIR; e.g. a root of /mnt/sdcard gives
	 * "/mnt/sdcard/everypong/". It stays null when the storage state check returns early.
	 */
	public static String STORAGE_PATH = null;
	public static String TEMP_PATH = null;
	public static String SOUND_PATH = null;
	public static int pendingNotificationsCount = 0;
	public static Rect viewRect = new Rect();
	/**
	 * Set by onCreate and cleared by onDestroy. While it is set, other activity instances skip the
	 * whole init block.
	 */
	private static bubblebird 	instance		= null;
	private static SocialManager socialinstance 	= null;
	/**
	 * Starts true and is false only between onResume and onPause; IsSleepMode exposes it.
	 */
	public static boolean	IS_SLEEP = true;
	
	private CloseViewCallbackListener closeViewCallbackListener;
	private View.OnClickListener exitCloseGameListener;
	
	static {
		// Runs once when the class loads, before any activity code; a thrown Exception is logged
		// instead of stopping class loading.
		try {
			System.loadLibrary("game");
		} catch(Exception e) {
			Debug.error("loadLibrary fail" + e.getMessage());
		}
	}
	
	public static SocialManager getSocialInstance(){
		return socialinstance;
	}
	
	public static bubblebird getInstance() {
		return instance;
	}

	public static int getPendingNotificationsCount() {
		return pendingNotificationsCount;
	}

	public static void setPendingNotificationsCount(int _pendingNotifications) {
		bubblebird.pendingNotificationsCount = _pendingNotifications;
	}
	LogAsyn logAsyn;
	/**
	 * Built during construction, so runOnMainThread posts to the looper of the thread that created
	 * the activity.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Null means no problem found; createDirectory or the listed-app check fill it, and onCreate
	 * passes it to Natives.onInit.
	 */
	private String  mError = null;
	private Billing billing = new Billing();
	private myWebView myWebview = new myWebView();
	private NSPHelper nspHelper = new NSPHelper();
	private RelativeLayout mBannerLayout = null;
	private LoadingLayout mLoadingLayout = null;
	/**
	 * Identifier passed to both the banner and MarblePop.create.
	 */
	private String gameCode = "everypong";
	
	/**
	 * Holds the result of the last MarblePop.create call; the open* MarblePop methods check it
	 * before showing anything.
	 */
	public boolean is_createmarblepop = false;
	/**
	 * Leading and trailing slashes are needed because the storage File's string form has no
	 * trailing separator.
	 */
	final String ROOT_DIR = "/everypong/";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Added first so the full-screen loading overlay exists before any setup step; addLoading
	    // and removeLoading later start and stop it.
	    mLoadingLayout = new LoadingLayout(this);
		this.addContentView(mLoadingLayout	,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// Created once per process and kept across activity recreation; init(this) gets each new
		// activity, because onDestroy clears instance.
		if (socialinstance == null) socialinstance = new KakaoManager();
		
		// If another instance is still registered, this activity shows only the loading layout and
		// skips billing, web view, ads and the tracer.
		if(instance == null){
			try{	
				instance = this;
		    	// Must run before Natives.onInit so that STORAGE_PATH and any storage error are
		    	// already set.
		    	createDirectory();
		    	getSocialInstance().init(this);
		    	// Kept as "1.0" when the package lookup throws NameNotFoundException.
		    	String packageVer = "1.0";
		    	try {
					PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					packageVer =  pinfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
		    	
		    	// Known cheat / game-hacking tools
		    	if(Util.isInstalledApplications(this, "game_cih,"+"gamecih,"+
						    										"org.sbtools.gamehack,"+
						    										"gamekiller,"+
						    										"game_killer,"+
						    										"Game Guardian,"+
						    										"GameGuardian,"+
						    										"Game_Guardian,"+
						    										"cn.maocai.gameki11er,"+
						    										"cn.mc.sq,"+
		    														"eun.jung.jjang,"+
		    														"cn.mc.sq,"+
		    														"com.aqua.gg,"+
		    														"wo1al3djqt5ek7.ekdjqt.alwo,"+
		    														 "gamecih2,"+
			    													 "game_cih2"
		    														) == true){
		    		// Replaces any storage error message already in mError, so native code sees
		    		// only this text.
		    		mError = this.getString(R.string.cheat_msg);
		    	}
		    	// Native code receives the storage path, the error text (null if none) and the
		    	// version name.
		    	Natives.onInit( STORAGE_PATH, mError, packageVer);
		    	billing.onCreate(this);
		    	myWebview.onCreate(this);
		    	
		    	AdPOPcornLauncher.initAdPOPcorn(this);
		    	AdPOPcornLauncher.useBridgeDialogPage(this, true);
		    	AdPOPcornLauncher
						.setAdEventListener(this, this);
			}
			catch(Exception e){
				Debug.alter("onCreate:"+e.getMessage());
			}

			// Tracer 
			IAdPOPcornTracer adpopcornTracer = new AdPOPcornTracer("YOUR_APP_KEY", "YOUR_HASH_KEY", "google", this);
			adpopcornTracer.setEventListener(this);
			adpopcornTracer.connect();
		
			// Makes the hardware volume keys change the music stream while this activity is in
			// front.
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		
	}
	
	public boolean isBlueStacks(){
		return Util.isx86Port();
	}
	
	/**
	 * Any exception from registration is logged and not passed on.
	 */
	public void registerPush(){
		try{
			nspHelper.register(this);
		}catch(Exception e){
			Debug.error(e.getMessage());
		}
	}
	
	/**
	 * Returns at once if a previous create succeeded. Otherwise it builds the listeners and stores
	 * the create result, so calling again after a failed create tries once more.
	 */
	public void createMarblepop(String userid){
		if(is_createmarblepop == true) return;
		exitCloseGameListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The exit popup's close action ends the game through native code.
				Natives.exitGame();
			}
		};
		
		MarblePopCreateListener marblePopCreateListener = new MarblePopCreateListener()
	   	{
            @Override
            public void onCreate(Result result) {

                if (result.isSuccess())
                {
                	Log.d("MarblePop", "marblePopCreateListener.isSuccess");
                }
            }
	    };
 
		closeViewCallbackListener = new CloseViewCallbackListener() {
	             
			@Override
			public void onCreate(MarblePop.CloseViewType closeViewType) {
				switch(closeViewType) {
					case CLOSE_TYPE_POPUP: 
						Log.d("close", "marblepop popupCloseListener.isSuccess");
						break;
					case CLOSE_TYPE_NOTICE: 
						Log.d("close", "marblepop noticeCloseListener.isSuccess");
						break;
				    default:
				    	break;
				}
			}
		};
		
		// "dev" is chosen when Natives.isDevServer() is true, otherwise "real".
		String zone = "real";
		if (Natives.isDevServer()) { 
			zone = "dev";
		}
		
		SettingConfig settingConfig =  new SettingConfig("marblePop", "ko_kr", "Android_v1.5.3", zone);
		is_createmarblepop = MarblePop.create(this,
		                              gameCode,
		                              "1",
		                              userid,
		                              settingConfig,
		                              MarblePop.MarblePopType.FULL_SCREEN,
		                              marblePopCreateListener,
		                              MarblePop.MarketValuesType.MVT_GOOGLE);
		
		Log.d("marblepop", "is_createmarblepop : "+ is_createmarblepop);
	}
	
	public boolean hasPurchase(String skuId)
	{
		return billing.hasPurchase(skuId);
	}
	
	/**
	 * Does nothing while mBannerLayout is set. The banner sits at the top centre of a full-screen
	 * RelativeLayout placed over the game view.
	 */
	public void addBanner()
	{
		if( null == mBannerLayout ) {
			mBannerLayout = new RelativeLayout(this);
			ZalvovanBanner netBanner = new ZalvovanBanner(this, this.gameCode);
	        netBanner.setBookmarkButtonImage(R.drawable.bookmark_down_show, R.drawable.bookmark_down);
			netBanner.setBannerType(0);
			netBanner.setBookmarkButtonType(3);
			netBanner.setBookmarkButtonPadding(10);
	        RelativeLayout.LayoutParams bannerlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        bannerlp.addRule(RelativeLayout.CENTER_HORIZONTAL);	        
	        try{        	
	        	mBannerLayout.addView(netBanner, bannerlp);
	 		    this.addContentView(mBannerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	 		   netBanner.loadBanner();
	        }catch(Exception e){
	        	// Failures while attaching or loading are only printed.
	        	e.printStackTrace();
	        }
		}
	}
	
	/**
	 * Detaches the overlay from its parent and clears the field, so a later addBanner builds a new
	 * one.
	 */
	public void removeBanner()
	{
		if( null != mBannerLayout ) {
			ViewManager vg=(ViewManager)mBannerLayout.getParent();
			vg.removeView(mBannerLayout);
			mBannerLayout = null;
		}
	}
	
	 /**
	  * This and the next web view methods forward their arguments to the single myWebView helper
	  * created with the activity.
	  */
	 public void addWebView(String url, int x, int y, int w, int h)
	 {
		 myWebview.addWebView(url , x, y, w, h);
	 }
	 
	 public void invisibleView()
	 {
		 myWebview.invisibleView();
	 }
	 
	 public void visibleView()
	 {
		 myWebview.visibleView();
	 }
	 
	 public void removeWebView()
	 {
		 myWebview.removeWebView();
	 }
	 
	 public void showWebView(String url, int x,int y,int w,int h){
		 
		 myWebview.showWebView(url,x,y,w,h);
	 }
	 
	 public void showNoticeView(String url, int x,int y,int w,int h){
		 
		 myWebview.showNoticeView(url,x,y,w,h);
	 }
	 
	 public void showWebViewKeyInput(String url, int x,int y,int w,int h)
	 {
		 myWebview.showWebViewKeyInput(url,x, y, w,h);
	 }
	 
	 /**
	  * Saves the "shortcut" flag before sending the broadcast, so the install request goes out at
	  * most once per preference store. The "duplicate" extra asks the launcher not to add a second
	  * copy.
	  */
	 private void addShortcut()
	    {
	      SharedPreferences mySharedPreferences = getSharedPreferences("kittypong", 0);
	      boolean isExist = mySharedPreferences.getBoolean("shortcut", false);
	      if(isExist == false)
	      {
	        SharedPreferences.Editor editor = mySharedPreferences.edit();
	        editor.putBoolean("shortcut", true);
	        editor.commit();

	        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
	        shortcutIntent.setClassName(this, getClass().getName());

	        Intent installIntent = new Intent();
	        installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
	        installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

	        Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
	        installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

	        installIntent.putExtra("duplicate", false);
	        installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

	        this.sendBroadcast(installIntent);
	      }
	    }
	 
	public void buy(String sku)
	{
		billing.buy(sku);
	}
    
	public void consume(String sku)
	{
		billing.consume(sku);
	}
	
    /**
     * Clears instance only when it points to this activity, so destroying another instance leaves
     * the registered one in place; the next onCreate then runs full setup again.
     */
    @Override
    protected void onDestroy() {
    	billing.onDestroy();
    	if (instance == this) instance = null;
    	super.onDestroy();
    }
    
	@Override
	protected void onResume() 
	{
		// Cleared before the helpers run, so IsSleepMode reports awake from here on.
		IS_SLEEP = false;
		
		myWebview.onResume();
		// Pending notifications and scheduled reminders are cancelled whenever the game returns to
		// the front.
		nspHelper.cancelNotify(this);
		cancelAlarm();
		
		super.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		IS_SLEEP = true;
		super.onPause();
	}

	public static boolean IsSleepMode()
	{
		return IS_SLEEP;
	}
	
	public void runOnMainThread(Runnable r)
	{
		mHandler.post(r);
	}
	
	/**
	 * Returns true only when all three folders exist or were created, and sets mError on every
	 * failure path. A "mounted" state goes straight to creation. A "shared" state goes on only
	 * with free blocks: e.g. 0 available gives storage_error_2. Any other state, e.g. "removed",
	 * gives storage_error_3 followed by "removed".
	 */
	private boolean createDirectory(){
		boolean bCreateDir = false;
		String str = Environment.getExternalStorageState();
		File filePath = Environment.getExternalStorageDirectory();		
		if(null == str || null == filePath) mError = this.getString(R.string.storage_error_1);
		
		Debug.print("ExternStorageState:" + str);
		Debug.print("ExternStoragePath:"+filePath);
		
		// The block counts are only logged unless the state is "shared".
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		Debug.print("AvailableBlocks:"+fs.getAvailableBlocks());
		Debug.print("BlockSize:"+fs.getBlockSize());
	
		
		if(!str.equals(Environment.MEDIA_MOUNTED)){
			if(!str.equals(Environment.MEDIA_SHARED)){
				mError = this.getString(R.string.storage_error_3) + str;
				return bCreateDir;
			}
			if(fs.getAvailableBlocks() == 0){
				mError = this.getString(R.string.storage_error_2);
				return bCreateDir;
			}
		}
		
		// Directory
		STORAGE_PATH = filePath + ROOT_DIR; 
		TEMP_PATH = filePath + ROOT_DIR + "temp/";
		SOUND_PATH = filePath + ROOT_DIR + "sound/";
		// Create
		if(Util.CreateDir(STORAGE_PATH) && Util.CreateDir(TEMP_PATH) && Util.CreateDir(SOUND_PATH)) {
			bCreateDir = true;
		} else {
			mError = this.getString(R.string.storage_error_4);
		}
		
		return bCreateDir;
	}
	
	/**
	 * Same state checks as createDirectory, but makes one folder under ROOT_DIR and leaves the
	 * static paths alone; e.g. dir "img/" gives root + "/everypong/img/".
	 */
	public boolean createSubDir(String dir){
		boolean bCreateDir = false;
		String str = Environment.getExternalStorageState();
		File filePath = Environment.getExternalStorageDirectory();		
		if(null == str || null == filePath) mError = this.getString(R.string.storage_error_1);
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());		
				
		if(!str.equals(Environment.MEDIA_MOUNTED)){
			if(!str.equals(Environment.MEDIA_SHARED)){
				mError = this.getString(R.string.storage_error_3) + str;
				return bCreateDir;
			}
			if(fs.getAvailableBlocks() == 0){
				mError = this.getString(R.string.storage_error_2);
				return bCreateDir;
			}
		}
		
		// Directory
		final String makeDir = filePath + ROOT_DIR + dir; 
		// Create
		bCreateDir = Util.CreateDir(makeDir);
		return bCreateDir;
	}
	
	/**
	 * Opens this app's store page through a market: URI with ACTION_VIEW.
	 */
	public void openMarket(){
		String strAppLink = "market://details?id=com.ralnomex.kittypong"; 
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse(strAppLink));

		startActivity(intent);
	}
	
	public void openMarketByPackageName(String packageName)
	{
		String strAppLink = "market://details?id=" + packageName;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse(strAppLink));
		startActivity(intent);
	}
	
	/**
	 * Billing sees the result first, and the social manager gets it only when billing returns
	 * false.
	 */
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		Debug.warning("onActivityResult:" + requestCode + "" + resultCode);
		if(!billing.onActivityResult(requestCode, resultCode, data)){
			if(getSocialInstance() != null)
				getSocialInstance().onActivityResult(requestCode, resultCode, data);			
		}
	}
	
	/**
	 * The URL goes through a static setter before the activity starts, so the setter must be
	 * called first.
	 */
	public void openUrl(String _url) { 
		WebActivity.SetUrl(_url);
		Intent intent = new Intent(this , WebActivity.class);
		startActivity(intent);
	} 
	
	/**
	 * Returns false when the check throws, as well as when nothing matches.
	 */
	public boolean isInstallCheatApp(String strApps) {
		boolean result = false;
		
		try {
			result = Util.isInstalledApplications(this, strApps);
		} catch(Exception e) {
			Debug.error(e.getMessage());
		}
		
		return result;
	}

	@Override
	public void ConnectResult(boolean result, String resultMessage,
			int resultCode) {
		Log.d("AdpopcornTracer", "ResultCode : "+resultCode+"\n" +
				"Message : "+ resultMessage);
	}
	
	/**
	 * Shows the exit popup only after a successful createMarblepop; its close button runs
	 * exitCloseGameListener.
	 */
	public void openExitPopup(String strParam) {
		if(is_createmarblepop){			
			try {
				MarblePop.showExit(MarblePop.ExitType.PORTRAIT, exitCloseGameListener);
			} catch(Exception e) {
				Debug.error(e.getMessage());
			}
		}
	}
	
	public void openMarblePopNotice() {
		if(is_createmarblepop){
			try {
				MarblePop.showNotice(closeViewCallbackListener);
			} catch(Exception e) {
				Debug.error(e.getMessage());
			}
		}
	}
	
	public void openMarblePopWebView() {
		if(is_createmarblepop){
			try {
				MarblePop.showWebView(MarblePop.WebViewLocation.GAME_MAIN, MarblePop.WebViewType.FULL_SCREEN, closeViewCallbackListener);
			} catch(Exception e) {
				Debug.error("openMarblePopWebView");
				Debug.error(e.getMessage());
			}
		}
	}
	
	/**
	 * Starts the app if it has a launch intent, otherwise opens its store page; any exception is
	 * logged.
	 */
	public void excuteApp(String appPackageName) {
		try {
			Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(appPackageName);
			
			if(launchIntent != null){
				this.startActivity(launchIntent);
			}
			else {
				openMarketByPackageName(appPackageName);
			}
		}
		catch(Exception e){
			Debug.error(e.getMessage());
		}
	}
	
	/**
	 * Only packages with a launcher entry count as installed.
	 */
	public boolean isInstalledApp(String appPackageName) {
		Intent intent = this.getPackageManager().getLaunchIntentForPackage(appPackageName);
		return intent == null ? false:true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts true, so a back press handled by the web view is reported as consumed.
		boolean bret = true;
		
		switch( keyCode ) {

		case KeyEvent.KEYCODE_BACK  :

			if(myWebview.isShowView() && myWebview.isFocusView()){

				// WebView 가 보이는 상태에서는 Back 키에 해당하는 동작은 WebView 내의 뒤로가기 기능으로만 동작
				// 처리를 안해주면 백키를 눌렀을때 드로이드 종료가 됨.

				if(myWebview.canGoBak()){					
					myWebview.goBack();
				}
				else{
					// When the web view has no history, native code decides what closing the popup
					// does.
					Natives.onWebviewPopup();
				}
			}
			else{
				bret = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			bret = super.onKeyDown(keyCode, event);
			break;
		}
		
		
		return bret;
	}
	
	public void openAdpopcornIgaw(int x , int y, int width, int height,int iconX ,int iconY, int iconWidth, int iconHeight) {
		// Opens the offer wall; the loading overlay is cleared when the ad page closes.
		AdPOPcornLauncher.openOfferWall(this);
		Log.d("adpopcorn", "openAdpopcornIgaw");
	}

	@Override
	public void OnClickedPopicon() {
		Log.d("adpopcorn", "OnClickedPopicon");
	}

	@Override
	public void OnClosedAdPage() {
		// Stops the overlay that addLoading started.
		removeLoading();
		Log.d("adpopcorn", "OnClosedAdPage");
	}

	@Override
	public void OnClosedOfferWallPage() {
		
	}

	@Override
	public void OnCompletedEvent() {
		Log.d("adpopcorn", "OnCompletedEvent");
	}

	@Override
	public void OnRequestedGetPopicon(IRequestGetPopiconResult popiconResult) {
		Log.d("adpopcorn", "OnRequestedGetPopicon");
	}

	@Override
	public void Onpopicon_info(String popiconInfo, Bitmap popiconBitmap) {
		Log.d("adpopcorn", "Onpopicon_info");
	}
	
	// Logs system and per-process memory usage
	void getMemInfo() {
		ActivityManager mgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		mgr.getMemoryInfo(memInfo);
		Log.i("maluchi", " memoryInfo.availMem " + memInfo.availMem + "\n" );
		Log.i("maluchi", " memoryInfo.lowMemory " + memInfo.lowMemory + "\n" );
		Log.i("maluchi", " memoryInfo.threshold " + memInfo.threshold + "\n" );

		List<ActivityManager.RunningAppProcessInfo> procInfos = mgr.getRunningAppProcesses();

		// TreeMap keys are sorted, so processes are logged in ascending pid order.
		Map<Integer, String> pidMap = new TreeMap<Integer, String>();
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos)
		{
		    pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
		}

		Collection<Integer> keys = pidMap.keySet();

		for(int key : keys)
		{
		    // One pid per call keeps each logged block paired with its process name from pidMap.
		    int pids[] = new int[1];
		    pids[0] = key;

		    android.os.Debug.MemoryInfo[] memoryInfoArray = mgr.getProcessMemoryInfo(pids);
		    for(android.os.Debug.MemoryInfo pidMemoryInfo: memoryInfoArray)
		    {
		        Log.i("maluchi", String.format("** MEMINFO in pid %d [%s] **\n",pids[0],pidMap.get(pids[0])));
		        Log.i("maluchi", " pidMemoryInfo.getTotalPrivateDirty(): " + pidMemoryInfo.getTotalPrivateDirty() + "\n");
		        Log.i("maluchi", " pidMemoryInfo.getTotalPss(): " + pidMemoryInfo.getTotalPss() + "\n");
		        Log.i("maluchi", " pidMemoryInfo.getTotalSharedDirty(): " + pidMemoryInfo.getTotalSharedDirty() + "\n");
		    }
		}
	}
	
	
	/**
	 * Both numbers are parsed from strings, so text that is not an integer throws
	 * NumberFormatException. The delay is in seconds; e.g. "3600" puts the alarm 3,600,000 ms from
	 * now. A broadcast to ReminderService carries the title and message.
	 */
	public void startAlarm(String delaySec, String title, String msg,
			 String strRequestCode)
	{
		int requestCode = Integer.valueOf(strRequestCode);
		int waitsec = Integer.valueOf(delaySec);
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.MILLISECOND, waitsec *1000);
		
    	AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
    	Intent intent = new Intent(this, ReminderService.class);
		
		intent.putExtra("title", title);
		intent.putExtra("msg", msg);
    	
    	// Intents with the same request code match (extras are ignored), so a new alarm with a
    	// code already in use updates the extras and replaces the earlier alarm.
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    	// RTC_WAKEUP wakes the device at the wall-clock time.
    	am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);		

	}
	
	// Cancels the reminder alarms for request codes 0 and 1
    public void cancelAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        for(int i = 0; i < 2; ++i){
        	 // The PendingIntent is rebuilt the same way as in startAlarm so that it matches the
        	 // scheduled one; request codes other than 0 and 1 are not cancelled here.
        	 Intent intent = new Intent(this, ReminderService.class);
        	 PendingIntent sender = PendingIntent.getBroadcast(this, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
             am.cancel(sender);
        }
       
    }
    
    public void removeLoading(){
		// Relies on mLoadingLayout, which onCreate always creates before anything else.
		mLoadingLayout.stop();

    }
   
    public void addLoading(int x , int y, int width, int height,int boxX ,int boxY, int boxWidth, int boxHeight, int textX , int textY, int textWidth, int textHeight){
		mLoadingLayout.start(this, x, y, width, height, boxX, boxY, boxWidth, boxHeight, textX, textY, textWidth, textHeight);
    }
    
    public String startnmss(String userid, String cervalue)
    {
    	// Returns cervalue as given.
    	return cervalue;
    }
}
