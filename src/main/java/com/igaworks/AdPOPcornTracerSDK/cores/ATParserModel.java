/*
 * Parsing is separate from construction: the constructor only keeps the text, and the getters
 * return false, 0 and null until AnalyzeActivateResponse has run.
 */
package com.igaworks.AdPOPcornTracerSDK.cores;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the tracer server's activation answer: {"Result": bool, "ResultCode": int, "ResultMsg": text}.
 */
public class ATParserModel {
	private String response;
	private boolean result;
	private int resultCode;
	private String message;

	public ATParserModel(String response) {
		this.response = response;
	}

	/**
	 * getBoolean and getInt throw JSONException when Result or ResultCode is missing or not
	 * convertible, while optString turns a missing ResultMsg into "", never null.
	 */
	public void AnalyzeActivateResponse() throws JSONException {
		JSONObject json = new JSONObject(response);
		result = json.getBoolean("Result");
		resultCode = json.getInt("ResultCode");
		message = json.optString("ResultMsg");
	}

	public boolean GetActivateResponseResult() {
		return result;
	}

	public int GetActivateResponseResultCode() {
		return resultCode;
	}

	public String GetActivateResponseMessage() {
		return message;
	}
}
