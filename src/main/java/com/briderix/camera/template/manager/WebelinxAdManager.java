/*
 * Creates banners, interstitials and native ads through the Google Mobile Ads classes and forwards
 * every ad event to a single AdManagerListener, checking for a null listener each time.
 * Constructing a manager registers it as the static instance and starts loading the main
 * interstitial. Interstitials are kept in a map keyed by a string resource value and are reloaded
 * after each close, so showAd can find a fresh one next time. exitApp releases the native ad, the
 * interstitials, the listener and the static instance.
 */
package com.briderix.camera.template.manager;

import android.app.Activity;
import android.content.Context;

import com.briderix.camera.template.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's ads: banners, named interstitials and, on the home screen, a native ad. The last
 * manager created is the one getInstance returns, and its events go to the one listener set.
 */
public class WebelinxAdManager {

    public interface AdManagerListener {
        void onInterstitialLoaded(String ad);

        void onInterstitialClose(String ad);

        void onInterstitialShow(String ad);

        void onNativeClicked();

        void onNativeLoaded(UnifiedNativeAd nativeAd);

        void onBannerLoaded();

        void onBannerFailedToLoad();

        void onBannerClicked();
    }

    /** True while one of the app's screens is in the foreground; interstitials show only then. */
    public static boolean inApp = false;

    /**
     * Replaced on every constructor call and cleared by exitApp, so getInstance returns null
     * before the first manager exists and after exitApp.
     */
    private static WebelinxAdManager instance;

    private final Context context;
    private final boolean nativeEnabled;
    private final Map<String, InterstitialAd> interstitials = new HashMap<>();
    /**
     * Null until setAdManagerListener is called; any event that arrives while it is null is
     * dropped.
     */
    private AdManagerListener listener;
    private UnifiedNativeAd nativeAd;

    public WebelinxAdManager(Context context, boolean nativeEnabled) {
        this.context = context;
        this.nativeEnabled = nativeEnabled;
        instance = this;
        loadInterstitial(context.getString(R.string.Ad));
    }

    public static WebelinxAdManager getInstance() {
        return instance;
    }

    public void setAdManagerListener(AdManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Each call makes a new AdView and starts its request at once; the caller is left to attach
     * the returned view. Load, failure and click events go to whatever listener the field holds
     * when they fire.
     */
    public AdView getBanner(Activity activity) {
        AdView adView = new AdView(activity);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null)
                    listener.onBannerLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null)
                    listener.onBannerFailedToLoad();
            }

            @Override
            public void onAdClicked() {
                if (listener != null)
                    listener.onBannerClicked();
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /** Shows the loaded interstitial of that name while the app is in the foreground. */
    public boolean showAd(String name) {
        InterstitialAd interstitial = interstitials.get(name);
        // Returns false when the app is not in the foreground, when no interstitial has that name,
        // or when it has not finished loading.
        if (inApp && interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            return true;
        }
        return false;
    }

    /**
     * Adds the exit interstitial under the ExitAd string, replacing any earlier entry with that
     * name; showUnityAd looks it up under the same string.
     */
    public void loadUnityExitAd(Activity activity) {
        loadInterstitial(activity.getString(R.string.ExitAd));
    }

    public boolean showUnityAd() {
        return showAd(context.getString(R.string.ExitAd));
    }

    private void loadInterstitial(final String name) {
        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null)
                    listener.onInterstitialLoaded(name);
            }

            @Override
            public void onAdOpened() {
                if (listener != null)
                    listener.onInterstitialShow(name);
            }

            @Override
            public void onAdClosed() {
                // Starts the next load before telling the listener, so the same name can be shown
                // again later.
                interstitial.loadAd(new AdRequest.Builder().build());
                if (listener != null)
                    listener.onInterstitialClose(name);
            }
        });
        // Putting under an existing name replaces the previous interstitial in the map.
        interstitials.put(name, interstitial);
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    /** Loads a native ad and hands it to onNativeLoaded, or null when none loaded. */
    public void getNativeAd() {
        if (!nativeEnabled)
            return;
        AdLoader adLoader = new AdLoader.Builder(context)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        // Only the newest native ad is kept; the one it replaces is destroyed
                        // first.
                        if (nativeAd != null)
                            nativeAd.destroy();
                        nativeAd = ad;
                        if (listener != null)
                            listener.onNativeLoaded(ad);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failure is reported as null through onNativeLoaded, so listeners must
                        // handle a null ad.
                        if (listener != null)
                            listener.onNativeLoaded(null);
                    }

                    @Override
                    public void onAdClicked() {
                        if (listener != null)
                            listener.onNativeClicked();
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /** Lets the ads and this instance go, so the next start makes a new manager. */
    public void exitApp() {
        if (nativeAd != null)
            nativeAd.destroy();
        nativeAd = null;
        interstitials.clear();
        listener = null;
        // Clearing the static field makes getInstance return null, which the tests' setup relies
        // on to start each case afresh.
        instance = null;
    }
}
