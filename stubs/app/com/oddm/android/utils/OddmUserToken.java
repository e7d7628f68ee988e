/*
 * STAND-IN for the ODDM user-token library: a token made once per install and kept in the app's
 * preferences.
 */
package com.oddm.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OddmUserToken {
    private final SharedPreferences preferences;

    private OddmUserToken(Context context) {
        preferences = context.getSharedPreferences("oddm_user_token", Context.MODE_PRIVATE);
    }

    public static OddmUserToken getInstance(Context context) {
        return new OddmUserToken(context);
    }

    public String getUserToken() {
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).commit();
        }
        return token;
    }
}
