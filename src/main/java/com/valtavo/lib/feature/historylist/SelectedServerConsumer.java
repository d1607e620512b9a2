package com.valtavo.lib.feature.historylist;

import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * The reloaded servers after a history pick: opens the dashboard with the picked server when it is still in the
 * list (its details for a free user when it is now PRO), else openDashboard(null) ("not available").
 */
public final class SelectedServerConsumer implements Consumer<List<Server>> {
    private final HistoryListPresenterImpl presenter;
    private final Server selected;

    public SelectedServerConsumer(HistoryListPresenterImpl presenter, Server selected) {
        this.presenter = presenter;
        this.selected = selected;
    }

    @Override
    public void accept(List<Server> servers) {
        if (!presenter.isBound()) return;
        String ip = selected.getIp();
        for (Server server : servers) {
            if (ip.equals(server.getIp())) {
                if (presenter.status == Status.FREE && server.getStatus() != Status.FREE) {
                    presenter.view.showServerDetails(server);
                } else {
                    presenter.view.openDashboard(server.getIp());
                }
                return;
            }
        }
        presenter.view.openDashboard(null);
    }
}
