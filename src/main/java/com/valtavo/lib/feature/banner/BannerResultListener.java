package com.valtavo.lib.feature.banner;

import android.content.Intent;

import com.services.BillingClientHelper;
import com.valtavo.lib.feature.splash.SplashActivity;

import java.util.LinkedHashMap;

import io.reactivex.functions.Consumer;
import kotlin.Triple;

import vpn.kazakhstan_tap2free.R;

/**
 * The banner's results: the trial subscription's price, the PRO status from billing, and the number of
 * PRO servers from the server stream.
 */
public final class BannerResultListener implements BillingClientHelper.SkuDetailsListener,
        BillingClientHelper.ProListener, Consumer<Object> {
    private final BannerActivity activity;

    public BannerResultListener(BannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSkuDetailsLoaded(LinkedHashMap priceTextBySku, LinkedHashMap priceMicrosBySku) {
        Object price = priceTextBySku.get(activity.getString(R.string.one_month_subscription_id));
        if (price == null) return;
        String monthly = price + activity.getString(R.string.month);
        activity.runOnUiThread(() -> {
            activity.oneMonthPriceText.setText(monthly);
            if (activity.sevenDaysPerMonthText != null) {
                activity.sevenDaysPerMonthText.setText(activity.getString(R.string.then, monthly));
            }
        });
    }

    /** A bought subscription makes a free user PRO; the app then starts over from the splash screen. */
    @Override
    public void onProStatusChecked(boolean isPro, Triple purchase, Throwable error) {
        if (!isPro || activity.repository.getProState() != 0) return;
        activity.repository.setProState(1);
        if (activity.isFinishing() || activity.isDestroyed()) return;
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** The number of PRO servers. */
    @Override
    public void accept(Object count) {
        activity.addTwoServerText.setText(activity.getString(R.string.private_servers, count));
    }
}
