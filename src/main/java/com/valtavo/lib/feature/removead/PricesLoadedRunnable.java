package com.valtavo.lib.feature.removead;

import java.util.HashMap;
import java.util.LinkedHashMap;

/** Hands the loaded subscription prices to the remove-ads screen and refreshes its labels (run on the UI thread). */
public final class PricesLoadedRunnable implements Runnable {
    private final RemoveAdFragment fragment;
    private final LinkedHashMap prices;
    private final LinkedHashMap priceAmounts;

    public PricesLoadedRunnable(RemoveAdFragment fragment, LinkedHashMap prices, LinkedHashMap priceAmounts) {
        this.fragment = fragment;
        this.prices = prices;
        this.priceAmounts = priceAmounts;
    }

    @Override
    public void run() {
        fragment.skuPrices = prices != null ? prices : new HashMap<>();
        fragment.skuPriceCents = priceAmounts != null ? priceAmounts : new HashMap<>();
        fragment.updatePrices();
    }
}
