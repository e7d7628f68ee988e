/*
 * STAND-IN for the Kakao SDK's client and its sign-in service (not rebuilt). Login issues a new
 * token pair at once; the other calls answer from the signed-in state, with an error when no
 * tokens are set. The profile and the friends come from a JSON data file: the classpath resource
 * named by the system property "kakao.standin" (default "standin/kakao.json", from
 * stubs/host/data), or a file at that path. Answers arrive on the main thread.
 */
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Kakao {
    public enum LogLevel { Debug, Release }

    public interface KakaoTokenListener {
        void onSetTokens(String accessToken, String refreshToken);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private KakaoTokenListener tokenListener;
    private String accessToken;
    private String refreshToken;

    /**
     * This stub stores none of the client id, secret or redirect URI, which the SDK's real client
     * uses to identify the app to the sign-in service.
     */
    public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
    }

    /**
     * The level is ignored here, whereas the SDK's client uses it to decide how much it logs.
     */
    public void setLogLevel(LogLevel level) {
    }

    public void setTokenListener(KakaoTokenListener listener) {
        tokenListener = listener;
    }

    public void setTokens(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public boolean hasTokens() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken);
    }

    public void login(Activity activity, final KakaoResponseHandler handler) {
        setTokens(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        if (tokenListener != null) tokenListener.onSetTokens(accessToken, refreshToken);
        answer(handler, true, json("access_token", accessToken, "refresh_token", refreshToken));
    }

    /** Login completes at once, so no activity result is the stand-in's. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler handler) {
    }

    public void localUser(KakaoResponseHandler handler) {
        if (signedIn(handler)) answer(handler, true, data().optJSONObject("profile"));
    }

    public void friends(KakaoResponseHandler handler) {
        if (signedIn(handler)) answer(handler, true, data().optJSONObject("friends"));
    }

    public void logout(KakaoResponseHandler handler) {
        if (signedIn(handler)) {
            setTokens(null, null);
            answer(handler, true, json("status", "logged out"));
        }
    }

    public void unregister(KakaoResponseHandler handler) {
        if (signedIn(handler)) {
            setTokens(null, null);
            answer(handler, true, json("status", "unregistered"));
        }
    }

    /** Reaches only a friend of the signed-in user. */
    public void sendMessage(Context context, KakaoResponseHandler handler, String receiverId, boolean secret, String message,
            ArrayList<Map<String, String>> metaInfo) {
        if (!signedIn(handler)) return;
        String friends = String.valueOf(data().optJSONObject("friends"));
        if (friends.contains("\"user_id\":\"" + receiverId + "\"")) {
            answer(handler, true, json("receiver_id", receiverId, "message", message, "os_count", String.valueOf(metaInfo.size())));
        } else {
            answer(handler, false, json("error", "not a friend: " + receiverId));
        }
    }

    private boolean signedIn(KakaoResponseHandler handler) {
        if (hasTokens()) return true;
        answer(handler, false, json("error", "not signed in"));
        return false;
    }

    private void answer(final KakaoResponseHandler handler, final boolean ok, final JSONObject result) {
        main.post(new Runnable() {
            public void run() {
                if (ok && result != null) handler.onComplete(200, 0, result);
                else handler.onError(ok ? 500 : 401, -1, result == null ? json("error", "no data") : result);
            }
        });
    }

    private static JSONObject data() {
        String name = System.getProperty("kakao.standin", "standin/kakao.json");
        try (InputStream in = new File(name).isFile() ? new FileInputStream(name)
                : Kakao.class.getClassLoader().getResourceAsStream(name)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static JSONObject json(String... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) json.put(pairs[i], pairs[i + 1]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
