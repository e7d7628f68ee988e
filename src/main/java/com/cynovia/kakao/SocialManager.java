/*
 * Contract for the social backend that Natives reaches through bubblebird.getSocialInstance(). It
 * covers tokens, login, user and friend queries, logout, unregister and messaging. KakaoManager
 * implements it and reports asynchronous results through Natives callbacks.
 */
package com.cynovia.kakao;

import android.app.Activity;
import android.content.Intent;

public interface SocialManager {
    public String getUserId();

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void init(Activity activity) throws Exception;

    public boolean hasTockens();

    public void login();

    public void localUser();

    public void friends();

    public void logout();

    public void unregister();

    public void message(String id, String message);

    public void messageCurPopup(String id, String message);

    public void sendPaymentInfo(float price, String currency);

    public void clearTocken();
}
