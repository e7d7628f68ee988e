/*
 * Calls the social Natives entry points in a launched game and checks the text each native
 * callback receives through ShadowNatives. Callback arguments begin with three status numbers, for
 * example 0, 200, 0 on success and 1, 401, -1 when refused, and end with a JSON object that data
 * parses. Login tokens persist in a shared-preferences file, so a second launch in the same test
 * still finds them until clearToken or logout removes them.
 */
package com.cynovia.kakao;

import static com.ralnomex.kittypong.HostRunner.await;
import static com.ralnomex.kittypong.HostRunner.launchGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.cynovia.bubble.bubblebird;
import com.ralnomex.kittypong.HostRunner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ShadowNatives;
import standin.StandInServers;

@RunWith(HostRunner.class)
public class KakaoManagerTest {
    private bubblebird game;
    private SharedPreferences tokens;

    @Before
    public void setUp() throws Exception {
        game = launchGame();
        // The tests read the saved access and refresh tokens straight from this preference file.
        tokens = game.getSharedPreferences("com.ralnomex.bubblepang", 0);
    }

    /** The arguments of the native callback's next call, once it came. */
    private static String next(final String callback) {
        // The count taken first makes the helper return only a call that arrives after this point,
        // even when the same callback was answered earlier in the test.
        final int seen = ShadowNatives.callsTo(callback).size();
        await(() -> ShadowNatives.callsTo(callback).size() > seen);
        return ShadowNatives.callsTo(callback).get(seen);
    }

    private static JSONObject data(String call) throws Exception {
        // The payload is everything from the first '{'. A call with no '{' makes indexOf return
        // -1, and substring then throws.
        return new JSONObject(call.substring(call.indexOf('{')));
    }

    private String login() throws Exception {
        // The count is taken before Natives.login runs, so an answer that comes back quickly is
        // still treated as new and is not missed.
        int seen = ShadowNatives.callsTo("onLogin").size();
        Natives.login();
        await(() -> ShadowNatives.callsTo("onLogin").size() > seen);
        return ShadowNatives.callsTo("onLogin").get(seen);
    }

    @Test
    public void loginSavesTheTokensAndANewLaunchRestoresThemUntilCleared() throws Exception {
        assertFalse(Natives.hasTocken());
        String call = login();
        assertTrue(call, call.startsWith("0, 200, 0, "));
        assertEquals(data(call).getString("access_token"), tokens.getString("access_token", null));
        assertEquals(data(call).getString("refresh_token"), tokens.getString("refresh_token", null));
        assertTrue(Natives.hasTocken());

        launchGame();
        assertTrue(Natives.hasTocken());
        Natives.clearToken();
        // Clearing completes asynchronously, so the test waits for hasTocken to turn false before
        // it checks the preference.
        await(() -> !Natives.hasTocken());
        assertFalse(tokens.contains("access_token"));
    }

    @Test
    public void localUserRenamesTheIdCreatesMarblePopAndAsksForPush() throws Exception {
        Natives.localuser();
        // Before login, the callback carries the refused status and no user.
        assertTrue(next("onLocalUser").startsWith("1, 401, -1, "));   // not signed in

        login();
        // The info requests are counted before the call, so the await below waits for the request
        // that this localuser sends.
        int data = StandInServers.received("marblepop.zalvovan.net/marblepop/info").size();
        Natives.localuser();
        JSONObject user = data(next("onLocalUser"));
        assertEquals("88012345", user.getString("id"));
        // The server's user_id is renamed to id rather than copied, so only id remains.
        assertFalse(user.has("user_id"));
        assertEquals("88012345", bubblebird.getSocialInstance().getUserId());
        assertTrue(Natives.isMarblepopCreated());
        await(() -> StandInServers.received("marblepop.zalvovan.net/marblepop/info").size() > data);
        assertEquals("88012345", StandInServers.received("marblepop.zalvovan.net/marblepop/info").get(data).query.get("userId"));
        // A signed-in local user also starts the push registration service with the sender id as
        // an extra.
        Intent register = shadowOf(game.getApplication()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));
    }

    @Test
    public void friendsHaveTheirIdsRenamedInBothLists() throws Exception {
        login();
        Natives.friends();
        JSONObject friends = data(next("onFriends"));
        assertEquals("88000001", friends.getJSONArray("app_friends_info").getJSONObject(0).getString("id"));
        // The renaming covers both arrays, checked at index 0 of app_friends_info and index 1 of
        // friends_info.
        assertEquals("88000003", friends.getJSONArray("friends_info").getJSONObject(1).getString("id"));
        assertFalse(friends.toString().contains("user_id"));
    }

    @Test
    public void messagesReachFriendsOnly() throws Exception {
        login();
        Natives.message("88000002", "come and play");
        assertEquals("come and play", data(next("onMessage")).getString("message"));
        // 1234 is not a friend, so this message gets the refused status instead of an echo of its
        // text.
        Natives.messageCurPopup("1234", "hello");
        assertTrue(next("onMessageCurPopup").startsWith("1, 401, -1, "));
    }

    @Test
    public void logoutRemovesTheTokensAndUnregisterAnswers() throws Exception {
        login();
        Natives.logout();
        assertTrue(next("onLogout").startsWith("0, 200, 0, "));
        assertFalse(tokens.contains("access_token"));
        assertFalse(Natives.hasTocken());
        login();
        Natives.unregister();
        assertTrue(next("onUnregister").startsWith("0, 200, 0, "));
    }
}
