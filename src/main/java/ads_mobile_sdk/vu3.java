package ads_mobile_sdk;

import android.view.View;

import com.valtavo.lib.feature.banner.BannerActivity;

/** Passes the banner's button taps to BannerActivity.onClick. */
public final class vu3 implements View.OnClickListener {
    private final BannerActivity activity;

    public vu3(BannerActivity activity, int mode) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onClick(view);
    }
}
