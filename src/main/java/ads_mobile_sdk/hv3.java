package ads_mobile_sdk;

import com.valtavo.lib.feature.removead.RemoveAdFragment;

import java.util.HashMap;
import java.util.LinkedHashMap;

/** Hands the loaded subscription prices to the remove-ads screen and refreshes its labels (run on the UI thread). */
public final class hv3 implements Runnable {
    private final RemoveAdFragment fragment;
    private final LinkedHashMap prices;
    private final LinkedHashMap priceAmounts;

    public hv3(RemoveAdFragment fragment, LinkedHashMap prices, LinkedHashMap priceAmounts, int mode) {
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
