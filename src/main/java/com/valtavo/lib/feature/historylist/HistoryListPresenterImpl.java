/*
 * Loads history and servers together when a view binds, and reloads servers when one is selected.
 * Work runs on the io scheduler, and results come back on the main thread to HistoryStateConsumer
 * or SelectedServerConsumer instances. Each subscription is added to addTo from BasePresenter.
 * status caches whether the account is free or pro.
 */
package com.valtavo.lib.feature.historylist;

import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.feature.base.BasePresenter;
import com.valtavo.lib.feature.base.BaseView;
import com.valtavo.lib.feature.dashboard.DashboardDispatcher;

import javax.inject.Inject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class HistoryListPresenterImpl extends BasePresenter<HistoryListView> implements HistoryListPresenter {
    public final Repository repository;
    public Status status;

    @Inject
    public HistoryListPresenterImpl(Repository repository) {
        this.repository = repository;
    }

    @Override
    public void bind(BaseView view) {
        // The view must be a HistoryListView, or this cast throws.
        super.bind((HistoryListView) view);

        Single historySingle = repository.loadHistory();
        Single serversSingle = repository.loadServers();

        // zip waits for both loads and combines them with DashboardDispatcher(0); the result
        // reaches consumer type 1 as a list of HistoryItem. Type 0 turns loading on when
        // subscribing, and type 2 handles a failure of either load.
        Disposable disposable = Single.zip(historySingle, serversSingle, new DashboardDispatcher(0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new HistoryStateConsumer(this, 0))
                .subscribe(new HistoryStateConsumer(this, 1), new HistoryStateConsumer(this, 2));

        addTo.add(disposable);

        // an account type of 0 means a free account
        status = repository.getProState() == 0 ? Status.FREE : Status.PRO;
    }

    @Override
    public void selectServer(Server server) {
        // Ignored when no view is bound, since the result would have nowhere to go.
        if(!isBound())
            return;

        // The server list is reloaded for the selection, so the server's current status decides. On
        // failure, handler type 3 calls openDashboard(null), which shows "Server is not available".
        Disposable disposable = repository.loadServers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelectedServerConsumer(this, server), new HistoryStateConsumer(this, 3));
        addTo.add(disposable);
    }
}
