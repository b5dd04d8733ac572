/*
 * Bridges the Egret game's JavaScript side to Google Mobile Ads: the engine passes pipe-delimited
 * commands to callback, which loads and shows a banner, smart banner or interstitial inside the
 * game's FrameLayout, and each ad listener reports back through callJs as "Kind|Event" strings.
 * Both banner kinds share the single adView slot. refreshAd hides that slot while an interstitial
 * is open and restores it on close unless the game hid it through setVisible. The child-directed
 * flag and hashed device id set by earlier commands are read as each later request is built, so
 * "forChildren" and "getAppId" must come before "start" and "show" to take effect.
 */
package com.sydaria.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

import org.egret.egretframeworknative.engine.EgretGameEngine;

public class AdMob implements EgretGameEngine.IRuntimeInterface {
    protected static final String TAG = "AdMob";
    /**
     * Ad unit shared by the standard and smart banners.
     */
    private final String bannerId="ca-app-pub-0000000000000000/1111111111";
    /**
     * Ad unit for every interstitial request.
     */
    private final String interId="ca-app-pub-0000000000000000/2222222222";
    private Context ctx;
    private FrameLayout layout;
    private AdView adView;
    /**
     * Reassigned on each loadInterstitial call, so it refers to the most recent request.
     */
    private InterstitialAd interstitialAd;
    /**
     * Read when each request is built; changing it does not affect ads that are already loaded.
     */
    private boolean isForChildren;
    /**
     * True after the game hides the banner through setVisible or remove, which makes the
     * interstitial's onAdClosed leave the banner hidden; it is set in the constructor so unboxing
     * never meets null.
     */
    private Boolean isUserHide;
    /**
     * Uppercase MD5 of ANDROID_ID, added as a test device to each request; it stays empty, meaning
     * no extra test device, until "getAppId|true" arrives.
     */
    private String deviceId;
    private EgretGameEngine gameEngine;

