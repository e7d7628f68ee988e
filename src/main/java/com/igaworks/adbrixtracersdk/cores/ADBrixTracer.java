/*
 * Sends tracking, completion, demographic, referrer, schedule and CPE-completion requests to a
 * tracking server, each on its own background thread, and applies each reply through a callback
 * that updates SharedPreferences, a retry DAO, parameter caches and static lists. Each public
 * *ForADBrix method builds and usually encrypts a payload from ATRequestParameter, then starts an
 * HttpThreadForPostTracking tagged with a request-type code. The thread posts the form and sends a
 * Message with that same code to HttpThreadHandler, which dispatches it to the matching callback.
 * The static scheduleList and completeCampaignList are shared by all instances, while
 * isLiveCampaign belongs to each instance. callbackReferrerADBrix and callbackGetSchedule each
 * restore CPE actions only when the other's data is already present, so the restore can come from
 * whichever of the two replies arrives last.
 */
package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.igaworks.adbrixtracersdk.cpe.CPECompletionHandler;
import com.igaworks.adbrixtracersdk.db.ConversionDAOForRetryCompletion;
import com.igaworks.adbrixtracersdk.json.JSON2ScheduleConverter;
import com.igaworks.adbrixtracersdk.model.CPESchedule;
import com.igaworks.adbrixtracersdk.util.AdbrixLogger;
import com.igaworks.adbrixtracersdk.util.image.ImageCacheFactory;
import com.igaworks.adbrixtracersdk.util.image.ImageDownloadAsyncCallback;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADBrixTracer extends AdPOPcornTracer2 {

    private final String TAG = "ADBrixTracer";
	
    /**
     * Static and reassignable, but the URL fields below are instance fields built from it when
     * each tracer is constructed, so a new value only reaches tracers created afterwards.
     */
    private static String domain = "http://api.tracker.example/v1/";
    private static final String DOMAIN_LIVE_V1 = "http://api.tracker.example/v1/";
    private static final String DOMAIN_STAGE = "http://203.0.113.10/v1/";
    private static final String DOMAIN_TEST = "http://192.168.0.231/Tracker.Conversion.Web/";

    private final String TRACKING_REQUEST_URL_FOR_ADBrix = domain + "tracking";
	private final String DEMOGRAPHIC_REQUEST_URL_FOR_ADBrix = domain + "tracking/SetUserDemographic";
	/**
	 * Unlike the neighbouring URLs, this is a fixed absolute address and does not follow domain.
	 */
	private final String COMPLETE_REQUEST_URL_FOR_ADBrix = "http://staging.tracker.example/campaign/2/api/mobile/mobileservice.svc/eventcomplete";
    private final String REFERRER_REQUEST_URL_FOR_ADBrix = domain + "conversion/GetReferral";
    private final String SCHEDULE_REQUEST_URL_FOR_ADBrix = domain + "Campaign/GetSchedule";
    private final String COMPLETE_CPE_REQUEST_URL_FOR_ADBrix = domain + "Campaign/Complete";
    /**
     * Shared by every instance; the callbacks log with level 0 plus a stack trace for exceptions,
     * and with level 3 plus a plain message for negative or raw responses.
     */
    private static ATLogger adv_Log = new ATLogger();
    
    /**
     * Boolean success flag in every JSON reply. The callbacks read it with getBoolean, which
     * throws when the key is missing, so such replies end in the callback's catch and are only
     * logged.
     */
    private final String RESULT = "Result";

    /**
     * The server sends this member as a JSON string, not a nested object. The callbacks read it
     * with getString and parse it a second time.
     */
    private final String DATA = "Data";

    private final String CONVERSION_KEY_LIST = "conversion_key_list";
    private final String REFERRALKEY = "referralKey";
    private final String ADBRIX_USER_NO = "user_no";
    private final String CONVERSION_RESULT = "conversion_result";
    private final String CONVERSION_KEY = "conversion_key";
    private final String RESULT_CODE = "result_code";
    private final String RESULT_MSG = "result_msg";

    private final String TOAST_MSG = "toast_msg";
    
    /**
     * Each code travels with one thread. It picks the timeouts and form fields and becomes
     * Message.what, so the values must stay distinct. NETWORK_ERROR and RESPONSE_ERROR have no
     * case in HttpThreadHandler and would fall to default.
     */
    private static final int TRACKING_CALLBACK = 0;
    private static final int COMPLETE_CALLBACK = 1;
    private static final int DEMOGRAPHIC_CALLBACK = 2;
    private static final int NETWORK_ERROR = 3;
    private static final int RESPONSE_ERROR = 4;
    private static final int REFERRER_CALLBACK = 5;
    private static final int SCHEDULE_CALLBACK = 6;
    private static final int COMPLETE_CPE_CALLBACK = 7;

    
    /**
     * Values for isLiveCampaign: LIVE when a successful complete reply lists campaign activities,
     * NO_LIVE when it lists none, and UNKNWON at construction and after any failed complete call.
     */
    private final int LIVE = 100;
    private final int NO_LIVE = 101;
    private final int UNKNWON = 102;
    
    /**
     * Static, so every tracer sees one list. It stays null until the first complete reply that
     * carries campaign activities.
     */
    private static List<String> completeCampaignList;
    /**
     * Replaced as a whole by callbackGetSchedule and read by the referrer and CPE-completion
     * callbacks. It is null until a schedule reply has been converted.
     */
    public static List<CPESchedule> scheduleList;

    /**
     * Campaign liveness starts unknown until a complete reply has been handled.
     */
    public ADBrixTracer(String appkey, String hashkey, String vendor, boolean security_enable, boolean test_server_enable, Context context) {
        super(appkey, hashkey, vendor, security_enable, test_server_enable, context);
        setIsLiveCampaign(UNKNWON);

    }

    /**
     * Encrypts the tracking payload with the hashkey and posts it as TRACKING_CALLBACK. The same
     * activity list goes to the thread, so callbackTrackingADBrix can store those activities if
     * the server rejects them or no reply comes. If building or starting fails, the exception is
     * only logged, and nothing is sent or stored.
     */
    public void trackingForADBrix(ATRequestParameter parameter, Context context, ArrayList<String> activity_info_list) {
        String url = TRACKING_REQUEST_URL_FOR_ADBrix;
        try {
            Log.d(TAG, "trackingForADBrix");
            String param = "";
            param = ATAESGetTrackParam.encrypt(parameter.getTrackingParameterForADBrix(context, activity_info_list), parameter.getHashkey());
            WeakReference<Thread> threadW = new WeakReference<Thread>(new HttpThreadForPostTracking(url, param, parameter.getAppkey(), activity_info_list, TRACKING_CALLBACK));
            // setDaemon must come before start; calling it on a running thread throws
            // IllegalThreadStateException.
            threadW.get().setDaemon(true);
            threadW.get().start();
        } catch (Exception e) {
            e.printStackTrace();
            StackTraceElement[] Trace = new Throwable().getStackTrace();
            adv_Log.Logging(TAG, Trace, e.getMessage(), 0);
        }
    }
    
    /**
     * Uses encrypt_hashkey and the complete-parameter builder, and the thread sends the appkey
     * under the form field "appkey". Unlike the other senders, a failure here also resets
     * isLiveCampaign to UNKNWON.
     */
    public void completeCallForADBrix(ATRequestParameter parameter, Context context, ArrayList<String> activity_info_list) {
        String url = COMPLETE_REQUEST_URL_FOR_ADBrix;
        try {
            Log.d(TAG,"completeCallForADBrix");
            String param = "";
            param = ATAESGetTrackParam.encrypt_hashkey(parameter.getCompleteParameterForADBrix(activity_info_list), parameter.getHashkey());
            WeakReference<Thread> threadW = new WeakReference<Thread>(new HttpThreadForPostTracking(url, param, parameter.getAppkey(), activity_info_list, COMPLETE_CALLBACK));
            threadW.get().setDaemon(true);
            threadW.get().start();
        } catch (Exception e) {
            setIsLiveCampaign(UNKNWON);
            e.printStackTrace();
            StackTraceElement[] Trace = new Throwable().getStackTrace();
            adv_Log.Logging(TAG, Trace, e.getMessage(), 0);
        }
    }
    
    /**
     * Carries no activity list. callbackDemographicADBrix clears the stored demographic data only
     * when the server reports success.
     */
    public void demographicCallForADBrix(ATRequestParameter parameter, Context context) {
        String url = DEMOGRAPHIC_REQUEST_URL_FOR_ADBrix;
        try {
            Log.d(TAG,"demoCallForADBrix");
            String param = "";
            param = ATAESGetTrackParam.encrypt(parameter.getDemographicParameter(), parameter.getHashkey());
            WeakReference<Thread> threadW = new WeakReference<Thread>(new HttpThreadForPostTracking(url, param, parameter.getAppkey(), null, DEMOGRAPHIC_CALLBACK));
            threadW.get().setDaemon(true);
            threadW.get().start();
        } catch (Exception e) {
            e.printStackTrace();
            StackTraceElement[] Trace = new Throwable().getStackTrace();
            adv_Log.Logging(TAG, Trace, e.getMessage(), 0);
        }
    }
    
    /**
     * The payload is built first, but the request goes out only while the stored referral key is
     * "unknown" or "-1". For example, "-1" sends the request, and any other value only logs. A
     * null key makes equals throw, which is caught and logged.
     */
    public void referrerCallForADBrix(ATRequestParameter parameter, Context context, ArrayList<String> activity_info_list) {
        String url = REFERRER_REQUEST_URL_FOR_ADBrix;
        try {
            Log.d(TAG, "referrerCallForADBrix");
            String param = "";
            param = ATAESGetTrackParam.encrypt_hashkey(parameter.getReferrerTrackingParameter(context, activity_info_list), parameter.getHashkey());

            if(parameter.getReferralKey().equals("unknown") || parameter.getReferralKey().equals("-1")){
    			Log.d("IGAW_QA", "referrerCallForADBrix > referral call send.");
                WeakReference<Thread> threadW = new WeakReference<Thread>(new HttpThreadForPostTracking(url, param, parameter.getAppkey(), activity_info_list, REFERRER_CALLBACK));
                threadW.get().setDaemon(true);
                threadW.get().start();
    		}
    		else{
    			Log.d("IGAW_QA", "ADBrixTracer > referrerCallForADBrix() : referral call info already saved.");
    		}
        }catch (Exception e) {
            e.printStackTrace();
            StackTraceElement[] Trace = new Throwable().getStackTrace();
            adv_Log.Logging(TAG, Trace, e.getMessage(), 0);
        }
    }
    
    /**
     * Passes null for the activity list and the completed conversion keys as the third argument of
     * the tracking-parameter builder. callbackCompleteCPE handles the reply per conversion key.
     */
    public void completeCPECallForADBrix(ATRequestParameter parameter, Context context, ArrayList<String> complete_conversion_list) {
        String url = COMPLETE_CPE_REQUEST_URL_FOR_ADBrix;
        try {
            Log.d(TAG, "completeCPECallForADBrix");
            String param = "";
            param = ATAESGetTrackParam.encrypt_hashkey(parameter.getTrackingParameterForADBrix(context, null, complete_conversion_list), parameter.getHashkey());

            Log.d("IGAW_QA", "completeCPECallForADBrix > completeCPE call send.");
            WeakReference<Thread> threadW = new WeakReference<Thread>(new HttpThreadForPostTracking(url, param, parameter.getAppkey(), null, COMPLETE_CPE_CALLBACK));
            threadW.get().setDaemon(true);
            threadW.get().start();
        }catch (Exception e) {
            e.printStackTrace();
            StackTraceElement[] Trace = new Throwable().getStackTrace();
            adv_Log.Logging(TAG, Trace, e.getMessage(), 0);
        }
    }
    
    /**
     * Nothing is encrypted here: the appkey is passed both as the payload and as the appkey. The
     * posted form is therefore k=<appkey>&j=<appkey>.
     */
    public void getScheduleForADBrix(ATRequestParameter parameter, Context context) {
        String url = SCHEDULE_REQUEST_URL_FOR_ADBrix;
        try {
            Log.d(TAG, "getScheduleCallForADBrix");
            Log.d("IGAW_QA", "getScheduleForADBrix > getSchedule call send.");
            WeakReference<Thread> threadW = new WeakReference<Thread>(new HttpThreadForPostTracking(url, parameter.getAppkey(), parameter.getAppkey(), null, SCHEDULE_CALLBACK));
            threadW.get().setDaemon(true);
            threadW.get().start();
        }catch (Exception e) {
            e.printStackTrace();
            StackTraceElement[] Trace = new Throwable().getStackTrace();
            adv_Log.Logging(TAG, Trace, e.getMessage(), 0);
        }
    }
    
    /**
     * Inner, non-static class that uses the outer tracer's context, HttpThreadHandler and adv_Log.
     * Each instance performs exactly one POST and then ends.
     */
    class HttpThreadForPostTracking extends Thread {

        private String url = "";
        private String param = "";
        private String appkey = "";
        private String httpResponseString = "";
        private int requestType = 0;
        /**
         * Null for demographic, schedule and CPE-completion requests. Only tracking and complete
         * requests return it to their callbacks.
         */
        private ArrayList<String> activity_info_list;

        public HttpThreadForPostTracking(String url_, String param, String appkey, ArrayList<String> activity_info_list, int requestType) {
            this.url = url_;
            this.param = param;
            this.requestType = requestType;
            this.appkey = appkey;
            this.activity_info_list = activity_info_list;
        }

        /**
         * Sets timeouts, builds the url-encoded form, executes the POST and sends the body to the
         * handler. On any exception it falls back to saveForRetry, which only acts for tracking
         * requests.
         */
        public void run() {
            try {
                HttpParams params = new BasicHttpParams();

                // Tracking waits 10 s, referrer 20 s and every other type 5 s, for both connecting
                // and reading.
                if(this.requestType == TRACKING_CALLBACK){
                    HttpConnectionParams.setConnectionTimeout(params, 10000);
                    HttpConnectionParams.setSoTimeout(params, 10000);
                }
                else if(this.requestType == REFERRER_CALLBACK){
                    HttpConnectionParams.setConnectionTimeout(params, 20000);
                    HttpConnectionParams.setSoTimeout(params, 20000);
                }
                else{
                    HttpConnectionParams.setConnectionTimeout(params, 5000);
                    HttpConnectionParams.setSoTimeout(params, 5000);
                }

                HttpClient httpclient = new DefaultHttpClient(params);
                HttpPost httpPost = new HttpPost(this.url);

                // The form fields depend on the type. Complete adds "appkey", and referrer,
                // schedule and CPE completion add "k". Tracking and demographic send only "j".
                List<NameValuePair> paramValuePair = new ArrayList<NameValuePair>();
                if(this.requestType == COMPLETE_CALLBACK){
                    paramValuePair.add(new BasicNameValuePair("appkey", this.appkey));
                }
                else if(this.requestType == REFERRER_CALLBACK || this.requestType == SCHEDULE_CALLBACK || this.requestType == COMPLETE_CPE_CALLBACK){
                    paramValuePair.add(new BasicNameValuePair("k", this.appkey));
                }
                // The payload always goes under "j", whatever the request type.
                paramValuePair.add(new BasicNameValuePair("j", param));
                AdbrixLogger.Logging(context, "IGAW_QA","ADBrix HTTP thread > param : " + this.param, Log.DEBUG);
            	UrlEncodedFormEntity ent = new UrlEncodedFormEntity(paramValuePair, "UTF-8");
                httpPost.setEntity(ent);

                // Blocks this thread; timeouts throw the exceptions caught below. The HTTP status
                // is not inspected, so any body is forwarded, and a non-JSON body makes the
                // callback's parsing throw, which is then logged.
                HttpResponse responsePOST = httpclient.execute(httpPost);
                HttpEntity httpEntity = responsePOST.getEntity();

                if (httpEntity != null) {
                    this.httpResponseString = EntityUtils.toString(httpEntity);
                    AdbrixLogger.Logging(context, "IGAW_QA","ADBrixTracer, HTTP_thread > requestType : " + this.requestType + " (0: tracking, 2: demo, 5: referrer)", Log.DEBUG);
                    AdbrixLogger.Logging(context, "IGAW_QA","ADBrixTracer, HTTP_thread > responseResult : " + this.httpResponseString, Log.DEBUG);
                    // Each branch posts what = requestType and obj = the body. For tracking,
                    // save=false is set because a reply exists, and the callback then decides from
                    // Result whether to store the activities.
                    if (this.requestType == TRACKING_CALLBACK) {
                        Message message = new Message();
                        message.what = this.requestType;
                        message.obj = this.httpResponseString;

                        Bundle data = new Bundle();
                        data.putStringArrayList("data", this.activity_info_list);
                        data.putBoolean("save", false);
                        message.setData(data);

                        // The Handler was created with its no-argument constructor, so it runs on
                        // the Looper of the thread that built this tracer. The callbacks,
                        // including their Toast and CountDownTimer, run there and not on this
                        // worker thread.
                        HttpThreadHandler.sendMessage(message);

                    } else if (this.requestType == DEMOGRAPHIC_CALLBACK) {
                        Message message = new Message();
                        message.what = this.requestType;
                        message.obj = this.httpResponseString;
                        HttpThreadHandler.sendMessage(message);

                    } else if (this.requestType == COMPLETE_CALLBACK) {
                        Message message = new Message();
                        message.what = this.requestType;
                        message.obj = this.httpResponseString;

                        // The list comes back so that a successful reply can delete these
                        // activities from activityForComplete.
                        Bundle data = new Bundle();
                        data.putStringArrayList("data", this.activity_info_list);
                        message.setData(data);
                        HttpThreadHandler.sendMessage(message);
                    } 
                    else if (this.requestType == REFERRER_CALLBACK) {
                        Message message = new Message();
                        message.what = this.requestType;
                        message.obj = this.httpResponseString;
                        HttpThreadHandler.sendMessage(message);
                    }
                    else if (this.requestType == COMPLETE_CPE_CALLBACK) {
                        Message message = new Message();
                        message.what = this.requestType;
                        message.obj = this.httpResponseString;
                        HttpThreadHandler.sendMessage(message);
                    }
                    else if (this.requestType == SCHEDULE_CALLBACK) {
                        Message message = new Message();
                        message.what = this.requestType;
                        message.obj = this.httpResponseString;
                        HttpThreadHandler.sendMessage(message);
                    }


                } else {
                    // Without a body, only tracking requests are reported back; every other
                    // request type ends silently here.
                    Log.d(TAG, "HttpThreadForPostTracking >> httpEntity == null");

                    if (this.requestType == TRACKING_CALLBACK) {
                        // No response: ask the callback to store the activities for a later retry.
                        Message message = new Message();
                        message.what = this.requestType;
                        message.obj = this.httpResponseString;

                        Bundle data = new Bundle();
                        data.putStringArrayList("data", this.activity_info_list);
                        // obj stays "" here, which sends callbackTrackingADBrix into its
                        // empty-reply branch, where save=true stores the activities.
                        data.putBoolean("save", true);
                        message.setData(data);

                        HttpThreadHandler.sendMessage(message);
                    }
                }
                httpclient.getConnectionManager().shutdown();

            } catch (SocketTimeoutException se) {
                if (se != null) {
                    se.printStackTrace();
                    StackTraceElement[] Trace = new Throwable().getStackTrace();
                    adv_Log.Logging(TAG, Trace, se.getMessage() + ":" + this.url, 0);
                }
                saveForRetry();
            } catch (ConnectTimeoutException ce) {
                if (ce != null) {
                    ce.printStackTrace();
                    StackTraceElement[] Trace = new Throwable().getStackTrace();
                    adv_Log.Logging(TAG, Trace, ce.getMessage() + ":" + this.url, 0);
                }
                saveForRetry();
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                    StackTraceElement[] Trace = new Throwable().getStackTrace();
                    adv_Log.Logging(TAG, Trace, e.getMessage() + ":" + this.url, 0);
                }
                saveForRetry();
            }
        }

        /**
         * Only tracking requests are handed back for storage. An empty obj plus save=true makes
         * the callback write the activities, then throw its own exception so the failure is
         * logged. Failed requests of other types are dropped.
         */
        private void saveForRetry() {
            if (this.requestType == TRACKING_CALLBACK) {
                // Request failed or timed out: ask the callback to store the activities for a
                // later retry.
                Message message = new Message();
                message.what = this.requestType;
                message.obj = "";

                Bundle data = new Bundle();
                data.putStringArrayList("data", this.activity_info_list);
                data.putBoolean("save", true);
                message.setData(data);
                HttpThreadHandler.sendMessage(message);
            }
        }
    }
    
    /**
     * A non-empty reply with Result true changes nothing. With Result false, the activities are
     * stored. An empty or null reply stores them only when save is true and is then logged as an
     * error. Each activity is written with itself as both key and value, so ["a","b","a"] leaves
     * {a:a, b:b}.
     */
    public void callbackTrackingADBrix(String responseResult, ArrayList<String> activity_info_list, boolean save) {
        JSONObject obj = null;
        SharedPreferences trackingPref = null;
        SharedPreferences.Editor trackingEditor = null;

        try {
            if (responseResult != null && !responseResult.equals("")) {
                obj = new JSONObject(responseResult);
                // Success needs no local action, and nothing is removed from activityForTracking
                // here.
                if (obj.getBoolean(RESULT)) {

                } else {
                    if (activity_info_list == null || activity_info_list.size() == 0) {
                    } else {
                        adv_Log.Logging(TAG, "responseResult " + responseResult, 3);

                        // Entries stay in "activityForTracking" until something outside this class
                        // uses or removes them.
                        trackingPref = context.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE);
                        trackingEditor = trackingPref.edit();
                        String activity = "";
                        for (int i = 0; i < activity_info_list.size(); i++) {
                            activity = activity_info_list.get(i);
                            trackingEditor.putString(activity, activity);
                        }
                        trackingEditor.commit();
                    }
                }
            } else {
                if (save) {
                    trackingPref = context.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE);

                    trackingEditor = trackingPref.edit();

                    // A null list with save=true makes size() throw; the catch below logs it.
                    String activity;
                    for (int i = 0; i < activity_info_list.size(); i++) {
                        activity = activity_info_list.get(i);
                        trackingEditor.putString(activity, activity);
                    }
                    trackingEditor.commit();
                }
                // Reached after any saving, so every empty or null reply is logged as an error
                // through the catch.
                throw new Exception("responseResult null Error");
            }
        } catch (Exception e) {
            e.printStackTrace();
            StackTraceElement[] Trace = new Throwable().getStackTrace();
            adv_Log.Logging(TAG, Trace, e.getMessage(), 0);
        }
    }
    
    
    
    
    /**
     * Parses the reply with ATCampaignJsonParser. On success it updates the campaign list and
     * liveness, removes the sent activities from activityForComplete, and shows a popup if the
     * reply asks for one. A false result or any exception sets isLiveCampaign back to UNKNWON.
     */
    public void callbackCompleteADBrix(String responseResult, ArrayList<String> activity_info_list) {
        ATCampaignJsonParser parseResult = null;
        SharedPreferences completePref = null;
        SharedPreferences.Editor completeEditor = null;

        try {
            if (responseResult != null) {
                adv_Log.Logging(TAG, "responseResult " + responseResult, 3);

                parseResult = this.parsingCompleteActivityJSON(responseResult);

                boolean result = parseResult.getResult();

                if (result) {
                    // The shared list is replaced only when at least one campaign activity came
                    // back. With NO_LIVE, the previous list stays in place.
                    if (parseResult.getCampaignActivity() != null && parseResult.getCampaignActivity().size() > 0) {
                        setCompleteCampaignList(parseResult.getCampaignActivity());
                        setIsLiveCampaign(LIVE);
                    } else {
                        setIsLiveCampaign(NO_LIVE);
                    }

                    if (activity_info_list != null && activity_info_list.size() > 0) {
                        String tempActivity = "";
                        completePref = context.getSharedPreferences("activityForComplete", Context.MODE_PRIVATE);
                        completeEditor = completePref.edit();

                        // Each sent activity is removed only if it is present. All removals go out
                        // in the single commit after the loop.
                        for (int i = 0; i < activity_info_list.size(); i++) {
                            tempActivity = activity_info_list.get(i);
                            if (completePref.contains(tempActivity))
                                completeEditor.remove(tempActivity);
                        }
                        completeEditor.commit();
                    }

                    boolean isPopup = parseResult.getIsPopUp();
                    String popupTitle = null;
                    String popupMessage = null;
                    int max = 0;
                    int current = 0;
                    popupTitle = parseResult.getTitle();
                    popupMessage = parseResult.getMessage();
                    max = parseResult.getMaxStep();
                    current = parseResult.getCurrentStep();

                    // Title, message and the max/current step counts come from the parser
                    // unchanged. Without the popup flag, they are read but not used.
                    if (isPopup) {
                        makeToastPopup(isPopup, popupTitle, popupMessage, max, current);
                    }
                } else {
                    setIsLiveCampaign(UNKNWON);
                }

            } else {
                throw new Exception("responseResult null Error");
            }
        } catch (Exception e) {
            setIsLiveCampaign(UNKNWON);
            e.printStackTrace();
            StackTraceElement[] Trace = new Throwable().getStackTrace();
            adv_Log.Logging(TAG, Trace, e.getMessage(), 0);
        }
    }
    
    /**
     * On success it clears the whole demoForTracking store, not single keys. On a false Result,
     * only a log line is written, and the stored demographic data remains for a later send.
     */
    public void callbackDemographicADBrix(String responseResult){
    	JSONObject obj = null;
        SharedPreferences trackingPref = null;
        SharedPreferences.Editor trackingEditor = null;
        
        try{
        	if (responseResult != null) {
        		obj = new JSONObject(responseResult);
    			if(obj.getBoolean(RESULT)){
    				trackingPref = context.getSharedPreferences("demoForTracking", Context.MODE_PRIVATE);
    				trackingEditor = trackingPref.edit();
    				trackingEditor.clear();
    	            trackingEditor.commit();
    				
    			}else{
    				adv_Log.Logging(TAG, "callbackDemographicADBrix  false", 3);

    			}
            } else {
            	throw new Exception("responseResult null Error");
            }
        }catch(Exception e){
        	e.printStackTrace();
            StackTraceElement[] Trace = new Throwable().getStackTrace();
            adv_Log.Logging(TAG, Trace, e.getMessage(), 0);
        }
    	
    }

	/**
	 * Reads the Data object and caches every conversion key except "-1". It stores the referral
	 * key unless it is "-1", then always stores user_no with the current time in milliseconds. A
	 * missing member throws a JSONException, which skips every later step, including the CPE
	 * restore.
	 */
	public void callbackReferrerADBrix(String responseResult) {
		try {
			if (responseResult != null) {
				Log.d("IGAW_QA", "ADBrixTracer, callbackReferrerADBrix > responseString : " + responseResult);
				ATRequestParameter atParam = ATRequestParameter.getATRequestParameter(context);

				JSONObject jsonObject = new JSONObject(responseResult);

				if(jsonObject.getBoolean(RESULT)){
					// A null Data skips the user-info updates but still allows the CPE restore
					// below.
					if(!jsonObject.isNull(DATA)){
						String dataInfo = jsonObject.getString(DATA);
						JSONObject dataObject = new JSONObject(dataInfo);


						// conversion_key_list
						JSONArray conversionArray = new JSONArray(dataObject.getString(CONVERSION_KEY_LIST));

						String key = "";
						// Example: ["-1","k7"] caches only "k7"; "-1" marks an entry with no
						// conversion.
						for(int i = 0; i < conversionArray.length(); i++){
							key = conversionArray.getString(i);
							Log.d("IGAW_QA", "ADBrixTracer, callbackReferrerADBrix > key : " + key );
							if(!key.equals("-1")){
								atParam.setConversionCache(key);
							}
						}

						// referralKey
						String referralKey = dataObject.getString(REFERRALKEY);
						Log.d("IGAW_QA", "ADBrixTracer, callbackReferrerADBrix > referralKey : " + referralKey);
						if(!referralKey.equals("-1")){
							atParam.setADBrixUserInfo_ReferralKey(referralKey);
						}

						// adbrix_user_no
						String adbrix_user_no = dataObject.getString(ADBRIX_USER_NO);
						Log.d("IGAW_QA", "ADBrixTracer, callbackReferrerADBrix > adbrix_user_no : " + adbrix_user_no);
						// Saved even when it is "-1", together with System.currentTimeMillis() at
						// the moment of handling.
						atParam.setADBrixUserInfo(adbrix_user_no, System.currentTimeMillis());
					}

                    // Restore CPE actions for the loaded schedule.
                    if(ADBrixTracer.scheduleList != null && ADBrixTracer.scheduleList.size() > 0){
                        ATRequestParameter parameter = ATRequestParameter.getATRequestParameter(context);
                        CPECompletionHandler.restoreCPEAction(context, parameter, ADBrixTracer.scheduleList, this);
                    }
				}
				else{
					adv_Log.Logging(TAG, "callbackReferrerADBrix  false", 3);
				}
			} else {
				throw new Exception("responseResult null Error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			StackTraceElement[] Trace = new Throwable().getStackTrace();
			adv_Log.Logging(TAG, Trace, e.getMessage(), 0);
		}
	}
    
	/**
	 * Converts the reply into scheduleList and restores CPE actions when a referral key is stored.
	 * It then fetches display images for schedules with campaign type 3 and display type "image".
	 */
	public void callbackGetSchedule(String responseResult) {
		try {
			if (responseResult != null) {
				
				AdbrixLogger.Logging(context, "IGAW_QA", "ADBrixTracer, callbackGetSchedule > responseString : " + responseResult, 3);


				try{
					// A conversion failure is swallowed, so scheduleList keeps its earlier value
					// (possibly null) and the method continues.
					ADBrixTracer.scheduleList = JSON2ScheduleConverter.json2Schedule(responseResult);
				}catch(Exception e){}
								
				// Once a referral key is known, restore CPE actions for the schedule.
				ATRequestParameter parameter = ATRequestParameter.getATRequestParameter(context);
				// Any non-empty key passes, including the "unknown" or "-1" values that
				// referrerCallForADBrix treats as not yet received. A null scheduleList is passed
				// through as it is.
				if(parameter.getReferralKey() != null && parameter.getReferralKey().length() > 0 ){
				    CPECompletionHandler.restoreCPEAction(context, parameter, ADBrixTracer.scheduleList, this);
				}

				// Pre-download images of type 3 campaigns into the image cache.
				if(scheduleList != null && scheduleList.size() > 0){
					for(CPESchedule schedule : ADBrixTracer.scheduleList){
                        if (schedule.getCampaignType() == 3){
                            // getType() is called outside the inner try, so an exception there
                            // ends the whole loop through the outer catch.
                            if (schedule.getDisplayData() != null && schedule.getDisplayData().getType().equals("image")) {
                                try{
                                    String url = schedule.getDisplayData().getUrl();
                                    // onResultCustom ignores the bitmap. The callback receives the
                                    // cache registered as "imagecache". An exception for one URL
                                    // is printed, and the loop goes on to the next schedule.
                                    CPECompletionHandler.getImageDownloader(context).download(url,
                                            null,
                                            null,
                                            null,
                                            new ImageDownloadAsyncCallback(url, null, ImageCacheFactory.getInstance().get("imagecache"), null) {
                                                @Override
                                                public void onResultCustom(Bitmap bitmap) {
                                                }
                                            });

                                } catch (Exception e ){
                                    e.printStackTrace();
                                }
                            }
                        }
					}
				}
				
			} else {
				throw new Exception("responseResult null Error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			StackTraceElement[] Trace = new Throwable().getStackTrace();
			adv_Log.Logging(TAG, Trace, e.getMessage(), 0);
		}
	}
    
	/**
	 * Applies per-key completion results. Code 1 marks the key as converted, clears its retry
	 * count and may show a toast. Any other code queues the key for retry. Either way the key is
	 * then removed from completeConversions. Entries lacking either field are skipped and stay
	 * stored.
	 */
	public void callbackCompleteCPE(String responseResult) {
		try {
			if (responseResult != null) {
				Log.d("IGAW_QA", "ADBrixTracer, callbackReferrerADBrix > responseString : " + responseResult);
				ATRequestParameter atParam = ATRequestParameter.getATRequestParameter(context);

				JSONObject jsonObject = new JSONObject(responseResult);

				if(jsonObject.getBoolean(RESULT)){
					if(!jsonObject.isNull(DATA)){
						String dataInfo = jsonObject.getString(DATA);
						JSONObject dataObject = new JSONObject(dataInfo);

						if(dataObject.has(CONVERSION_RESULT) && !dataObject.isNull(CONVERSION_RESULT)){

							// conversion_result
							JSONArray results = dataObject.getJSONArray(CONVERSION_RESULT);
							SharedPreferences completeConv_preference = context.getSharedPreferences("completeConversions", Context.MODE_PRIVATE);
							SharedPreferences.Editor completeConv_editor = completeConv_preference.edit();

							for (int i = 0; i < results.length(); i++) {
								JSONObject result = results.getJSONObject(i);

								// conversion_key & result_code 
								if (result.has(CONVERSION_KEY) && !result.isNull(CONVERSION_KEY)
									&& result.has(RESULT_CODE) && !result.isNull(RESULT_CODE)) {

									String conversionKey = result.getString(CONVERSION_KEY);
									int resultCode = result.getInt(RESULT_CODE);
									CPESchedule schedule = null;
									
									// Linear search that takes the first schedule with a matching
									// conversion key. If scheduleList is null, it loops over an
									// empty list, so schedule stays null and no toast is shown.
									for(CPESchedule scd : scheduleList != null ? scheduleList : new ArrayList<CPESchedule>()){
										if(scd.getConversionKey().equals(conversionKey)){
											schedule = scd;				
											break;
										}
									}

									// completed
									if(resultCode == 1){
										atParam.setConversionCache(conversionKey);
										ConversionDAOForRetryCompletion.getDAO(context).removeRetryCount(conversionKey);
										
										
										// completeToastMsec
										String msg = schedule == null ? null : schedule.getTrigger().getCompleteMessage();
										AdbrixLogger.Logging(context, "IGAW_QA", "callback complete cpe > msg : " + msg + ", duration : " + (schedule == null ? "schedules not loaded" : schedule.getTrigger().getCompleteToastMSec()), Log.DEBUG);
										// Shown only if a schedule matched, its toast duration is
										// positive, and the message is neither empty nor the
										// literal text "null".
										if(schedule != null && schedule.getTrigger().getCompleteToastMSec() > 0
												&& msg != null
												&& msg.length() > 0
												&& !msg.equals("null")){
											final Toast popupToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
											popupToast.show();

											// keep the toast visible for completeToastMsec
											new CountDownTimer(schedule.getTrigger().getCompleteToastMSec(), 100) {
												@Override
												public void onTick(long millisUntilFinished) {
													popupToast.show();
												}
												@Override
												public void onFinish() {
													popupToast.show();
												}
											}.start();
										}
										AdbrixLogger.Logging(context, "IGAW_QA", "callback complete cpe > key : " + conversionKey, Log.DEBUG);
									}

									// not completed: queue for retry
									else{
										ConversionDAOForRetryCompletion retryDao = ConversionDAOForRetryCompletion.getDAO(context);
										// Inserts the key or updates its existing retry record.
										retryDao.updateOrInsertConversionForRetry(conversionKey);
									}
									// Runs for both completed and retried keys, with a commit per
									// result. The retry DAO now tracks failed keys, not this
									// store.
									completeConv_editor.remove(conversionKey);
									completeConv_editor.commit();
									
									
								}
							}
						}
					}
				}
				else{
					adv_Log.Logging(TAG, "callbackReferrerADBrix  false", 3);
				}
			} else {
				throw new Exception("responseResult null Error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			StackTraceElement[] Trace = new Throwable().getStackTrace();
			adv_Log.Logging(TAG, Trace, e.getMessage(), 0);
		}
	   }
    
    
    /**
     * Routes each message by what to its callback. obj is always a String, either the body or "".
     * The "data" list and the "save" flag come from the Bundle; a missing flag reads as false.
     */
    Handler HttpThreadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRACKING_CALLBACK:
				callbackTrackingADBrix(msg.obj.toString(), msg.getData().getStringArrayList("data"), msg.getData().getBoolean("save"));
				break;
			case COMPLETE_CALLBACK:
				callbackCompleteADBrix(msg.obj.toString(), msg.getData().getStringArrayList("data"));
				break;
			case DEMOGRAPHIC_CALLBACK:
				callbackDemographicADBrix(msg.obj.toString());
				break;
			case REFERRER_CALLBACK:
				callbackReferrerADBrix(msg.obj.toString());
				break;

            case SCHEDULE_CALLBACK:
                callbackGetSchedule(msg.obj.toString());
                break;

            case COMPLETE_CPE_CALLBACK:
                callbackCompleteCPE(msg.obj.toString());
                break;

            default:
				break;
			}
		}
	};

    /**
     * The getters used in callbackCompleteADBrix are read only after
     * AnalyzeCampaignActivityResponse has run on this parser. Exceptions from it reach the
     * caller's catch.
     */
    private ATCampaignJsonParser parsingCompleteActivityJSON(String CompleteJsonString)
            throws Exception, JSONException {
        ATCampaignJsonParser activity_Json = new ATCampaignJsonParser(CompleteJsonString);
        activity_Json.AnalyzeCampaignActivityResponse();
        return activity_Json;
    }


    /**
     * Returns the static list shared by all tracers, which is null until a complete reply has
     * listed campaign activities.
     */
    public List<String> getCompleteCampaignList() {
        return ADBrixTracer.completeCampaignList;
    }

    public static void setCompleteCampaignList(List<String> completeCampaignList) {
        ADBrixTracer.completeCampaignList = completeCampaignList;
    }

    /**
     * Per instance, unlike the static campaign list. It holds one of LIVE, NO_LIVE or UNKNWON.
     */
    public void setIsLiveCampaign(int live){
        this.isLiveCampaign = live;
    }

    public int getIsLiveCampaign(){
        return this.isLiveCampaign;
    }
    
    private int isLiveCampaign;

}
