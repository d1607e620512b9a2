/*
 * Shows each key in items as a card with a service icon, and draws the card as selected when the
 * key is also in selectedItems. onCreateViewHolder inflates the card and caches its views in a
 * FilterViewHolder. onBindViewHolder styles the card from selectedItems, attaches a click handler
 * built from this adapter and the position, and loads the icon with Glide. The fields are public
 * and have no setters, so changes show only after the adapter is notified.
 */
package com.valtavo.lib.feature.serverlist;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.valtavo.lib.App;
import com.valtavo.lib.SettingPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import vpn.kazakhstan_tap2free.R;

/**
 * Lists service keys as selectable cards. Every card whose key is in selectedItems is drawn as
 * selected.
 */
public class FilterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list of keys in display order; each key names the icon file and is also looked up in
     * selectedItems, so both must use the same spelling.
     */
    public final ArrayList items = new ArrayList<String>();
    public final Set<String> selectedItems = new HashSet<>();
    public FilterListAdapter.OnFilterListener listener;

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        FilterListAdapter.FilterViewHolder filterViewHolder = (FilterListAdapter.FilterViewHolder) holder;
        View container = filterViewHolder.container;
        ImageView filterCheck = filterViewHolder.checkIcon;

        // A fresh handler on every bind, because a recycled holder may now stand for a different
        // position.
        container.setOnClickListener(new FilterClickListener(this, position));

        // The else branch must reset both background and check mark, or a recycled card would keep
        // the selected look of an earlier key.
        if (selectedItems.contains(items.get(position))) {
            container.setBackgroundResource(R.drawable.bkg_white_corners_stroked_primary);
            filterCheck.setVisibility(View.VISIBLE);
        } else {
            container.setBackgroundResource(R.drawable.bkg_white_corner);
            filterCheck.setVisibility(View.GONE);
        }

        ImageView filterImage = filterViewHolder.image;
        RequestManager requestManager = Glide.with(App.instance.getApplicationContext());

        // Dark variant when night mode is forced, or follows the system and the system is in night mode
        Context appContext = App.instance.getApplicationContext();
        int nightMode = AppCompatDelegate.getDefaultNightMode();
        // && binds tighter than ||, so this reads YES or (not NO and system night);
        // MODE_NIGHT_FOLLOW_SYSTEM on a device in night mode gives true, and MODE_NIGHT_NO always
        // gives false.
        boolean darkTheme = nightMode == AppCompatDelegate.MODE_NIGHT_YES
                || nightMode != AppCompatDelegate.MODE_NIGHT_NO
                && (appContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        // The URL is the API base URL, images-services/, the key, an optional _dark suffix and
        // .png; key video in dark theme ends in images-services/video_dark.png.
        requestManager
                .load(new SettingPreferences(appContext, new Gson()).getApiBaseUrl() + "images-services/" +
                        items.get(position) +
                        ( darkTheme ? "_dark" : "" ) +
                                ".png")
                .into(filterImage);


    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View filterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_server_filter_list_item, parent, false);

        FilterListAdapter.FilterViewHolder holder = new FilterListAdapter.FilterViewHolder(filterView);
        holder.container = filterView.findViewById(R.id.container);
        holder.image = filterView.findViewById(R.id.adapter_server_filter_image);
        holder.checkIcon = filterView.findViewById(R.id.adapter_server_filter_check);

        return holder;
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public ImageView image;
        public ImageView checkIcon;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    public interface OnFilterListener {
        void onFilterSelected(String filter);

        void onFilterCleared();
    }
}
