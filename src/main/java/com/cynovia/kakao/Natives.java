/*
 * Static bridge between the Android activity and native code. The non-native methods forward
 * requests to bubblebird.getInstance() or to its SocialManager from getSocialInstance(). Most of
 * them post the work with runOnMainThread and return at once, so results come back later. Methods
 * that return a value, plus sendPacket and startAlram, run straight through on the caller's
 * thread. The native methods are callbacks into native code, and KakaoManager invokes the social
 * ones on the GL thread.
 */
package com.cynovia.kakao;

import android.content.Intent;
import android.net.Uri;

import com.cynovia.bubble.bubblebird;
import com.cynovia.util.HttpPacketAsyn;
import com.cynovia.util.LogAsyn;

public class Natives {
    
    /**
     * Runs on the caller's thread. A clearToken posted just before may not have run yet, so this
     * can still report the old tokens.
     */
    public static boolean hasTocken() {
        return bubblebird.getSocialInstance().hasTockens();
    }
    
    /**
     * Posted to the main thread, so this returns before the tokens are actually cleared.
     */
    public static void clearToken() {
        bubblebird.getInstance().runOnMainThread(new Runnable(){
            @Override
            public void run() {
                bubblebird.getSocialInstance().clearTocken();
            }
        });
    }
    
    public static boolean isInstallCheatApp(final String apps) {
        return bubblebird.getInstance().isInstallCheatApp(apps);
    }

