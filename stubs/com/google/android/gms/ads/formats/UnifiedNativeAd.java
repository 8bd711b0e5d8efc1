/*
 * Stand-in for Google Mobile Ads, an ad service that no registry serves: a native ad of plain texts
 * whose click goes to the loader's listener.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class UnifiedNativeAd {

    private final String headline;
    private final String body;
    private final String callToAction;
    private AdListener adListener;

    public UnifiedNativeAd(String headline, String body, String callToAction, AdListener adListener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void performClick() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    public void destroy() {
        adListener = null;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
