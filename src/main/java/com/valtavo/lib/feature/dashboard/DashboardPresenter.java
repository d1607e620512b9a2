package com.valtavo.lib.feature.dashboard;

import com.valtavo.lib.data.pojo.Config;
import com.valtavo.lib.data.pojo.Server;

/** Drives the dashboard's connection. */
public interface DashboardPresenter {
    void attachView(DashboardFragment view);

    void detachView();

    void setProtocol(int protocol);

    /** Loads the server's connection config for the chosen protocol, then the view starts that protocol. */
    void connect(Server server);

    void disconnect();

    void applyConfig(Config config);
}
