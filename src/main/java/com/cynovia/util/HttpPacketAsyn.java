package com.cynovia.util;

import android.net.Uri;
import android.os.AsyncTask;

import com.cynovia.Debug;
import com.cynovia.bubble.bubblebird;
import com.cynovia.kakao.Natives;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Posts a game packet (the first argument of execute) to the game server's URL. The answer goes to
 * native code on the GL thread through Natives.onRecvPacket: result 0 with the answer's body, or 1
 * with "" when the request failed. The command is the URL's last path segment.
 */
public class HttpPacketAsyn extends AsyncTask<String, Void, String> {
	private final String url;

	public HttpPacketAsyn(String url) {
		this.url = url;
	}

	@Override
	protected String doInBackground(String... body) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(body[0], "UTF-8"));
			return new DefaultHttpClient().execute(post, new BasicResponseHandler());
		} catch (Exception e) {
			Debug.error("sendPacket " + url + ": " + e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(final String answer) {
		final String command = Uri.parse(url).getLastPathSegment();
		bubblebird.getInstance().runOnGLThread(new Runnable() {
			public void run() {
				Natives.onRecvPacket(answer == null ? 1 : 0, command == null ? "" : command, answer == null ? "" : answer);
			}
		});
	}
}
