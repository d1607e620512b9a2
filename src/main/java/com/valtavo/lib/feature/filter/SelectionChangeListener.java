package com.valtavo.lib.feature.filter;

/** Told by the rows when the user checks or unchecks an app: Save becomes active. */
public final class SelectionChangeListener {
    public final FilterFragment fragment;

    public SelectionChangeListener(FilterFragment fragment) {
        this.fragment = fragment;
    }

    public void onSelectionChanged() {
        fragment.hasChanges = true;
        fragment.refreshViews();
    }
}
