/*
 * Checks what launching the game activity through HostRunner.launchGame does. It must create the
 * temp and sound folders under external storage, report to the native onInit either the root path
 * or an error message, show exactly one LoadingLayout, and leave the tracer result code 1 in the
 * tracerPref preferences. ShadowNatives.calls records each native call as text, in order, so the
 * assertions compare exact strings.
 */
package com.cynovia.bubble;

import static com.ralnomex.kittypong.HostRunner.await;
import static com.ralnomex.kittypong.HostRunner.find;
import static com.ralnomex.kittypong.HostRunner.launchGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.cynovia.util.LoadingLayout;
import com.ralnomex.kittypong.HostRunner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.ShadowNatives;

@RunWith(HostRunner.class)
public class LaunchTest {

    @Test
    public void launchMakesTheFoldersInitsTheGameAndConnectsTheTracer() throws Exception {
        final bubblebird game = launchGame();
        String root = Environment.getExternalStorageDirectory() + "/everypong/";
        assertTrue(new File(root + "temp").isDirectory());
        assertTrue(new File(root + "sound").isDirectory());
        // The first recorded native call is onInit, and its second argument is null when the
        // launch found nothing to report.
        assertEquals("onInit(" + root + ", null, 1.0)", ShadowNatives.calls.get(0));
        assertEquals(1, find(game.getWindow().getDecorView(), LoadingLayout.class).size());
        // The tracer answers asynchronously, so the test polls with await instead of reading the
        // preference once.
        await(() -> game.getSharedPreferences("tracerPref", 0).getInt("tracerResultCode", 0) == 1);

        // made again in the same process (rotation, or a return from the launcher): inits again
        game.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(bubblebird.getInstance() != game);
        // Two onInit calls in total means the recreated activity initialises again instead of
        // reusing the first instance's setup.
        assertEquals(2, ShadowNatives.calls.stream().filter(call -> call.startsWith("onInit(")).count());
    }

    @Test
    public void aCheatAppOrStorageThatIsNotReadyIsReportedToTheGame() throws Exception {
        // With storage reported as removed, onInit gets a null root and the storage message in
        // place of the path.
        launchGame(Environment.MEDIA_REMOVED);
        assertEquals("onInit(null, The external storage is not ready: removed, 1.0)", ShadowNatives.calls.get(0));

        PackageInfo cheat = new PackageInfo();
        cheat.packageName = "org.sbtools.gamehack";
        cheat.applicationInfo = new ApplicationInfo();
        cheat.applicationInfo.packageName = cheat.packageName;
        // After this package is installed, the next launch passes the cheat message as onInit's
        // second argument, after the root path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cheat);
        launchGame();
        assertTrue(ShadowNatives.calls.get(0).endsWith(", A cheat or game-hacking app is installed on this device. Remove it to play., 1.0)"));
    }
}
