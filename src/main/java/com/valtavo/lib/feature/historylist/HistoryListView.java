/*
 * Screen side of the history list: loading state, showing the list, server details, and opening
 * the dashboard for a server IP.
 */
package com.valtavo.lib.feature.historylist;

import com.valtavo.lib.data.pojo.HistoryItem;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.feature.base.BaseView;

import java.util.List;

public interface HistoryListView extends BaseView {
    public void setLoading(boolean loading);

	public void showServerDetails(Server server);

    public void showHistory(List<HistoryItem> servers);

    public void openDashboard(String serverIp);
}
