package com.cynovia.kakao;

/**
 * The app's Kakao keys: placeholders until the app is registered.
 */
public class C {
    public static final String CLIENT_ID = "YOUR_KAKAO_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_KAKAO_CLIENT_SECRET";
    public static final String CLIENT_REDIRECT_URI = "kakaoYOUR_KAKAO_CLIENT_ID://exec";
}
