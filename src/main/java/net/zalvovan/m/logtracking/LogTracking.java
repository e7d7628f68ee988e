/*
 * Sends tracking logs to a collector whose base URL comes once from the remote constants map under
 * "nlc_url". call stores the activity and its application context in static fields. It then
 * fetches that map through GMC2Controller while no URL is cached, or uses the cached URL; the
 * value "about:blank" turns sending off. sendLog posts on a new thread and adds version, tracking
 * id, device, OS, app version and locale fields. The helpers read the stored activity and context,
 * so call must run first.
 */
package net.zalvovan.m.logtracking;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.common.Result;
import net.zalvovan.m.gmc2.GMC2Controller;
import net.zalvovan.m.gmc2.OnGetGMC2Listener;
import net.zalvovan.m.gmc2.SettingConfig;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class LogTracking{
	private static final String URL_BLANK = "about:blank";
	private static final String URL_NLC = "nlc_url";
	
	/**
	 * Random per process with hyphens removed (32 hex characters); sent as trackingId with every
	 * log.
	 */
	private static String uuid = UUID.randomUUID().toString().replace("-", "");
	/**
	 * Stays null until a successful fetch that contains nlc_url; after that it is never fetched
	 * again.
	 */
	private static String nlcUrl = null;
	
	private static Activity currentActivity;
	private static Context currentContext;
	
	public static String getUUID() {
		return uuid;
	}
	
	public static void call(final Activity activity, final SettingConfig config, final Map<String, String> params) {
		currentActivity = activity;
		currentContext = activity.getApplicationContext();
		
		// A failed fetch or a missing key leaves the URL null, so this call's params are not sent
		// and the next call fetches again.
		if(nlcUrl == null) {
			GMC2Controller controller = new GMC2Controller();
			controller.getGMC2(currentContext, config, new OnGetGMC2Listener() {
				public void onGetGMC2(Result result, final Map<String, String> constsMap) {
					if(result.isSuccess()) {
			            if(constsMap.containsKey(URL_NLC)) {
			            	nlcUrl = constsMap.get(URL_NLC);
			            	
			            	if(!nlcUrl.equals(URL_BLANK)) {
			            		sendLog(params);
			            	}
			            }
					}
				}
			});
		} else {
			if(!nlcUrl.equals(URL_BLANK)) {
        		sendLog(params);
        	}
		}
	}
	
	private static void sendLog(final Map<String, String> params) {
		Thread httpThread = new Thread(new Runnable() {
			public void run() {
        		// Params without a logType are dropped with no request.
        		String logType = params.get("logType");
        		
        		if(logType != null) {
	        		// For example, base B and logType "click" give B/mobile/click/tr.
	        		String url = nlcUrl + "/mobile/" + logType + "/tr";
	        		
	        		HttpConnector httpConnector = new HttpConnector(url);
	
	        		// These puts write into the caller's map, overwriting any entries with the
	        		// same keys.
	        		params.put("ver", LogTrackingConstants.VERSION);
	        		params.put("trackingId", uuid);
	        		params.put("deviceName", getDeviceName());
	        		params.put("os", "1");
	        		params.put("osVer", Build.VERSION.RELEASE);
	        		params.put("appVer", getAppVer());
	        		params.put("location", getLocation());
					
					try {
						HttpResponse response = httpConnector.execute(params);
						
						// The body is read fully to consume the entity, and its text is discarded.
						EntityUtils.toString(response.getEntity());
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
        		}
        	}
        });
        httpThread.start();
	}
	
	@SuppressWarnings("unused")
	private static String getDeviceId() {
		TelephonyManager telManager = (TelephonyManager)currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getDeviceId();
	}
	
    private static String getDeviceName() {
    	String ret = null;
    	
      	String manufacturer = Build.MANUFACTURER;
       	String model = Build.MODEL;
       	// The comparison is case-sensitive: manufacturer "Acme" with model "Acme X1" gives "Acme
       	// X1", and with model "X1" gives "Acme X1" too.
       	if (model.startsWith(manufacturer)) {
       		ret = model;
       	} else {
       		ret = manufacturer + " " + model;
       	}
	      
       	return ret; 
    }
    
    private static String getAppVer() {
    	String appVer = "";
    	
        PackageInfo info;
		try {
			info = currentContext.getPackageManager().getPackageInfo(currentContext.getPackageName(), 0);
			// An unknown package leaves the version as an empty string.
			appVer = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			appVer = "";
		}
		
		return appVer;
    }
    
    private static String getLocation() {
        Locale locale = currentActivity.getResources().getConfiguration().locale;
        
        // Locale.toString gives forms such as "en_US".
        return locale.toString();
    }
	
}
