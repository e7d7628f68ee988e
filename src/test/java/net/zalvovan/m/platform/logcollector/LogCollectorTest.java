/*
 * Tests LogCollector.call. A log map that has a logType is posted with device fields added, under
 * a path named by that type, and a map without logType is not sent. Both calls are made before the
 * wait, so the final count shows that the untyped map was dropped.
 */
package net.zalvovan.m.platform.logcollector;

import static com.ralnomex.kittypong.HostRunner.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ralnomex.kittypong.HostRunner;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.StandInServers;

@RunWith(HostRunner.class)
public class LogCollectorTest {

    @Test
    public void postsTheLogWithDeviceFieldsAndDropsOneWithoutType() throws Exception {
        StandInServers.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Counting from this baseline ignores log requests recorded earlier in the run.
        int before = StandInServers.received("logs.example/mobile/").size();
        HashMap<String, String> untyped = new HashMap<String, String>();
        untyped.put("event", "none");
        LogCollector.call(activity, untyped);
        HashMap<String, String> log = new HashMap<String, String>();
        log.put("logType", "game");
        log.put("event", "start");
        LogCollector.call(activity, log);
        await(() -> StandInServers.received("logs.example/mobile/").size() > before);
        // Gives a second request time to arrive if the untyped map had been sent after all.
        Thread.sleep(200);
        assertEquals(before + 1, StandInServers.received("logs.example/mobile/").size());
        // The typed log goes to the path for its logType, "game".
        StandInServers.Request sent = StandInServers.received("logs.example/mobile/game/tr").get(0);
        assertEquals("start", sent.form.get("event"));
        // os and appVer are added by LogCollector, since the map held only logType and event.
        assertEquals("android", sent.form.get("os"));
        assertEquals("1.0", sent.form.get("appVer"));
    }
}
