package net.zalvovan.m.marblepop;

import static com.ralnomex.kittypong.HostRunner.await;
import static com.ralnomex.kittypong.HostRunner.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.ralnomex.kittypong.HostRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.zalvovan.m.common.Result;
import net.zalvovan.m.gmc2.SettingConfig;
import net.zalvovan.m.marblepop.dialog.ExitDialog;
import net.zalvovan.m.marblepop.dialog.NoticeDialog;
import net.zalvovan.m.marblepop.dialog.WebViewDialog;
import net.zalvovan.m.marblepop.layout.ExitLayoutPortrait;
import net.zalvovan.m.marblepop.layout.WebViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServers;

@RunWith(HostRunner.class)
public class MarblePopTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Result create() {
        final AtomicReference<Result> got = new AtomicReference<Result>();
        assertTrue(MarblePop.create(activity, "everypong", "1", "user7",
                new SettingConfig("marblePop", "ko_kr", "Android_v1.5.3", "real"),
                MarblePop.MarblePopType.FULL_SCREEN, got::set, MarblePop.MarketValuesType.MVT_GOOGLE));
        await(() -> got.get() != null);
        return got.get();
    }

    private static int logs(String desc) {
        int n = 0;
        for (StandInServers.Request r : StandInServers.received("nlc.zalvovan.net/mobile/cms/tr")) {
            if (desc.equals(r.form.get("domainSubCategory"))) n++;
        }
        return n;
    }

    @Test
    public void createFetchesConstantsAndDataThenReusesStoredConstants() {
        int keys = StandInServers.received("mmobileapi.zalvovan.net/v2/commonCs/getKey").size();
        assertTrue(create().isSuccess());
        StandInServers.Request data = last(StandInServers.received("marblepop.zalvovan.net/marblepop/info"));
        assertEquals("everypong", data.query.get("gameCode"));
        assertEquals("google", data.query.get("market"));
        assertEquals("kakao", data.query.get("platform"));
        assertEquals("user7", data.query.get("userId"));

        assertTrue(create().isSuccess());
        List<StandInServers.Request> asked = StandInServers.received("mmobileapi.zalvovan.net/v2/commonCs/getKey");
        assertEquals(keys + 2, asked.size());
        assertEquals("", asked.get(keys).form.get("checksum"));
        assertFalse(last(asked).form.get("checksum").isEmpty());
    }

    @Test
    public void exitPopupShowsItsButtonsAndTheGameImage() {
        assertTrue(create().isSuccess());
        final AtomicReference<View> exited = new AtomicReference<View>();
        int before = logs("exit");
        MarblePop.showExit(MarblePop.ExitType.PORTRAIT, exited::set);
        await(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final ExitLayoutPortrait layout = find(dialog.getWindow().getDecorView(), ExitLayoutPortrait.class).get(0);
        // the game button gets the image that exitView.game.imgUrl names
        await(() -> layout.getGameButton().getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) layout.getGameButton().getBackground()).getBitmap().getPixel(5, 5) == 0xFFFFB300);
        assertTrue(layout.getMoreGameButton().hasOnClickListeners());
        assertTrue(layout.getCloseExitDialogButton().hasOnClickListeners());
        layout.getCloseGameButton().performClick();
        assertTrue(exited.get() != null);
        await(() -> logs("exit") == before + 1);
    }

    @Test
    public void noticeOpensTheListAndReportsItsClose() {
        assertTrue(create().isSuccess());
        final List<MarblePop.CloseViewType> closed = new ArrayList<MarblePop.CloseViewType>();
        int before = logs("notice");
        MarblePop.showNotice(closed::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoticeDialog);
        WebView page = find(dialog.getWindow().getDecorView(), WebView.class).get(0);
        assertEquals("http://notice.zalvovan.net/notice/everypong/list", shadowOf(page).getLastLoadedUrl());
        Button close = find(dialog.getWindow().getDecorView(), Button.class).get(0);
        assertEquals("X", close.getText().toString());
        close.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(MarblePop.CloseViewType.CLOSE_TYPE_NOTICE, closed.get(0));
        await(() -> logs("notice") == before + 1);
        StandInServers.Request log = last(StandInServers.received("nlc.zalvovan.net/mobile/cms/tr"));
        assertEquals("everypong", log.form.get("appId"));
        assertEquals("user7", log.form.get("clientId"));
        assertEquals("1", log.form.get("channel"));
        assertEquals("1.0.0", log.form.get("ver"));
    }

    @Test
    public void webViewPopupShowsTheMainPagesInTurnAndKeepsNotToday() {
        assertTrue(create().isSuccess());
        final List<MarblePop.CloseViewType> closed = new ArrayList<MarblePop.CloseViewType>();
        List<String> shown = showWebViews(closed, true);
        assertEquals(List.of("low.html", "middle.html", "high.html"), shown);
        assertEquals(List.of(MarblePop.CloseViewType.CLOSE_TYPE_POPUP), closed);
        // "middle" was checked "not today": the next popup leaves it out
        assertEquals(List.of("low.html", "high.html"), showWebViews(closed, false));
    }

    /** Opens the popup and closes each page, checking "not today" on the middle one if asked. */
    private List<String> showWebViews(List<MarblePop.CloseViewType> closed, boolean checkMiddle) {
        int before = logs("webview");
        MarblePop.showWebView(MarblePop.WebViewLocation.GAME_MAIN, MarblePop.WebViewType.FULL_SCREEN, closed::add);
        await(() -> ShadowDialog.getLatestDialog() instanceof WebViewDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebViewLayout layout = find(dialog.getWindow().getDecorView(), WebViewLayout.class).get(0);
        List<String> shown = new ArrayList<String>();
        while (dialog.isShowing()) {
            String url = shadowOf(layout.getWebView()).getLastLoadedUrl();
            shown.add(url.substring(url.lastIndexOf('/') + 1));
            assertEquals(url.endsWith("high.html") ? View.INVISIBLE : View.VISIBLE, layout.getCheckBox().getVisibility());
            if (checkMiddle && url.endsWith("middle.html")) layout.getCheckBox().setChecked(true);
            layout.getCloseWebViewButton().performClick();
        }
        await(() -> logs("webview") == before + shown.size());
        return shown;
    }

    private static StandInServers.Request last(List<StandInServers.Request> requests) {
        return requests.get(requests.size() - 1);
    }
}
