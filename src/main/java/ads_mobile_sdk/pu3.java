package ads_mobile_sdk;

import com.valtavo.lib.feature.removead.RemoveAdFragment;

/** The delayed re-run of the remove-ads screen's price labels. */
public final class pu3 implements Runnable {
    private final RemoveAdFragment fragment;

    public pu3(RemoveAdFragment fragment, int mode) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updatePrices();
    }
}
