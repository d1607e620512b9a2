/*
 * Shows the apps in installedApps as rows with a label, an icon and a checkbox whose state is
 * whether the package name is in filteredApps. allApps is kept for the owner as the unfiltered
 * source and is not read here. The owner must set all public fields before the first bind. A tap
 * on a checkbox goes to an AppCheckClickListener given this adapter, the row holder and the app.
 */
package com.valtavo.lib.feature.filter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.lib.data.pojo.FilteredApps;

import java.util.ArrayList;

import vpn.kazakhstan_tap2free.R;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterListViewHolder> {
    public FragmentActivity activity;

    public ArrayList allApps;
    public ArrayList installedApps;
    public FilteredApps filteredApps;
    public SelectionChangeListener selectionListener;

    @NonNull
    @Override
    public FilterListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_filter_list_item, parent, false);
        FilterListViewHolder viewHolder = new FilterListViewHolder(row);
        viewHolder.checkBox = row.findViewById(R.id.app_selected);
        viewHolder.iconView = row.findViewById(R.id.app_icon);
        viewHolder.nameView = row.findViewById(R.id.app_name);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FilterListViewHolder holder, int position) {
        // The label falls back to the package name when loading the label throws, returns null or
        // gives an empty string.
        String label = "";

        Context context = activity;
        ApplicationInfo info = (ApplicationInfo) installedApps.get(position);

        if(info != null && context != null)
            try{
                if(context.getPackageManager() != null
                        && info.loadLabel(context.getPackageManager()) != null)
                    label = info.loadLabel(context.getPackageManager()).toString();
            }catch(Exception e){}

        if(label.isEmpty())
            label = info.packageName;

        holder.nameView.setText(label);
        holder.iconView.setImageDrawable(info.loadIcon(context.getPackageManager()));
        holder.checkBox.setTag(info.packageName);
        holder.checkBox.setChecked(false);
        // Holders are reused for other apps, so the checked state is set on every bind from the
        // selection set rather than carried over.
        holder.checkBox.setChecked(filteredApps.getApps().contains(info.packageName));

        // A new listener is made on each bind, so it refers to the app now shown in this row.
        holder.checkBox.setOnClickListener(new AppCheckClickListener(this, holder, info));
    }

    @Override
    public int getItemCount() {
        // Counts the visible, search-filtered list.
        return installedApps.size();
    }


    public class FilterListViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public ImageView iconView;
        public TextView nameView;

        public FilterListViewHolder(View row) {
            super(row);
        }
    }

    public interface OnCahgesListener {

    }
}
