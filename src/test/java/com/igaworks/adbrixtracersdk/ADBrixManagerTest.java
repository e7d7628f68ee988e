/*
 * Runs ADBrixManager sessions against the tracker that StandInServers serves. Activities recorded
 * during a session are buffered in the activityForTracking preferences and sent together to the
 * tracking path when the session ends. A new start within a minute continues the session. Other
 * tests cover the manifest media key, the install referrer, demographics, and conversion triggers
 * that complete campaigns. Refused completions wait in ConversionDAOForRetryCompletion and are
 * resent at each new session for up to three retries.
 */
package com.igaworks.adbrixtracersdk;

import static com.ralnomex.kittypong.HostRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.igaworks.adbrixtracersdk.cores.ADBrixReceiver;
import com.igaworks.adbrixtracersdk.cores.ADBrixTracer;
import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;
import com.igaworks.adbrixtracersdk.db.ConversionDAOForRetryCompletion;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;
import com.igaworks.adbrixtracersdk.model.RetryCompleteConversion;
import com.ralnomex.kittypong.HostRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

@RunWith(HostRunner.class)
public class ADBrixManagerTest {
    private static final String TRACKER = "api.tracker.example/v1/";
    private final Application app = RuntimeEnvironment.getApplication();
    private ATRequestParameter parameter;

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        // a new process: ADBrixManager keeps its session in static fields
        for (String name : new String[]{"tracerInstance", "appContext", "localDemographicInfo"}) set(name, null);
        // Zeroing the timers, the timestamps and the stack counter below means no session from an
        // earlier test still looks open.
        for (String name : new String[]{"endTimer", "startSession", "endSession", "endSessionParam"}) set(name, 0L);
        set("session_stack_count", 0);
        // With the list cleared, the next session loads the campaign schedules again, and the
        // tests wait for that by checking for non-null.
        ADBrixTracer.scheduleList = null;
        parameter = ATRequestParameter.getATRequestParameter(app);
    }

    private static void set(String name, Object value) throws Exception {
        // getDeclaredField reaches private fields, and the null target passed to set works only
        // because these fields are static.
        Field field = ADBrixManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void idle(long seconds) {
        // Advances the main looper's clock so delayed tasks due within that many seconds run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The requests to exactly this tracker path. */
    private static List<StandInServers.Request> exact(String path) {
        List<StandInServers.Request> found = new ArrayList<StandInServers.Request>();
        for (StandInServers.Request r : StandInServers.received(TRACKER + path)) {
            // Comparing the full path drops requests to longer paths, such as
            // tracking/SetUserDemographic when path is tracking.
            if (r.path.equals("/v1/" + path)) found.add(r);
        }
        return found;
    }

    private static int count(String path) {
        return exact(path).size();
    }

    /** The opened "j" of the requests to a tracker path, once the next one after 'after' arrived. */
    private static List<JSONObject> sent(String path, int after) throws Exception {
        // Waits until the request at index after exists and its decoded j is set, then returns
        // every exact request, so callers pick the new one with index after.
        await(() -> exact(path).size() > after && exact(path).get(after).decoded != null);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (StandInServers.Request r : exact(path)) found.add(new JSONObject(r.decoded));
        return found;
    }

    private static String groups(JSONObject tracking) throws Exception {
        JSONArray activities = tracking.getJSONArray("activities");
        StringBuilder groups = new StringBuilder();
        for (int i = 0; i < activities.length(); i++) {
            // Produces space-separated group:activity pairs, such as session:start fte:tutorial,
            // which the tests search with contains.
            groups.append(activities.getJSONObject(i).getString("group")).append(':').append(activities.getJSONObject(i).getString("activity")).append(' ');
        }
        return groups.toString();
    }

    @Test
    public void aSessionKeepsItsActivitiesSendsThemAtTheEndAndContinuesWithinAMinute() throws Exception {
        int schedules = count("Campaign/GetSchedule"), tracking = count("tracking");
        ADBrixManager.startSession(app);
        await(() -> count("Campaign/GetSchedule") > schedules);
        // The first start in a fresh process counts one app launch.
        assertEquals(1, parameter.getAppLaunchCount());
        ADBrixManager.firstTimeExperience("tutorial");
        ADBrixManager.viral("invite", "friend");
        ADBrixManager.retention("day2");
        ADBrixManager.buy("coins");
        ADBrixManager.error("crash", "npe at \"Main\"\nline 2");
        ADBrixManager.custom("menu", "open", "shop");
        // Seven buffered records are expected: the session start plus the six calls above.
        assertEquals(7, app.getSharedPreferences("activityForTracking", 0).getAll().size());
        idle(5);
        ADBrixManager.endSession();
        String sentGroups = groups(sent("tracking", tracking).get(tracking));
        for (String g : new String[]{"session:start", "fte:tutorial", "viral:invite", "ret:day2", "buy:coins", "error:crash", "menu:open"}) {
            assertTrue(sentGroups, sentGroups.contains(g));
        }
        // only the end record waits for the next start
        assertEquals(1, app.getSharedPreferences("activityForTracking", 0).getAll().size());

        // Thirty seconds after the end is within the minute, so the next start keeps the launch
        // count at 1 and the buffered end record leaves the preferences.
        idle(30);
        ADBrixManager.startSession(app);
        assertEquals(1, parameter.getAppLaunchCount());
        assertEquals(0, app.getSharedPreferences("activityForTracking", 0).getAll().size());
        ADBrixManager.endSession();
        // 61 seconds passes the one-minute limit, so the start below counts a second launch.
        idle(61);
        ADBrixManager.startSession(app);
        assertEquals(2, parameter.getAppLaunchCount());
        // the end record of the last session was sent, not dropped
        assertTrue(groups(sent("tracking", tracking + 1).get(tracking + 1)).contains("session:end"));
        ADBrixManager.endSession();
    }

    @Test
    public void aNumericMediaKeyInTheManifestIsReadAsText() throws Exception {
        // android:value="12345" reaches the app as an Integer
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putInt("adPOPcorn_media_key", 12345);
        metaData.putString("adPOPcorn_hash_key", "YOUR_ADBRIX_HASH_KEY");
        ADBrixManager.startSession(app);
        assertEquals("12345", parameter.getAppkey());
        ADBrixManager.endSession();
    }

    @Test
    public void theReferrerBroadcastKeepsCkAndSnAndAsksForTheReferral() throws Exception {
        int referrals = count("conversion/GetReferral");
        ADBrixManager.startSession(app);
        // The referrer is URL-encoded, and the request asserted below carries its ck and sn as
        // conversion_key 5005 and session_no 77.
        new ADBrixReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "ck%3D5005%26sn%3D77"));
        JSONObject asked = sent("conversion/GetReferral", referrals).get(referrals);
        assertEquals("5005", asked.getString("conversion_key"));
        assertEquals("77", asked.getString("session_no"));
        // The referral key and the conversion cache are filled from a later answer, hence the
        // await.
        await(() -> parameter.getReferralKey().equals("ref-77"));
        assertTrue(parameter.getConversionCache().contains("5005"));
        ADBrixManager.endSession();
    }

    @Test
    public void demographicsReachTheTrackerAndThePendingOnesAreCleared() throws Exception {
        int demos = count("tracking/SetUserDemographic");
        // Age and gender are set before any session exists but still reach the tracker, together
        // with the user id set inside the session.
        ADBrixManager.setAge(30);
        ADBrixManager.setGender(ADBrixManager.Gender.MALE);
        ADBrixManager.startSession(app);
        ADBrixManager.setUserId("user7");
        ADBrixManager.endSession();
        String sentDemo = sent("tracking/SetUserDemographic", demos).get(demos).getJSONArray("demographics").toString();
        // MALE is sent as the text 2, and every value goes as a string.
        for (String d : new String[]{"\"demo_key\":\"age\",\"demo_value\":\"30\"", "\"demo_key\":\"gender\",\"demo_value\":\"2\"",
                "\"demo_key\":\"userId\",\"demo_value\":\"user7\""}) {
            assertTrue(sentDemo, contains(sentDemo, d));
        }
        await(() -> app.getSharedPreferences("demoForTracking", 0).getAll().isEmpty());
    }

    private static boolean contains(String json, String member) throws Exception {
        JSONArray items = new JSONArray(json);
        // Braces turn the member into a one-member object, so an item matches only when its
        // toString equals that object's exactly.
        JSONObject wanted = new JSONObject("{" + member + "}");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).toString().equals(wanted.toString())) return true;
        }
        return false;
    }

    @Test
    public void reachedTriggersCompleteTheirConversionsAndRefusedOnesAreRetriedThreeTimes() throws Exception {
        int completes = count("Campaign/Complete");
        ADBrixManager.startSession(app);
        await(() -> ADBrixTracer.scheduleList != null);
        ADBrixManager.custom("boss");   // its parent conversion 1001 is not completed yet
        // The first two levelup calls only show a toast, and the third completes conversion 1001.
        int toasts = ShadowToast.shownToastCount();
        ADBrixManager.custom("levelup");
        ADBrixManager.custom("levelup");
        assertTrue(ShadowToast.shownToastCount() > toasts);
        assertEquals(completes, count("Campaign/Complete"));
        ADBrixManager.custom("levelup");
        assertEquals("[\"1001\"]", sent("Campaign/Complete", completes).get(completes).getJSONArray("complete_conversions").toString());
        await(() -> parameter.getConversionCache().contains("1001"));
        // With 1001 now in the conversion cache, the second boss call completes 1003.
        ADBrixManager.custom("boss");
        assertEquals("[\"1003\"]", sent("Campaign/Complete", completes + 1).get(completes + 1).getJSONArray("complete_conversions").toString());
        await(() -> parameter.getConversionCache().contains("1003"));

        // the stand-in takes no completions of 1002: it is queued and sent again at each new session
        ADBrixManager.buy("gem");
        sent("Campaign/Complete", completes + 2);
        final ConversionDAOForRetryCompletion retries = ConversionDAOForRetryCompletion.getDAO(app);
        await(() -> retries.getRetryConversions().size() == 1);
        // Each new session resends 1002 and raises its retry count by one. After the third retry,
        // the next session drops it without adding it to the conversion cache.
        for (int retry = 1; retry <= 3; retry++) {
            ADBrixManager.endSession();
            idle(61);
            ADBrixManager.startSession(app);
            List<JSONObject> sent = sent("Campaign/Complete", completes + 2 + retry);
            assertEquals("[\"1002\"]", sent.get(completes + 2 + retry).getJSONArray("complete_conversions").toString());
            final int counted = retry;
            await(() -> retries.getRetryConversions().get(0).getRetryCount() == counted);
        }
        ADBrixManager.endSession();
        idle(61);
        ADBrixManager.startSession(app);
        assertTrue(retries.getRetryConversions().isEmpty());
        assertFalse(parameter.getConversionCache().contains("1002"));
        ADBrixManager.endSession();
    }

    @Test
    public void retriesAnsweredBeforeTheSchedulesLoadAfterARestartAreCountedOrCompleted() throws Exception {
        ConversionDAOForRetryCompletion retries = ConversionDAOForRetryCompletion.getDAO(app);
        retries.updateOrInsertConversionForRetry("1001");   // the stand-in completes it
        retries.updateOrInsertConversionForRetry("1002");   // and refuses this one
        for (int restart = 1; restart <= 4; restart++) {
            // setUp resets the static session state, acting as a process restart while the retry
            // table persists.
            setUp();
            ADBrixManager.startSession(app);
            // 1002 reads 1002:1, 1002:2 and 1002:3 after the first three restarts and is gone
            // after the fourth, while 1001 leaves the queue once it completes.
            String expected = restart < 4 ? "1002:" + restart + " " : "";
            long end = System.currentTimeMillis() + 15000;
            while (!queued(retries).equals(expected)) {
                // each answer is handled before the new process's schedules have loaded
                ADBrixTracer.scheduleList = null;
                // When the looper is idle, the loop sleeps briefly for work from other threads;
                // otherwise it runs one queued task. The 15-second deadline fails the test instead
                // of looping forever.
                if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20);
                else shadowOf(Looper.getMainLooper()).runOneTask();
                assertTrue("timed out at " + queued(retries), System.currentTimeMillis() < end);
            }
            ADBrixManager.endSession();
        }
        assertTrue(parameter.getConversionCache().contains("1001"));
        assertFalse(parameter.getConversionCache().contains("1002"));
    }

    private static String queued(ConversionDAOForRetryCompletion retries) {
        // Formats the queue as key:count pairs, each followed by a space, and an empty queue gives
        // the empty string.
        StringBuilder queued = new StringBuilder();
        for (RetryCompleteConversion retry : retries.getRetryConversions()) {
            queued.append(retry.getConversionKey()).append(':').append(retry.getRetryCount()).append(' ');
        }
        return queued.toString();
    }
}
