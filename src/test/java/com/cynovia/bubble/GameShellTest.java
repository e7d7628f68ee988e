/*
 * Robolectric tests that launch the game activity through HostRunner and drive it by calling the
 * static Natives bridge the way native code would. They then check the resulting views, intents,
 * alarms, notifications, files and recorded network traffic. Most calls are followed by idle(),
 * which runs the main looper's queued tasks, before anything is asserted. Calls back into native
 * code are read from ShadowNatives by name.
 */
package com.cynovia.bubble;

import static com.ralnomex.kittypong.HostRunner.await;
import static com.ralnomex.kittypong.HostRunner.find;
import static com.ralnomex.kittypong.HostRunner.launchGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cynovia.Util;
import com.cynovia.WebActivity;
import com.cynovia.kakao.Natives;
import com.cynovia.util.LoadingLayout;
import com.ralnomex.kittypong.HostRunner;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import standin.ShadowNatives;
import standin.StandInServers;

@RunWith(HostRunner.class)
public class GameShellTest {
    /**
     * A new game activity for each test, launched in setUp.
     */
    private bubblebird game;

    @Before
    public void setUp() throws Exception {
        game = launchGame();
    }

    /**
     * Runs every task queued on the main looper, so UI work queued by the preceding call has
     * finished before the assertions.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private WebView webView() {
        return find(game.getWindow().getDecorView(), WebView.class).get(0);
    }

    /**
     * Sends a back key-down straight to onKeyDown and returns whether the activity consumed it.
     */
    private boolean back() {
        return game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theWebViewOverlayIsPlacedHiddenShownAndRemovedAndTakesTheBackKey() {
        Natives.showWebView("http://marblepop.zalvovan.net/pages/event.html", 10, 20, 300, 400);
        idle();
        WebView page = webView();
        // The overlay is placed with FrameLayout margins, so its position is read from leftMargin
        // and topMargin rather than from the view's coordinates.
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) page.getLayoutParams();
        assertEquals(10, at.leftMargin);
        assertEquals(20, at.topMargin);
        assertEquals(300, at.width);
        assertEquals(400, at.height);
        assertEquals("http://marblepop.zalvovan.net/pages/event.html", shadowOf(page).getLastLoadedUrl());
        // hideWebView and visibleView switch between INVISIBLE and VISIBLE without removing the
        // view, so the same WebView reference stays valid.
        Natives.hideWebView();
        idle();
        assertEquals(View.INVISIBLE, page.getVisibility());
        Natives.visibleView();
        idle();
        assertEquals(View.VISIBLE, page.getVisibility());

        // With history, the back key goes back one page. Without it the key is still consumed, and
        // onWebviewPopup reaches native code exactly once.
        shadowOf(page).setCanGoBack(true);
        assertTrue(back());
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(false);
        assertTrue(back());
        assertEquals(1, ShadowNatives.callsTo("onWebviewPopup").size());

        Natives.invisibleView();
        idle();
        Natives.removeWebView();
        idle();
        assertTrue(find(game.getWindow().getDecorView(), WebView.class).isEmpty());

        Natives.showWebViewKeyInput("http://marblepop.zalvovan.net/pages/form.html", 0, 0, 100, 100);
        idle();
        assertTrue(webView().isFocusableInTouchMode());
        // Showing the notice page while the key-input page is up must still leave one WebView, so
        // the notice replaces it rather than stacking on it.
        Natives.showNoticeView("http://marblepop.zalvovan.net/pages/notice.html", 0, 0, 100, 100);
        idle();
        assertEquals(1, find(game.getWindow().getDecorView(), WebView.class).size());
    }

