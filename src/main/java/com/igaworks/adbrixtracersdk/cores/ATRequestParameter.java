/*
 * getATRequestParameter keeps one shared instance whose in-memory keys outlive context changes.
 * base() assembles the fields common to every request from those keys and fresh preference reads,
 * and each public builder adds its own members to it. The builders return text only, so nothing is
 * sealed or sent here.
 */
package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.igaworks.adbrixtracersdk.standalone.OpenUDID_manager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the tracker requests carry. The keys are set in memory at every session start; the referral
 * info, the user info, the launch count and the completed conversions are kept in preferences.
 * The get...Parameter methods build the JSON text that ATAESGetTrackParam seals into "j".
 */
public class ATRequestParameter {
	/**
	 * One preference file holds referrer_ck, referrer_sn, referral_key, user_no, user_no_saved_at,
	 * conversion_cache and app_launch_count. The completeConversions file is separate and is only
	 * read here.
	 */
	private static final String PREFS = "adbrixParameter";
	private static final String COMPLETE_CONVERSIONS = "completeConversions";
	private static ATRequestParameter instance;

	private Context context;
	private String appKey;
	private String mc;
	private String activityName;
	private String marketPlace;
	private boolean securityEnable;
	private String hashkey;

	public ATRequestParameter(Context context) {
		// The application context is stored when there is one, so the shared instance does not
		// hold on to the Context it was given.
		this.context = application(context);
	}

	private static Context application(Context context) {
		return context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	/** The one instance of the process, kept with the keys the last session start set. */
	public static synchronized ATRequestParameter getATRequestParameter(Context context) {
		if (instance == null) instance = new ATRequestParameter(context);
		// Each call replaces the context but keeps the keys set earlier, so a later caller sees
		// the last appKey, hashkey and the other keys.
		instance.context = application(context);
		return instance;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppkey() {
		return appKey;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public void setMarketPlace(String marketPlace) {
		this.marketPlace = marketPlace;
	}

	public void setSecurity_enable(boolean securityEnable) {
		this.securityEnable = securityEnable;
	}

	public void setHashkey(String hashkey) {
		this.hashkey = hashkey;
	}

	public String getHashkey() {
		return hashkey;
	}

	/** The install referrer's conversion key and session number. */
	public void setReferralInfo(String conversionKey, String sessionNo) {
		// commit writes at once, so a request built right after reads the new values.
		prefs().edit().putString("referrer_ck", conversionKey).putString("referrer_sn", sessionNo).commit();
	}

	/** "unknown" until the tracker has given one. */
	public String getReferralKey() {
		return prefs().getString("referral_key", "unknown");
	}

	public void setADBrixUserInfo_ReferralKey(String referralKey) {
		prefs().edit().putString("referral_key", referralKey).commit();
	}

	public void setADBrixUserInfo(String userNo, long savedAt) {
		prefs().edit().putString("user_no", userNo).putLong("user_no_saved_at", savedAt).commit();
	}

	/** Marks a conversion as completed. */
	public void setConversionCache(String conversionKey) {
		// The stored set is copied before adding, because a set returned by getStringSet must not
		// be changed in place. Adding a key already present leaves the stored set as it was.
		Set<String> keys = new HashSet<String>(getConversionCache());
		keys.add(conversionKey);
		prefs().edit().putStringSet("conversion_cache", keys).commit();
	}

	public Set<String> getConversionCache() {
		return prefs().getStringSet("conversion_cache", new HashSet<String>());
	}

	public void increaseAppLaunchCount() {
		// With the default of 0, the first call stores 1.
		prefs().edit().putInt("app_launch_count", getAppLaunchCount() + 1).commit();
	}

	public int getAppLaunchCount() {
		return prefs().getInt("app_launch_count", 0);
	}

	/** Conversions reached on this device whose completion the tracker has not answered yet. */
	public ArrayList<String> getCompleteConversions() {
		// Only the keys of that file are used, and the list's order follows the map's iteration,
		// not the order of writing.
		return new ArrayList<String>(context.getSharedPreferences(COMPLETE_CONVERSIONS, Context.MODE_PRIVATE).getAll().keySet());
	}

	public String getTrackingParameterForADBrix(Context context, ArrayList<String> activityInfoList) throws JSONException {
		return getTrackingParameterForADBrix(context, activityInfoList, null);
	}

	public String getTrackingParameterForADBrix(Context context, ArrayList<String> activityInfoList, ArrayList<String> completeConversions) throws JSONException {
		JSONObject json = base().put("activities", activities(activityInfoList));
		// A null list leaves complete_conversions out, while an empty list still sends [].
		if (completeConversions != null) json.put("complete_conversions", new JSONArray(completeConversions));
		return json.toString();
	}

	public String getCompleteParameterForADBrix(ArrayList<String> activityInfoList) throws JSONException {
		return base().put("activities", activities(activityInfoList)).toString();
	}

	public String getDemographicParameter() throws JSONException {
		JSONArray demographics = new JSONArray();
		// Each stored value must be the text of a JSON object: a non-String value throws
		// ClassCastException and bad text throws JSONException.
		for (Object demo : context.getSharedPreferences("demoForTracking", Context.MODE_PRIVATE).getAll().values()) {
			demographics.put(new JSONObject((String) demo));
		}
		return base().put("demographics", demographics).toString();
	}

	public String getReferrerTrackingParameter(Context context, ArrayList<String> activityInfoList) throws JSONException {
		// With no referrer info saved, conversion_key and session_no are sent as "".
		return base().put("conversion_key", prefs().getString("referrer_ck", ""))
				.put("session_no", prefs().getString("referrer_sn", ""))
				.put("activities", activities(activityInfoList)).toString();
	}

	private JSONObject base() throws JSONException {
		// JSONObject.put with a null value drops the key, so a key never set, such as mc, is left
		// out of the JSON rather than sent as null.
		return new JSONObject().put("appkey", appKey).put("mc", mc).put("activity", activityName)
				.put("market", marketPlace).put("security", securityEnable)
				.put("openudid", OpenUDID_manager.getOpenUDID()).put("referral_key", getReferralKey())
				.put("user_no", prefs().getString("user_no", "")).put("app_launch_count", getAppLaunchCount())
				.put("model", Build.MODEL).put("os_version", Build.VERSION.RELEASE);
	}

	/** The activity records are JSON members without their braces, as ADBrixManager writes them. */
	private static JSONArray activities(List<String> activityInfoList) throws JSONException {
		JSONArray activities = new JSONArray();
		if (activityInfoList != null) {
			// For example, the record "name":"tutorial" becomes {"name":"tutorial"}. A record that
			// is not valid members throws JSONException and stops the whole parameter build.
			for (String info : activityInfoList) activities.put(new JSONObject("{" + info + "}"));
		}
		return activities;
	}
}
