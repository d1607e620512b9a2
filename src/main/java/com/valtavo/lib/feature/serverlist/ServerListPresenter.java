package com.valtavo.lib.feature.serverlist;

/** Loads, pings and filters the servers of the server list screen. */
public interface ServerListPresenter {
    void attachView(ServerListView view);

    void detachView();

    /** Reloads the servers; showLoading shows the loading dialog (the first load), else the pull-to-refresh ends it. */
    void refreshServers(boolean showLoading);

    /** The tier radios; may come before attachView. */
    void setFilter(Filter filter);

    /** Selects or unselects one service key. */
    void applyFilter(String serviceKey);

    void resetServiceFilter();
}
