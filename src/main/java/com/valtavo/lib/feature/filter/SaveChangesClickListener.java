/*
 * When Save is tapped with unsaved changes, stores the FilteredApps object as JSON under
 * "key_vpn_filter" and the package names of every other app in allApps under "key_vpn_filter_ss".
 * Without changes it only shows a toast.
 */
package com.valtavo.lib.feature.filter;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valtavo.lib.App;
import com.valtavo.lib.SettingPreferences;

import java.util.ArrayList;
import java.util.stream.Collectors;

import vpn.kazakhstan_tap2free.R;

public final class SaveChangesClickListener implements View.OnClickListener {
    public final FilterFragment fragment;

    public SaveChangesClickListener(FilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.hasChanges) {
            SettingPreferences settingPreferences = new SettingPreferences(fragment.getActivity(), new Gson());
            String filterJson = settingPreferences.gson.toJson(fragment.adapter.filteredApps);
            SharedPreferences preferences = settingPreferences.sharedPreferences;
            // commit writes synchronously, so the JSON is stored before the next steps run.
            preferences.edit().putString("key_vpn_filter", filterJson).commit();

            // all apps that are not in the filter
            ArrayList remainingApps = new ArrayList<>(fragment.adapter.allApps);
            for (String packageName : fragment.adapter.filteredApps.getApps()) {
                // Each selected name removes its match. With allApps a, b, c and b selected, a and
                // c remain and are stored as "a\nc"; if every app is selected, an empty string is
                // stored.
                remainingApps.removeIf(new PackageNamePredicate(packageName));
            }
            String remainingPackages = (String) remainingApps.stream().map(info -> ((ApplicationInfo) info).packageName)
                    .collect(Collectors.joining("\n"));
            preferences.edit().putString("key_vpn_filter_ss", remainingPackages).commit();

            String ownPackageName = preferences.getString("key_this_package", "");

            // If this app's own package, read from "key_this_package", is not in the selection,
            // "key_package_off" is reset to false, written asynchronously with apply.
            if (!fragment.adapter.filteredApps.getApps().contains(ownPackageName))
                preferences.edit().putBoolean("key_package_off", false).apply();
            fragment.hasChanges = false;
            Toast.makeText(App.instance, fragment.getResources().getString(R.string.changes_applied), Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(App.instance, fragment.getResources().getString(R.string.no_changes), Toast.LENGTH_SHORT).show();
    }
}
