/*
 * Puts a row's package name into the adapter's selected apps or takes it out, following the
 * checkbox, then tells the selection listener.
 */
package com.valtavo.lib.feature.filter;

import android.content.pm.ApplicationInfo;
import android.view.View;

/** A row's checkbox: adds its app to the selection or takes it out. */
public final class AppCheckClickListener implements View.OnClickListener {
    public final FilterListAdapter adapter;
    public final FilterListAdapter.FilterListViewHolder holder;
    public final ApplicationInfo info;

    public AppCheckClickListener(FilterListAdapter adapter, FilterListAdapter.FilterListViewHolder holder, ApplicationInfo info) {
        this.adapter = adapter;
        this.holder = holder;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // The checkbox has already toggled when onClick runs, so isChecked gives the new state.
        if (holder.checkBox.isChecked())
            adapter.filteredApps.getApps().add(info.packageName);
        else
            adapter.filteredApps.getApps().remove(info.packageName);
        adapter.selectionListener.onSelectionChanged();
    }
}
