// Stand-in for the Google Mobile Ads next-gen SDK (not served from Maven here): banner.AdView (the banner view).
package com.google.android.libraries.ads.mobile.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;

/**
 * A banner slot. loadAd fills it from this machine (no network; the answer is posted on the main
 * looper): the view then shows a one-line test banner.
 */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A request naming an ad unit fills this view; one naming none fails and leaves it empty. */
    public void loadAd(AdRequest request, AdLoadCallback<AdView> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.getAdUnitId().isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST, "No ad unit id"));
                return;
            }
            removeAllViews();
            TextView banner = new TextView(getContext());
            banner.setText("Test ad");
            addView(banner);
            callback.onAdLoaded(this);
        });
    }
}
