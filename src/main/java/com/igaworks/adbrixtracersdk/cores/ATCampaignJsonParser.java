/*
 * Parsing is separate from construction: the getters return false, null and 0 until
 * AnalyzeCampaignActivityResponse has run, and a JSONException from it can leave some fields
 * already filled.
 */
package com.igaworks.adbrixtracersdk.cores;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the eventcomplete answer: {"Result": bool, "Data": {"campaign_activity": [..], "is_popup":
 * bool, "title", "message", "max_step", "current_step"}}. Data may be absent.
 */
public class ATCampaignJsonParser {
	private final String response;
	private boolean result;
	private List<String> campaignActivity;
	private boolean isPopUp;
	private String title;
	private String message;
	private int maxStep;
	private int currentStep;

	public ATCampaignJsonParser(String response) {
		this.response = response;
	}

	public void AnalyzeCampaignActivityResponse() throws JSONException {
		JSONObject json = new JSONObject(response);
		result = json.getBoolean("Result");
		JSONObject data = json.optJSONObject("Data");
		// With no Data object only result is set; every other field keeps its default.
		if (data == null) return;
		JSONArray activities = data.optJSONArray("campaign_activity");
		if (activities != null) {
			// campaignActivity stays null, not empty, when the array is missing, so callers must
			// check for null.
			campaignActivity = new ArrayList<String>();
			for (int i = 0; i < activities.length(); i++) campaignActivity.add(activities.getString(i));
		}
		isPopUp = data.optBoolean("is_popup");
		// The null fallback makes a missing title or message come back as null rather than "".
		title = data.optString("title", null);
		message = data.optString("message", null);
		// optInt gives 0 for a missing or non-numeric step.
		maxStep = data.optInt("max_step");
		currentStep = data.optInt("current_step");
	}

	public boolean getResult() {
		return result;
	}

	public List<String> getCampaignActivity() {
		return campaignActivity;
	}

	public boolean getIsPopUp() {
		return isPopUp;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public int getMaxStep() {
		return maxStep;
	}

	public int getCurrentStep() {
		return currentStep;
	}
}
