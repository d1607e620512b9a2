package com.valtavo.lib.feature.serverlist;

import com.valtavo.lib.data.pojo.Server;

import java.util.ArrayList;
import java.util.List;

/** What the server list presenter asks of its screen. */
public interface ServerListView {
    /** The service keys the filter panel offers; empty hides the panel. */
    void showServiceFilters(ArrayList serviceKeys);

    void showServers(List servers);

    void updateFilterCount(int filterCount);

    /** Shows the blocking loading dialog. */
    void showLoadingDialog();

    void stopRefreshing(boolean isSuccess);

    void showLoading();

    void hideLoading();

    void connectToServer(Server server);

    void openConnection(String ipServer);

    void showNetworkError();

    void dismissLoadingDialog();
}
