/*
 * Smoke-tests three sample screens under Robolectric. The fundamentals screen must log its begin
 * line with its settings under the "AdPOPcorn" tag. The advanced screen's buttons must set the
 * static AdPOPcornStyler values and show a toast. The media simulator must show the SDK version
 * and the key history it reads from preferences.
 */
package com.igaworks.adpopcornexample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.APUpdateLog;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;
import com.ralnomex.kittypong.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class ExampleScreensTest {

    @Test
    public void fundamentalsBeginsTheSdkWithItsSettings() {
        // setup takes the activity through create, start and resume, and the begin line must have
        // been logged by then.
        Robolectric.buildActivity(Tutorial_Fundamentals.class).setup();
        boolean begun = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdPOPcorn")) {
            // The whole line must match, so a change to any setting or to its formatting fails the
            // test.
            begun |= item.msg.equals("begin mc=YOUR_MEDIA_KEY usn=usn12301 notification=true popicon=0.0,60.0% log=true dev=false");
        }
        assertTrue(begun);
    }

    @Test
    public void advancedStylesTheWallAndReportsAMissingTracerApp() {
        Tutorial_Advanced screen = Robolectric.buildActivity(Tutorial_Advanced.class).setup().get();
        assertTrue(screen.findViewById(R.id.parentLayout) != null);
        Button qa = screen.findViewById(R.id.button9);
        assertEquals("YOUR_QA_MEDIA_KEY", qa.getText().toString());
        // This click writes the offerwall and event view styles that are checked next.
        qa.performClick();
        assertEquals("ADPOPCORN EVENT LIST", AdPOPcornStyler.offerwall.Title);
        assertEquals(0xff0000ff, AdPOPcornStyler.offerwall.BackgroundColor);
        assertEquals(R.drawable.myapp_popicon_1280x800, AdPOPcornStyler.eventView.LogoImage);
        screen.findViewById(R.id.button10).performClick();
        assertEquals("트레이서 앱 없는 듯?", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void simulatorShowsTheSdkVersionAndTheKeyHistory() {
        // commit writes synchronously, so the history is stored before the simulator screen is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("media_simul", 0).edit()
                .putString("media_history", "key1,key2").commit();
        AdPOPcornMediaSimulator screen = Robolectric.buildActivity(AdPOPcornMediaSimulator.class).setup().get();
        TextView title = screen.findViewById(R.id.simul_title);
        assertTrue(title.getText().toString().endsWith(" sdk version :" + APUpdateLog.SDK_VERSION));
        // The comma-separated history gives two entries, kept in their stored order.
        assertEquals(2, screen.mediaKeyView.getAdapter().getCount());
        assertEquals("key2", screen.mediaKeyView.getAdapter().getItem(1));
    }
}
