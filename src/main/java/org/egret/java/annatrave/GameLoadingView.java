package org.egret.java.annatrave;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The screen shown while the engine loads the game: a progress spinner, centred.
 */
public class GameLoadingView extends FrameLayout {
    public GameLoadingView(Context context) {
        super(context);
        addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }
}
