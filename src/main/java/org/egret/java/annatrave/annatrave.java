/*
 * Runs the Egret game in a fullscreen Activity. onCreate creates the engine and either starts it
 * at once or, when UseCustomHotUpdate is set, shows a loading screen and hands control to
 * HotUpdate until runGameAfterHotUpdate starts the engine with the update URL. Both start paths
 * build the same options map, initialise the engine, install its view as the content and register
 * the ad bridge. engineInited guards the lifecycle calls, because in the hot-update path the
 * engine object exists before it is initialised.
 */
package org.egret.java.annatrave;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.sydaria.ads.AdMob;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.HashMap;

import org.egret.egretframeworknative.engine.EgretGameEngine;

public class annatrave extends Activity 
{
	protected static final String TAG = "annatrave";
	static final String EGRET_PUBLISH_ZIP = "game_code_0123456789.zip";
    static final String EGRET_ROOT = "egret";
    static final String CUSTOM_HOST_URL = "http://www.example.com/";

    /**
     * Set to false here, so onCreate takes the immediate-start path.
     */
    private static boolean UseCustomHotUpdate =  false;

    private FirebaseAnalytics mFirebaseAnalytics;


	private String egretRoot;
	private String gameId;
	private EgretGameEngine gameEngine;
	private View gameEngineView;

	private String loaderUrl;

	private String updateUrl;

	/**
	 * While false, getGameOptions leaves out the plugin configuration.
	 */
	private boolean bUsingPlugin = false;

	/**
	 * Set only after game_engine_init; pause, resume and back check it so they never reach an
	 * uninitialised engine.
	 */
	private boolean engineInited = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Must run before setContentView, because Android requires window features to be requested
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//Hide title bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		egretRoot = new File(getFilesDir(), EGRET_ROOT).getAbsolutePath();
        gameId = "local";

        /*
        * Create an EgretGameEngine object and init it with game options.
        */
		gameEngine = new EgretGameEngine();

        if (!UseCustomHotUpdate)
        {
            // Mode 2 leaves both loaderUrl and updateUrl empty.
            setLoaderUrl(2);
            HashMap<String, Object> options = getGameOptions();
            // Options and the loading view are set before game_engine_init; runGameAfterHotUpdate
            // keeps the same order for the options.
            gameEngine.game_engine_set_options(options);
            gameEngine.game_engine_set_loading_view(new GameLoadingView(this));
            gameEngine.game_engine_init(this);
            engineInited = true;
            gameEngineView = gameEngine.game_engine_get_view();
            setContentView(gameEngineView);
            // Runs after the engine view exists because AdMob uses that view as its layout.
            setInterfaces();
        }
        else
        {

            this.setContentView(R.layout.loading_view);
            hotUpdate = new HotUpdate(this,gameId);
            hotUpdate.doLoadGame();
            ProgressBar bar = findViewById(R.id.bar);
            hotUpdate.setProgressBar(bar);

        }

	}
	
	/*
	 * Starts the game once the hot update has finished.
	 */
	public void runGameAfterHotUpdate(String updateUrl){
        // Clears loaderUrl so that only the given updateUrl reaches the engine options.
        this.loaderUrl = "";
		this.updateUrl = updateUrl;
		
		HashMap<String, Object> options = getGameOptions();
		gameEngine.game_engine_set_options(options);
		gameEngine.game_engine_init(this);
		engineInited = true;

		gameEngineView = gameEngine.game_engine_get_view();
		setContentView(gameEngineView);
        setInterfaces();
		
	}

    private void setInterfaces(){
        // Requires the engine view to be a FrameLayout, since the cast throws otherwise; JS calls
        // to "adAction" then reach AdMob.callback.
        AdMob ad = new AdMob(this, (FrameLayout)gameEngineView,gameEngine);
        gameEngine.setRuntimeInterface("adAction", ad);
    }

	private HashMap<String, Object> getGameOptions(){

		HashMap<String, Object> options = new HashMap<String, Object>();
		options.put("egret.runtime.egretRoot", egretRoot);
		options.put("egret.runtime.gameId", gameId);
		options.put("egret.runtime.loaderUrl", loaderUrl);
		options.put("egret.runtime.updateUrl", updateUrl);
		if(bUsingPlugin){
			// configure plugin
			String pluginConf = "{'plugins':[{'name':'androidca','class':'org.egret.egretframeworknative.CameraAudio','types':'jar,so'}]}";
			options.put("egret.runtime.gl2jniview", "true");
			options.put("egret.runtime.pluginconfiguration", pluginConf);
		}
		return options;
	}
	
	/**
	 * Mode 1 serves the zip from CUSTOM_HOST_URL and uses that host for updates, mode 2 leaves
	 * both URLs empty, and any other value loads the bundled zip name with no update URL.
	 */
	private void setLoaderUrl(int EGRET_LOADER_MODE){
		
		switch (EGRET_LOADER_MODE){
		default:
			// primary mode
			{
				loaderUrl = EGRET_PUBLISH_ZIP;
				updateUrl = "";
			}
			break;
		case 1:
			// custom host
			// replace CUSTOM_HOST_URL with your custom url
			{
				loaderUrl = CUSTOM_HOST_URL + EGRET_PUBLISH_ZIP;
				updateUrl = CUSTOM_HOST_URL;
			}
			break;
		case 2:
			// default host
			{
				loaderUrl = "";
				updateUrl = "";
			}
			break;
		}	
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(engineInited)
			gameEngine.game_engine_onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(engineInited)
			gameEngine.game_engine_onResume();
	}

	private HotUpdate hotUpdate=null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rslt;
		switch (keyCode) {
		// Back stops the engine if it is running, finishes the activity and consumes the key;
		// other keys get the default handling.
		case KeyEvent.KEYCODE_BACK:
			if(engineInited)
				gameEngine.game_engine_onStop();
			finish();
			rslt = true;
			break;
		default:
			rslt =super.onKeyDown( keyCode, event );
			break;
		}
		return rslt;
	}

	private interface IRuntimeInterface {
		void callback(String action);
	}
	

}
