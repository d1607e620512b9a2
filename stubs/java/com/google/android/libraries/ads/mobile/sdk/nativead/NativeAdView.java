// Stand-in for the Google Mobile Ads next-gen SDK (not served from Maven here): nativead.NativeAdView.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame that shows a native ad. The app fills the asset views it names here and then
 * registers the ad, which the view keeps.
 */
public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View headlineView) {
        this.headlineView = headlineView;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View bodyView) {
        this.bodyView = bodyView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    /** Ties the ad to this view; the media view (may be null) stays empty, as no media is loaded. */
    public void registerNativeAd(NativeAd nativeAd, View mediaView) {
        this.nativeAd = nativeAd;
    }

    /** The ad last registered, or null. */
    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
