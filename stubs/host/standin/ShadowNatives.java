/*
 * STAND-IN for the game's native half (the engine and the game's C++, library "game", are not
 * rebuilt): Robolectric turns Natives' native methods into calls to this shadow
 * (robolectric.properties). It records each call with its arguments, in order, and answers
 * isDevServer with a setting.
 */
package standin;

import com.cynovia.kakao.Natives;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Natives.class)
public class ShadowNatives {
    /** Each call as "name(arg, arg, ...)". */
    public static final List<String> calls = new ArrayList<String>();
    /** What isDevServer answers. */
    public static boolean devServer = false;

    /**
     * Every shadowed callback below only appends its name and arguments here and returns, whereas
     * the native method it replaces runs native code in the game's library, so no game state
     * changes in this stub.
     */
    private static synchronized void record(String name, Object... args) {
        String call = Arrays.toString(args);
        calls.add(name + "(" + call.substring(1, call.length() - 1) + ")");
    }

    /** The calls to one method so far, as their argument lists. */
    public static synchronized List<String> callsTo(String name) {
        List<String> found = new ArrayList<String>();
        for (String call : calls) {
            if (call.startsWith(name + "(")) found.add(call.substring(name.length() + 1, call.length() - 1));
        }
        return found;
    }

    @Implementation
    protected static boolean isDevServer() {
        // Answers the static devServer setting, false unless a run sets it, rather than anything
        // computed on the native side.
        return devServer;
    }

    @Implementation
    protected static void onWebviewPopup() {
        record("onWebviewPopup");
    }

    @Implementation
    protected static void onInit(String storagePath, String error, String version) {
        record("onInit", storagePath, error, version);
    }

    @Implementation
    protected static void onLogin(int result, int httpStatus, int kakaoStatus, String data) {
        record("onLogin", result, httpStatus, kakaoStatus, data);
    }

    @Implementation
    protected static void onLocalUser(int result, int httpStatus, int kakaoStatus, String data) {
        record("onLocalUser", result, httpStatus, kakaoStatus, data);
    }

    @Implementation
    protected static void onFriends(int result, int httpStatus, int kakaoStatus, String data) {
        record("onFriends", result, httpStatus, kakaoStatus, data);
    }

    @Implementation
    protected static void onMessage(int result, int httpStatus, int kakaoStatus, String data) {
        record("onMessage", result, httpStatus, kakaoStatus, data);
    }

    @Implementation
    protected static void onMessageCurPopup(int result, int httpStatus, int kakaoStatus, String data) {
        record("onMessageCurPopup", result, httpStatus, kakaoStatus, data);
    }

    @Implementation
    protected static void onLogout(int result, int httpStatus, int kakaoStatus, String data) {
        record("onLogout", result, httpStatus, kakaoStatus, data);
    }

    @Implementation
    protected static void onUnregister(int result, int httpStatus, int kakaoStatus, String data) {
        record("onUnregister", result, httpStatus, kakaoStatus, data);
    }

    @Implementation
    protected static void onRecvPacket(int result, String command, String data) {
        record("onRecvPacket", result, command, data);
    }

    @Implementation
    protected static void onBuy(int result, int errorNumebr, String productId, String orderId) {
        record("onBuy", result, errorNumebr, productId, orderId);
    }

    @Implementation
    protected static void onConsume(int result, int errorNumebr, String productId, String orderId) {
        record("onConsume", result, errorNumebr, productId, orderId);
    }

    @Implementation
    protected static void exitGame() {
        record("exitGame");
    }

    @Implementation
    protected static void setStartGameType(int result) {
        record("setStartGameType", result);
    }

    @Implementation
    protected static void onInit2(String ver, String sub_ver, String server_list_url, int mode, String country) {
        record("onInit2", ver, sub_ver, server_list_url, mode, country);
    }
}
