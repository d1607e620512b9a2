/*
 * Adapter for connection history. Each HistoryItem with a server is shown as a history row. An
 * item without a server gets a small native-ad layout, which receives no data in onBindViewHolder.
 * The owner fills items, calls notify and implements onServerSelected; a tap on a row's container
 * goes to a ServerClickListener given this adapter and the row's server. The first bind of
 * position 0 moves focus to that row once.
 */
package com.valtavo.lib.feature.historylist;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;
import com.valtavo.lib.App;
import com.valtavo.lib.data.pojo.HistoryItem;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.util.ConfigUtils;
import com.valtavo.lib.util.SignalUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import vpn.kazakhstan_tap2free.R;

public abstract class HistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HISTORY_ITEM = 1;
    public static final int TYPE_HISTORY_ADS = 2;
    public final ArrayList<HistoryItem> items = new ArrayList<>();
    /**
     * Set once position 0 has been bound and never reset, so later reloads of items do not move
     * focus again.
     */
    public Boolean animationPlayed = false;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null server marks an ad slot; any item with a server is a history row.
        return items.get(position).getServer() != null ? TYPE_HISTORY_ITEM : TYPE_HISTORY_ADS;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Focus is requested 100 ms later through a main-thread Handler. If the first row's layout
        // has no container view, nothing is focused.
        if (!animationPlayed && position == 0) {
            animationPlayed = true;
            try {
                View view = holder.itemView.findViewById(R.id.container);
                if (view != null) {
                    Handler h = new Handler();
                    h.postDelayed(view::requestFocus, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (holder.getItemViewType() == TYPE_HISTORY_ITEM) {
            final ServerListViewHolder serverHolder = (ServerListViewHolder) holder;
            ImageView statusImage = serverHolder.statusImage;

            Server server = items.get(position).getServer();
            // Glide loads the flag with the application context, so the request is tied to the
            // application rather than to this list's activity.
            RequestManager glide = Glide.with(App.instance.getApplicationContext());
            glide.load(server.getFlagUrl()).into(serverHolder.flagImage);

            serverHolder.nameText.setText(server.getName());
            // The item time is in epoch milliseconds and is shown in the default locale and time
            // zone as day, abbreviated month and year, then 24-hour time.
            serverHolder.connectedText.setText(new SimpleDateFormat("dd MMM, yyyy, HH:mm", Locale.getDefault()).format(new Date((items.get(position).getTime()))));

            Context context = serverHolder.itemView.getContext();
            // Tablet layouts get the sw600 icon variants, here and in the status switch below.
            SignalUtils.setSignalIcon(serverHolder.signalImage, server.getSignal(), ConfigUtils.isTablet(context));

            // Only PRO gets the green pro icon; FREE and any other status show the free icon.
            switch (server.getStatus()) {
                case FREE:
                    statusImage.setImageResource(ConfigUtils.isTablet(context) ? R.drawable.ic_free_sw600 : R.drawable.ic_free);
                    break;
                case PRO:
                    statusImage.setImageResource(ConfigUtils.isTablet(context) ? R.drawable.ic_pro_small_green_sw600 : R.drawable.ic_pro_small_green);
                    break;
                default:
                    statusImage.setImageResource(ConfigUtils.isTablet(context) ? R.drawable.ic_free_sw600 : R.drawable.ic_free);
                    break;
            }

            // The top line is hidden on the first row and the bottom line on the last. With three
            // items, row 0 has no top line and row 2 no bottom line, and a single row has neither.
            // Ad items count toward these positions.
            serverHolder.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            serverHolder.bottomLine.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

            statusImage.setVisibility(View.VISIBLE);

            serverHolder.container.setOnClickListener(new ServerClickListener(this, server));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row;

        // The view type comes from getItemViewType, so ad slots get the native-ad layout, and only
        // history rows get the full holder with its views looked up.
        if (viewType == TYPE_HISTORY_ITEM)
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_history_list_item, parent, false);
        else {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_native_ads_small, parent, false);
        }

        if(viewType == TYPE_HISTORY_ITEM) {
            ServerListViewHolder viewHolder = new ServerListViewHolder(row);

            viewHolder.container = row.findViewById(R.id.container);
            viewHolder.flagImage = row.findViewById(R.id.adapter_server_list_flag_image);
            viewHolder.statusImage = row.findViewById(R.id.adapter_server_list_status_image);
            viewHolder.signalImage = row.findViewById(R.id.adapter_server_list_signal_image);
            viewHolder.nameText = row.findViewById(R.id.adapter_server_list_name_text_view);
            viewHolder.connectedText = row.findViewById(R.id.adapter_history_list_connected);
            viewHolder.topLine = row.findViewById(R.id.adapter_history_list_top_line);
            viewHolder.bottomLine = row.findViewById(R.id.adapter_history_list_bottom_line);
            return viewHolder;
        } else {
            NativeAdsViewHolder adsHolder = new NativeAdsViewHolder(row);
            NativeAdView nativeAd = row.findViewById(R.id.nativeAd);

            return adsHolder;
        }
    }

    /**
     * Called with the tapped server; each owner decides what selecting a history row does.
     */
    public abstract void onServerSelected(Server server);

    public class ServerListViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ImageView flagImage;
        public ImageView statusImage;
        public ImageView signalImage;
        public TextView nameText;
        public TextView connectedText;
        public View topLine;
        public View bottomLine;

        public ServerListViewHolder(View view) {
            super(view);
        }
    }

    public class NativeAdsViewHolder extends RecyclerView.ViewHolder {
        public NativeAdsViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
