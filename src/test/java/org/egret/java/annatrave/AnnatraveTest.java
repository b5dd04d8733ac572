/*
 * Starts the launcher activity and checks, through the window and the engine's log, that it runs
 * full-screen without a title, shows the engine's view with the loading view inside as the
 * content's first view, and initialises the engine with the default options; then that pause,
 * resume and back reach the engine, back also finishing the activity.
 */
package org.egret.java.annatrave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AnnatraveTest {
    @Test
    public void startShowsTheEngineFullScreenWithItsOptionsAndAnswersTheGame() throws Exception {
        annatrave activity = StartGame.start().get();
        EgretGameEngine engine = StartGame.engine(activity);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup engineView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(engine.game_engine_get_view(), engineView);
        assertTrue(engineView.getChildAt(0) instanceof GameLoadingView);
        String egretRoot = new File(activity.getFilesDir(), "egret").getAbsolutePath();
        // The options appear sorted by key because the engine logs them as a TreeMap; gameId is
        // local and both URLs are empty.
        assertTrue(StartGame.engineLog().startsWith("init {egret.runtime.egretRoot=" + egretRoot
                + ", egret.runtime.gameId=local, egret.runtime.loaderUrl=, egret.runtime.updateUrl=}"));

        engine.callRuntimeInterface("adAction", "getAppId|false");
        assertTrue(StartGame.engineLog().endsWith("to game adEvent: setAppId|org.egret.java.annatrave|en"));
    }

    @Test
    public void pauseResumeAndBackReachTheEngine() {
        ActivityController<annatrave> controller = StartGame.start();
        controller.pause().resume();
        // The log must end with exactly these two lines, in this order.
        assertTrue(StartGame.engineLog().endsWith("onPause\nonResume"));

        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(StartGame.engineLog().endsWith("onStop"));
        assertTrue(controller.get().isFinishing());
    }
}
