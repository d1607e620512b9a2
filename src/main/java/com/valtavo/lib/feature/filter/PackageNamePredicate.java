/*
 * Matches an ApplicationInfo whose package name equals the given one exactly; passing any other
 * object type makes test throw a ClassCastException.
 */
package com.valtavo.lib.feature.filter;

import android.content.pm.ApplicationInfo;

import java.util.function.Predicate;

public final class PackageNamePredicate implements Predicate {
    public final String packageName;

    public PackageNamePredicate(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean test(Object object) {
        return ((ApplicationInfo) object).packageName.equals(this.packageName);
    }
}
