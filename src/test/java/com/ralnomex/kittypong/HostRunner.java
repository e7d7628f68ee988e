package com.ralnomex.kittypong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cynovia.bubble.bubblebird;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.FrameworkMethod;
import org.robolectric.Robolectric;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowEnvironment;

import standin.ShadowNatives;
import standin.StandInServers;

/**
 * The one runner of every test: Robolectric, with org.apache.http taken from httpclient and not
 * from the old copies inside android-all.
 */
public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http").build();
    }

    /** Runs the main looper until the condition holds; background threads go on meanwhile. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The views of a type under root, in layout order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(find(group.getChildAt(i), type));
        }
        return found;
    }

    /**
     * Starts the game as the launcher does, in a new process: the stand-in servers run, and the
     * game's process-wide state and the native calls recorded so far are cleared.
     */
    public static bubblebird launchGame() throws Exception {
        return launchGame(Environment.MEDIA_MOUNTED);
    }

    /** The same, with the external storage in the given state. */
    public static bubblebird launchGame(String storageState) throws Exception {
        StandInServers.start();
        for (String name : new String[]{"instance", "socialinstance"}) {
            Field field = bubblebird.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        bubblebird.STORAGE_PATH = bubblebird.TEMP_PATH = bubblebird.SOUND_PATH = null;
        bubblebird.setPendingNotificationsCount(0);
        ShadowNatives.calls.clear();
        ShadowNatives.devServer = false;
        ShadowEnvironment.setExternalStorageState(storageState);
        return Robolectric.buildActivity(bubblebird.class).setup().get();
    }
}
