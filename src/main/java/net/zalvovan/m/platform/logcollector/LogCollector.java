/*
 * Sends one log report over HTTP. call stores the activity and its application context in static
 * fields, then starts a new thread. That thread builds the URL from the log type, adds device, OS,
 * app and locale details to the given map using the private helpers, and sends the map through
 * HttpConnector. The helpers read those static fields, so they depend on call having set them
 * first.
 */
package net.zalvovan.m.platform.logcollector;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import net.zalvovan.m.common.HttpConnector;

import org.apache.http.client.ClientProtocolException;

/**
 * <p>
 * Log Collector
 * </p>
 */
public class LogCollector {
    private static Activity currentActivity;
    private static Context currentContext;
    /**
     * Created once when the class loads, so every report from the process carries the same
     * tracking id.
     */
    private static String uuid = UUID.randomUUID().toString();

    /**
     * Adds device and app details to the given params and sends them on a background thread.
     * Nothing is sent when "logType" is missing.
     */
    public static void call(final Activity activity, final HashMap<String, String> params) {
        // Kept in statics because the helpers read them instead of taking parameters.
        currentActivity = activity;
        currentContext = activity.getApplicationContext();
        Thread httpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String logType = params.get("logType");
				
                if (logType != null) {
					// For logType "crash" the URL is the first constant, then "crash", then the
					// end constant.
					String logUrl = LogCollectorConstants.LOG_COLLECTOR_URL_FIRST + logType + LogCollectorConstants.LOG_COLLECTOR_URL_END;
					HttpConnector httpConnector = new HttpConnector(logUrl);
					
					// The caller's own map is changed in place, and these keys replace any values
					// the caller gave under the same names.
					params.put("ver", LogCollectorConstants.VERSION);
					params.put("trackingId", uuid);
					params.put("deviceId", getDeviceId());
					params.put("deviceName", getDeviceName());
					params.put("os", "android");
					params.put("osVer", Build.VERSION.RELEASE);
					params.put("appVer", getAppVer());
					params.put("location", getLocation());

					Log.d("test", "params : " + String.valueOf(params));
					 
					// Failures are only printed, and the caller is never told about them.
					try {
						httpConnector.execute(params);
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

	private static String getDeviceId()
	{
		TelephonyManager telManager = (TelephonyManager)currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		
		return telManager.getDeviceId();
	}
	
	private static String getDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the brand name. For example, manufacturer "Brand" with model "Brand
		// One" gives "Brand One", not "Brand Brand One". The check is case-sensitive.
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}
	
	private static String getAppVer()
	{
		PackageInfo packageInfo;
		// Returned empty if the package lookup fails.
		String versionName = "";
		
		try {
			packageInfo = currentContext.getPackageManager().getPackageInfo(currentContext.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
	
	private static String getLocation()
	{
		// The locale string has a form such as "en_US".
		Locale loc = currentActivity.getResources().getConfiguration().locale;
		return loc.toString();
	}
}
