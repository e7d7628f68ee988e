package zalvovan.mobile.banner;

import static com.ralnomex.kittypong.HostRunner.await;
import static com.ralnomex.kittypong.HostRunner.find;
import static com.ralnomex.kittypong.HostRunner.launchGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynovia.bubble.bubblebird;
import com.cynovia.kakao.Natives;
import com.ralnomex.kittypong.HostRunner;
import com.ralnomex.kittypong.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.StandInServers;
import zalvovan.mobile.httpConnector.NMBannerHttpConnector;

@RunWith(HostRunner.class)
public class ZalvovanBannerTest {
    /**
     * Reads back, through Robolectric's shadow, which drawable resource the bookmark's background
     * was made from, so its state can be compared with R.drawable ids.
     */
    private static int bookmarkImage(ImageButton bookmark) {
        return shadowOf(bookmark.getBackground()).getCreatedFromResId();
    }

    @Test
    public void theGamesBannerShowsThePickedItemSlidesOpensTheLinkAndIsRemoved() throws Exception {
        bubblebird game = launchGame();
        // Counts the impression requests already recorded before this banner exists, so the
        // request at index shown is the first one this banner makes, even if earlier work sent
        // some.
        int shown = StandInServers.received("nls.adserver.example/pv.asp").size();
        Natives.addBanner();
        // Runs the queued main-thread work so the banner added through the native bridge is
        // attached before the view tree is searched.
        idle();
        final ZalvovanBanner banner = find(game.getWindow().getDecorView(), ZalvovanBanner.class).get(0);
        await(() -> banner.getVisibility() == View.VISIBLE);
        final ImageView image = find(banner, ImageView.class).get(0);
        assertTrue(image.getDrawable() != null);
        ImageButton bookmark = find(banner, ImageButton.class).get(0);
        // Advances the main looper's clock by half a second, by which time the bookmark is
        // expected to show its show image; half a second after the click it is expected back on
        // its plain down image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.drawable.bookmark_down_show, bookmarkImage(bookmark));
        // the impression of the item with probability 5, never the one with 0
        await(() -> StandInServers.received("nls.adserver.example/pv.asp").size() > shown);
        StandInServers.Request pv = StandInServers.received("nls.adserver.example/pv.asp").get(shown);
        assertEquals("RDKITTY", pv.query.get("nls_rdcode"));
        assertEquals("everypong", pv.query.get("nls_media"));

        bookmark.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.drawable.bookmark_down, bookmarkImage(bookmark));

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1), with down time and event time both now, is enough for
        // the banner to open its link; no ACTION_UP is sent.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // getNextStartedActivity takes the oldest intent the activity started that has not yet
        // been read, so this is the link the touch opened.
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals("http://mobile.example/games/kittypong", opened.getDataString());
        await(() -> !StandInServers.received("nrd.adserver.example/RDKITTY.rd").isEmpty());
        assertEquals("everypong", StandInServers.received("nrd.adserver.example/RDKITTY.rd").get(0).query.get("media"));

        // After removal and one idle pass, no banner may remain anywhere in the decor view.
        Natives.removeBanner();
        idle();
        assertTrue(find(game.getWindow().getDecorView(), ZalvovanBanner.class).isEmpty());
    }

    /**
     * Runs all main-looper tasks that are due now, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aListTheServerCannotGiveLeavesTheBannerHiddenAndOneFromALayoutLoads() throws Exception {
        StandInServers.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        // With game code nogame the list request is expected to fail, so this banner must stay
        // invisible.
        final ZalvovanBanner banner = new ZalvovanBanner(activity, "nogame");
        banner.setBannerType(0);
        layout.addView(banner, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(layout);
        banner.loadBanner();
        await(() -> !StandInServers.received("m.api.adserver.example/banner").isEmpty());
        // The await only shows that the list request reached the server; the pause gives the
        // answer time to come back before the looper runs and visibility is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // an rd-code GET that cannot be sent says so
        assertEquals(NMBannerHttpConnector.FAIL, new NMBannerHttpConnector("http://bad host/").sendDataGet());

        // one inflated from a layout, its bookmark set before its type, loads and shows
        final ZalvovanBanner inflated = new ZalvovanBanner(activity, Robolectric.buildAttributeSet().build());
        inflated.setBookmarkButtonType(3);
        inflated.setGameCode("everypong");
        inflated.setBannerType(0);
        layout.addView(inflated, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inflated.loadBanner();
        // Unlike the first banner this one must become visible, with its game code given by
        // setGameCode because the attribute-set constructor takes none.
        await(() -> inflated.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.drawable.bookmark_down_show, bookmarkImage(find(inflated, ImageButton.class).get(0)));
    }
}
