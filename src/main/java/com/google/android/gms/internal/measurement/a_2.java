package com.google.android.gms.internal.measurement;

import android.content.SharedPreferences;

/** The app's preference helper: writes one boolean. */
public final class a_2 {
    private a_2() {
    }

    public static void o(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
