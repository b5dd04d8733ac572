// Stand-in for the Egret native engine, which no registry serves: it runs no game script. It builds
// the engine's view and logs (tag EgretGameEngine) its options, each message to the game and each
// lifecycle call. callRuntimeInterface plays the game's side.
package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.TreeMap;

public class EgretGameEngine {
    private static final String TAG = "EgretGameEngine";

    public interface IRuntimeInterface {
        void callback(String message);
    }

    private final HashMap<String, IRuntimeInterface> runtimeInterfaces = new HashMap<String, IRuntimeInterface>();
    private HashMap<String, Object> options;
    private View loadingView;
    private FrameLayout view;

    public void game_engine_set_options(HashMap<String, Object> options) {
        this.options = options;
    }

    public void game_engine_set_loading_view(View loadingView) {
        this.loadingView = loadingView;
    }

    public void game_engine_init(Context context) {
        Log.i(TAG, "init " + new TreeMap<String, Object>(options));
        view = new FrameLayout(context);
        if (loadingView != null) {
            view.addView(loadingView);
        }
    }

    public View game_engine_get_view() {
        return view;
    }

    public void setRuntimeInterface(String name, IRuntimeInterface runtimeInterface) {
        runtimeInterfaces.put(name, runtimeInterface);
    }

    /** What the game's script does: hands a message to the interface registered under name. */
    public void callRuntimeInterface(String name, String message) {
        runtimeInterfaces.get(name).callback(message);
    }

    public void callEgretInterface(String name, String message) {
        Log.i(TAG, "to game " + name + ": " + message);
    }

    public void game_engine_onPause() {
        Log.i(TAG, "onPause");
    }

    public void game_engine_onResume() {
        Log.i(TAG, "onResume");
    }

    public void game_engine_onStop() {
        Log.i(TAG, "onStop");
    }
}
