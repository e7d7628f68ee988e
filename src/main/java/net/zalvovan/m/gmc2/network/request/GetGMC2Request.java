/*
 * Sends the service, locale, version, zone and held checksum through a NetworkThread on the given
 * pool. onReceive then reduces the reply to one of three GMC2Controller codes and hands it to the
 * callback. The raw answer and its parsed constants are passed on only for NEED_CHANGE_CONST.
 */
package net.zalvovan.m.gmc2.network.request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.gmc2.DataManager;
import net.zalvovan.m.gmc2.GMC2Controller;
import net.zalvovan.m.gmc2.SettingConfig;
import net.zalvovan.m.gmc2.network.NetworkCallback;
import net.zalvovan.m.gmc2.network.NetworkEnvironment;
import net.zalvovan.m.gmc2.network.NetworkThread;
import net.zalvovan.m.gmc2.network.callback.OnGetGMC2Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the constants server for a service's constants, sending the checksum of those already held.
 * The answer's "resultCode" is 0 with "checksum" and "consts" when they changed, 1 when the
 * checksum still matches, anything else on error.
 */
public class GetGMC2Request implements NetworkCallback {
	private String url;
	private SettingConfig config;
	private String checksum;
	private OnGetGMC2Callback callback;

	public GetGMC2Request(String url, SettingConfig config, String checksum, OnGetGMC2Callback callback) {
		this.url = url;
		this.config = config;
		this.checksum = checksum;
		this.callback = callback;
	}

	public void send(ThreadPoolExecutor threadPool) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("service", config.service);
		params.put("locale", config.locale);
		params.put("version", config.version);
		params.put("zone", config.zone);
		// A null checksum is sent as an empty string, so the field is present even when no
		// constants are held.
		params.put("checksum", checksum == null ? "" : checksum);
		new NetworkThread(new NetworkEnvironment(url), threadPool, this).start(params);
	}

	@Override
	public void onReceive(int status, String result) {
		// Starts as ERROR_OCCURE, so a failed request, a null body or unparsable JSON all report
		// an error. Any resultCode other than the two known ones is folded into it too. data is
		// set only after parseConsts succeeds, so a bad consts object leaves both data and consts
		// null.
		int code = GMC2Controller.ERROR_OCCURE;
		String data = null;
		Map<String, String> consts = null;
		if (status == 0 && result != null) {
			try {
				code = new JSONObject(result).optInt("resultCode", GMC2Controller.ERROR_OCCURE);
				if (code == GMC2Controller.NEED_CHANGE_CONST) {
					consts = DataManager.parseConsts(result);
					data = result;
				} else if (code != GMC2Controller.NO_NEED_CHANGE_CONSTS) {
					code = GMC2Controller.ERROR_OCCURE;
				}
			} catch (JSONException e) {
				code = GMC2Controller.ERROR_OCCURE;
			}
		}
		callback.onGetGMC2(code, data, consts);
	}
}
