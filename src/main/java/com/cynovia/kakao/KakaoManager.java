/*
 * Implements the social-login contract on top of the Kakao SDK client. It keeps one client, saves
 * its access and refresh tokens in a private shared preferences file, and turns each SDK request
 * (login, local user, friends, logout, unregister, messages) into a callback into native code.
 * Each request builds a KakaoResponseHandler. Its onComplete or onError turns the JSON result into
 * a string and posts the matching Natives call onto the GL thread, tagged COMPLETE or ERROR. init
 * must run before the other methods, because it creates the client, restores saved tokens and
 * builds the login handler and message metadata they read.
 */
package com.cynovia.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.kakao.api.Logger;
import com.cynovia.Debug;
import com.cynovia.bubble.bubblebird;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KakaoManager implements SocialManager {

    /**
     * Created once, by the first init call. The request methods dereference it without a check, so
     * they need init to have run first.
     */
    private Kakao mKakao = null;
    /**
     * Replaced on every init call. It is the context for the per-request handlers and for login
     * and sendMessage, and it opens the preferences file in logout and clearTocken.
     */
    private Activity mActivity = null;

    /**
     * Result codes passed as the first argument of every Natives callback: COMPLETE from an
     * onComplete handler and ERROR from an onError handler.
     */
    public final int COMPLETE = 0;
    public final int ERROR = 1;

    /**
     * Sent with every message and messageCurPopup call. It holds two entries, one for android and
     * one for ios with devicetype phone, each with an empty executeurl.
     */
    private ArrayList<Map<String, String>> metaInfo;

    /**
     * Shared by login and onActivityResult, so a login result that comes back through an activity
     * result still reports through the same Natives.onLogin path.
     */
    private KakaoResponseHandler loginResponseHandler = null;

    /**
     * Set only by a successful localUser response and returned by getUserId; it stays null until
     * that response arrives.
     */
    private String userId = null;
    private String nickname = null;

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before init, mKakao is null, and activity results are dropped instead of dereferenced.
        if (mKakao != null) {
            mKakao.onActivityResult(requestCode, resultCode, data, mActivity, loginResponseHandler);
        }
    }

    @Override
    public void init(Activity activity) throws Exception {
        // The activity is updated on every call, but the client, listener, handlers and metadata
        // are built only on the first call, so later calls keep handlers built with the first
        // activity.
        mActivity = activity;
        if (mKakao == null) {
            mKakao = new Kakao(activity, C.CLIENT_ID, C.CLIENT_SECRET, C.CLIENT_REDIRECT_URI);
            // The SDK log level follows the app's debug flag.
            mKakao.setLogLevel(Debug.isDebugMode() ? Kakao.LogLevel.Debug : Kakao.LogLevel.Release);
            final SharedPreferences pref = activity.getSharedPreferences("com.ralnomex.bubblepang", Context.MODE_PRIVATE);
            // The SDK reports new tokens through this listener. A pair is saved only when both
            // tokens are non-empty, so an empty or partial pair never overwrites the stored one.
            Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {
                @Override
                public void onSetTokens(final String accessToken, final String refreshToken) {
                    Logger.getInstance().e("onSetTokens");
                    if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
                        // commit writes synchronously and returns only after the write, so the
                        // tokens are on disk before the callback ends.
                        pref.edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).commit();
                    }
                }
            };
            mKakao.setTokenListener(tokenListener);

            // On first run both lookups return the null default, and those nulls are handed to the
            // SDK unchanged.
            String accessToken = pref.getString("access_token", null);
            String refreshToken = pref.getString("refresh_token", null);
            mKakao.setTokens(accessToken, refreshToken);

            loginResponseHandler = new KakaoResponseHandler(mActivity) {
                @Override
                public void onComplete(int httpStatus, final int kakaoStatus, JSONObject result) {
                    // A null result becomes an empty string, so native code receives a non-null
                    // string in this handler.
                    final String res = (result == null ? "" : result.toString());
                    // The native callback is posted to the GL thread instead of being called on
                    // the thread that delivered this SDK callback.
                    bubblebird.getInstance().runOnGLThread(new Runnable() {
                        public void run() {
                            Natives.onLogin(COMPLETE, httpStatus, kakaoStatus, res);
                        }
                    });
                }

                @Override
                public void onError(int httpStatus, final int kakaoStatus, JSONObject result) {
                    final String res = (result == null ? "" : result.toString());
                    bubblebird.getInstance().runOnGLThread(new Runnable() {
                        public void run() {
                            Natives.onLogin(ERROR, httpStatus, kakaoStatus, res);
                        }
                    });
                }
            };

            metaInfo = new ArrayList<Map<String, String>>();
            Map<String, String> metaInfoAndroid = new HashMap<String, String>();
            metaInfoAndroid.put("os", "android");
            metaInfoAndroid.put("executeurl", "");
            metaInfo.add(metaInfoAndroid);

            Map<String, String> metaInfoIos = new HashMap<String, String>();
            metaInfoIos.put("os", "ios");
            metaInfoIos.put("devicetype", "phone");
            metaInfoIos.put("executeurl", "");
            metaInfo.add(metaInfoIos);
        }
    }

    @Override
    public boolean hasTockens() {
        // Throws NullPointerException if init has not run, because mKakao is still null.
        return mKakao.hasTokens();
    }

    @Override
    public void login() {
        // The response reaches loginResponseHandler either directly or through onActivityResult,
        // which passes the same handler to the SDK.
        mKakao.login(mActivity, loginResponseHandler);
    }

    @Override
    public void localUser() {
        // A new handler is built on every call. On success it stores userId and nickname, rewrites
        // the JSON, and hands userId to the offerwall launcher and createMarblepop before
        // reporting.
        KakaoResponseHandler localUserHandler = new KakaoResponseHandler(mActivity) {
            @Override
            public void onComplete(int httpStatus, final int kakaoStatus, JSONObject result) {
                try {
                    // optString returns an empty string when user_id is absent, so userId becomes
                    // an empty string rather than null. A null result throws here instead, and
                    // that case is handled by the catch below.
                    userId = result.optString("user_id");
                    nickname = result.optString("nickname");
                    // Renames the key and always stores a string. For example,
                    // {"user_id":42,"nickname":"a"} becomes {"nickname":"a","id":"42"}, the same
                    // id key the friends handler produces.
                    result.put("id", result.optString("user_id"));
                    result.remove("user_id");

                    AdPOPcornLauncher.setUsn(bubblebird.getInstance(), userId);
                    bubblebird.getInstance().createMarblepop(userId);
                } catch (Exception e) {
                    // Any failure discards the whole payload. Native code then gets an empty
                    // string, still tagged COMPLETE.
                    Debug.alter(e.getMessage());
                    result = null;
                }
                
                // Push registration runs after every successful response, even when the parsing
                // above failed.
                bubblebird.getInstance().registerPush();

                final String res = (result == null ? "" : result.toString());
                bubblebird.getInstance().runOnGLThread(new Runnable() {
                    public void run() {
                        Natives.onLocalUser(COMPLETE, httpStatus, kakaoStatus, res);
                    }
                });
            }

            @Override
            public void onError(int httpStatus, final int kakaoStatus, JSONObject result) {
                final String res = (result == null ? "" : result.toString());
                bubblebird.getInstance().runOnGLThread(new Runnable() {
                    public void run() {
                        Natives.onLocalUser(ERROR, httpStatus, kakaoStatus, res);
                    }
                });
            }
        };

        mKakao.localUser(localUserHandler);
    }

    @Override
    public void friends() {
        // Both arrays are required: if either key is missing, getJSONArray throws and the whole
        // payload is replaced by an empty string, still tagged COMPLETE.
        KakaoResponseHandler friendsHandler = new KakaoResponseHandler(mActivity) {
            @Override
            public void onComplete(int httpStatus, final int kakaoStatus, JSONObject result) {
                try {
                    // app_friends_info
                    JSONArray appFriendArray = result.getJSONArray("app_friends_info");
                    // friends_info
                    JSONArray friendArray = result.getJSONArray("friends_info");
                    {
                        // Applies the same user_id to id rename as localUser to each app friend.
                        // For example, [{"user_id":"7"}] becomes [{"id":"7"}].
                        int i = 0;
                        int n = appFriendArray.length();
                        for (; i < n; i++) {
                            JSONObject friend = appFriendArray.getJSONObject(i);
                            if (friend != null) {
                                friend.put("id", friend.optString("user_id"));
                                friend.remove("user_id");
                            }
                        }
                    }
                    {
                        // Applies the same rename to the second list. Entries are edited in place
                        // inside result, so the string built below carries both changes.
                        int i = 0;
                        int n = friendArray.length();
                        for (; i < n; i++) {
                            JSONObject friend = friendArray.getJSONObject(i);
                            if (friend != null) {
                                friend.put("id", friend.optString("user_id"));
                                friend.remove("user_id");
                            }
                        }
                    }
                } catch (Exception e) {
                    Debug.alter(e.getMessage());
                    result = null;
                }

                // Guarded separately, so a failure while posting is only logged and does not
                // escape the SDK callback.
                try {
                    final String res = (result == null ? "" : result.toString());
                    bubblebird.getInstance().runOnGLThread(new Runnable() {
                        public void run() {
                            Natives.onFriends(COMPLETE, httpStatus, kakaoStatus, res);
                        }
                    });
                } catch (Exception e) {
                    Debug.alter(e.getMessage());
                }
            }

            @Override
            public void onError(int httpStatus, final int kakaoStatus, JSONObject result) {
                final String res = (result == null ? "" : result.toString());
                bubblebird.getInstance().runOnGLThread(new Runnable() {
                    public void run() {
                        Natives.onFriends(ERROR, httpStatus, kakaoStatus, res);
                    }
                });
            }
        };
        mKakao.friends(friendsHandler);
    }

    @Override
    public void logout() {
        mKakao.logout(new KakaoResponseHandler(mActivity) {
            @Override
            public void onComplete(int httpStatus, final int kakaoStatus, JSONObject result) {
                // Saved tokens are removed only on a successful logout; on error the stored pair
                // stays.
                final SharedPreferences pref = mActivity.getSharedPreferences("com.ralnomex.bubblepang", Context.MODE_PRIVATE);
                pref.edit().remove("access_token").remove("refresh_token").commit();

                final String res = result.toString();
                bubblebird.getInstance().runOnGLThread(new Runnable() {
                    public void run() {
                        Natives.onLogout(COMPLETE, httpStatus, kakaoStatus, res);
                    }
                });
            }

            @Override
            public void onError(int httpStatus, final int kakaoStatus, JSONObject result) {
                final String res = result.toString();
                bubblebird.getInstance().runOnGLThread(new Runnable() {
                    public void run() {
                        Natives.onLogout(ERROR, httpStatus, kakaoStatus, res);
                    }
                });
            }
        });
    }

    @Override
    public void unregister() {
        // Unlike logout, neither branch of unregister touches the stored tokens.
        mKakao.unregister(new KakaoResponseHandler(mActivity) {
            @Override
            public void onComplete(int httpStatus, final int kakaoStatus, JSONObject result) {

                final String res = result.toString();
                bubblebird.getInstance().runOnGLThread(new Runnable() {
                    public void run() {
                        Natives.onUnregister(COMPLETE, httpStatus, kakaoStatus, res);
                    }
                });
            }

            @Override
            public void onError(int httpStatus, final int kakaoStatus, JSONObject result) {

                final String res = result.toString();
                bubblebird.getInstance().runOnGLThread(new Runnable() {
                    public void run() {
                        Natives.onUnregister(ERROR, httpStatus, kakaoStatus, res);
                    }
                });
            }
        });
    }

    @Override
    public void message(String id, String message) {
        // Sends to the given friend id with the metaInfo built in init. The false flag is passed
        // to sendMessage unchanged.
        mKakao.sendMessage(mActivity, new KakaoResponseHandler(mActivity) {
            @Override
            public void onComplete(int httpStatus, final int kakaoStatus, JSONObject result) {

                Debug.print("message : onComplete : httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);

                final String res = result.toString();
                bubblebird.getInstance().runOnGLThread(new Runnable() {
                    public void run() {
                        Natives.onMessage(COMPLETE, httpStatus, kakaoStatus, res);
                    }
                });
            }

            @Override
            public void onError(int httpStatus, final int kakaoStatus, JSONObject result) {

                Debug.error("message : onError : httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);

                final String res = result.toString();
                bubblebird.getInstance().runOnGLThread(new Runnable() {
                    public void run() {
                        Natives.onMessage(ERROR, httpStatus, kakaoStatus, res);
                    }
                });
            }
        }, id, false, message, metaInfo);
    }

    @Override
    public void messageCurPopup(String id, String message) {
        // Makes the same request as message but reports through Natives.onMessageCurPopup, so
        // native code can tell which call a reply belongs to. Its log lines reuse the message
        // prefix.
        mKakao.sendMessage(mActivity, new KakaoResponseHandler(mActivity) {
            @Override
            public void onComplete(int httpStatus, final int kakaoStatus, JSONObject result) {

                Debug.print("message : onComplete : httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);

                final String res = result.toString();
                bubblebird.getInstance().runOnGLThread(new Runnable() {
                    public void run() {
                        Natives.onMessageCurPopup(COMPLETE, httpStatus, kakaoStatus, res);
                    }
                });
            }

            @Override
            public void onError(int httpStatus, final int kakaoStatus, JSONObject result) {

                Debug.error("message : onError : httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);

                final String res = result.toString();
                bubblebird.getInstance().runOnGLThread(new Runnable() {
                    public void run() {
                        Natives.onMessageCurPopup(ERROR, httpStatus, kakaoStatus, res);
                    }
                });
            }
        }, id, false, message, metaInfo);
    }

    /**
     * Ignores both arguments and returns without making any request.
     */
    @Override
    public void sendPaymentInfo(float price, String currency) {
        // Do not support
    }

    @Override
    public void clearTocken() {
        // Clears tokens locally, without an SDK request. It removes the stored pair and also
        // resets the client's in-memory tokens, so both stores agree.
        SharedPreferences pref = mActivity.getSharedPreferences("com.ralnomex.bubblepang", Context.MODE_PRIVATE);
        pref.edit().remove("access_token").remove("refresh_token").commit();
        mKakao.setTokens(null, null);
    }

    /**
     * Not part of SocialManager. It ignores the bitmap and returns.
     */
    public void startPostStoryActivity(Bitmap bitmap) {
        // Do not support
    }
}
