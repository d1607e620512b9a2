/*
 * One Consumer class whose type picks its role in the presenter's streams. Every branch first
 * checks that the presenter still has a view, so a result arriving after unbind is dropped.
 */
package com.valtavo.lib.feature.historylist;

import com.valtavo.lib.data.pojo.HistoryItem;
import com.valtavo.lib.feature.dashboard.HistoryTimeExtractor;

import io.reactivex.functions.Consumer;

import java.util.Comparator;
import java.util.List;

public final class HistoryStateConsumer implements Consumer {
    public final HistoryListPresenterImpl presenter;
    public final int type;

    public HistoryStateConsumer(HistoryListPresenterImpl presenter, int type) {
        this.type = type;
        this.presenter = presenter;
    }

    // 0: subscribed, 1: history loaded, 2: history failed, otherwise: server selection failed
    @Override
    public void accept(Object object) {
        switch (type) {
            case 0: {
                if (!presenter.isBound())
                    return;
                presenter.view.setLoading(true);
                break;
            }
            case 1: {
                List<HistoryItem> servers = (List<HistoryItem>) object;
                if (!presenter.isBound())
                    return;

                if (!servers.isEmpty()) {
                    // Sorts in place by time, newest first: times 100, 300 and 200 become 300, 200
                    // and 100. The list passed in is the one then shown.
                    servers.sort(Comparator.comparingLong(new HistoryTimeExtractor()).reversed());
                }

                presenter.view.showHistory(servers);
                presenter.view.setLoading(false);
                break;
            }
            case 2: {
                if (!presenter.isBound())
                    return;

                // A failed load turns loading off in both forms and leaves the list as it was.
                presenter.view.setLoading(false);
                presenter.view.hideLoading();
                break;
            }
            default: {
                if (!presenter.isBound())
                    return;

                presenter.view.openDashboard(null);
                break;
            }
        }
    }
}
