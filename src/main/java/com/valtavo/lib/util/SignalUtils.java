package com.valtavo.lib.util;

import android.view.View;
import android.widget.ImageView;

import com.valtavo.lib.data.pojo.Signal;

import vpn.kazakhstan_tap2free.R;

/** Signal-bar icons for a server's connection quality. */
public final class SignalUtils {
    private SignalUtils() {
    }

    /** The bars stand in for the ping value: they show while no recent ping is shown. */
    public static void setSignalImage(ImageView imageView, Signal signal, boolean showPing) {
        imageView.setVisibility(showPing ? View.GONE : View.VISIBLE);
        imageView.setImageResource(iconOf(signal));
    }

    /** The same bars; one icon serves both sizes, the row's layout sizes it, so isTablet changes nothing. */
    public static void setSignalIcon(ImageView imageView, Signal signal, boolean isTablet) {
        imageView.setImageResource(iconOf(signal));
    }

    static int iconOf(Signal signal) {
        if (signal == Signal.FAST) return R.drawable.ic_signal_fast;
        if (signal == Signal.MEDIUM) return R.drawable.ic_signal_medium;
        return R.drawable.ic_signal_slow;
    }
}
