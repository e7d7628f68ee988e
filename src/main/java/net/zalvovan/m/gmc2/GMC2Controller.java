/*
 * Fetches a map of remote constants, delivers it to a listener, and falls back to locally stored
 * copies when needed. getGMC2 builds the endpoint URL from manifest metadata, loads the saved map
 * and checksum through DataManager, and sends a GetGMC2Request whose completion calls the callback
 * field. The callback picks the map by result code: a changed map is used and its raw data saved,
 * an unchanged one is reloaded from storage, and any other code falls back to the map loaded
 * before sending. The callback reads config, context, listener and preConsts, so getGMC2 must set
 * them before it fires.
 */
package net.zalvovan.m.gmc2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.gmc2.network.callback.OnGetGMC2Callback;
import net.zalvovan.m.gmc2.network.request.GetGMC2Request;

public class GMC2Controller {
	public final static int ERROR_OCCURE = -1;
	public final static int NEED_CHANGE_CONST = 0;
	public final static int NO_NEED_CHANGE_CONSTS = 1;
	
	/**
	 * Static, so a URL rebuilt from metadata in one getGMC2 call stays in place for every later
	 * instance in the process.
	 */
	private static String GMC2_URL = "https://mmobileapi.zalvovan.net/v2/commonCs/getKey";
	
	private SettingConfig config;
	private Map<String, String> preConsts;
	
	private OnGetGMC2Listener listener = null;
	
	private ThreadPoolExecutor threadPool = null;
	private Context context = null;
	
	/**
	 * getGMC2 clears this for the "security" service, and nothing sets it back to true on the same
	 * instance.
	 */
	private boolean isSave = true;
	
    private OnGetGMC2Callback callback = new OnGetGMC2Callback() {
		public void onGetGMC2(int result, String data, Map<String, String> GMC2) {
            GMC2Result gmc2Result;
            Map<String, String> gmc2 = GMC2;

			// The raw response text is saved so that a later "no change" answer can reload the
			// same map from storage.
			if(result == NEED_CHANGE_CONST) {
				if(isSave) {
					DataManager.saveGMC2(config, context, data);
				}
				
				gmc2Result = new GMC2Result(0, "success");
			} else if(NO_NEED_CHANGE_CONSTS == result) {
				// On "no change" the map comes from storage, not from the response; a missing or
				// empty stored map counts as failure.
				gmc2 = DataManager.loadGMC2(config, context);
				
				if(gmc2 == null || gmc2.size() == 0) {
					gmc2Result = new GMC2Result(ERROR_OCCURE, "fail to get gmc2");
				} else {
					gmc2Result = new GMC2Result(0, "success");
				}
			} else {
				
				// Any other code, ERROR_OCCURE included, falls back to the map loaded before the
				// request was sent.
				if(preConsts.size() > 0) {
					gmc2Result = new GMC2Result(0, "success");
					gmc2 = preConsts;
				} else {
					gmc2Result = new GMC2Result(ERROR_OCCURE, "fail to get gmc2");
				}
			}

			listener.onGetGMC2(gmc2Result, gmc2);
		}
    };

    public GMC2Controller() {
    }

    public GMC2Controller(ThreadPoolExecutor threadPool) {
    	this.threadPool = threadPool;
    }
    
	/**
	 * Returns true only when a request was sent, which needs a non-null context and listener and
	 * readable application info; when it returns false the listener is never called.
	 */
	public boolean getGMC2(Context context, SettingConfig config, OnGetGMC2Listener listener) {
        boolean result = false;
		
		if(context != null && listener != null) {
			this.config = config;
			this.context = context;
			this.listener = listener;
			
	        ApplicationInfo ai = null;
			try {
				ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			if(ai != null) {
				Bundle metaData = ai.metaData;

				if(metaData != null) {
					String domain = metaData.getString("net.zalvovan.m.gmc2.domain");
					
					// Missing or empty domain metadata keeps the current URL. The one fixed domain
					// gets the mmobileapi host for locale "ko_kr" and smobileapi otherwise; any
					// other domain gets the mobileapi prefix.
					if(domain != null && domain.length() != 0) {
						if(domain.equals(".zalvovan.net")) {
							if(config.locale.equals("ko_kr")) {
								GMC2_URL = "https://mmobileapi" + domain + "/v2/commonCs/getKey";
							} else {
								GMC2_URL = "https://smobileapi" + domain + "/v2/commonCs/getKey";
							}
						} else {
							GMC2_URL = "https://mobileapi" + domain + "/v2/commonCs/getKey";
						}
					}
				}

				if(config.service.equals("security")) {
					isSave = false;
				}
				
				// The stored map is kept for the callback's fallback, and the stored checksum is
				// sent with the request.
				preConsts = DataManager.loadGMC2(config, context);
				String checksum = DataManager.loadChecksum(config, context);

				GetGMC2Request request = new GetGMC2Request(GMC2_URL, config, checksum, callback);
				request.send(threadPool);
                result = true;
			}
		}

        return result;
	}
}
