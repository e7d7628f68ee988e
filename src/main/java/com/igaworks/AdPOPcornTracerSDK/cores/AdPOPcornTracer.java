/*
 * Reports this install to a remote tracking service until a registration succeeds. The constructor
 * stores the keys in the static ATParameter and opens the tracerPref preferences. Once a stored
 * result code of 1 exists, connect skips all work; otherwise it signs a query with HMAC-MD5,
 * Base64-encodes it onto the service URL and fetches it on a daemon HttpThread. The thread posts
 * the response or exception to threadHandler, which parses the reply on the handler's thread and
 * calls ConnectResult; that persists code 1 and forwards to any listener. The fields are static
 * and shared, so a later instance replaces the keys and context of earlier ones.
 */
package com.igaworks.AdPOPcornTracerSDK.cores;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.igaworks.AdPOPcornTracerSDK.interfaces.IAdPOPcornTracer;
import com.igaworks.AdPOPcornTracerSDK.interfaces.IAdPOPcornTracerListener;
import com.oddm.android.utils.OddmUserToken;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class AdPOPcornTracer implements IAdPOPcornTracer, IAdPOPcornTracerListener {
	private static ATLogger adv_Log = new ATLogger();
	private static ATGetPUID adv_getPUID = new ATGetPUID();
	private static ATParameter param = new ATParameter();
	/**
	 * Static, so it holds the context of the most recently constructed instance, which every
	 * instance then uses.
	 */
	private static Context context;
	IAdPOPcornTracerListener eventCallback = null;
	private SharedPreferences tracerPref = null;
	private SharedPreferences.Editor tracerPrefEditor;

	/**
	 * Message.what codes sent from HttpThread to threadHandler.
	 */
	private static final int GET_SUCCESS_DES = 1;
	private static final int GET_ERROR_DES = 0;

	public AdPOPcornTracer(String appkey, String hashkey, String vendor, Context context) {
		this.context = context;
		param.setAppkey(appkey);
		param.setVendor(vendor);
		param.setHashKey(hashkey);
		tracerPref = this.context.getSharedPreferences("tracerPref", 0);
		tracerPrefEditor = tracerPref.edit();
	}

	private static final String ADPOPCORNHTTP_TAG = "ADPOPCORNHTTP_TAG";

	private static final String CALL_MOBILE_SERVICE_URL = "https://live.tracer.example/AdPOPcorn/2/Api/Mobile/mobileservice.svc/MobileTracerEncode?querystring=";

	private static final String CURRENT_VERSION = "1.3.4a";

	/**
	 * Created with no Looper, so it binds to the thread that constructs this object. That thread
	 * needs a Looper, and the response handling and ConnectResult run there rather than on the
	 * network thread.
	 */
	Handler threadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ERROR_DES:
				ToastLog("connection error");
				requestErrorHandler((Exception) msg.obj, msg.arg1);
				break;
			case GET_SUCCESS_DES:
				ToastLog("connection success " + msg);
				callbackActivateAdPOPcorn((String) msg.obj);
				break;
			}
		}
	};

	class HttpThread extends Thread {

		private String url = "";
		/**
		 * Only reported back, in arg1, when the request fails.
		 */
		private int requestType = 1;

		public HttpThread(String url_, int requestType) {
			url = url_;
			this.requestType = requestType;
		}

		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpParams params = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(params, 3000); // 연결
																			// 타임아웃
																			// 3초
				HttpConnectionParams.setSoTimeout(params, 3000); // 응답 대기
																	// 타임아웃
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				String httpResponseString = EntityUtils.toString(httpEntity);
				httpClient.getConnectionManager().shutdown();

				// Success hands the body as a String in obj. Any exception, including a timeout,
				// is sent instead with what set to GET_ERROR_DES.
				Message message = new Message();
				message.what = GET_SUCCESS_DES;
				message.obj = httpResponseString;

				threadHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = GET_ERROR_DES;
				message.arg1 = requestType;
				message.obj = e;

				threadHandler.sendMessage(message);

			}
		}
	}

	private ATParserModel ParsingActivateJSON(String responseString) throws Exception, JSONException {
		ATParserModel activity_Json = new ATParserModel(responseString);
		activity_Json.AnalyzeActivateResponse();
		return activity_Json;
	}

	private void callbackActivateAdPOPcorn(String httpResponse) {
		try {
			ToastLog("activate AdPOPCorn Serivce");

			// A parse failure lands in the catch below, so ConnectResult is not called and no
			// listener hears of this response.
			ATParserModel parseResult = ParsingActivateJSON(httpResponse);
			String result = String.valueOf(parseResult.GetActivateResponseResult());
			String resultCode = String.valueOf(parseResult.GetActivateResponseResultCode());

			ConnectResult(parseResult.GetActivateResponseResult(), parseResult.GetActivateResponseMessage(),
					parseResult.GetActivateResponseResultCode());

			ToastLog("RESULT : " + result);
			ToastLog("RESULT CODE : " + resultCode);
			ToastLog("MESSAGE : " + parseResult.GetActivateResponseMessage());
		} catch (Exception e) {
			ToastLog("deactivate AdPOPcorn Service");
			e.printStackTrace();

			StackTraceElement[] Trace = new Exception().getStackTrace();
			adv_Log.Logging(ADPOPCORNHTTP_TAG, Trace, e.getMessage(), 0);
		}
	}

	public void connect() {
		ToastLog("call adPopcorn service");
		String pudid = OddmUserToken.getInstance(this.context).getUserToken();
		
		// Once ConnectResult has stored code 1, every later call only logs the saved message and
		// sends nothing.
		if (tracerPref.getInt("tracerResultCode", 0) != 1) {
			String puid = adv_getPUID.getAESPuid(context);
			String appkey = param.getAppKey();
			String vendor = param.getVendor();
			
			String hashDataInput =  "";
			
			// Without a user token, both the pudid field and the signed data carry an empty
			// string.
			if(pudid != null) {
				hashDataInput = pudid;
			}
			
			
			String signedValue = "";
			
			String key = param.getHashKey();
			String activity = param.getActivity();
			String model = "";
			String platform = "android";

			if(android.os.Build.MODEL != null && !android.os.Build.MODEL.equalsIgnoreCase("")) {
				model = android.os.Build.MODEL;
			}
			
			// The signature covers puid, app key, vendor and token, joined in that order. A thrown
			// error leaves signedValue empty, and the request still goes out.
			try {
				signedValue = calcHmac(key, puid + appkey + vendor + hashDataInput);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// String.format writes a null argument as the text null, so the null checks below test
			// the original variables, not this string.
			String urlFormat = "puid=%s&appKey=%s&vendor=%s&pudid=%s&signedValue=%s&version=%s&activity=%s&ptype=%s&model=%s";

			// For Activity, Version

			String url = String.format(urlFormat, puid, appkey, vendor, hashDataInput, signedValue, CURRENT_VERSION, activity,
					platform, model);
			Log.d("[TRACER]", "TRACER PUID : " + puid);
			
			// The whole query string is Base64-encoded and appended as the single querystring
			// value.
			url = CALL_MOBILE_SERVICE_URL + ATBase64.encodeString(url);

			Log.d("[TRACER]", "TRACER URL : " + url);
			Log.d("[TRACER]", "TRACER Ver. " + CURRENT_VERSION);
			Log.d("[TRACER]", "TRACER Act. " + activity);

			ToastLog("TRACER CONNECTION URL : " + url);

			try {
				// A null puid or app key stops the request before a thread starts, and the error
				// is only logged.
				if (puid == null)
					throw new Exception("PUID Error");
				if (appkey == null)
					throw new Exception("APP KEY Error");

				HttpThread thread = new HttpThread(url, 1);
				thread.setDaemon(true);
				thread.start();
			} catch (Exception e) {
				ToastLog("ERROR : CONNECTION URL");
				e.printStackTrace();

				StackTraceElement[] Trace = new Exception().getStackTrace();
				adv_Log.Logging(ADPOPCORNHTTP_TAG, Trace, e.getMessage(), 0);
			}
			Log.d("[TRACER]", "SP Message : " + tracerPref.getString("tracerResultMessage", ""));
		} else {
			Log.d("[TRACER]", "SP Message : " + tracerPref.getString("tracerResultMessage", ""));
		}
	}

	@Override
	public void setLog(boolean debbugMode) {
		if (debbugMode) {
			ATLogger.EnableToastLog();
		} else {
			ATLogger.DisableToastLog();
		}
	}

	private void ToastLog(String message) {
		ATLogger.ToastLog(message, context);
	}

	@Override
	public void ConnectResult(boolean result, String resultMessage, int resultCode) {
		// Only code 1 is saved, which makes connect skip later requests. Other codes are forwarded
		// but leave earlier saved values untouched.
		if (resultCode == 1) {
			tracerPrefEditor.putBoolean("tracerIsSuccess", result);
			tracerPrefEditor.putInt("tracerResultCode", resultCode);
			tracerPrefEditor.putString("tracerResultMessage", resultMessage);
			tracerPrefEditor.commit();
		}

		if (eventCallback != null)
			eventCallback.ConnectResult(result, resultMessage, resultCode);

	}

	@Override
	public void setEventListener(IAdPOPcornTracerListener callback) {
		this.eventCallback = callback;
	}

	private String calcHmac(String sigKey, String sigDataStr) throws Exception {
		String resultStr = "";

		// An empty or null key returns an empty signature instead of throwing.
		if (sigKey != null && !sigKey.equalsIgnoreCase("")) {
			SecretKeySpec sk = new SecretKeySpec(sigKey.getBytes(), "HmacMD5");

			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(sk);

			// getBytes uses the platform default charset for both the key and the data.
			byte[] result = mac.doFinal(sigDataStr.getBytes());
			resultStr = byteToString(result);
			
			Log.e("[TRACER]", resultStr);

		} else {
			Log.d("[TRACER]", "SECRET KEY ERROR");
		}

		return resultStr;
	}

	private String byteToString(byte[] b) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Bytes are signed, so -5 becomes 251 and prints as fb, while 10 gets a leading zero
			// and prints as 0a. Each byte yields two hex digits, 32 for an HMAC-MD5 result.
			int d = b[i];
			if (d < 0) {
				d += 256;
			}

			if (d < 16) {
				s.append("0");
			}

			s.append(Integer.toString(d, 16));
		}
		return s.toString();
	}

	private void requestErrorHandler(Exception e, int requestType) {
		// The stack trace is taken here, not from e, so it shows the handler's call path. e
		// contributes only its toString text.
		StackTraceElement[] Trace = new Exception().getStackTrace();
		adv_Log.Logging(ADPOPCORNHTTP_TAG, Trace, e.toString(), 0);
	}

	public void setActivity(int activity) {
		// Stored as decimal text, so 3 becomes "3", and sent as the activity parameter on the next
		// connect.
		param.setActivity(Integer.toString(activity));
	}

}
