package zalvovan.mobile.banner;

import static com.ralnomex.kittypong.HostRunner.await;
import static com.ralnomex.kittypong.HostRunner.find;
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

import com.ralnomex.kittypong.HostRunner;
import com.ralnomex.kittypong.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.StandInServers;

@RunWith(HostRunner.class)
public class ZalvovanBannerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ZalvovanBanner addBanner(String gameCode) throws Exception {
        RelativeLayout layout = new RelativeLayout(activity);
        ZalvovanBanner banner = new ZalvovanBanner(activity, gameCode);
        banner.setBookmarkButtonImage(R.drawable.bookmark_down_show, R.drawable.bookmark_down);
        banner.setBannerType(0);
        banner.setBookmarkButtonType(3);
        banner.setBookmarkButtonPadding(10);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(banner, params);
        activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        banner.loadBanner();
        return banner;
    }

    private static int bookmarkImage(ImageButton bookmark) {
        return shadowOf(bookmark.getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsThePickedBannerSlidesItsBookmarkAndOpensTheLink() throws Exception {
        int shown = StandInServers.received("nls.adserver.example/pv.asp").size();
        final ZalvovanBanner banner = addBanner("everypong");
        await(() -> banner.getVisibility() == View.VISIBLE);
        final ImageView image = find(banner, ImageView.class).get(0);
        assertTrue(image.getDrawable() != null);
        ImageButton bookmark = find(banner, ImageButton.class).get(0);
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
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://mobile.example/games/kittypong", opened.getDataString());
        await(() -> !StandInServers.received("nrd.adserver.example/RDKITTY.rd").isEmpty());
        assertEquals("everypong", StandInServers.received("nrd.adserver.example/RDKITTY.rd").get(0).query.get("media"));
    }

    @Test
    public void aListTheServerCannotGiveLeavesTheBannerHidden() throws Exception {
        final ZalvovanBanner banner = addBanner("nogame");
        await(() -> !StandInServers.received("m.api.adserver.example/banner").isEmpty());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }
}
