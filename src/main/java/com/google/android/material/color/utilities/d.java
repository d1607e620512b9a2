package com.google.android.material.color.utilities;

import android.content.pm.ApplicationInfo;

import java.util.function.Function;

/** The app's stream mapper: mode 3 (the one called) maps an ApplicationInfo to its package name. */
public final class d implements Function<Object, Object> {
    public d(int mode) {
    }

    @Override
    public Object apply(Object info) {
        return ((ApplicationInfo) info).packageName;
    }
}
