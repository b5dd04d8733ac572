/*
 * Gives the tests their shared start: start() stores an ANDROID_ID and brings the launcher
 * activity up, engine() reads its private gameEngine field by reflection, and engineLog() joins
 * what the engine logged, one message per line. The run test uses the same helpers and prints the
 * view tree before and after the commands.
 */
package org.egret.java.annatrave;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * The README's start, not a test: starts the launcher activity as Android would, then hands each
 * game command of -Dcommands (split on ";") to the engine's "adAction", as the game's script would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    static ActivityController<annatrave> start() {
        // A real device always has an ANDROID_ID; AdMob reads it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views are attached when start() returns.
        return Robolectric.buildActivity(annatrave.class).setup();
    }

    static EgretGameEngine engine(annatrave activity) throws ReflectiveOperationException {
        Field field = annatrave.class.getDeclaredField("gameEngine");
        field.setAccessible(true);
        return (EgretGameEngine) field.get(activity);
    }

    static String engineLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EgretGameEngine")) {
            // Newlines go only between messages, so endsWith can match the last message exactly.
            log.append(log.length() == 0 ? "" : "\n").append(item.msg);
        }
        return log.toString();
    }

    private static String tree(View view, String indent) {
        // One line per view: class, size, hidden when not VISIBLE and gravity when it has one;
        // children follow depth-first, indented two more spaces.
        String line = indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " hidden");
        if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            line += " gravity=" + ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
        }
        line += "\n";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                line += tree(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
        return line;
    }

    @Test
    public void run() throws Exception {
        annatrave activity = start().get();
        System.out.println(tree(activity.getWindow().getDecorView(), "") + engineLog());
        // Empty pieces are skipped: with no -Dcommands, split gives one empty string, and "a;;b"
        // gives an empty middle.
        for (String command : System.getProperty("commands", "").split(";")) {
            if (command.isEmpty()) {
                continue;
            }
            // Clearing first leaves only this command's messages in the printed log.
            ShadowLog.clear();
            engine(activity).callRuntimeInterface("adAction", command);
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // printed once; null means the command started none.
            Intent started = shadowOf(activity).getNextStartedActivity();
            System.out.println("> " + command + "\n" + engineLog() + (started == null ? "" : "started " + started.getAction() + " " + started.getData()));
        }
        System.out.println(tree(activity.getWindow().getDecorView(), ""));
    }
}
