/*
 * Tests GMC2Controller.getGMC2 against StandInServers. A successful fetch returns constants that
 * DataManager has also stored along with a checksum. A failed fetch succeeds only if constants
 * were stored earlier, and then the stored checksum is sent with the request. Each fetch blocks in
 * HostRunner.await until the callback fills the two atomic references.
 */
package net.zalvovan.m.gmc2;

import static com.ralnomex.kittypong.HostRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralnomex.kittypong.HostRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.zalvovan.m.common.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServers;

@RunWith(HostRunner.class)
public class GMC2ControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicReference<Result> result = new AtomicReference<Result>();
    /**
     * The callback sets consts before result, so once result is seen non-null the constants are
     * already in place.
     */
    private final AtomicReference<Map<String, String>> consts = new AtomicReference<Map<String, String>>();

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
    }

    private void fetch(SettingConfig config) {
        // Clearing result first stops a second fetch from returning on the previous answer.
        result.set(null);
        // true means the request was started; the answer comes later through the callback.
        assertTrue(new GMC2Controller().getGMC2(context, config, (r, c) -> { consts.set(c); result.set(r); }));
        await(() -> result.get() != null);
    }

    @Test
    public void newConstantsAreStoredWithTheirChecksum() {
        SettingConfig config = new SettingConfig("marblePop", "ko_kr", "1", "dev");
        fetch(config);
        assertTrue(result.get().isSuccess());
        assertEquals("http://nlc.zalvovan.net", consts.get().get("nlc_url"));
        assertEquals(consts.get(), DataManager.loadGMC2(config, context));
        assertFalse(DataManager.loadChecksum(config, context).isEmpty());
    }

    @Test
    public void anErrorFallsBackToTheStoredConstantsOrFails() {
        // the stand-in has no "qa" zone, so it answers with an error
        SettingConfig qa = new SettingConfig("marblePop", "ko_kr", "1", "qa");
        // With nothing stored for "qa", the server error is passed on as a failure.
        fetch(qa);
        assertFalse(result.get().isSuccess());

        // Storing constants under checksum "c1" turns the same server error into a success that
        // uses them.
        DataManager.saveGMC2(qa, context, "{\"checksum\":\"c1\",\"consts\":{\"nlc_url\":\"http://kept\"}}");
        fetch(qa);
        assertTrue(result.get().isSuccess());
        assertEquals("http://kept", consts.get().get("nlc_url"));
        // The last getKey request recorded is the one sent by this fetch.
        StandInServers.Request asked = StandInServers.received("mmobileapi.zalvovan.net/v2/commonCs/getKey").get(
                StandInServers.received("mmobileapi.zalvovan.net/v2/commonCs/getKey").size() - 1);
        assertEquals("c1", asked.form.get("checksum"));
        assertEquals("qa", asked.form.get("zone"));
    }
}
