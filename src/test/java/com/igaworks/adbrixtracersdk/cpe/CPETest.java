/*
 * Checks the CPE campaign code from three sides. JSON2ScheduleConverter turns campaign JSON into
 * CPESchedule objects. CPECompletionHandler counts trigger visits against the Robolectric clock
 * until a conversion completes. CPEProgressHandler shows progress as a toast and posts a
 * notification. The trigger test puts its schedule in the static ADBrixTracer.scheduleList for the
 * handler to read, and judges the outcome from two places: the "completeConversions" preferences,
 * keyed by conversion key, and the Campaign/Complete request that StandInServers records. Time
 * moves only when the main looper is idled, so intervals and daily resets pass without real
 * waiting.
 */
package com.igaworks.adbrixtracersdk.cpe;

import static com.ralnomex.kittypong.HostRunner.await;
import static com.ralnomex.kittypong.HostRunner.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.igaworks.adbrixtracersdk.cores.ADBrixTracer;
import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;
import com.igaworks.adbrixtracersdk.db.CPESessionImpressionDAO;
import com.igaworks.adbrixtracersdk.json.JSON2ScheduleConverter;
import com.igaworks.adbrixtracersdk.model.CPESchedule;
import com.ralnomex.kittypong.HostRunner;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

@RunWith(HostRunner.class)
public class CPETest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void schedulesParseAndABadEntryIsSkipped() {
        // Only the first entry is well formed; the second has a non-numeric ConversionKey, so the
        // converter skips it and the list holds one schedule.
        List<CPESchedule> schedules = JSON2ScheduleConverter.json2Schedule("{\"Data\":["
                + "{\"Name\":\"a\",\"CampaignType\":3,\"ConversionKey\":7,\"ParentConversionKey\":6,"
                + "\"Segments\":[{\"key\":\"age\",\"val\":[\"1\",\"2\"]}],"
                + "\"Trigger\":{\"Group\":\"ret\",\"Activity\":\"visit\",\"Count\":2,\"ResetData\":null,\"CompleteToastmsec\":500},"
                + "\"DisplayData\":{\"type\":\"image\",\"url\":\"http://i\"}},"
                + "{\"Name\":\"bad\",\"ConversionKey\":\"not a number\"}]}");
        assertEquals(1, schedules.size());
        CPESchedule a = schedules.get(0);
        // The numeric ConversionKey 7 comes back as the string "7".
        assertEquals("7", a.getConversionKey());
        assertEquals("6", a.getParentConversionKey());
        assertEquals(2, a.getTrigger().getCount());
        // ResetData is JSON null and reads back as 0.
        assertEquals(0, a.getTrigger().getResetData());
        assertEquals(500, a.getTrigger().getCompleteToastMSec());
        assertEquals("http://i", a.getDisplayData().getUrl());
        assertEquals(1, a.getSegments().size());
        // Input that is not JSON gives an empty list rather than an exception.
        assertTrue(JSON2ScheduleConverter.json2Schedule("not json").isEmpty());
    }

    @Test
    public void aTriggerHonoursItsIntervalSessionAndReset() throws Exception {
        StandInServers.start();
        // One schedule with key 1004 needs two counted visits to group "ret", activity "visit", at
        // least 60000 ms apart; because Continue is false its count restarts in a new session, and
        // it resets daily.
        ADBrixTracer.scheduleList = JSON2ScheduleConverter.json2Schedule("{\"Data\":[{\"ConversionKey\":1004,"
                + "\"Trigger\":{\"Group\":\"ret\",\"Activity\":\"visit\",\"Count\":2,\"Intervalmsec\":60000,"
                + "\"Continue\":false,\"ResetType\":\"day\",\"ResetData\":1}}]}");
        ATRequestParameter parameter = ATRequestParameter.getATRequestParameter(app);
        parameter.setAppKey("YOUR_ADBRIX_APP_KEY");
        parameter.setHashkey("YOUR_ADBRIX_HASH_KEY");
        ADBrixTracer tracer = new ADBrixTracer("YOUR_ADBRIX_APP_KEY", "YOUR_ADBRIX_HASH_KEY", "google", false, false, app);
        // StandInServers keeps every request it has received, so the later wait compares against
        // this count rather than against zero.
        int completes = StandInServers.received("api.tracker.example/v1/Campaign/Complete").size();

        // This visit counts 1 and the next, within 60 s, is ignored. After 61 s and a cleared
        // session the count restarts at 1, and after two days the reset restarts it at 1 again.
        // Only the visit 61 s after that reaches 2 and completes.
        visit(parameter, tracer);
        visit(parameter, tracer);   // within the interval: not counted
        assertFalse(pending());
        idle(Duration.ofSeconds(61));
        // Clearing the impression data is what starts a new session here.
        CPESessionImpressionDAO.getInstance().clearImpressionData(app);   // a new session
        visit(parameter, tracer);   // counts from 1 again: the trigger does not continue
        assertFalse(pending());
        idle(Duration.ofDays(2));
        visit(parameter, tracer);   // a day has passed: the count is reset
        assertFalse(pending());
        idle(Duration.ofSeconds(61));
        visit(parameter, tracer);
        // Reaching Count 2 stores key 1004 in the pending preferences at once; the completion
        // request and the conversion cache entry arrive asynchronously, hence the waits below.
        assertTrue(pending());
        await(() -> StandInServers.received("api.tracker.example/v1/Campaign/Complete").size() > completes);
        await(() -> parameter.getConversionCache().contains("1004"));
    }

    private void visit(ATRequestParameter parameter, ADBrixTracer tracer) {
        CPECompletionHandler.checkAndComplete(app, "ret", "visit", parameter, tracer, null);
    }

    private boolean pending() {
        return app.getSharedPreferences("completeConversions", Context.MODE_PRIVATE).contains("1004");
    }

    /**
     * idleFor runs posted tasks and advances the Robolectric clock by the given time, and that
     * clock is what the interval and reset checks read.
     */
    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void progressShowsAsAToastAndANotificationCanBePosted() {
        // With 4 and 2 the toast must read 50 %, that is 2 of 4 done.
        CPEProgressHandler.makeToastPopup(app, "Level up", "Reach level 3", 4, 2, 0);
        boolean percent = false;
        // The toast view is searched recursively because the text view holding the percentage sits
        // somewhere inside its layout.
        for (TextView text : find(ShadowToast.getLatestToast().getView(), TextView.class)) {
            percent |= text.getText().toString().equals("Progress 50 % done");
        }
        assertTrue(percent);

        CPEProgressHandler.setNotification(app, "Reward", "Your reward is ready");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 0.
        Notification posted = shadowOf(manager).getNotification(0);
        assertEquals("Reward", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your reward is ready", posted.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }
}
