/*
 * Shows a confirmation dialog that asks whether to exit the app or to disconnect, with a native ad
 * area underneath. The constructor only stores its arguments, and onCreate builds the window,
 * title and buttons, then calls refreshAd last. refreshAd shows the ad passed to the constructor
 * if there is one; otherwise it loads an ad and, on the main thread, replaces the shimmer
 * placeholder with it if the dialog is still showing. Every button goes through dismissDialog, and
 * the overridden dismiss clears the shared App.nativeAd slot.
 */
package com.valtavo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.VideoOptions;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoader;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoaderCallback;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdRequest;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;
import com.valtavo.lib.App;
import com.valtavo.lib.util.AdsLogger;
import com.valtavo.lib.util.NativeAdsHelper;

import java.util.Collections;

import vpn.kazakhstan_tap2free.R;

public class CloseAppDialog extends Dialog {
    /**
     * Boxed Boolean that is unboxed in onCreate and refreshAd, so a null here throws
     * NullPointerException there.
     */
    private final Boolean isPro;
    /**
     * true gives the exit_app title formatted with the app name; false gives the disconnect text
     * followed by "?".
     */
    private final Boolean isOnBack;
    /**
     * Preloaded ad; when non-null, refreshAd shows it at once and sends no load request.
     */
    private final NativeAd nativeAd;
    /**
     * Not null-checked, so every button click needs a non-null listener.
     */
    private final OnCloseAppDialogListener onClickListener;

    public CloseAppDialog(@NonNull Context context, Boolean isPro, Boolean isOnBack, NativeAd nativeAd, OnCloseAppDialogListener onClickListener) {
        super(context);
        this.isPro = isPro;
        this.isOnBack = isOnBack;
        this.nativeAd = nativeAd;
        this.onClickListener = onClickListener;
    }


    /**
     * The checkbox is read before dismissing, so onNeverShowAgain fires for whichever of the three
     * buttons was pressed.
     */
    private void dismissDialog() {
        CheckBox checkBox = findViewById(R.id.checkBox);

        if (checkBox.isChecked()) {
            onClickListener.onNeverShowAgain();
        }

        dismiss();
    }


    private void onYesClicked(View view) {
        dismissDialog();

        // Runs after dismissDialog, so by now the dialog is closed, App.nativeAd is cleared and
        // any never-show-again callback has fired.
        onClickListener.onExit();
    }

    private void onNoClicked(View view) {
        dismissDialog();
    }

    private void onDismissClicked(View view) {
        dismissDialog();
    }

    /**
     * screenHeightDp is in density-independent pixels; for example, a height of 640 counts as
     * small.
     */
    private boolean isSmallScreen() {
        return getContext().getResources().getConfiguration().screenHeightDp < 650;
    }

    private void prepareForPro() {
        findViewById(R.id.checkBox).setVisibility(View.VISIBLE);
        findViewById(R.id.adsContainer).setVisibility(View.GONE);
    }

    private void prepareSmallSizeScreen() {
        if (isSmallScreen()) {
            findViewById(R.id.include).findViewById(R.id.ad_media).setVisibility(View.GONE);
        }
    }

    private void refreshAd() {
        if (isPro) {
            getContext().getString(R.string.native_unit_id);

            prepareForPro();
        }

        // With an ad already in hand, the shimmer is hidden, the ad layout is revealed, and the
        // early return skips the network load.
        if (nativeAd != null) {
            NativeAdView adView = findViewById(R.id.native_ad_view);
            NativeAdsHelper.populateNativeAdView(nativeAd, adView);
            findViewById(R.id.shimmer_view_container).setVisibility(View.GONE);
            findViewById(R.id.include).setVisibility(View.VISIBLE);

            return;
        }
        var unitId = getContext().getString(R.string.native_unit_id);
        var adRequestBuilder = new NativeAdRequest.Builder(unitId, Collections.singletonList(NativeAd.NativeAdType.NATIVE));

        // Create a video options object.
        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(true);
        adRequestBuilder.setVideoOptions(videoOptionsBuilder.build());

        NativeAdLoader.load(adRequestBuilder.build(), new NativeAdLoaderCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // Failure is only logged, and the shimmer placeholder is not hidden on this path.
                AdsLogger.logAdFailedToLoad(adError);
            }

            @Override
            public void onAdLoadingCompleted() {
            }

            @Override
            public void onNativeAdLoaded(@NonNull NativeAd ad) {
                AdsLogger.logNativeAdLoaded(ad, unitId);

                // View changes are posted to the main thread, and the isShowing check drops an ad
                // that arrives after the dialog has closed.
                App.runOnMainThread(() -> {
                    if (!isShowing()) {
                        return;
                    }
                    findViewById(R.id.shimmer_view_container).setVisibility(View.GONE);
                    findViewById(R.id.include).setVisibility(View.VISIBLE);

                    NativeAdView adView = findViewById(R.id.native_ad_view);
                    NativeAdsHelper.populateNativeAdView(ad, adView);
                });
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Runs on every dismissal, including through dismissDialog, so the shared slot is emptied
        // after each display.
        App.nativeAd = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_close_app);

        // Full width with wrapped height; the transparent background leaves only the layout's own
        // drawing visible.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (isPro) {
            getWindow().getAttributes().gravity = Gravity.BOTTOM;
        } else {
            getWindow().getAttributes().gravity = Gravity.CENTER;
        }

        TextView textView = findViewById(R.id.dialogTitle);
        // With isOnBack true, the app name is formatted into exit_app; otherwise the title is the
        // disconnect string plus "?".
        textView.setText(isOnBack ? String.format(getContext().getString(R.string.exit_app), getContext().getString(R.string.app_name)) : (getContext().getString(R.string.disconnect) + "?"));

        View yesButton = findViewById(R.id.buttonYes);
        yesButton.setOnClickListener(v -> onYesClicked(v));

        View noButton = findViewById(R.id.buttonNo);
        noButton.setOnClickListener(v -> onNoClicked(v));

        View dismissButton = findViewById(R.id.btnDismiss);
        dismissButton.setOnClickListener(v -> onDismissClicked(v));


        ShimmerFrameLayout container = findViewById(R.id.shimmer_view_container);
        container.startShimmer();

        // Back presses and outside touches are ignored, so only the three buttons can close the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Called last, because refreshAd looks up views that exist only after setContentView.
        refreshAd();
    }

    public interface OnCloseAppDialogListener {
        void onExit();

        void onNeverShowAgain();
    }
}
