/*
 * STAND-IN for the Cocos2d-x engine's activity (the engine is not rebuilt): a plain Activity with
 * no GL view. The main looper stands for the GL thread: runOnGLThread posts its Runnable there.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private final Handler glThread = new Handler(Looper.getMainLooper());

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
