package com.valtavo.lib.feature.serverlist;

import android.view.View;

import com.valtavo.lib.data.pojo.Country;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.util.PingHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Mode 0 pings a server list for the presenter; mode 1 applies a search query to whichever adapter
 * the recycler shows.
 */
public final class ServerSearchRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ServerListPresenterImpl serverListPresenter = (ServerListPresenterImpl) target;
                ArrayList<Server> arrayList = (ArrayList<Server>) payload;
                // Ping results go back to the presenter through PingResultListener.
                PingHelper.pingServers(arrayList, new ServerListPresenterImpl.PingResultListener(serverListPresenter));
                break;
            }
            default: {
                ServerListFragment serverListFragment = (ServerListFragment) target;
                CharSequence query = (CharSequence) payload;
                // The flat adapter does its own filtering.
                if (serverListFragment.recyclerView.getAdapter() instanceof ServerListAdapter) {
                    ((ServerListAdapter) serverListFragment.recyclerView.getAdapter()).filterServers(String.valueOf(query));
                }
                if (serverListFragment.recyclerView.getAdapter() instanceof ServerListAdapter2) {
                    ServerListAdapter2 serverListAdapter = (ServerListAdapter2) serverListFragment.recyclerView.getAdapter();
                    String lowerCase = String.valueOf(query);
                    ArrayList<Server> serversList = serverListAdapter.favoriteServers;
                    ArrayList<Country> countries = serverListAdapter.countries;
                    ArrayList<Server> filterdServersList = new ArrayList<>();
                    // An empty query restores favoriteServers and collapses every country.
                    if (lowerCase.isEmpty()) {
                        serverListAdapter.setServers(serversList, false);
                        Iterator<Country> it = countries.iterator();
                        while (it.hasNext()) {
                            it.next().setExpanded(false);
                        }
                        serverListAdapter.notifyDataSetChanged();
                    } else {
                        Iterator<Server> it2 = serversList.iterator();
                        while (it2.hasNext()) {
                            Server server = it2.next();
                            // Case-insensitive substring match on name or country. For example,
                            // "lon" matches a server named "London 2".
                            if (server.getName().toLowerCase().contains(lowerCase.toLowerCase()) || server.getCountry().toLowerCase().contains(lowerCase.toLowerCase())) {
                                filterdServersList.add(server);
                            }
                        }
                        serverListAdapter.setServers(filterdServersList, false);
                        Iterator<Country> it3 = countries.iterator();
                        while (it3.hasNext()) {
                            // Every country is expanded so matching servers are visible without
                            // tapping.
                            it3.next().setExpanded(true);
                        }
                        serverListAdapter.notifyDataSetChanged();
                    }
                }
                serverListFragment.recyclerView.getAdapter().getItemCount();
                // The placeholder shows when the attached adapter ends up with no rows.
                serverListFragment.emptyImage.setVisibility(serverListFragment.recyclerView.getAdapter().getItemCount() != 0 ? View.GONE : View.VISIBLE);
                break;
            }
        }
    }

    public ServerSearchRunnable( ServerListPresenterImpl target, PingHelper notifier, ArrayList payload)
    {
        this.mode = 0;
        this.target = target;
        this.payload = payload;
    }


    public ServerSearchRunnable( ServerListFragment target, CharSequence query)
    {
        this.mode = 1;
        this.target = target;
        this.payload = query;
    }
}