    @Test
    public void pagesOpenInTheBrowserOrInWebActivity() {
        // openUrl from native code starts an ACTION_VIEW intent for the URL. The activity's own
        // openUrl starts WebActivity, which loads that URL in its WebView.
        Natives.openUrl("http://mobile.example/games");
        idle();
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://mobile.example/games", browser.getDataString());

        game.openUrl("http://mobile.example/help");
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("http://mobile.example/help", shadowOf(find(page.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl());
    }

    @Test
    public void theLoadingOverlayShowsAtItsRectsAndTheOfferWallsCloseRemovesIt() {
        // Twelve numbers as three left, top, width, height rects: 0, 0, 480, 800, then 190, 350,
        // 100, 100, then 140, 460, 200, 40. The second and third match the margins and width
        // checked on children 1 and 2.
        Natives.addLoading(0, 0, 480, 800, 190, 350, 100, 100, 140, 460, 200, 40);
        idle();
        LoadingLayout loading = find(game.getWindow().getDecorView(), LoadingLayout.class).get(0);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(3, loading.getChildCount());
        FrameLayout.LayoutParams box = (FrameLayout.LayoutParams) loading.getChildAt(1).getLayoutParams();
        assertEquals(190, box.leftMargin);
        assertEquals(350, box.topMargin);
        assertEquals(200, loading.getChildAt(2).getLayoutParams().width);
        Natives.removeLoading();
        idle();
        assertEquals(0, loading.getChildCount());
        assertEquals(View.GONE, loading.getVisibility());

        Natives.addLoading(0, 0, 480, 800, 190, 350, 100, 100, 140, 460, 200, 40);
        // Loading is added again first, so the test can see it stay visible while the offer wall
        // dialog shows and turn GONE only once that dialog is dismissed.
        Natives.openAdpopcornIgaw(0, 0, 480, 800, 10, 10, 50, 50);
        idle();
        Dialog wall = ShadowDialog.getLatestDialog();
        assertTrue(wall.isShowing());
        assertEquals(View.VISIBLE, loading.getVisibility());
        wall.dismiss();
        idle();
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void theGamesLogsAndPacketsReachTheirServer() throws Exception {
        // Takes the count before sending, so the new body is read at that index even when earlier
        // requests were recorded.
        int logs = StandInServers.received("game.zalvovan.net/log/").size();
        Natives.sendLog("http://game.zalvovan.net/log/play", "{\"stage\":3}");
        idle();
        // Waits on the recorded count instead of asserting right after idle(), so the send can
        // finish off the main looper.
        await(() -> StandInServers.received("game.zalvovan.net/log/play").size() > logs);
        assertEquals("{\"stage\":3}", new String(StandInServers.received("game.zalvovan.net/log/play").get(logs).body, "UTF-8"));

        Natives.sendPacket("http://game.zalvovan.net/packet/ranking", "{\"seq\":41}");
        // The reply reaches native code as one string, "status, name, body": here status 0, the
        // last path segment "ranking", then JSON with seq 42 for the 41 sent.
        await(() -> ShadowNatives.callsTo("onRecvPacket").size() == 1);
        String answer = ShadowNatives.callsTo("onRecvPacket").get(0);
        assertTrue(answer, answer.startsWith("0, ranking, "));
        assertEquals(42, new JSONObject(answer.substring(answer.indexOf('{'))).getInt("seq"));
        // A path with no handler gives status 1 and an empty body after the name.
        Natives.sendPacket("http://game.zalvovan.net/nothing/ranking", "{}");
        await(() -> ShadowNatives.callsTo("onRecvPacket").size() == 2);
        assertEquals("1, ranking, ", ShadowNatives.callsTo("onRecvPacket").get(1));
    }

    @Test
    public void aReminderAlarmPostsItsNotificationAndResumeCancelsTheAlarms() {
        // The arguments are a delay in seconds, URL-encoded title and text, and a request code.
        // 3600 puts the trigger one hour after the current time, and each %20 comes back as a
        // space in the notification.
        Natives.startAlram("3600", "Come%20back", "Your%20energy%20is%20full", "1");
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(ShadowSystem.currentTimeMillis() + 3600 * 1000L, alarm.getTriggerAtMs());
        int pending = bubblebird.getPendingNotificationsCount();
        shadowOf(alarms).fireAlarm(alarm);
        idle();
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Come back", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your energy is full", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(pending + 1, bubblebird.getPendingNotificationsCount());

        Natives.startAlram("60", "a", "b", "0");
        Natives.startAlram("60", "a", "b", "2");
        // callActivityOnResume runs the activity's own onResume, which is expected to cancel the
        // alarms and clear the pending count.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
        // only request codes 0 and 1 are cancelled
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(0, bubblebird.getPendingNotificationsCount());
    }

    @Test
    public void deviceAndStoreHelpersDoWhatTheySay() throws Exception {
        // Each store link is a details URI carrying the package id, both for the game itself and
        // for a missing app, which excuteApp falls back to.
        Natives.openMarket();
        idle();
        assertEquals("market://details?id=com.ralnomex.kittypong", shadowOf(game).getNextStartedActivity().getDataString());

        assertFalse(Natives.isInstalledApp("com.other.game"));
        Natives.excuteApp("com.other.game");
        idle();
        assertEquals("market://details?id=com.other.game", shadowOf(game).getNextStartedActivity().getDataString());
        // Once the package has a launcher activity, excuteApp starts that activity instead of
        // opening the store.
        install("com.other.game", true);
        assertTrue(Natives.isInstalledApp("com.other.game"));
        Natives.excuteApp("com.other.game");
        idle();
        assertEquals("com.other.game", shadowOf(game).getNextStartedActivity().getComponent().getPackageName());

        assertFalse(Natives.isInstallCheatApp("gamekiller,gamecih"));
        // With false the package gets no launcher entry. Its name contains "gamecih", one of the
        // comma-separated names checked, so the cheat check now reports true.
        install("cn.x.gamecih.pro", false);
        assertTrue(Natives.isInstallCheatApp("gamekiller,gamecih"));
        // The emulator check is expected to follow whether os.version mentions x86.
        assertEquals(String.valueOf(System.getProperty("os.version")).contains("x86"), Natives.isBlueStacks());
        assertTrue(Natives.createSubDir("save"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "everypong/save").isDirectory());
        assertEquals("CNT-7", Natives.startnmss("user7", "CNT-7"));

        String saved = new File(game.getFilesDir(), "save.txt").getPath();
        assertTrue(Util.saveFile(saved, "level 7"));
        StringBuilder text = new StringBuilder();
        assertTrue(Util.loadFile(saved, text));
        assertEquals("level 7", text.toString());
        // An empty file is loaded on another thread with a five-second limit, so a load that never
        // returns fails the test instead of hanging it, and the text must read back empty with
        // true.
        Util.saveFile(saved, "");
        StringBuilder empty = new StringBuilder();
        assertTrue(Executors.newSingleThreadExecutor().submit(() -> Util.loadFile(saved, empty)).get(5, TimeUnit.SECONDS));
        assertEquals("", empty.toString());
        // None of the helpers above may start an activity not already taken by
        // getNextStartedActivity.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /**
     * Registers a package with the shadow package manager. With launcher true it also adds a
     * MAIN/LAUNCHER activity named after the package plus ".Main", so that package resolves to
     * something startable.
     */
    private void install(String packageName, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(game.getPackageManager()).installPackage(info);
        if (launcher) {
            ResolveInfo main = new ResolveInfo();
            main.activityInfo = new ActivityInfo();
            main.activityInfo.packageName = packageName;
            main.activityInfo.name = packageName + ".Main";
            shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), main);
            shadowOf(game.getPackageManager()).addActivityIfNotPresent(new ComponentName(packageName, packageName + ".Main"));
        }
    }
}
