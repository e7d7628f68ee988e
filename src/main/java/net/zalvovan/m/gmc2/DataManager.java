package net.zalvovan.m.gmc2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last constants answer per service, locale and zone. The answer is stored as it came:
 * {"checksum": ..., "consts": {name: value, ...}}.
 */
public class DataManager {
	private static final String SETTING_FILENAME = "GMC2";

	private static SharedPreferences preference(Context context) {
		return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
	}

	private static String key(SettingConfig config) {
		return config.service + "|" + config.locale + "|" + config.zone;
	}

	public static void saveGMC2(SettingConfig config, Context context, String data) {
		preference(context).edit().putString(key(config), data).commit();
	}

	/**
	 * Empty, never null, when nothing usable is stored.
	 */
	public static Map<String, String> loadGMC2(SettingConfig config, Context context) {
		try {
			return parseConsts(preference(context).getString(key(config), null));
		} catch (JSONException e) {
			return new HashMap<String, String>();
		}
	}

	public static String loadChecksum(SettingConfig config, Context context) {
		String data = preference(context).getString(key(config), null);
		try {
			return data == null ? "" : new JSONObject(data).optString("checksum");
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * The "consts" object of an answer as a map; empty for a null answer.
	 */
	public static Map<String, String> parseConsts(String data) throws JSONException {
		Map<String, String> consts = new HashMap<String, String>();
		if (data != null) {
			JSONObject json = new JSONObject(data).getJSONObject("consts");
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String name = keys.next();
				consts.put(name, json.getString(name));
			}
		}
		return consts;
	}
}
