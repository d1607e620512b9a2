// Stand-in for the Google Mobile Ads next-gen SDK (not served from Maven here): nativead.NativeAdView.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame that shows a native ad. The app fills the asset views it names here and then
 * registers the ad; with no clicks or impressions to track here, the view keeps neither.
 */
public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View headlineView) {
    }

    public void setBodyView(View bodyView) {
    }

    public void setCallToActionView(View callToActionView) {
    }

    /** Ties the ad to this view; the media view (may be null) stays empty, as no media is loaded. */
    public void registerNativeAd(NativeAd nativeAd, View mediaView) {
    }
}