    /**
     * Returns the lowercase hex MD5 of s's bytes in the platform default charset, or an empty
     * string if MD5 is unavailable.
     */
    private final String md5(String s) {
        String digest="";
        try {
            // Create MD5 Hash
            MessageDigest dig = MessageDigest.getInstance("MD5");
            dig.update(s.getBytes());
            byte[] messageDigest = dig.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
            {
                // Masking to 0..255 stops negative bytes from sign-extending; a byte 0x0A gives
                // "a", which the loop pads to "0a", so the result is always two characters per
                // byte.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2){
                    h = "0" + h;
                }
                hexString.append(h);
            }
            digest = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            //Ignore here
        }
        return digest;
    }

    /**
     * Language code of the current configuration locale, such as "en"; it is sent to JS together
     * with the package name.
     */
    private String getLang(){
        Locale locale = ctx.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    public AdMob(Context ctx, FrameLayout layout,EgretGameEngine egretGameEngine) {
        this.layout=layout;
        this.ctx=ctx;
        this.gameEngine=egretGameEngine;
        isForChildren=false;
        isUserHide=false;
        deviceId="";
    }

    /**
     * Handles commands from JS of the form "name|arg|arg" and ignores unknown names. Every handled
     * name except start and remove reads ss[1], and show|banner and show|smart also read ss[2], so
     * those commands must carry their arguments.
     */
    public void callback(String action) {
        // Pattern.quote is needed because split takes a regex, and a bare "|" would match the
        // empty string between every character.
        String[] ss = action.split(Pattern.quote("|"));
        Log.d(TAG, "+++++++++++++++++++++++++++++++JS" + action);
        switch (ss[0]) {
            case "getAppId":
                if ("true".equals(ss[1])) {
                    String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // The hash is computed only when asked, so later requests register this device
                    // as a test device.
                    deviceId = md5(android_id).toUpperCase();
                }
                // Replies with the package name and language whether or not the device id was
                // computed.
                callJs("setAppId|" + ctx.getPackageName() + "|" + getLang());
                break;
            case "start":
                //load the interstitial ad
                loadInterstitial();
                break;
            // Any value other than "true" clears the flag.
            case "forChildren":
                //设置是为儿童广告产生
                if ("true".equals(ss[1])) {
                    isForChildren = true;
                } else {
                    isForChildren = false;
                }
                break;
            case"show":
                //展示广告
                if (ss[1].equals("banner")) {
                    // The position is parsed as decimal, so a JS value of 0x31 must arrive as
                    // "49".
                    int pos = Integer.parseInt(ss[2]);
                    showBanner(pos);
                    // Clears isUserHide and requests another ad through refreshAd, on top of the
                    // load that showBanner issues for a new view.
                    setVisible(true);
                } else if (ss[1].equals("smart")) {
                    int pos = Integer.parseInt(ss[2]);
                    // isUserHide keeps its old value here, so after an earlier "remove" the next
                    // interstitial close hides this new smart banner.
                    showSmartBanner(pos);
                } else {
                    Log.d(TAG, "showInterstitial called");
                     // Any second field other than banner or smart, such as "interstitial", lands
                     // here.
                     showInterstitial();
                }
                break;
            case "setVisible":
                //恢复、隐藏banner广告
                setVisible("true".equals(ss[1]));
                break;
            case "remove":
                //隐藏Banner广告
                setVisible(false);
                break;
            case "openUrl":
                //打开网页
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The URL is only ss[1], so a URL containing "|" is cut off at that character.
                Uri content_url = Uri.parse(ss[1]);
                intent.setData(content_url);
                ctx.startActivity(intent);
                break;
        }
    }


    /**
     * Delivers an event string to the JS side through the engine's "adEvent" interface.
     */
    private void callJs(String param) {
        gameEngine.callEgretInterface("adEvent",param);
    }

    /**
     * Each call builds and adds a new AdView in place of the one before it and points adView at
     * it. Smart banners do not touch isUserHide.
     */
    private void showSmartBanner(int param) {
        if (adView != null) {
            layout.removeView(adView);
        }
        adView = new AdView(ctx);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(bannerId);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

        // Gravity value passed to the layout params. Only param 2 picks bottom left; every other
        // value keeps top left.
        int pos = Gravity.TOP | Gravity.LEFT;
        if (param == 2) {
            pos = Gravity.BOTTOM | Gravity.LEFT;
        }
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                pos);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                callJs("Smart|Closed");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                callJs("Smart|Failed");

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                callJs("Smart|Opened");

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                callJs("Smart|Loaded");
            }
        });
        layout.addView(adView, params);
        if (!deviceId.equals("")) {
            adRequestBuilder.addTestDevice(deviceId);
        }
        if (isForChildren) {
            Bundle extras = new Bundle();
            extras.putBoolean("is_designed_for_families", true);
            adRequestBuilder.tagForChildDirectedTreatment(true);
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        adView.loadAd(adRequestBuilder.build());
    }

    /**
     * Builds a new InterstitialAd and requests it; unlike the banner paths, it adds no emulator
     * test device.
     */
    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(ctx);
        interstitialAd.setAdUnitId(interId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                callJs("Interstitial|Loaded");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Hides the banner while the interstitial covers the screen.
                refreshAd(false);
                callJs("Interstitial|Opened");

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                callJs("Interstitial|Failed");

                // Requests again right away with a fresh instance after each failure.
                loadInterstitial();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d(TAG, "++++++++++++++++++++++ try to reset banner " + (adView == null ? "banner is null" : "banner not null") + ",userHide = " + (isUserHide ? "true" : "false"));

                // Restores the banner only if the game had not hidden it; after "remove", the
                // banner stays gone.
                refreshAd(!isUserHide);
                callJs("Interstitial|Closed");

                // Preloads the next interstitial so that a later showInterstitial finds one ready.
                loadInterstitial();
            }
        });
        AdRequest.Builder req = new AdRequest.Builder();
        if (isForChildren) {
            Bundle extras = new Bundle();
            extras.putBoolean("is_designed_for_families", true);
            req.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            req.tagForChildDirectedTreatment(true);
        }
        if (!deviceId.equals("")) {
            req.addTestDevice(deviceId);
        }

        interstitialAd.loadAd(req.build());
    }

    /**
     * Records the game's choice in isUserHide before applying it, so that closing an interstitial
     * can restore that choice.
     */
    private void setVisible(Boolean flag) {
        Log.d(TAG, "+++++++++++++++++++++++refresh ad +++" + (flag ? "true" : "false"));
        isUserHide = !flag;
        refreshAd(flag);
    }

    /**
     * Applies visibility without touching isUserHide and does nothing while no banner exists; each
     * time it shows the banner, it also issues a new ad request.
     */
    private void refreshAd(Boolean flag) {
        if (adView != null) {
            adView.setVisibility(flag ? View.VISIBLE : View.GONE);
            if (flag) {
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                if (!deviceId.isEmpty()) {
                    adRequestBuilder.addTestDevice(deviceId);
                }
                if (isForChildren) {
                    Bundle extras = new Bundle();
                    extras.putBoolean("is_designed_for_families", true);
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    adRequestBuilder.tagForChildDirectedTreatment(true);
                }
                adView.loadAd(adRequestBuilder.build());
            }


        }
    }

    /**
     * Creates a standard-size banner with its listener but leaves adding it to the layout and
     * loading it to showBanner.
     */
    private void createBanner() {
        adView = new AdView(ctx);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerId);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                callJs("Banner|Closed");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                callJs("Banner|Failed");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                callJs("Banner|Opened");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                callJs("Banner|Loaded");

            }
        });
    }

    /**
     * param packs the position as two nibbles: the low one maps 1/2/3 to left/centre/right and the
     * high one maps 0x10/0x20/0x30 to top/centre/bottom, while any other nibble adds no gravity on
     * that axis. For example, 0x31 (49) gives LEFT|BOTTOM and 0x22 (34) centres both ways.
     */
    private void showBanner(int param) {
        int h = 0;
        int v = 0;
        switch (param & 0xf) {
            case 1:
                h = Gravity.LEFT;
                break;
            case 2:
                h = Gravity.CENTER_HORIZONTAL;
                break;
            case 3:
                h = Gravity.RIGHT;
                break;
        }

        switch (param & 0xf0) {
            case 0x10:
                v = Gravity.TOP;
                break;
            case 0x20:
                v = Gravity.CENTER_VERTICAL;
                break;
            case 0x30:
                v = Gravity.BOTTOM;
                break;
        }
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                h | v);
        // The first call creates, adds and loads the view; later calls only move the existing
        // view, whatever its size, including a smart banner.
        if (adView == null) {
            createBanner();

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            if (!deviceId.isEmpty()) {
                adRequestBuilder.addTestDevice(deviceId);
            }
            layout.addView(adView, params);
            if (isForChildren) {
                Bundle extras = new Bundle();
                extras.putBoolean("is_designed_for_families", true);
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                adRequestBuilder.tagForChildDirectedTreatment(true);
            }
            adView.loadAd(adRequestBuilder.build());
        } else {
            adView.setLayoutParams(params);
        }
    }

    private void removeBanner() {

    }

    /**
     * Does nothing if no interstitial has finished loading yet.
     */
    private void showInterstitial() {
        Log.d(TAG, "showIntersrun");
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // Hides the banner before showing; onAdOpened hides it again.
            refreshAd(false);
            interstitialAd.show();
        }
    }
}
