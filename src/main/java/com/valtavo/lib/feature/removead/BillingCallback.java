/*
 * Receives billing results for the remove-ads screen and passes them back to its RemoveAdFragment.
 * Loaded SKU details are handed to the UI thread for display. A successful PRO check for a user
 * whose stored state is 0 moves that state to 1 and restarts the app from the splash screen.
 */
package com.valtavo.lib.feature.removead;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.services.BillingClientHelper;
import com.valtavo.lib.App;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.feature.splash.SplashActivity;

import java.util.LinkedHashMap;

import kotlin.Triple;

import vpn.kazakhstan_tap2free.R;

public final class BillingCallback implements BillingClientHelper.SkuDetailsListener, BillingClientHelper.ProListener {
    public final RemoveAdFragment fragment;

    public BillingCallback(RemoveAdFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Remembers the trial price and refreshes the price list on the UI thread.
     */
    @Override
    public void onSkuDetailsLoaded(LinkedHashMap purchaseMap, LinkedHashMap priceMap) {
        if (purchaseMap != null) {
            try {
                // The key is the trial SKU id. A missing key stores null. A non-String value
                // throws ClassCastException, which is caught so the price list still refreshes.
                App.trialPrice = (String) purchaseMap.get(fragment.getResources().getString(R.string.one_month_subscription_id));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // A detached fragment has no activity, so nothing is posted.
        if (fragment.getActivity() == null) return;
        fragment.getActivity().runOnUiThread(new PricesLoadedRunnable(this.fragment, purchaseMap, priceMap));
    }

    /**
     * Once PRO is found for a non-PRO user, stores it and restarts from the splash screen.
     */
    @Override
    public void onProStatusChecked(boolean responseOk, Triple productDetails, Throwable e) {
        // This is stored before the state tests, so it is kept even when the check failed or PRO
        // is already recorded.
        if (productDetails != null) App.nullTriple = (Triple<String, String, String>) productDetails;

        Repository repository = this.fragment.repository;
        if (repository.getProState() != 0) return;
        if (!responseOk) return;

        // The state is set before the activity check, so PRO stays recorded even when no screen is
        // left to restart.
        repository.setProState(1);
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;

        Intent intent = new Intent(activity, SplashActivity.class);
        // CLEAR_TASK drops the current back stack so the splash screen starts a fresh task. The
        // start is posted to the main looper 100 ms later.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        new Handler(Looper.getMainLooper()).postDelayed(new StartActivityRunnable(fragment, intent), 100L);
    }
}
