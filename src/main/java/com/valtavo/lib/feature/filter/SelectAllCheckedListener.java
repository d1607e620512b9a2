/*
 * Handles the header checkbox: checking adds the package names of the visible, search-filtered
 * apps to the selection, and unchecking clears the whole selection, including apps hidden by the
 * search. Either way the label text flips, hasChanges is set, and the count and Save are
 * refreshed.
 */
package com.valtavo.lib.feature.filter;

import android.content.pm.ApplicationInfo;
import android.widget.CompoundButton;

import java.util.ArrayList;

import vpn.kazakhstan_tap2free.R;

public final class SelectAllCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final FilterFragment fragment;

    public SelectAllCheckedListener(FilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
        if (check) {
            fragment.selectTextView.setText(fragment.getResources().getString(R.string.unselect));
            for (ApplicationInfo info : (ArrayList<ApplicationInfo>) fragment.adapter.installedApps) {
                fragment.adapter.filteredApps.getApps().add(info.packageName);
            }
            fragment.adapter.notifyDataSetChanged();
        } else {
            fragment.selectTextView.setText(fragment.getResources().getString(R.string.select_all));
            fragment.adapter.filteredApps.getApps().clear();
            fragment.adapter.notifyDataSetChanged();
        }
        fragment.hasChanges = true;
        fragment.refreshViews();
    }
}
