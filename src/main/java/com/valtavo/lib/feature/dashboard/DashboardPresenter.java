package com.valtavo.lib.feature.dashboard;

import com.valtavo.lib.data.pojo.Config;

/** Drives the dashboard's connection. */
public interface DashboardPresenter {
    void setProtocol(int protocol);

    void disconnect();

    void applyConfig(Config config);
}
