/*
 * Builds a server list in which each entry of filteredServers is drawn as a server row, a section
 * header or a native ad slot, chosen by whether the Server has a name and an IP. setServers copies
 * an incoming list, drops old Favorites and Other entries, splits favorites from the rest,
 * optionally sorts both by ping, and inserts counted headers when any favorite exists.
 * filterServers narrows allServers by a name search. onBindViewHolder fills rows from that list
 * and highlights the row whose IP matches the server given at construction. On TV it also
 * schedules focus for the first row or for pendingScrollPosition.
 */
package com.valtavo.lib.feature.serverlist;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.valtavo.lib.App;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Signal;
import com.valtavo.lib.data.pojo.Status;
import com.valtavo.lib.util.ConfigUtils;
import com.valtavo.lib.util.SignalUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import vpn.kazakhstan_tap2free.R;

public class ServerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * IP of the server passed to the constructor, or null; it is final, so the highlighted row
     * cannot change for this adapter.
     */
    public final String selectedIp;
    public final boolean sortEnabled;
    /**
     * The list actually shown, headers included; adapter positions and the result of indexOfIp
     * index into it.
     */
    public final ArrayList filteredServers = new ArrayList<Server>();
    /**
     * Unfiltered source searched by filterServers; only setServers with replaceAll true changes
     * it.
     */
    public final ArrayList allServers = new ArrayList<Server>();
    public final OnItemClickListener listener;
    public boolean showPing;
    /**
     * Set once the first-row focus is scheduled, so that happens at most once per adapter.
     */
    public Boolean scrolled = false;
    public Boolean showFavoriteStar = true;
    /**
     * Adapter position whose row is to get focus on TV; NO_POSITION means none is pending.
     */
    public int pendingScrollPosition = RecyclerView.NO_POSITION;
    public boolean isLoading;

    public ServerListAdapter(ServerListAdapter.OnItemClickListener listener, boolean showPing, boolean sortEnabled, Server currentServer) {
        this.listener = listener;
        this.showPing = showPing;
        this.sortEnabled = sortEnabled;
        this.selectedIp = currentServer != null ? currentServer.getIp() : null;
    }

    @Override
    public final int getItemCount() {
        return filteredServers.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Name and IP give 1, a server row; a name without an IP gives 3, a header like those
        // setServers inserts; no name gives 2, a native ad slot.
        Server server = (Server) filteredServers.get(position);
        return server.getName() != null
                ? (server.getIp() != null ? 1 : 3)
                : 2;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // En TV, el primer elemento de la lista recibe el foco por defecto
        if( App.isTelevision() && holder.getItemViewType() == 1 && !scrolled && position == 0 ) {
            scrolled = true;
            try {
                // Runs ViewFocusRunnable 100 ms later instead of at once; new Handler() uses the
                // calling thread's Looper and throws if there is none, which the catch absorbs.
                new Handler().postDelayed(new ViewFocusRunnable(holder, 0), 100);
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        // A pending position that lands on a header moves on by one, so the row below the header
        // is the one handled further down; pending 0 on the Favorites header becomes 1, the first
        // favorite.
        if( App.isTelevision() && pendingScrollPosition != RecyclerView.NO_POSITION && (pendingScrollPosition == position) && holder.getItemViewType() == 3 ) {
            pendingScrollPosition++;
        }

        int viewType = holder.getItemViewType();
        if (viewType == 1) {
            ServerListViewHolder serverListViewHolder = (ServerListViewHolder) holder;
            View divider = serverListViewHolder.divider;
            View container = serverListViewHolder.container;
            ImageView statusImage = serverListViewHolder.statusImage;
            ImageView starImage = serverListViewHolder.favoriteIcon;
            Server server = (Server) filteredServers.get(position);

            // Only the row at the pending position schedules its runnable, and the reset keeps
            // this from happening again on later binds.
            if( App.isTelevision() && pendingScrollPosition != RecyclerView.NO_POSITION && (pendingScrollPosition == position) ) {
                new Handler().postDelayed(new ContainerFocusRunnable(serverListViewHolder, 0), 100);
                pendingScrollPosition = RecyclerView.NO_POSITION;
            }

            ImageView serverImage = serverListViewHolder.flagImage;
            Glide.with(App.instance.getApplicationContext())
                    .load(server.getFlagUrl())
                    .apply(new RequestOptions().transform(new CircleCrop()))
                    .into(serverImage);

            TextView country = serverListViewHolder.countryText;
            TextView name = serverListViewHolder.nameText;

            String serverName = server.getName();
            // Text before the first comma goes to countryText and the next part to nameText, both
            // trimmed: "Germany, Berlin" shows Germany and Berlin. Without a comma both show the
            // whole name, and any part after a second comma is dropped.
            String[] countryNamePieces = serverName.split(",");
            AbstractMap.SimpleEntry<String, String> countryName = countryNamePieces.length < 2
                    ? new AbstractMap.SimpleEntry<>(serverName, serverName)
                    : new AbstractMap.SimpleEntry<>(countryNamePieces[0].trim(), countryNamePieces[1].trim());

            country.setText(countryName.getKey());
            name.setText(countryName.getValue());

            TextView ping = serverListViewHolder.pingText;
            // Ping is cast to int and suffixed, so 45 prints 45ms; the text is set even when the
            // label is hidden.
            String text = String.valueOf((int) server.getPing());
            ping.setVisibility(showPing ? View.VISIBLE : View.GONE);
            ping.setText(text + "ms");

            Context ctx = serverListViewHolder.itemView.getContext();
            Status status = server.getStatus();
            ConfigUtils.getAppTheme(ctx);
            int drawable;
            // Only PRO gets the pro icon; any other status shows the free icon.
            switch (status) {
                case PRO:
                    drawable = R.drawable.ic_pro_server;
                    break;
                default:
                    drawable = R.drawable.ic_free_server;
                    break;
            }

            statusImage.setImageResource(drawable);
            statusImage.setVisibility(View.VISIBLE);
            boolean isSelected = selectedIp != null && selectedIp.equals(server.getIp());

                // Both branches set a background on every bind, so a recycled row never keeps an
                // old highlight.
                if (App.isTelevision()) {
                    container.setBackgroundResource(!isSelected
                            ? R.drawable.bkg_server_item_tv
                            : R.color.colorServerSelectedBackground
                    );
                } else {
                    container.setBackgroundResource(
                            !isSelected
                                    ? android.R.color.transparent
                                    : R.color.colorServerSelectedBackground
                    );
                }

            container.setOnClickListener(new ServerClickListener(this, server, 2));

            // The next entry decides the divider. It is hidden before a header, and after the last
            // entry, where get throws IndexOutOfBoundsException and the catch hides it. A row or
            // ad slot below keeps it visible.
            try {
                Server nextServer = (Server) filteredServers.get(position + 1);
                divider.setVisibility(nextServer.getName() != null && nextServer.getIp() == null ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
                divider.setVisibility(View.GONE);
            }

            ImageView signalImage = serverListViewHolder.signalImage;
            SignalUtils.setSignalImage(signalImage, server.getSignal(), showPing);

            serverListViewHolder.fastIndicator.setVisibility(server.getSignal() == Signal.FAST ? View.VISIBLE : View.GONE);
            // This only hides the star; the tint or image and the click handler below are still
            // set on the hidden view.
            if(!showFavoriteStar) starImage.setVisibility(View.GONE);

            // On TV the star is tinted by favorite state; elsewhere its drawable switches between
            // filled and empty.
            if( App.isTelevision() ) {
                if (starImage != null) starImage.setColorFilter(server.isFavorite()
                        ? starImage.getContext().getResources().getColor(R.color.colorStarFavoriteSelected)
                        : starImage.getContext().getResources().getColor(R.color.colorStarFavoriteUnselected)
                );

                if (starImage != null)
                    starImage.setOnClickListener(new ItemClickListener(this, server, position, 0));
            } else {
                if (starImage != null)
                    starImage.setImageResource(server.isFavorite() ? R.drawable.ic_star_filled : R.drawable.ic_star_empty);

                if (starImage != null)
                    starImage.setOnClickListener(new ItemClickListener(this, server, position, 1));
            }

        } else if (viewType == 3) {
            ServerListHeaderHolder itemViewHolder = (ServerListHeaderHolder) holder;
            Server server = (Server) filteredServers.get(position);

            // Headers reuse Server: the title is the name and the count is the value setServers
            // stored in type, such as Favorites with 2.
            itemViewHolder.titleText.setText(server.getName());
            itemViewHolder.countText.setText("" + server.getType());
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                View serverView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_server_list_item, parent, false);

                ServerListViewHolder holder = new ServerListViewHolder(serverView);
                holder.container = serverView.findViewById(R.id.container);
                holder.flagImage = serverView.findViewById(R.id.adapter_server_list_flag_image);
                holder.statusImage = serverView.findViewById(R.id.adapter_server_list_status_image);
                holder.signalImage = serverView.findViewById(R.id.adapter_server_list_signal_image);
                holder.countryText = serverView.findViewById(R.id.adapter_server_list_country_text_view);
                holder.nameText = serverView.findViewById(R.id.adapter_server_list_name_text_view);
                holder.pingText = serverView.findViewById(R.id.adapter_server_list_ping_text_view);
                holder.favoriteIcon = serverView.findViewById(R.id.adapter_server_list_star_image);
                holder.fastIndicator = serverView.findViewById(R.id.adapter_server_list_fast_indicator);
                holder.divider = serverView.findViewById(R.id.divider);

                return holder;
            }
            case 2: {
                View nativeAdView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_native_ads_small, parent, false);
                return new NativeAdsViewHolder(nativeAdView);
            }
            case 3: {
                View serverHeaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_server_list_header, parent, false);

                ServerListHeaderHolder holder = new ServerListHeaderHolder(serverHeaderView);
                holder.titleText = serverHeaderView.findViewById(R.id.adapter_server_list_header_title);
                holder.countText = serverHeaderView.findViewById(R.id.adapter_server_list_header_count);

                return holder;
            }
            // getItemViewType returns only 1, 2 or 3, so this is reached only if that mapping
            // changes.
            default:
                throw new IllegalArgumentException("Invalid view type");
        }
    }

    /**
     * An empty query rebuilds the full list with headers and sorting through setServers. Any other
     * query keeps, in allServers order, the servers whose name contains it regardless of case,
     * with no headers, favorite split or sorting; query ber keeps "Germany, Berlin".
     */
    public final void filterServers(String query) {
        filteredServers.clear();
        if (query.isEmpty()) {
            setServers(allServers, false);
        } else {
            for (Object o : allServers) {
                Server server = (Server) o;
                if (server.getName().toLowerCase().contains(query.toLowerCase())) {
                    filteredServers.add(server);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the first position in filteredServers, headers included, whose IP equals str, so it
     * can serve directly as an adapter position; an empty string or no match gives -1.
     */
    public final int indexOfIp(String str) {
        if (!str.isEmpty()) {
            for (int i = 0; i < filteredServers.size(); i++) {
                Server curr = (Server) filteredServers.get(i);
                if (curr != null && str.equals(curr.getIp())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * When replaceAll is true, allServers is also replaced, and filterServers searches that list. When
     * false, only the display is rebuilt from list.
     */
    public final void setServers(List list, Boolean replaceAll) {
        this.filteredServers.clear();
        this.filteredServers.addAll(list);
        if (replaceAll) {
            this.allServers.clear();
            this.allServers.addAll(list);
        }

        // Headers are recognised by name and removed first, so a list that already holds headers
        // does not get them twice; any server named Favorites or Other goes too.
        Iterator it = this.filteredServers.iterator();
        while (it.hasNext()) {
            Server next = (Server) it.next();
            if (next.getName().equals("Favorites") || next.getName().equals("Other")) {
                it.remove();
            }
        }

        // arrayList collects favorites and arrayList2 the rest, each in incoming order.
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        Iterator serverIterator = this.filteredServers.iterator();

        while (serverIterator.hasNext()) {
            Server server = (Server) serverIterator.next();
            if (server.isFavorite()) {
                arrayList.add(server);
            } else {
                arrayList2.add(server);
            }
        }

        // Ascending ping; Collections.sort is stable, so equal pings keep their order. Sorting
        // filteredServers matters only without favorites, since with favorites it is rebuilt from
        // the two sorted lists.
        if (this.sortEnabled) {
            Collections.sort(arrayList, Comparator.comparingLong(Server::getPing));
            Collections.sort(arrayList2, Comparator.comparingLong(Server::getPing));
            Collections.sort(this.filteredServers, Comparator.comparingLong(Server::getPing));
        }

        // With favorites the list becomes Favorites header, favorites, Other header, others: 2
        // favorites and 3 others give 7 entries, with headers at 0 and 3 holding counts 2 and 3.
        // With no favorites it stays flat, without headers.
        if (!arrayList.isEmpty()) {
            this.filteredServers.clear();

            Server favoritesHeader = new Server();
            favoritesHeader.setName("Favorites");
            favoritesHeader.setType(arrayList.size());
            this.filteredServers.add(0, favoritesHeader);
            this.filteredServers.addAll(arrayList);

            Server otherHeader = new Server();
            otherHeader.setName("Other");
            otherHeader.setType(arrayList2.size());
            this.filteredServers.add(otherHeader);
            this.filteredServers.addAll(arrayList2);
        }
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onServerClick(Server server);

        void onFavoriteClick(Server server);
    }

    public class NativeAdsViewHolder extends RecyclerView.ViewHolder {

        public NativeAdsViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    public class ServerListHeaderHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView countText;

        public ServerListHeaderHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    public class ServerListViewHolder extends RecyclerView.ViewHolder {

        public View divider;
        public ConstraintLayout container;
        public ImageView flagImage;
        public ImageView statusImage;
        public ImageView signalImage;
        public ImageView fastIndicator;
        public TextView countryText;
        public TextView nameText;
        public TextView pingText;
        public ImageView favoriteIcon;

        public ServerListViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

}
