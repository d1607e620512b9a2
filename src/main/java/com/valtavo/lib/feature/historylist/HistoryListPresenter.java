package com.valtavo.lib.feature.historylist;

import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.feature.base.BaseView;

/** Loads the connection history and opens a picked server. */
public interface HistoryListPresenter {
    void bind(BaseView view);

    void selectServer(Server server);

    void unbind();
}
