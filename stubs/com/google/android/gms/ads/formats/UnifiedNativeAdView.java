/*
 * Stand-in for Google Mobile Ads, an ad service that no registry serves: the frame of a native ad,
 * which knows its asset views and sends a tap on the call to action or the media to the ad.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private MediaView mediaView;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(final UnifiedNativeAd nativeAd) {
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAd.performClick();
            }
        };
        // Only these two take clicks; the real view also makes headline and body clickable.
        for (View view : new View[]{callToActionView, mediaView}) {
            if (view != null) {
                view.setOnClickListener(click);
            }
        }
    }
}
