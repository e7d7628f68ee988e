/*
 * Drives MarblePop the way the game does, through the Natives entry points after
 * HostRunner.launchGame, and checks its requests, dialogs and logs. A create waits for a new
 * "marblePopCreateListener.isSuccess" log line, and dialogs are found through ShadowDialog and
 * searched with HostRunner.find. Outgoing traffic is read from StandInServers: getKey requests for
 * constants, the info request for game data, and tr log requests counted by domainSubCategory.
 * Recorded requests and log lines build up across tests, so each check counts from a baseline
 * taken just before it.
 */
package net.zalvovan.m.marblepop;

import static com.ralnomex.kittypong.HostRunner.await;
import static com.ralnomex.kittypong.HostRunner.find;
import static com.ralnomex.kittypong.HostRunner.launchGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.cynovia.kakao.Natives;
import com.ralnomex.kittypong.HostRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zalvovan.m.common.Result;
import net.zalvovan.m.gmc2.SettingConfig;
import net.zalvovan.m.marblepop.dialog.ExitDialog;
import net.zalvovan.m.marblepop.dialog.NoticeDialog;
import net.zalvovan.m.marblepop.dialog.WebViewDialog;
import net.zalvovan.m.marblepop.layout.ExitLayoutPortrait;
import net.zalvovan.m.marblepop.layout.WebViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.ShadowNatives;
import standin.StandInServers;

@RunWith(HostRunner.class)
public class MarblePopTest {
    /** Launches the game and signs in: the local user's answer creates MarblePop. */
    private static void create() throws Exception {
        // Counting before the launch makes the wait below end only on a success logged by this
        // create.
        int created = logged("MarblePop", "marblePopCreateListener.isSuccess");
        launchGame();
        // Login comes first and then the local user answer, which is what triggers the create.
        Natives.login();
        Natives.localuser();
        await(() -> logged("MarblePop", "marblePopCreateListener.isSuccess") > created);
    }

