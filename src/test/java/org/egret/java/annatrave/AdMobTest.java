/*
 * Drives the ad commands as the game's script would and checks their effect in two places: the ad
 * views added to the engine's FrameLayout after the loading view, and the adEvent messages the
 * engine logs back to the game. The ad views report loads by posting to the main looper, so every
 * command is followed by an idle; without it no Loaded event would exist yet.
 */
package org.egret.java.annatrave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The game's ad commands, each through the "adAction" interface that the started activity registered. */
@RunWith(RobolectricTestRunner.class)
public class AdMobTest {
    private annatrave activity;
    private FrameLayout engineView;

    @Before
    public void startGame() throws Exception {
        activity = StartGame.start().get();
        engineView = (FrameLayout) StartGame.engine(activity).game_engine_get_view();
    }

    /**
     * One command at a time, with an idle after each, so each command sees what the earlier ones'
     * posted callbacks left; "start" then "show|interstitial" needs the load report to have run
     * first.
     */
    private void send(String... commands) throws Exception {
        for (String command : commands) {
            StartGame.engine(activity).callRuntimeInterface("adAction", command);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The ad views in the engine's view; child 0 is the loading view. */
    private AdView ad(int index) {
        return (AdView) engineView.getChildAt(index + 1);
    }

    private static int gravity(View view) {
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
    }

    @Test
    public void getAppIdRepliesAndTrueAddsTheDeviceIdToLaterRequests() throws Exception {
        // With getAppId|false the first request lists only the emulator test ID.
        send("getAppId|false", "show|banner|17");
        assertEquals(Arrays.asList(AdRequest.DEVICE_ID_EMULATOR), ad(0).lastRequest.testDevices);
        // The device's ID only reaches a later request, which setVisible|true makes by reloading.
        send("getAppId|true");
        assertTrue(StartGame.engineLog().endsWith("to game adEvent: setAppId|org.egret.java.annatrave|en"));
        send("setVisible|true");
        // The upper-case MD5 of the ANDROID_ID that the start gives the device.
        assertEquals(Arrays.asList(AdRequest.DEVICE_ID_EMULATOR, "4032AF8D61035123906E58E067140CC5"),
                ad(0).lastRequest.testDevices);
    }

    @Test
    public void forChildrenTagsLaterRequests() throws Exception {
        // Set before show, forChildren reaches the first request as the child-directed tag plus
        // the families flag in an AdMobAdapter bundle; turning it off clears both on the next
        // reload.
        send("forChildren|true", "show|banner|17");
        assertTrue(ad(0).lastRequest.childDirected);
        assertTrue(ad(0).lastRequest.networkExtras.get(AdMobAdapter.class).getBoolean("is_designed_for_families"));
        send("forChildren|false", "setVisible|true");
        assertFalse(ad(0).lastRequest.childDirected);
        assertTrue(ad(0).lastRequest.networkExtras.isEmpty());
    }

    @Test
    public void showBannerAddsAndLoadsABanner() throws Exception {
        // 50 is 0x32, which places the banner bottom centre.
        send("show|banner|50");
        assertEquals(2, engineView.getChildCount());
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, gravity(ad(0)));
        assertEquals(View.VISIBLE, ad(0).getVisibility());
        assertTrue(StartGame.engineLog().contains("to game adEvent: Banner|Loaded"));
    }

    @Test
    public void showSmartReplacesTheBannerWithASmartOneAtTheBottomForTwo() throws Exception {
        // The second show replaces the view, so the count stays two; the smart size's width of -1
        // makes the view as wide as the engine view it is measured in.
        send("show|smart|1", "show|smart|2");
        assertEquals(2, engineView.getChildCount());
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, gravity(ad(0)));
        assertEquals(engineView.getWidth(), ad(0).getMeasuredWidth());
        assertTrue(StartGame.engineLog().contains("to game adEvent: Smart|Loaded"));
    }

    @Test
    public void placementFollowsTheNibblesAndALaterShowMovesTheBanner() throws Exception {
        // Each case pairs a placement with the gravity it must give, and 0x44 gives no gravity
        // bits; the same banner moves each time.
        int[][] cases = {
                {0x11, Gravity.LEFT | Gravity.TOP},
                {0x23, Gravity.RIGHT | Gravity.CENTER_VERTICAL},
                {0x44, 0},
        };
        for (int[] c : cases) {
            send("show|banner|" + c[0]);
            assertEquals(2, engineView.getChildCount());
            assertEquals(c[1], gravity(ad(0)));
        }
        // For a smart banner, 1 gives top left here, as 2 gave bottom left in the test above.
        send("show|smart|1");
        assertEquals(2, engineView.getChildCount());
        assertEquals(Gravity.LEFT | Gravity.TOP, gravity(ad(0)));
    }

    @Test
    public void startLoadsAnInterstitialThatShowsOnceLoadedAndReloadsOnClose() throws Exception {
        // Before start nothing has loaded, so this show sends the game nothing.
        send("show|interstitial");
        assertFalse(StartGame.engineLog().contains("Interstitial|"));
        send("start");
        assertTrue(StartGame.engineLog().endsWith("to game adEvent: Interstitial|Loaded"));
        send("show|interstitial");
        // show reports Opened and Closed at once, and the close starts the next load, hence Loaded
        // last.
        assertTrue(StartGame.engineLog().endsWith("to game adEvent: Interstitial|Opened\n"
                + "to game adEvent: Interstitial|Closed\nto game adEvent: Interstitial|Loaded"));
    }

    @Test
    public void bannerComesBackAfterAnInterstitialOnlyWhenTheUserHadNotHiddenIt() throws Exception {
        send("show|banner|50", "start", "show|interstitial");
        assertEquals(View.VISIBLE, ad(0).getVisibility());
        // Once hidden with setVisible|false, the banner stays GONE after an interstitial closes.
        send("setVisible|false", "show|interstitial");
        assertEquals(View.GONE, ad(0).getVisibility());
    }

    @Test
    public void setVisibleAndRemoveShowOrHideTheBanner() throws Exception {
        send("show|banner|50", "setVisible|false");
        assertEquals(View.GONE, ad(0).getVisibility());
        AdRequest before = ad(0).lastRequest;
        send("setVisible|true");
        assertEquals(View.VISIBLE, ad(0).getVisibility());
        // A new request object shows that setVisible|true reloads the banner rather than only
        // showing it.
        assertNotSame(before, ad(0).lastRequest);
        // remove leaves the view in place as child 1 and only sets it GONE.
        send("remove");
        assertEquals(View.GONE, ad(0).getVisibility());
    }

    @Test
    public void openUrlStartsAViewIntent() throws Exception {
        send("openUrl|https://example.org/a");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/a"), intent.getData());
    }

    @Test
    public void anUnknownCommandIsIgnored() throws Exception {
        // The log is compared before and after, and only the loading view may remain.
        String log = StartGame.engineLog();
        send("nonsense|x");
        assertEquals(log, StartGame.engineLog());
        assertEquals(1, engineView.getChildCount());
    }
}
