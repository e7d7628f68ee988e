package com.cynovia.util;

import android.os.AsyncTask;

import com.cynovia.Debug;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Posts a log body from the game to its URL off the main thread. The answer is not used.
 */
public class LogAsyn extends AsyncTask<String, Void, Void> {
	private final String url;
	private final String body;

	public LogAsyn(String url, String body) {
		this.url = url;
		this.body = body;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(body, "UTF-8"));
			new DefaultHttpClient().execute(post, new BasicResponseHandler());
		} catch (Exception e) {
			Debug.error("sendLog " + url + ": " + e.getMessage());
		}
		return null;
	}
}