    private static int logged(String tag, String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) n++;
        }
        return n;
    }

    /**
     * Counts the tr log requests of one kind, such as "exit", "notice" or "webview".
     */
    private static int logs(String desc) {
        int n = 0;
        for (StandInServers.Request r : StandInServers.received("nlc.zalvovan.net/mobile/cms/tr")) {
            if (desc.equals(r.form.get("domainSubCategory"))) n++;
        }
        return n;
    }

    @Test
    public void createFetchesConstantsAndDataThenReusesStoredConstants() throws Exception {
        // Taking this baseline lets the two creates below be told apart.
        int keys = StandInServers.received("mmobileapi.zalvovan.net/v2/commonCs/getKey").size();
        create();
        StandInServers.Request data = last(StandInServers.received("marblepop.zalvovan.net/marblepop/info"));
        assertEquals("everypong", data.query.get("gameCode"));
        assertEquals("google", data.query.get("market"));
        assertEquals("kakao", data.query.get("platform"));
        assertEquals("88012345", data.query.get("userId"));

        create();
        List<StandInServers.Request> asked = StandInServers.received("mmobileapi.zalvovan.net/v2/commonCs/getKey");
        // Each create asks once for constants. The first sends an empty checksum because nothing
        // was stored yet, and the second sends the checksum stored by the first.
        assertEquals(keys + 2, asked.size());
        assertEquals("", asked.get(keys).form.get("checksum"));
        assertFalse(last(asked).form.get("checksum").isEmpty());
    }

    @Test
    public void exitPopupShowsItsButtonsAndTheGameImage() throws Exception {
        // asked for before any exit data has come (here, a create whose data cannot be had)
        for (String name : new String[]{"exitViewData", "exitDialog"}) {
            // Clearing these static fields makes the exit popup start with no exit data, as it
            // would in a fresh process.
            Field field = MarblePop.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        final List<Result> failed = new CopyOnWriteArrayList<Result>();
        // The game code "nogame" makes the data fetch fail, and that failure reaches the listener.
        MarblePop.create(launchGame(), "nogame", "1", "u1", new SettingConfig("marblePop", "ko_kr", "Android_v1.5.3", "real"),
                MarblePop.MarblePopType.FULL_SCREEN, failed::add, MarblePop.MarketValuesType.MVT_GOOGLE);
        await(() -> !failed.isEmpty());
        // Even without exit data, showExit must open an exit dialog, which is then closed.
        MarblePop.showExit(MarblePop.ExitType.PORTRAIT, null);
        await(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ExitLayoutPortrait.class).get(0).getCloseExitDialogButton().performClick();
        // the next one, once the data has come, is built from it
        create();
        // Taken after the normal create above has supplied the exit data, so only the exit log
        // from this popup is counted.
        int before = logs("exit");
        Natives.openExitPopup("kittypong");
        await(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The game button's image is loaded in the background, so the wait below polls until its
        // background is a bitmap with the expected pixel colour.
        final ExitLayoutPortrait layout = find(dialog.getWindow().getDecorView(), ExitLayoutPortrait.class).get(0);
        // the game button gets the image that exitView.game.imgUrl names
        await(() -> layout.getGameButton().getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) layout.getGameButton().getBackground()).getBitmap().getPixel(5, 5) == 0xFFFFB300);
        assertTrue(layout.getMoreGameButton().hasOnClickListeners());
        assertTrue(layout.getCloseExitDialogButton().hasOnClickListeners());
        // Closing the game calls the native exitGame once and sends one "exit" log.
        layout.getCloseGameButton().performClick();
        assertEquals(1, ShadowNatives.callsTo("exitGame").size());
        await(() -> logs("exit") == before + 1);
    }

    @Test
    public void noticeOpensTheListAndReportsItsClose() throws Exception {
        create();
        int before = logs("notice");
        Natives.openMarblePopNotice();
        // Runs the posted work that shows the notice dialog.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoticeDialog);
        WebView page = find(dialog.getWindow().getDecorView(), WebView.class).get(0);
        assertEquals("http://notice.zalvovan.net/notice/everypong/list", shadowOf(page).getLastLoadedUrl());
        // The first button found in the dialog is its close button.
        Button close = find(dialog.getWindow().getDecorView(), Button.class).get(0);
        assertEquals("X", close.getText().toString());
        close.performClick();
        assertFalse(dialog.isShowing());
        // Closing logs the close listener's success once under the "close" tag.
        assertEquals(1, logged("close", "marblepop noticeCloseListener.isSuccess"));
        await(() -> logs("notice") == before + 1);
        StandInServers.Request log = last(StandInServers.received("nlc.zalvovan.net/mobile/cms/tr"));
        // The log carries the game code, the user id, channel "1" and version "1.0.0".
        assertEquals("everypong", log.form.get("appId"));
        assertEquals("88012345", log.form.get("clientId"));
        assertEquals("1", log.form.get("channel"));
        assertEquals("1.0.0", log.form.get("ver"));
    }

    @Test
    public void webViewPopupShowsTheMainPagesInTurnAndKeepsNotToday() throws Exception {
        create();
        List<String> shown = showWebViews(true);
        // The pages appear in the order low, middle, high.
        assertEquals(List.of("low.html", "middle.html", "high.html"), shown);
        assertEquals(1, logged("close", "marblepop popupCloseListener.isSuccess"));
        // "middle" was checked "not today": the next popup leaves it out
        assertEquals(List.of("low.html", "high.html"), showWebViews(false));
    }

    /** Opens the popup and closes each page, checking "not today" on the middle one if asked. */
    private List<String> showWebViews(boolean checkMiddle) {
        int before = logs("webview");
        Natives.openMarblePopWebView();
        await(() -> ShadowDialog.getLatestDialog() instanceof WebViewDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebViewLayout layout = find(dialog.getWindow().getDecorView(), WebViewLayout.class).get(0);
        List<String> shown = new ArrayList<String>();
        // Each close click shows the next page, and the dialog is dismissed after the last page,
        // which ends the loop.
        while (dialog.isShowing()) {
            String url = shadowOf(layout.getWebView()).getLastLoadedUrl();
            shown.add(url.substring(url.lastIndexOf('/') + 1));
            // The "not today" box is hidden on high.html and shown on every other page.
            assertEquals(url.endsWith("high.html") ? View.INVISIBLE : View.VISIBLE, layout.getCheckBox().getVisibility());
            if (checkMiddle && url.endsWith("middle.html")) layout.getCheckBox().setChecked(true);
            layout.getCloseWebViewButton().performClick();
        }
        // One "webview" log is expected for each page closed.
        await(() -> logs("webview") == before + shown.size());
        return shown;
    }

    private static StandInServers.Request last(List<StandInServers.Request> requests) {
        return requests.get(requests.size() - 1);
    }
}
