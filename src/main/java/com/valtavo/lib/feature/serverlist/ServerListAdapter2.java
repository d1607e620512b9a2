/*
 * Builds and renders a server picker for a RecyclerView, where each position in countries is one
 * row: an expandable country group, a single server, a section header or an ad slot. setServers
 * takes a flat server list and groups it by country name. When any favorites exist, it moves them
 * into one-server rows under "Favorites" and "Other" headers. It then expands the row holding the
 * preselected IP and refreshes the whole list. getItemViewType derives each row's type from its
 * Country's name and server list, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the row and wires clicks to helper listener objects that each receive
 * this adapter. When App.isTelevision() is true, binding also posts focus once to the first row
 * and to the row or server named by pendingPosition and pendingServer, and clears those fields
 * once used.
 */
package com.valtavo.lib.feature.serverlist;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.valtavo.lib.App;
import com.valtavo.lib.data.pojo.Country;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Signal;
import com.valtavo.lib.util.SignalUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import vpn.kazakhstan_tap2free.R;

/**
 * Row types are 1 for a country with several servers, 2 for a single server, 3 for an ad slot and
 * 4 for a header; getItemViewType, onCreateViewHolder and onBindViewHolder must agree on these
 * numbers.
 */
public class ServerListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * IP of the server passed to the constructor, or null; rows holding a server with this IP get
     * the selected background, and setServers expands them.
     */
    public final String selectedIp;
    public final OnItemClickListener listener;
    /**
     * Not final, so a change only affects rows bound afterwards.
     */
    public boolean showPing;
    /**
     * The rows shown, rebuilt by setServers; a Country with a null name is an ad slot, and one
     * with null servers is a header whose flag URL field carries the count text.
     */
    public final ArrayList<Country> countries;
    /**
     * Grouping map from country name to Country, cleared at the start of each setServers call;
     * HashMap order is arbitrary, so setServers sorts what it copies out.
     */
    public final HashMap<String, Country> countriesByName;
    /**
     * Replaced with the full incoming list, favorites or not, only when setServers is asked to
     * clear it; otherwise left as is.
     */
    public final ArrayList<Server> favoriteServers;
    /**
     * Set once the first focus post has been made, so later binds of position 0 do not move focus
     * again.
     */
    public Boolean initialScrollDone = false;
    /**
     * Focus targets used only when App.isTelevision() is true: onBindViewHolder focuses the row at
     * pendingPosition, or inside an expanded group the server whose IP matches pendingServer, then
     * resets both.
     */
    public Server pendingServer = null;
    public int pendingPosition = RecyclerView.NO_POSITION;
    public boolean isLoading;

    /**
     * A null server leaves selectedIp null, which turns off both highlighting and auto-expansion;
     * the row list stays empty until setServers runs.
     */
    public ServerListAdapter2(OnItemClickListener listener, boolean showPing, Server server) {
        this.countries = new ArrayList<>();
        this.countriesByName = new HashMap<>();
        this.favoriteServers = new ArrayList<>();
        this.listener = listener;
        this.showPing = showPing;
        this.selectedIp = server != null ? server.getIp() : null;
    }

    /**
     * The text is set even when hidden, and the suffix is added without a space, so a value of
     * "42" shows "42ms".
     */
    public static void setPingText(TextView pingText, String value, boolean visible) {
        pingText.setVisibility(visible ? View.VISIBLE : View.GONE);
        pingText.setText(value + "ms");
    }

    public static void cleanServerName(Server favoriteServer) {
        // name contains the country: strip the "Country," prefix
        if (favoriteServer.getCountry() != null && favoriteServer.getName().contains(favoriteServer.getCountry())) {
            // With country "Germany" and name "Germany, Berlin", replaceAll removes "Germany,"
            // leaving " Berlin", and trim gives "Berlin"; replaceAll reads its first argument as a
            // regular expression.
            String name = favoriteServer.getName();

            if (favoriteServer.getCountry() != null) {
                name = name.replaceAll(favoriteServer.getCountry() + ",", "");
            }
            favoriteServer.setName(name.trim());
        } else {
            // otherwise keep the part after the first comma
            try {
                // For "Germany, Berlin" with no country this keeps "Berlin", and for "A, B, C"
                // only "B"; a name with no comma makes index 1 throw, leaving the name unchanged.
                favoriteServer.setName(favoriteServer.getName().split(",")[1].trim());
            } catch (Exception ignore) {
                // name has no comma-separated part
            }
        }
    }

    /**
     * Gives the key that setServers groups servers under.
     */
    public static String getCountryName(Server server) {
        if (server.getCountry() == null) {
            // no country set: take the part before the first comma
            try {
                // For "Germany, Berlin" this is "Germany", and a name with no comma is returned
                // whole, trimmed; any exception, such as from a null name, falls back to "", so
                // such servers share one group.
                return server.getName().split(",")[0].trim();
            } catch (Exception e) {
                return "";
            }
        } else {
            return server.getCountry();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each layout is inflated without attaching it to parent, since RecyclerView attaches rows
        // itself; an unknown type fails at once.
        switch (viewType) {
            case 1:
                return new ServerListOnePlusViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_server_list_country_item, parent, false));
            case 2:
                return new ServerListOneViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_server_list_item, parent, false));
            case 3:
                return new NativeAdsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_native_ads_small, parent, false));
            case 4:
                return new ServerListHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_server_list_header, parent, false));
            default:
                throw new IllegalArgumentException("Invalid view type");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Read for every row type, including headers and ad slots, before the per-type cases below
        // use or ignore it.
        Country country = countries.get(position);


        if (App.isTelevision()) {
            // Runs at most once per adapter: the first time position 0 binds as a group or
            // single-server row, focus is posted to run 100 ms later; when a header fills position
            // 0 this does not fire.
            if (initialScrollDone == false) {
                if ((holder.getItemViewType() == 1 || holder.getItemViewType() == 2) && position == 0) {
                    initialScrollDone = true;
                    try {
                        new android.os.Handler().postDelayed(new ViewFocusRunnable(holder, 1),
                                100);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // A pending position that lands on a header is moved one row down, so the row under
            // the header can match it instead.
            if (pendingPosition != RecyclerView.NO_POSITION && pendingPosition == position && holder.getItemViewType() == 4) {
                pendingPosition += 1;
            }
        }


        switch (holder.getItemViewType()) {
            case 1:
                ServerListOnePlusViewHolder viewHolder1 = (ServerListOnePlusViewHolder) holder;
                View countryDivider = viewHolder1.divider;
                LinearLayout serverContainer1 = viewHolder1.serverContainer;
                View container = viewHolder1.container;

                // When the group is expanded the pending fields stay set, so the server loop below
                // can focus the matching child rather than the group.
                if(App.isTelevision()) {
                    if (pendingPosition != RecyclerView.NO_POSITION) {
                        if(pendingPosition == position) {
                            if(!country.isExpanded()) {
                                new android.os.Handler().postDelayed(new ContainerFocusRunnable(viewHolder1, 1), 100);
                                pendingPosition = RecyclerView.NO_POSITION;
                                pendingServer =  null;
                            }
                        }
                    }
                }

                ImageView flag = viewHolder1.flagImage;
                String imageUrl = country.getFlagUrl();

                // Glide gets the application context, so the load follows the application's
                // lifecycle rather than an activity's; flags are cropped to circles.
                Glide.with(App.instance.getApplicationContext())
                        .load(imageUrl)
                        .apply(new RequestOptions().transform(new CircleCrop()))
                        .into(flag);

                viewHolder1.nameText.setText(country.getName());
                // Adding "" turns the count into text; passing the int itself to setText would be
                // read as a resource id.
                viewHolder1.counterText.setText(country.getServers().size() + "");
                // The listener captures this bind's position and Country.
                container.setOnClickListener(new ItemClickListener(this, position, country));
                viewHolder1.indicatorImage.setImageResource(country.isExpanded() ? R.drawable.ic_arrow_top : R.drawable.ic_arrow_bottom);

                if (country.isExpanded()) {
                    List<Server> servers = country.getServers();

                    LayoutInflater inflater = LayoutInflater.from(serverContainer1.getContext());
                    // The holder may have been used for another group, so old child views are
                    // removed before this group's servers are added again.
                    serverContainer1.removeAllViews();
                    for (Server server : servers) {
                        // Inflated with no parent and added below, so every server gets a fresh
                        // view on each bind of an expanded group.
                        View serverView = inflater.inflate(R.layout.adapter_server_list_country_server_item, null, false);

                        serverView.findViewById(R.id.container).setOnClickListener(new ServerClickListener(this, server, 1));

                        if(App.isTelevision()) {
                            if(pendingServer != null) {
                                // Matches the pending server by the hash codes of the IP strings;
                                // the focus post waits 300 ms, longer than the row posts, and the
                                // pending fields are cleared on the first match.
                                if (pendingServer.getIp().hashCode() == server.getIp().hashCode()) {
                                    new android.os.Handler().postDelayed(new ContainerFocusRunnable(serverView, 3), 300);
                                    pendingServer = null;
                                    pendingPosition = RecyclerView.NO_POSITION;
                                }
                            }
                        }

                        try {
                            final ImageView starImage = serverView.findViewById(R.id.adapter_server_list_star_image);
                            // When App.isTelevision() is true the star is tinted with a color
                            // filter; otherwise its drawable is swapped, and the last
                            // FavoriteClickListener argument differs between the two paths (3 and
                            // 0).
                            if(App.isTelevision()) {
                                starImage.setColorFilter(server.isFavorite() ?
                                        starImage.getContext().getResources().getColor(R.color.colorStarFavoriteSelected) :
                                        starImage.getContext().getResources().getColor(R.color.colorStarFavoriteUnselected));
                                starImage.setOnClickListener(new FavoriteClickListener(this, server, position, 3));
                            } else {
                                starImage.setImageResource(server.isFavorite() ? R.drawable.ic_star_filled : R.drawable.ic_star_empty);
                                starImage.setOnClickListener(new FavoriteClickListener(this, server, position, 0));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        serverView.findViewById(R.id.adapter_server_list_fast_indicator).setVisibility(
                                server.getSignal() == Signal.FAST ? View.VISIBLE : View.GONE);
                        ImageView signalImage = serverView.findViewById(R.id.adapter_server_list_signal_image);
                        SignalUtils.setSignalImage(signalImage, server.getSignal(), showPing);

                        ((TextView) serverView.findViewById(R.id.adapter_server_list_name_text_view)).setText(server.getName());



                        TextView pingTextView = ((TextView) serverView.findViewById(R.id.adapter_server_list_ping_text_view));
                        // The ping is cut to a whole number before formatting, so 42.7 shows as
                        // 42.
                        setPingText(pingTextView, String.valueOf((int) server.getPing()), showPing);

                        ImageView statusImage = serverView.findViewById(R.id.adapter_server_list_status_image);
                        // Only PRO gets the pro icon; every other status shows the free icon.
                        switch (server.getStatus()) {
                            case PRO:
                                statusImage.setImageResource(R.drawable.ic_pro_server);
                                break;
                            default:
                                statusImage.setImageResource(R.drawable.ic_free_server);
                                break;
                        }

                        // Selection is by IP string equality; the selected child gets the
                        // highlight background and the active point drawable in its flag image
                        // slot.
                        boolean isIpEquals = this.selectedIp != null && this.selectedIp.equals(server.getIp());

                        serverView.findViewById(R.id.container).setBackgroundResource(isIpEquals ? R.color.colorServerSelectedBackground : android.R.color.transparent);
                        ((ImageView) serverView.findViewById(R.id.adapter_server_list_flag_image)).setImageResource(isIpEquals ? R.drawable.ic_point_active : R.drawable.ic_point);

                        //add itemView
                        serverContainer1.addView(serverView);
                    }
                    // An expanded group never highlights its own container, since the selected
                    // server is marked on its child view.
                    if(App.isTelevision()) {
                        container.setBackgroundResource(R.drawable.bkg_server_item_tv_country);
                    }
                    else {
                        container.setBackgroundResource(R.color.colorDefaultBackground);
                    }
                } else {
                    // Children left from an earlier expanded binding of this holder are removed.
                    serverContainer1.removeAllViews();
                    boolean isIpEquals = false;
                    // The scan stops at the first server with selectedIp, so isIpEquals ends true
                    // only if the collapsed group holds the selected server; null entries are
                    // skipped.
                    if(this.selectedIp != null) {
                        for (Server favoriteServer : country.getServers()) {
                            isIpEquals = favoriteServer != null && this.selectedIp.equals(favoriteServer.getIp());
                            if(isIpEquals) {
                                break;
                            }
                        }

                    }


                    if(App.isTelevision()) {
                        container.setBackgroundResource(isIpEquals ? R.color.colorServerSelectedBackground :  R.drawable.bkg_server_item_tv_country);
                    }
                    else {
                        container.setBackgroundResource(isIpEquals ? R.color.colorServerSelectedBackground : R.color.colorDefaultBackground);
                    }
                }

                try {
                    // For the last row get(position + 1) throws IndexOutOfBoundsException and the
                    // catch hides the divider; otherwise it shows only when this group is
                    // collapsed and the next row is not a header, and divider2 shows only while
                    // expanded.
                    Country country2 = countries.get( position + 1 );
                    countryDivider.setVisibility(country2.getServers() == null || country.isExpanded() ? View.GONE : View.VISIBLE);
                    ((ServerListOnePlusViewHolder) holder).divider2.setVisibility(country.isExpanded() ? View.VISIBLE : View.GONE);
                } catch (Exception ex) {
                    countryDivider.setVisibility(View.GONE);
                }
                break;
            case 2:
                ServerListOneViewHolder viewHolder = (ServerListOneViewHolder) holder;
                View divider = viewHolder.divider;
                View container1 = viewHolder.container;
                ImageView favoriteImage = viewHolder.starImage;
                // getItemViewType gives type 2 only to rows with no more than one server, and this
                // row shows its first.
                Server server = country.getServers().get(0);

                // A single-server row has no children, so a pending position matching it is used
                // up here at once.
                if(App.isTelevision()) {
                    if(pendingPosition != RecyclerView.NO_POSITION) {
                        if(pendingPosition == position) {
                            new android.os.Handler().postDelayed(new ContainerFocusRunnable(viewHolder, 2),
                                    100);
                            pendingPosition = RecyclerView.NO_POSITION;
                            pendingServer =  null;
                        }
                    }
                }


                ImageView flag2 = viewHolder.flagImage;
                // The flag comes from the server itself, while type 1 rows take it from the
                // Country.
                String imageUrl2 = server.getFlagUrl();

                Glide.with(App.instance.getApplicationContext())
                        .load(imageUrl2)
                        .apply(new RequestOptions().transform(new CircleCrop()))
                        .into(flag2);


                TextView countryText = viewHolder.countryText;
                TextView nameText = viewHolder.nameText;

                // Only the city part is shown: for "Germany, Berlin" nameText gets "Berlin", and a
                // name with no comma is shown whole.
                Map.Entry<String, String> parts = splitCountryCity(server.getName());
                // A server cleaned to its city when grouped has no country part left in its name, so the
                // country's own name is shown.
                countryText.setText(country.getName());
                nameText.setText(parts.getValue());

                setPingText(viewHolder.pingText, String.valueOf((int) server.getPing()), showPing);

                ImageView statusImage = viewHolder.statusImage;
                switch (server.getStatus()) {
                    case PRO:
                        statusImage.setImageResource(R.drawable.ic_pro_server);
                        break;
                    default:
                        statusImage.setImageResource(R.drawable.ic_free_server);
                        break;
                }

                ImageView signalImage = viewHolder.signalImage;
                SignalUtils.setSignalImage(signalImage, server.getSignal(), showPing);

                viewHolder.fastIndicator.setVisibility(
                        server.getSignal() == Signal.FAST ? View.VISIBLE : View.GONE);

                boolean isIpEquals =  this.selectedIp != null && this.selectedIp.equals(server.getIp());


                if(App.isTelevision()) {
                    container1.setBackgroundResource(isIpEquals ? R.color.colorServerSelectedBackground : R.drawable.bkg_server_item_tv);
                }
                else {
                    container1.setBackgroundResource(isIpEquals ? R.color.colorServerSelectedBackground : android.R.color.transparent);
                }


                // The last ServerClickListener argument is 0 here and 1 for children of an
                // expanded group.
                container1.setOnClickListener(new ServerClickListener(this, server, 0));

                try {
                    Country country2 = countries.get(position + 1);
                    // Here the divider depends only on whether a next row exists and is not a
                    // header; the catch covers the last row.
                    divider.setVisibility(country2.getServers() == null ? View.GONE : View.VISIBLE);
                } catch (Exception ex) {
                    divider.setVisibility(View.GONE);
                }

                // starImage is null when the layout has no view with that id, hence the checks;
                // the last FavoriteClickListener argument is 1 on this path and 2 on the other.
                if(App.isTelevision()) {
                    if(favoriteImage != null) {
                        favoriteImage.setColorFilter(server.isFavorite() ?
                                favoriteImage.getContext().getResources().getColor(R.color.colorStarFavoriteSelected) :
                                favoriteImage.getContext().getResources().getColor(R.color.colorStarFavoriteUnselected));
                    }
                    if(favoriteImage != null) {
                        favoriteImage.setOnClickListener(new FavoriteClickListener(this, server, position, 1));
                    }
                } else {
                    if(favoriteImage != null) {
                        favoriteImage.setImageResource(server.isFavorite() ? R.drawable.ic_star_filled : R.drawable.ic_star_empty);
                    }
                    if(favoriteImage != null) {
                        favoriteImage.setOnClickListener(new FavoriteClickListener(this, server, position, 2));
                    }
                }

                break;
            case 4:
                ServerListHeaderHolder viewHeader = (ServerListHeaderHolder) holder;
                Country countryHeader = countries.get(position);
                viewHeader.titleText.setText(countryHeader.getName());
                // setServers builds header rows with the section's count as their flag URL string,
                // so countText shows that number, such as "3" for three favorites.
                viewHeader.countText.setText(countryHeader.getFlagUrl() + "");
                break;
        }
    }

    // splits "Country, City" into its two parts; without a comma both parts are the whole name
    private Map.Entry<String, String> splitCountryCity(String in) {
        // Parts past the second are dropped: "Germany, Berlin, Mitte" gives ("Germany", "Berlin"),
        // and "Berlin" gives ("Berlin", "Berlin").
        String[] parts = in.split(",");

        if (parts.length < 2) return new AbstractMap.SimpleEntry<>(in, in);

        return new AbstractMap.SimpleEntry<>(parts[0].trim(), parts[1].trim());
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order: a null name makes an ad slot whatever its servers, then null
        // servers make a header, then more than one server makes a group; every other row, a
        // single server included, is type 2.
        if (countries.get(position).getName() == null)
            return 3; //native ads
        else if (countries.get(position).getName() != null && countries.get(position).getServers() == null)
            return 4; //header
        else if (countries.get(position).getServers().size() > 1)
            return 1; //country with several servers
        else
            return 2; //single server
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }


    /**
     * Returns the index of the first row holding a server with this IP, which for a server inside
     * a group is the group's row; null rows, headers and null servers are skipped, and an empty IP
     * gives NO_POSITION.
     */
    public int findPositionByIp(String ip) {
        if (!ip.isEmpty()) {
            for (int i = 0; i < countries.size(); i++) {
                Country country = countries.get(i);

                if (country == null || country.getServers() == null) continue;
                for (Server server : country.getServers()) {
                    if (server != null && ip.equals(server.getIp())) {
                        return i;
                    }
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Rebuilds countries from scratch and refreshes every row at once, since positions and types
     * may all change. cleanServerName and the favorite prefixing below rename the given Server
     * objects in place.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setServers(List<Server> servers, Boolean clearCurrentFavoriteServers) {
        // Unboxed Boolean; when true, favoriteServers becomes a copy of every incoming server, not
        // only those marked favorite.
        if(clearCurrentFavoriteServers) {
            favoriteServers.clear();
            favoriteServers.addAll(servers);
        }
        ArrayList<Server> serverArrayList = new ArrayList<>(servers);

        countriesByName.clear();

        // Groups servers by getCountryName into countriesByName. A country left with a single
        // server keeps its "Country, City" name; its type 2 row shows the country's name and splitCountryCity's city part.
        for (Server data : serverArrayList) {
            // Trace for "Germany, Berlin" then "Germany, Munich", both with no country: the first
            // creates group "Germany" with its full name kept, and the second is added and cleaned
            // to "Munich". Because the first still holds a comma, it is then cleaned to "Berlin".
            if (!countriesByName.containsKey(getCountryName(data))) {
                Country country = new Country(data.getFlagUrl(), getCountryName(data), new ArrayList<Server>());
                countriesByName.put(getCountryName(data), country);
                country.getServers().add(data);
            } else {
                Country country = countriesByName.get(getCountryName(data));
                if(country!= null) {
                    country.getServers().add(data);

                    cleanServerName(data);

                    if (country.getServers().get(0).getName().contains(",")) {
                        Server server = country.getServers().get(0);

                        cleanServerName(server);

                        country.getServers().remove(0);
                        country.getServers().add(0, server);
                    }

                    countriesByName.replace(getCountryName(data), country);
                }
            }
        }

        // HashMap iteration order is arbitrary, so the copied groups are sorted by name, ignoring
        // case, before their order is used.
        countries.clear();
        for (String key : countriesByName.keySet()) {
            countries.add(countriesByName.get(key));
        }

        Collections.sort(countries, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));

        // Groups named exactly "Favorites" or "Other" are dropped along with their servers, as
        // those names label the headers added below.
        Iterator<Country> iterator = countries.iterator();
        while (iterator.hasNext()) {
            Country country = iterator.next();
            if (country.getName().equals("Favorites") || country.getName().equals("Other")) {
                iterator.remove();
            }
        }


        // Splits each sorted group into one row per favorite server and one row for its remaining
        // servers, keeping the sorted country order in both lists.
        ArrayList<Country> favoritesCountry = new ArrayList<>();
        ArrayList<Country> otherCountries = new ArrayList<>();


        for (Country country : countries) {
            ArrayList<Server> favoritesServers = new ArrayList<>();
            ArrayList<Server> otherServers = new ArrayList<>();

            for (Server server : country.getServers()) {
                if (server.isFavorite()) {
                    favoritesServers.add(server);
                } else {
                    otherServers.add(server);
                }
            }
            // Each favorite becomes its own one-server Country, so it renders as a type 2 row.
            // setName renames the Server object itself, for example "Berlin" becomes "Germany,
            // Berlin", which splitCountryCity splits back into its two parts.
            for (
                    Server favoriteServer : favoritesServers) {
                cleanServerName(favoriteServer);
                favoriteServer.setName(country.getName() + ", " + favoriteServer.getName());
                // Arrays.asList gives a fixed-size list, so this row's server list cannot later
                // grow or shrink.
                favoritesCountry.add(new Country(country.getFlagUrl(), country.getName(), Arrays.asList(favoriteServer)));
            }
            // A country whose servers are all favorites gets no row under Other.
            if (!otherServers.isEmpty()) {
                otherCountries.add(new Country(country.getFlagUrl(), country.getName(), otherServers));
            }
        }

        // Only when a favorite exists is the list replaced by header, favorite rows, header, other
        // rows. For 3 favorites and 5 remaining groups that is 1 + 3 + 1 + 5 = 10 rows with header
        // texts "3" and "5", the Other count being country rows, not servers. Without favorites
        // the sorted groups stay, with no headers.
        if (!favoritesCountry.isEmpty()) {
            countries.
                    clear();
            int favoritesCount = favoritesCountry.size();
            int otherCount = otherCountries.size();



            countries.add(new Country(String.valueOf(favoritesCount), "Favorites", null));
            countries.addAll(favoritesCountry);
            countries.add(new

                    Country(String.valueOf(otherCount), "Other", null));
            countries.addAll(otherCountries);
        }

        // Every row holding a server with selectedIp is expanded; the break leaves only the inner
        // loop, and headers are skipped by their null server lists.
        if (this.selectedIp != null) {
            for (Country country : countries) {
                if (country == null || country.getServers() == null) continue;
                for (Server server : country.getServers()) {
                    if (server != null && this.selectedIp.equals(server.getIp())) {
                        country.setExpanded(true);

                        break;
                    }
                }
            }

        }

        notifyDataSetChanged();
    }

    /**
     * Callback target stored in listener; the shown adapter code hands itself to the click helpers
     * rather than calling these methods directly.
     */
    public interface OnItemClickListener {
        void onServerClick(Server server);

        void onFavoriteClick(Server server);
    }

    /**
     * Holder for type 4 rows, with title and count text only.
     */
    public class ServerListHeaderHolder extends RecyclerView.ViewHolder {

        public TextView titleText, countText;

        public ServerListHeaderHolder(@NonNull View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.adapter_server_list_header_title);
            countText = (TextView) itemView.findViewById(R.id.adapter_server_list_header_count);
        }
    }

    /**
     * Holder for type 2 rows; views are found once here and reused on every bind, and an id
     * missing from the layout leaves its field null, which onBindViewHolder checks only for
     * starImage.
     */
    public class ServerListOneViewHolder extends RecyclerView.ViewHolder {

        public ImageView starImage, flagImage;
        public TextView nameText, pingText, countryText;
        public ImageView statusImage, signalImage, fastIndicator;
        public ConstraintLayout container;
        public View divider;

        public ServerListOneViewHolder(@NonNull View itemView) {
            super(itemView);
            container = (ConstraintLayout) itemView.findViewById(R.id.container);
            flagImage = (ImageView) itemView.findViewById(R.id.adapter_server_list_flag_image);
            statusImage = (ImageView) itemView.findViewById(R.id.adapter_server_list_status_image);
            signalImage = (ImageView) itemView.findViewById(R.id.adapter_server_list_signal_image);
            countryText = (TextView) itemView.findViewById(R.id.adapter_server_list_country_text_view);
            nameText = (TextView) itemView.findViewById(R.id.adapter_server_list_name_text_view);
            pingText = (TextView) itemView.findViewById(R.id.adapter_server_list_ping_text_view);
            starImage = (ImageView) itemView.findViewById(R.id.adapter_server_list_star_image);
            fastIndicator = (ImageView) itemView.findViewById(R.id.adapter_server_list_fast_indicator);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Holder for type 1 rows; serverContainer receives one inflated child per server while the
     * group is expanded.
     */
    public class ServerListOnePlusViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public View divider, divider2;
        public ImageView flagImage;
        public TextView nameText, counterText;
        public ImageView indicatorImage;
        public LinearLayout serverContainer;

        public ServerListOnePlusViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            flagImage = (ImageView) itemView.findViewById(R.id.flag);
            nameText = (TextView) itemView.findViewById(R.id.name);
            counterText = (TextView) itemView.findViewById(R.id.counter);
            serverContainer = (LinearLayout) itemView.findViewById(R.id.serverContainer);
            indicatorImage = (ImageView) itemView.findViewById(R.id.indicator);
            divider = itemView.findViewById(R.id.divider);
            divider2 = itemView.findViewById(R.id.divider2);
        }
    }

    /**
     * Holder for type 3 ad slots; it keeps no view references, and onBindViewHolder fills nothing
     * for it.
     */
    public class NativeAdsViewHolder extends RecyclerView.ViewHolder {
        public NativeAdsViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
