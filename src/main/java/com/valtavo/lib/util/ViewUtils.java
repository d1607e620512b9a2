package com.valtavo.lib.util;

import android.content.Context;

public final class ViewUtils {
    private ViewUtils() {
    }

    /** The system's status bar height in pixels, 0 if the system names none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
