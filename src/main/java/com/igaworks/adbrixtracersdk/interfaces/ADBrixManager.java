/*
 * Keeps app-wide tracking state in static fields and turns app calls into queued activity records,
 * session timing and demographic data for an ADBrixTracer. startSession must be called first: it
 * stores the context that activity, endSession and the event wrappers need, loads the manifest
 * settings through createTracerInstance, and sends queued records and pending conversion
 * completions. Each event is written to the "activityForTracking" preferences by activity() and
 * sent in a batch at the next session boundary. startSession and endSession calls are counted so
 * that nested or quick background and foreground switches read as one continued session.
 */
package com.igaworks.adbrixtracersdk.interfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.igaworks.adbrixtracersdk.cores.ADBrixTracer;
import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;
import com.igaworks.adbrixtracersdk.cores.ATUpdateLog;
import com.igaworks.adbrixtracersdk.cores.AdPOPcornTracer2;
import com.igaworks.adbrixtracersdk.cpe.CPECompletionHandler;
import com.igaworks.adbrixtracersdk.db.ActivityDAOForRestore;
import com.igaworks.adbrixtracersdk.db.CPESessionImpressionDAO;
import com.igaworks.adbrixtracersdk.db.ConversionDAOForRetryCompletion;
import com.igaworks.adbrixtracersdk.model.RetryCompleteConversion;
import com.igaworks.adbrixtracersdk.standalone.OpenUDID_manager;
import com.igaworks.adbrixtracersdk.util.AdbrixLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ADBrixManager {
	private static String TAG = "ADBrixManager";
	
	/**
	 * Created once by createTracerInstance and reused after that; only its context is replaced on
	 * later calls.
	 */
	private static ADBrixTracer tracerInstance = null;
	private static Context appContext;
	private static ATRequestParameter parameter;
	
	/**
	 * Demographic JSON strings set while appContext is still null; endSession moves them into the
	 * "demoForTracking" preferences and then clears the list.
	 */
	private static List<String> localDemographicInfo;
	
	private static String appkey = "";
	private static String hashkey = "";
	private static String marketInfo = "";
	private static boolean  security_enable = false;
	private static boolean  test_server_enable = false;
	/**
	 * startSession and endSession hold SystemClock.elapsedRealtime() values, so they survive
	 * wall-clock changes but reset on reboot.
	 */
	private static long startSession = 0;
	private static long endSession = 0;
	/**
	 * Time of the last endSession that brought the stack count to zero, or 0 while a session is
	 * open; startSession uses it to measure time in the background.
	 */
	private static long endTimer = 0;
	/**
	 * Length of the last full session in milliseconds; startSession uses it to find and drop that
	 * session's stored end record when the session continues.
	 */
	private static long endSessionParam = 0;
	/**
	 * 60,000 ms: a return from the background within this window continues the old session instead
	 * of starting a new one.
	 */
	private static long ContinueSessionMillis = 1000 * 60;
	private static boolean shouldSendCompleteCall = false;
	/**
	 * Count of startSession calls not yet matched by endSession, so nested activities share one
	 * session; it only grows when enableDetailAdbrix is true.
	 */
	private static int session_stack_count = 0;
	private static boolean enableDetailAdbrix = false;
	/**
	 * Group and name of the last non-end event, written into the next record as its prev_ fields.
	 */
	private static String prev_activity = "";
	private static String prev_group = "";

	
	/**
	 * Builds a new request parameter instead of reusing the shared one from
	 * ATRequestParameter.getATRequestParameter, and fills it with the current key and market
	 * settings.
	 */
	private static void init(Context context){
		Log.d("TracerLauncher","init");
		tracerInstance = createTracerInstance(context);
		parameter = new ATRequestParameter(context);
		parameter.setAppKey(appkey);
		parameter.setMc(appkey);
		parameter.setActivityName("start");
		parameter.setMarketPlace(marketInfo);
		parameter.setSecurity_enable(security_enable);
		parameter.setHashkey(hashkey);
	}
	
	/**
	 * The returned ADBrixTracer is used as an AdPOPcornTracer2 to set the activity id and refresh
	 * the custom icon.
	 */
	private static void activity(String activityName, Context context){
		AdPOPcornTracer2 tracer2 = createTracerInstance(context);
		tracer2.setActivityId(activityName);

		tracer2.initCustomIcon();	
	}
	
	/**
	 * Reads the app's manifest meta-data on the first call only. Meta-data keys decide which key
	 * set is used and whether detailed tracking is on. A missing meta-data bundle or a value of
	 * the wrong type throws, and the error is rethrown as RuntimeException.
	 */
	private static ADBrixTracer createTracerInstance(Context context){
		if(tracerInstance != null){
			tracerInstance.setContext(context);
			return tracerInstance;
		}
		
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			// When this key is present, its Boolean value turns detailed tracking on or off; the
			// second branch uses the same keys but always turns it off.
			if(ai.metaData.containsKey("adPOPcorn_enable_adbrix_tracking")){
				appkey = String.valueOf(ai.metaData.get("adPOPcorn_media_key")); 
				hashkey = (String)ai.metaData.get("adPOPcorn_hash_key");
				marketInfo = (String)ai.metaData.get("adPOPcorn_market_info");
				enableDetailAdbrix = (Boolean)ai.metaData.get("adPOPcorn_enable_adbrix_tracking");
				Log.d("IGAW_QA","ADBrixManager > 1. ADPOPCORN meta-data used in sdk instead of adbrix meta-data.");
				
			}else if(ai.metaData.containsKey("adPOPcorn_media_key")){
				appkey = String.valueOf(ai.metaData.get("adPOPcorn_media_key")); 
				hashkey = (String)ai.metaData.get("adPOPcorn_hash_key");
				marketInfo = (String)ai.metaData.get("adPOPcorn_market_info");
				enableDetailAdbrix = false;
				Log.d("IGAW_QA","ADBrixManager > 2. ADPOPCORN meta-data used in sdk instead of adbrix meta-data.");
				
			}else{
				// Each tracer_ key wins over the matching adbrix_ key. If neither app key nor hash
				// key is present, the earlier value (initially "") is kept, and the market falls
				// back to "google".
				if(ai.metaData.containsKey("tracer_app_key")){
					appkey = String.valueOf(ai.metaData.get("tracer_app_key"));
				}else if(ai.metaData.containsKey("adbrix_app_key")){
					appkey = String.valueOf(ai.metaData.get("adbrix_app_key"));
				}
				
				if(ai.metaData.containsKey("tracer_hash_key")){
					hashkey = String.valueOf(ai.metaData.get("tracer_hash_key"));
				}else if(ai.metaData.containsKey("adbrix_hash_key")){
					hashkey = String.valueOf(ai.metaData.get("adbrix_hash_key"));
				}
				
				if(ai.metaData.containsKey("tracer_market_info")){
					marketInfo = String.valueOf(ai.metaData.get("tracer_market_info"));
				}else if(ai.metaData.containsKey("adbrix_market_info")){
					marketInfo = String.valueOf(ai.metaData.get("adbrix_market_info"));
				}else{
					marketInfo = "google";
				}
				enableDetailAdbrix = true;
				Log.d("IGAW_QA","ADBrixManager > 3. ADBRIX meta-data used in sdk.");
			}
				
			if(ai.metaData.containsKey("tracer_high_security"))
				security_enable = (Boolean)ai.metaData.get("tracer_high_security");
			else
				security_enable = false;
			
			// Turning on the test server always turns high security off, whatever
			// tracer_high_security says.
			if(ai.metaData.containsKey("use_test_server")){
				test_server_enable = (Boolean)ai.metaData.get("use_test_server");
				
				if(test_server_enable)
					security_enable = false;
			}else{
				test_server_enable = false;
			}
			
			tracerInstance = new ADBrixTracer(appkey, hashkey, marketInfo, security_enable, test_server_enable, context);
			
			OpenUDID_manager.sync(context);
			// The stack count is only reset when a tracer is first built, so it matches the new
			// instance.
			session_stack_count = 0;
			Log.d("IGAW_QA","ADBrixManager > version : "+ATUpdateLog.VERSION);
			Log.d("IGAW_QA","ADBrixManager > appkey : "+appkey);
			Log.d("IGAW_QA","ADBrixManager > marketInfo : "+marketInfo);
			Log.d("IGAW_QA","ADBrixManager > enableDetailAdbrix : "+enableDetailAdbrix);
			return tracerInstance;
		} catch (Exception e) {
			throw new RuntimeException(e); // 오류
		}
	}
	
	/**
	 * Builds one event record as a JSON object body without braces, stores it, may send a referrer
	 * call, and then hands the event to CPE completion. Records are only queued here; startSession
	 * and endSession send the batch.
	 */
	private static void activity(String group,String activityName,String param,Context context) {
		String activity_info = "";
		String dateFormat = "yyyyMMddHHmmss";
		Log.d(TAG,"activity() API >> group : "+group+" activityName : "+activityName);
		
		// Events sent before the first startSession are logged and dropped, since every public
		// event wrapper passes appContext.
		if(appContext == null){
			Log.e("IGAW_QA","ADBrixManager > application context error, please check context value. startSession() should be called at least once.");
			return;
		}
		
		ADBrixTracer adBrixTracer = createTracerInstance(appContext);
		
		Calendar mDateAndTime = Calendar.getInstance();
	    Date date = mDateAndTime.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.KOREA);
		// Local time in yyyyMMddHHmmss form, 14 digits, so two identical events in the same second
		// produce the same record.
		String created_at = String.format("%s",sdf.format(date));
		Log.d("IGAW_QA","ADBrixManager > called activity() : prev_activity :"+prev_activity+" prev_group : "+prev_group);
		Log.d("IGAW_QA","ADBrixManager > called activity() : activity :"+activityName +" param : "+param +" created_at : "+created_at);
		// A null param becomes an empty string, so each record has the same keys in the same
		// order; startSession's end-record match depends on that order.
		if (param != null)
			activity_info = activity_info
					+ "\"prev_group\":" + JSONObject.quote(prev_group) + "," 
					+ "\"prev_activity\":" + JSONObject.quote(prev_activity) + "," 
					+ "\"group\":" + JSONObject.quote(group)
					+ "," + "\"activity\":"
					+ JSONObject.quote(activityName) + "," + "\"param\":" + JSONObject.quote(param) 
					+ "," + "\"created_at\":" + "\"" + created_at + "\"";
		else
			activity_info = activity_info
					+ "\"prev_group\":" + JSONObject.quote(prev_group) + "," 
					+ "\"prev_activity\":" + JSONObject.quote(prev_activity) + "," 
					+ "\"group\":" + JSONObject.quote(group)
					+ "," + "\"activity\":"
					+ JSONObject.quote(activityName) + "," + "\"param\":"
					+ "\"\"" + "," + "\"created_at\":" + "\""
					+ created_at + "\"";
		
		
		SharedPreferences tracerSP = context.getSharedPreferences("activityForTracking", 0);
		SharedPreferences.Editor trackingEditor = tracerSP.edit();
		
		// The record string is both key and value, so a repeated identical record is stored only
		// once.
		trackingEditor.putString(activity_info, activity_info);
		trackingEditor.commit();
		
		SharedPreferences firstStartSP = context.getSharedPreferences("firstStart", 0);
		
		// Once "fts" is set, only session start sends a referrer call, and only with the current
		// record.
		if(firstStartSP.contains("fts")){
			//second activity call
			if(group.equals("session") && activityName.equals("start")){
				
				ArrayList<String> activity_info_list = new ArrayList<String>();
				activity_info_list.add(activity_info);
				
				adBrixTracer.referrerCallForADBrix(parameter, appContext, activity_info_list);
				
			}
				
		}else{//first time activity call
			// On the first run with detailed tracking, the referrer call waits for the first
			// session end. It then sends all queued records together and sets "fts" so this branch
			// does not run again.
			if(enableDetailAdbrix){
				if(group.equals("session") && activityName.equals("end")){
					SharedPreferences.Editor firstEditor = firstStartSP.edit();
					firstEditor.putBoolean("fts", true);
					firstEditor.commit();
					
					if(parameter.getReferralKey() != null){
						
						ArrayList<String> activity_info_list = new ArrayList<String>();
						
						SharedPreferences activityForTrackingSP = appContext.getSharedPreferences("activityForTracking", 0);
						Collection<?> trackingCollection = activityForTrackingSP.getAll().values();
						int save_num = trackingCollection.size();
						
						if(save_num != 0){
							Iterator<?> itForRetry = trackingCollection.iterator();
							
							while(itForRetry.hasNext()){
								String activity = (String)itForRetry.next();
								Log.d("IGAW_QA","ADBrixManager > endSession >> send activity : "+ activity);
								activity_info_list.add(activity);
							}
						}
						// The current record was already stored above and is usually in the list
						// from preferences; this check keeps it from being added twice.
						if(!activity_info_list.contains(activity_info))
							activity_info_list.add(activity_info);
				
						adBrixTracer.referrerCallForADBrix(parameter, appContext, activity_info_list);
					}
				}
			}else{
				// Without detailed tracking, the referrer call goes out at session start with just
				// the start record, and "fts" is not set here.
				if(group.equals("session") && activityName.equals("start")){
					
					ArrayList<String> activity_info_list = new ArrayList<String>();
					activity_info_list.add(activity_info);
				
					adBrixTracer.referrerCallForADBrix(parameter, appContext, activity_info_list);
				}
			}	
		}
		//if current activity are 'session end', prev_activity and prev_group variers is not updated.
		if((group.equals("session") && activityName.equals("end")) == false){ 
			prev_activity = activityName; 
			prev_group = group; 
		}
		// Uses the shared tracerInstance and parameter, so startSession must have filled them
		// first.
		CPECompletionHandler.checkAndComplete(context, group, activityName, parameter, tracerInstance, null);
	}
	
	/** ADBrix Method Start */
	
	public static void onReceiveRefferel(Context context){
		// Sends a referrer call with no activity records, using the context saved by startSession
		// rather than the one passed in.
		if(appContext == null){
			Log.e("IGAW_QA","ADBrixManager > application context error, please check context value. startSession() should be called at least once.");
			return;
		}
		
		ADBrixTracer adBrixTracer = createTracerInstance(appContext);
		
		adBrixTracer.referrerCallForADBrix(parameter, appContext, new ArrayList<String>());
	}
	
	/**
	 * Opens a new session or continues one: it decides which, sends pending conversion completions
	 * and retries, flushes queued activity records, asks for the schedule, and records the session
	 * start. It must be paired with endSession for each activity.
	 */
	public static void startSession(Context context) {
		appContext = context;
		tracerInstance = createTracerInstance(appContext);
		
		Log.d("IGAW_QA","ADBrixManager > startSession() : statck_count :"+ session_stack_count);

		
		// Replaces the parameter each time, and resets its activity name to "start" along with the
		// key and market settings.
		parameter = ATRequestParameter.getATRequestParameter(appContext);
		parameter.setAppKey(appkey);
		parameter.setMc(appkey);
		parameter.setActivityName("start");
		parameter.setMarketPlace(marketInfo);
		parameter.setSecurity_enable(security_enable);
		parameter.setHashkey(hashkey);
		
		boolean session_continue = false;
		
		tracerInstance.initCustomIcon();
		
		// Four or more starts with no end are treated as a pairing error: the count and background
		// timer are reset, so this call opens a fresh session.
		if(session_stack_count >= 4){
			Log.e(TAG,"The startSession API is called continuously without endSession API. Please make sure that the startSession and endSession API is called as a pair of an activity unit");
			Log.e("IGAW_QA","ADBrixManager > startSession() : The startSession API is called continuously without endSession API. Please make sure that the startSession and endSession API is called as a pair of an activity unit");
			session_stack_count = 0;
			endTimer = 0;
		}
			
		// A nonzero stack count means another activity's session is still open, so the session
		// continues and no completion call is sent.
		if(session_stack_count == 0){
			if(endTimer > 0){
				// For example, endTimer 100000 and now 130000 give 30000 ms, within 60000, so the
				// session continues. Now 170000 gives 70000 ms, so a new session begins and
				// startSession is reset.
				long background_time = SystemClock.elapsedRealtime() - endTimer;
				if(background_time > ContinueSessionMillis){
					shouldSendCompleteCall = true;
					startSession = SystemClock.elapsedRealtime();
					
				}
				else{
					
					shouldSendCompleteCall = false;
					session_continue = true;
				}
			}else{
				shouldSendCompleteCall = true;
				startSession = SystemClock.elapsedRealtime();
			}
		}else{
			// On a continued session startSession keeps its earlier value, so the next end
			// measures the whole continued session.
			shouldSendCompleteCall = false;
			session_continue = true;
		}
		
		// Only a new session raises the launch count and clears CPE session impression data.
		if(shouldSendCompleteCall){
			parameter.increaseAppLaunchCount();
			CPESessionImpressionDAO.getInstance().clearImpressionData(context);
		}
		
		// ----------- 로컬에 저장된 이전 시작 시 완료하지 못한 컨버젼들을 완료처리함. 없으면 안함. --------------|	
			ArrayList<String> completeConversionKeys = parameter.getCompleteConversions();
			// Completes conversions stored by the parameter that were not finished after an
			// earlier start.
			if(completeConversionKeys != null && completeConversionKeys.size()>0){
				tracerInstance.completeCPECallForADBrix(parameter, context, completeConversionKeys);
			}
		//-------------------------- 기존 컨버젼 완료처리 부분 끝-------------------------------------|
		
		//-------------------------- 컨버전 완료처리 실패해서 재시도 하는 부분 시작 ------------------------------|
			ConversionDAOForRetryCompletion retryDao = ConversionDAOForRetryCompletion.getDAO(context);
			List<RetryCompleteConversion> retryConversions = retryDao.getRetryConversions();
			if(retryConversions != null && retryConversions.size() >0){
				AdbrixLogger.Logging(context, TAG, "cpe complete retry start, the num of conversion = "+retryConversions.size(), Log.DEBUG);
				
				ArrayList<String> retryConversionKeys = new ArrayList<String>();
				for(RetryCompleteConversion retryConversion : retryConversions){
					// A conversion that has failed three or more times is removed from the retry
					// store and not sent again; the others are retried together.
					if(retryConversion.getRetryCount() >= 3){
						retryDao.removeRetryCount(retryConversion.getConversionKey());
						AdbrixLogger.Logging(context, TAG, "cpe complete retry failed 3 times, conversionKey = "+ retryConversion.getConversionKey(), Log.DEBUG);
					}else{
						retryConversionKeys.add(retryConversion.getConversionKey());
						AdbrixLogger.Logging(context, TAG, "cpe complete retry, conversionKey = "+ retryConversion.getConversionKey(), Log.DEBUG);
					}
				}
				// Called whenever any retry rows exist, even when each of them was just removed
				// and the key list is empty.
				tracerInstance.completeCPECallForADBrix(parameter, context, retryConversionKeys);
			}
		//------------------------ 컨버젼 완료처리 실패해서 재시도 하는 부분 끝 ------------------------------|
			SharedPreferences tracerSP = appContext.getSharedPreferences("activityForTracking", 0);
			// Flushes every queued record from the last session, including the session end record
			// that endSession writes after its own flush.
			Collection<?> trackingCollection =  tracerSP.getAll().values();
			int save_num = trackingCollection.size();
			
			if(save_num != 0){
				Iterator<?> itForRetry = trackingCollection.iterator();
				ArrayList<String> activity_info_list = new ArrayList<String>();
				
				while(itForRetry.hasNext()){
					String activity = (String)itForRetry.next();
					
					if(session_stack_count == 0 && session_continue){
						// On a continued session, the stored end record whose param equals the
						// last session length is skipped, so the server does not see the session
						// close. The text must match the key order that activity() writes.
						if(activity.contains("\"group\":\"session\",\"activity\":\"end\",\"param\":\""+endSessionParam+"\"")){
							// the continued session's end record is dropped instead of being sent
							Log.d("IGAW_QA","ADBrixManager > startSession : keep session!!!");
							continue;
						}
						activity_info_list.add(activity);
						continue;
					}
					
					activity_info_list.add(activity);
					// Any record sent outside the continued-session case clears endSessionParam,
					// so a later start cannot match an old end record.
					endSessionParam = 0;
				}
				
				SharedPreferences.Editor trackingEditor = tracerSP.edit();
				// The queue is cleared before sending, so the list passed to the tracer now holds
				// the only copy of these records.
				trackingEditor.clear();
				trackingEditor.commit();
				
				if(activity_info_list.size()>0)
					tracerInstance.trackingForADBrix(parameter, appContext, activity_info_list);
			}
		
		// Asks for the schedule on every start, new or continued.
		tracerInstance.getScheduleForADBrix(parameter, context);
		
		// A new session clears the prev_ fields and queues a session start record. A continued one
		// only logs the start through ActivityDAOForRestore, so no start record is queued here.
		if(!session_continue){
			prev_activity = "";
			prev_group = "";
			//  grouping : session, activity : start , param : 세션 인 경우 에는 null 넣어줌.
			activity("session","start",null, appContext);
			
		}else{
			//  grouping : session, activity : start , param : 세션 이면서 중간중간 백그라운드 -> 포그라운드 인 경우.
			ActivityDAOForRestore activityDAOForRestore = ActivityDAOForRestore.getDAO(context);
			activityDAOForRestore.addItem("session","start");
		}
		
		endTimer = 0;
		// The count is left at 0 without detailed tracking, so each start relies on endTimer alone
		// to decide whether to continue.
		if(enableDetailAdbrix)
			session_stack_count++;
	}
	
	/**
	 * Closes one level of the session stack. At zero it records the session length, starts the
	 * background timer, flushes queued records, and queues a session end record. Demographics are
	 * pushed on every call.
	 */
	public static void endSession()
	{		
		long sessionTime = 0;
		Log.d(TAG,"endSession : statck_count : "+ session_stack_count);
		if(appContext == null){
			Log.e("IGAW_QA","ADBrixManager > application context error, please check context value. startSession() should be called at least once.");
			return;
		}

			ADBrixTracer adBrixTracer = createTracerInstance(appContext);

			endSession = SystemClock.elapsedRealtime();
			
			// Never drops below zero, so an extra endSession call is treated like the last one.
			if(session_stack_count > 0){
				session_stack_count--;
			}
			
			// For example, a start at 50000 and an end at 110000 give sessionTime 60000, which
			// becomes the end record's param and endSessionParam.
			if(session_stack_count == 0){
				endTimer = endSession;
				sessionTime = endSession - startSession;
				endSessionParam = sessionTime;	
			}
			else
				endTimer = 0;
			
			// The flush happens before the end record is queued below, so that record waits until
			// the next startSession sends or drops it.
			if(session_stack_count == 0){
				SharedPreferences tracerSP = appContext.getSharedPreferences("activityForTracking", 0);
				Collection<?> trackingCollection =  tracerSP.getAll().values();
				int save_num = trackingCollection.size();
				
				if(save_num != 0){
					Iterator<?> itForRetry = trackingCollection.iterator();
					ArrayList<String> activity_info_list = new ArrayList<String>();
					
					while(itForRetry.hasNext()){
						String activity = (String)itForRetry.next();
						Log.d("IGAW_QA","ADBrixManager > endSession >> send activity : "+ activity);
						activity_info_list.add(activity);
					}
					SharedPreferences.Editor trackingEditor = tracerSP.edit();
					trackingEditor.clear();
					trackingEditor.commit();
					
					if(activity_info_list.size()>0)
						adBrixTracer.trackingForADBrix(parameter, appContext, activity_info_list);
				}
			}
			
			SharedPreferences demoPref = appContext.getSharedPreferences("demoForTracking", 0);
			
			// Moves buffered demographics into preferences keyed by demo_key. If one entry fails
			// to parse, the loop stops, but entries added before it are still committed and the
			// whole list is cleared.
			if(localDemographicInfo != null && localDemographicInfo.size() > 0){
				SharedPreferences.Editor demoEditor = demoPref.edit();
				try {
					for(int i=0; i<localDemographicInfo.size(); i++){
						String demo = localDemographicInfo.get(i);
						JSONObject jsonItem = new JSONObject(demo);
						demoEditor.putString(jsonItem.getString("demo_key"), demo);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				demoEditor.commit();
				localDemographicInfo.clear();
			}
			
			// Sends demographics whenever any are stored, whether set in this session or left from
			// earlier.
			Collection<?> demographicCollection = demoPref.getAll().values();
							

			if(demographicCollection.size() != 0){
				adBrixTracer.demographicCallForADBrix(parameter, appContext);
				
			}
			
			// Queued only when the last open session closes; its param is the session length in
			// milliseconds.
			if(session_stack_count == 0){
					activity("session","end",Long.toString(sessionTime), appContext);
			}	
	}
	
	/**
	 * Each wrapper sends an event under a fixed group name: "fte", "viral", "ret", "buy", "error"
	 * or "custom". A missing param is sent as an empty string.
	 */
	public static void firstTimeExperience(String name) {
		activity("fte",name,null,appContext);
	}

	public static void firstTimeExperience(String name, String param) {
		activity("fte",name,param,appContext);
	}

	public static void viral(String name) {
		activity("viral",name,null,appContext);
	}

	public static void viral(String name, String param) {
		activity("viral",name,param,appContext);
	}

	public static void retention(String name) {
		activity("ret",name,null,appContext);
	}

	public static void retention(String name, String param) {
		activity("ret",name,param,appContext);
	}

	public static void buy(String name) {
		activity("buy",name,null,appContext);
	}
	
	public static void buy(String name, String param) {
		activity("buy",name,param,appContext);
	}
	
	public static void error(String errorName, String detail) {
		activity("error",errorName,detail,appContext);
	}
	
	/**
	 * The exception's message is the param; a null message is sent as an empty string.
	 */
	public static void error(String errorName, Exception exception) {
		activity("error",errorName,exception.getMessage(),appContext);
	}

	public static void custom(String name) {
		activity("custom",name,null,appContext);
	}
	
	/**
	 * Lets the caller choose the group; a group of "session" with name "start" or "end" triggers
	 * the referrer and session handling in activity().
	 */
	public static void custom(String group,String name) {
		activity(group,name,null,appContext);
	}

	public static void custom(String group,String name, String param) {
		activity(group,name,param,appContext);
	}
	
	public static void setAge(int age) {		
		save_demographic("age", Integer.toString(age));
	}
	
	/**
	 * Expects one of the Gender constants, stored as text, e.g. Gender.MALE is saved as "2".
	 */
	public static void setGender(int gender) {		
		save_demographic("gender", Integer.toString(gender));
	}

	public static void setUserId(String id) {
		save_demographic("userId", id);
	}
	
	public static void setDemographic(String key, String value) {
		save_demographic(key, value);
	}
	
	/**
	 * Builds {"demo_key":key,"demo_value":value}. With a context, it is saved under its key in
	 * both a persistent store and the send queue, so the latest value for a key replaces earlier
	 * ones. Without one, it is kept in memory until endSession.
	 */
	private static void save_demographic(String key, String value) {
		/*
		 * This function use.. - setAge(int age) - setGender(int gender) -
		 * setUserId(String id) - setDemographic(String key, String value)
		 */
		
		String demo = "";
		
		Log.d("IGAW_QA","ADBrixManager > save_demographic() >> key " + key + " value : " + value);
		
		demo = demo + "{\"demo_key\":" + JSONObject.quote(key) + ",";
		demo = demo + "\"demo_value\":" + JSONObject.quote(value) + "}";

		if(appContext != null){
			SharedPreferences persistantDemoPref = appContext.getSharedPreferences("persistantDemoForTracking", 0);
			SharedPreferences.Editor persistantDemoEditor = persistantDemoPref.edit();
			persistantDemoEditor.putString(key, demo);
			persistantDemoEditor.commit();
		}
		
		// Before startSession there is no context, so the value is only buffered and the
		// persistent copy is not written for it.
		if(appContext == null){
			if(localDemographicInfo == null)
				localDemographicInfo = new ArrayList<String>();
			localDemographicInfo.add(demo);
		}else{
			SharedPreferences demoPref = appContext.getSharedPreferences("demoForTracking", 0);
			SharedPreferences.Editor demoEditor = demoPref.edit();
			demoEditor.putString(key, demo);
			demoEditor.commit();
		}
		
	}
	
	/**
	 * Values for setGender: MALE is 2 and FEMALE is 1.
	 */
	public class Gender{
		public static final int MALE = 2;
		public static final int FEMALE = 1;
	}

}