    /**
     * Returns immediately; the outcome arrives later through onLogin.
     */
    public static void login() {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getSocialInstance().login();
            }
        });
    }

    /**
     * The outcome arrives later through onLocalUser, with user_id already renamed to id in the
     * JSON string.
     */
    public static void localuser() {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getSocialInstance().localUser();
            }
        });
    }

    /**
     * The outcome arrives later through onFriends, with every friend entry's user_id renamed to
     * id, or an empty string if parsing failed.
     */
    public static void friends() {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getSocialInstance().friends();
            }
        });
    }

    /**
     * The outcome arrives later through onLogout; stored tokens are removed only when it succeeds.
     */
    public static void logout() {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getSocialInstance().logout();
            }
        });
    }

    /**
     * The outcome arrives later through onUnregister.
     */
    public static void unregister() {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getSocialInstance().unregister();
            }
        });
    }

    /**
     * The outcome arrives later through onMessage.
     */
    public static void message(final String id, final String message) {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getSocialInstance().message(id, message);
            }
        });
    }

    /**
     * The outcome arrives later through onMessageCurPopup.
     */
    public static void messageCurPopup(final String id, final String message) {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getSocialInstance().messageCurPopup(id, message);
            }
        });
    }

    public static void buy(final String id) {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().buy(id);
            }
        });
    }

    public static void consume(final String id) {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().consume(id);
            }
        });
    }

    /**
     * Takes currency first, while SocialManager.sendPaymentInfo takes price first. The arguments
     * are swapped when forwarded, and KakaoManager ignores both.
     */
    public static void sendPaymentInfo(String currency, final float price) {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getSocialInstance().sendPaymentInfo(price, currency);
            }
        });
    }

    public static void openMarket() {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().openMarket();
            }
        });
    }

    /**
     * The LogAsyn task is created and started on the main thread, and the fixed "test" array is
     * passed to execute unchanged.
     */
    public static void sendLog(String url, String body) {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                LogAsyn logAsyn = new LogAsyn(url, body);
                logAsyn.execute(new String[]{"test"});
            }
        });
    }

    /**
     * Starts an ACTION_VIEW intent for the parsed URL from the activity, so the system picks the
     * app that opens it.
     */
    public static void openUrl(String weburl) {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(weburl));
                bubblebird.getInstance().startActivity(browserIntent);
            }
        });
    }

    public static void showWebView(String url, int x, int y, int w, int h) {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().showWebView(url, x, y, w, h);
            }
        });
    }

    public static void showWebViewKeyInput(String url, int x, int y, int w, int h) {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().showWebViewKeyInput(url, x, y, w, h);
            }
        });
    }

    public static void removeWebView() {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().removeWebView();
            }
        });
    }

    public static void invisibleView() {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().invisibleView();
            }
        });
    }

    public static void visibleView() {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().visibleView();
            }
        });
    }

    public static void addBanner() {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().addBanner();
            }
        });
    }

    public static void removeBanner() {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().removeBanner();
            }
        });
    }

    public static void showNoticeView(String url, int x, int y, int w, int h) {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().showNoticeView(url, x, y, w, h);
            }
        });
    }

    /**
     * Posts the same bubblebird.invisibleView call as invisibleView, so it hides the view rather
     * than removing it; removeWebView is the separate removal call.
     */
    public static void hideWebView() {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().invisibleView();
            }
        });
    }

    /**
     * Not posted to the main thread: the HttpPacketAsyn task is created and executed on the
     * caller's thread, with body as its single argument.
     */
    public static void sendPacket(String url, String body) {
        HttpPacketAsyn p = new HttpPacketAsyn(url);
        p.execute(new String[]{body});
    }

    public static boolean hasPurchase(String id) {
        return bubblebird.getInstance().hasPurchase(id);
    }

    /**
     * Reads the activity's is_createmarblepop field directly on the caller's thread, with no
     * posting.
     */
    public static boolean isMarblepopCreated() {
        return bubblebird.getInstance().is_createmarblepop;
    }

    public static void openExitPopup(String appname) {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().openExitPopup(appname);
            }
        });
    }

    public static boolean createSubDir(String dirname) {
        return bubblebird.getInstance().createSubDir(dirname);
    }

    public static void openAdpopcornIgaw(int wall_x, int wall_y, int wall_w, int wall_h, int ad_x, int ad_y, int ad_w, int ad_h) {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().openAdpopcornIgaw(wall_x, wall_y, wall_w, wall_h, ad_x, ad_y, ad_w, ad_h);
            }
        });
    }

    public static void openMarblePopWebView() {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().openMarblePopWebView();
            }
        });
    }

    public static void openMarblePopNotice() {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().openMarblePopNotice();
            }
        });
    }

    public static void excuteApp(String packagename) {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().excuteApp(packagename);
            }
        });
    }

    public static void openMarketByPackageName(String packagename) {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().openMarketByPackageName(packagename);
            }
        });

    }

    public static boolean isBlueStacks()
    {
        return bubblebird.getInstance().isBlueStacks();
    }

    public static boolean isInstalledApp(String packagename)
    {
        return bubblebird.getInstance().isInstalledApp(packagename);
    }

    /**
     * Empty body: returns without doing anything.
     */
    public static void DetectAppFalsification() {
    }

    /**
     * Runs synchronously. The delay and request code stay strings and are forwarded without
     * parsing.
     */
    public static void startAlram(String delaySeconds, String title, String msg, String strRequestCode)
    {
        bubblebird.getInstance().startAlarm(delaySeconds, title, msg, strRequestCode);
    }

    /**
     * Three rectangles (x, y, width, height each), forwarded in order.
     */
    public static void addLoading(int x0, int y0, int width0, int height0,
                                    int x1, int y1, int width1, int height1,
                                    int x2, int y2, int width2, int height2)
    {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                bubblebird.getInstance().addLoading(x0, y0, width0, height0,
                                                   x1, y1, width1, height1,
                                                   x2, y2, width2, height2);
            }
        });
    }

    public static void removeLoading()
    {
        bubblebird.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                bubblebird.getInstance().removeLoading();
            }
        });
    }

    /**
     * Synchronous; returns the activity's string result straight to the caller.
     */
    public static String startnmss(String contextNm, String cntntsCd)
    {
        return bubblebird.getInstance().startnmss(contextNm, cntntsCd);
    }



    // native methods
    public native static void onWebviewPopup();

    public native static void onInit(String storagePath, String error, String version);

    /**
     * Each social callback receives COMPLETE (0) or ERROR (1), the HTTP and SDK statuses, and the
     * JSON payload as a string, which is empty when no result was available.
     */
    public native static void onLogin(int result, int httpStatus, int kakaoStatus, String data);

    public native static void onLocalUser(int result, int httpStatus, int kakaoStatus, String data);

    public native static void onFriends(int result, int httpStatus, int kakaoStatus, String data);

    public native static void onMessage(int result, int httpStatus, int kakaoStatus, String data);

    public native static void onMessageCurPopup(int result, int httpStatus, int kakaoStatus, String data);

    public native static void onLogout(int result, int httpStatus, int kakaoStatus, String data);

    public native static void onUnregister(int result, int httpStatus, int kakaoStatus, String data);

    public native static void onRecvPacket(int result, String command, String data);

    public native static void onBuy(int result, int errorNumebr, String productId, String orderId);

    public native static void onConsume(int result, int errorNumebr, String productId, String orderId);

    public native static void exitGame();

    public native static void setStartGameType(int result);

    public native static boolean isDevServer();

    public native static void onInit2(String ver, String sub_ver, String server_list_url, int mode, String country);
}
