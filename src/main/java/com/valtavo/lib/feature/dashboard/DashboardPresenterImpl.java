/*
 * Turns the dashboard's connect and disconnect requests into repository work and calls back into
 * the attached fragment on the main thread. connect reads the protocol once, so the config load
 * and the later startProtocol use the same value. Every callback checks view, and detachView
 * disposes pending loads first, so results stop reaching a detached fragment.
 */
package com.valtavo.lib.feature.dashboard;

import com.valtavo.lib.App;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.pojo.Config;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.repo.Repository;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class DashboardPresenterImpl implements DashboardPresenter {
    private final Repository repository;
    private final SettingPreferences settings;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private DashboardFragment view;

    @Inject
    public DashboardPresenterImpl(Repository repository, SettingPreferences settings) {
        this.repository = repository;
        this.settings = settings;
    }

    @Override
    public void attachView(DashboardFragment view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        disposables.clear();
        view = null;
    }

    @Override
    public void setProtocol(int protocol) {
        settings.setProtocol(protocol);
    }

    @Override
    public void connect(Server server) {
        int protocol = settings.getProtocol();
        disposables.add(repository.loadServerConfig(server.getIp(), protocol)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> {
                    if (view != null) view.startProtocol(protocol, config);
                }, error -> {
                    if (view != null) view.onConnectFailed(error.getMessage());
                }));
    }

    @Override
    public void disconnect() {
        // Stops whichever protocol is set now; the fragment disables the protocol radios while
        // connected, which keeps this the protocol that was started.
        if (view != null) view.stopProtocol(settings.getProtocol());
    }

    /** The backend's app config: kept in the settings (conAd decides the interstitial on connect). */
    @Override
    public void applyConfig(Config config) {
        settings.setConfig(config);
        // Clears the flag that DashboardFragment.fetchConfig set, marking App.pendingConfig as
        // handled.
        App.pendingConfigReady = false;
    }
}
