package com.valtavo.lib.util;

import android.content.Context;
import android.content.res.Configuration;

/** Questions about the device's configuration. */
public final class ConfigUtils {
    private ConfigUtils() {
    }

    /** The UI night mode in force (Configuration.UI_MODE_NIGHT_YES or _NO). */
    public static int getAppTheme(Context context) {
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    /** A screen at least 600dp wide on its shortest side. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
