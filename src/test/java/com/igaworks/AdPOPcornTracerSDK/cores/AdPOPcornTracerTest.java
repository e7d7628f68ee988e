/*
 * Connects AdPOPcornTracer to the server that StandInServers starts and records each listener
 * callback as result, code and message. A matching hash key activates the tracer, stores code 1
 * and success in tracerPref, and a later tracer sends no new activation request. A wrong key
 * yields code -2 and stores no result code.
 */
package com.igaworks.AdPOPcornTracerSDK.cores;

import static com.ralnomex.kittypong.HostRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnomex.kittypong.HostRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServers;

@RunWith(HostRunner.class)
public class AdPOPcornTracerTest {
    private static final String ACTIVATE = "live.tracer.example/AdPOPcorn/2/Api/Mobile/mobileservice.svc/MobileTracerEncode";
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
    }

    private void connect(String hashKey) {
        AdPOPcornTracer tracer = new AdPOPcornTracer("YOUR_APP_KEY", hashKey, "google", context);
        tracer.setEventListener((result, message, code) -> results.add(result + " " + code + " " + message));
        // The size taken before connect lets the await wait for this call's answer even when
        // results already holds earlier ones.
        int before = results.size();
        tracer.connect();
        await(() -> results.size() > before);
    }

    @Test
    public void connectActivatesOnceAndKeepsTheResult() {
        connect("YOUR_HASH_KEY");
        assertTrue(results.get(0), results.get(0).startsWith("true 1 activated YOUR_APP_KEY"));
        SharedPreferences pref = context.getSharedPreferences("tracerPref", 0);
        assertEquals(1, pref.getInt("tracerResultCode", 0));
        assertTrue(pref.getBoolean("tracerIsSuccess", false));

        int sent = StandInServers.received(ACTIVATE).size();
        // There is no listener and no await here, because the kept result means no activation
        // request is sent, so the count must be unchanged immediately.
        new AdPOPcornTracer("YOUR_APP_KEY", "YOUR_HASH_KEY", "google", context).connect();
        assertEquals(sent, StandInServers.received(ACTIVATE).size());
    }

    @Test
    public void aWrongHashKeyIsRefusedAndNothingIsKept() {
        connect("NOT_THE_HASH_KEY");
        assertEquals("false -2 signedValue does not match", results.get(0));
        assertFalse(context.getSharedPreferences("tracerPref", 0).contains("tracerResultCode"));
    }
}
