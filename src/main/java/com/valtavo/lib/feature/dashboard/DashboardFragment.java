/*
 * Drives one VPN session from the screen. A click runs connect; the VPN permission result with
 * request code 2 hands the shown server to the presenter; the presenter's loaded config comes back
 * through startProtocol to the chosen engine. Shadowsocks and WireGuard report through
 * onVpnLevelChanged, which updates the process-wide App.vpnConnected by way of setConnected. A
 * positive dotCounter marks an attempt in progress and decides whether a stop or a message counts
 * as a failure. Ad-free time is stored as the moment of the last reward under key_ads_time and
 * compared with the current time at each check.
 */
package com.valtavo.lib.feature.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.ShadowsocksConnection;
import com.github.shadowsocks.StartService;
import com.github.shadowsocks.database.Profile;
import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.valtavo.lib.App;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.VpnStatusProvider;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.dialog.ErrorProDialog;
import com.valtavo.lib.feature.base.BaseFragment;
import com.valtavo.lib.view.CircleTimerView;
import com.wg.WireGuardVpnService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import de.blinkt.openvpn.api.IOpenVPNAPIService;
import de.blinkt.openvpn.api.IOpenVPNStatusCallback;
import de.blinkt.openvpn.api.OpenVpnApiEngine;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import vpn.kazakhstan_tap2free.R;

/**
 * The main screen: the selected server and protocol, connect and disconnect over OpenVPN, Shadowsocks or
 * WireGuard. A free user also sees the ad-free timer, the rewarded-ad offer, interstitials and a banner.
 */
public class DashboardFragment extends BaseFragment implements View.OnClickListener, WireGuardVpnService.Listener {

    /** What the dashboard asks of its host. */
    public interface OnFragmentInteractionListener {
        void openServerList();

        void openActivateKey();
    }

    /** A rewarded video buys this long without ads. */
    static final long AD_FREE_MS = 30 * 60_000L;
    /**
     * Protocol codes as stored in the settings. Any other value takes the third branch everywhere
     * in this class: the R.id.wg radio in onViewCreated, and the last branches of startProtocol
     * and stopProtocol.
     */
    static final int PROTOCOL_OPENVPN = 0;
    static final int PROTOCOL_SHADOWSOCKS = 1;

    @Inject
    public DashboardPresenter presenter;
    @Inject
    public Repository repository;
    @Inject
    public SettingPreferences settings;

    public Context context;
    public OnFragmentInteractionListener listener;
    /**
     * The same DashboardListener instance also serves as pulseAnimator, as the free-version
     * listener of ErrorProDialog and as the completion listener of the review flow.
     */
    public final DashboardListener rewardedCallback = new DashboardListener(this);
    public final CircleTimerView.OnePlusAnimator pulseAnimator = rewardedCallback;
    public ReviewManager reviewManager;
    public ReviewInfo reviewInfo;
    public ActivityResultLauncher<Void> startServiceLauncher;
    public IOpenVPNAPIService openVpnService;
    /** OpenVPN's states; a failure carries its reason. */
    public final IOpenVPNStatusCallback openVpnStatusCallback = (uuid, state, message, level) -> {
        // The callback stays registered from startVpnService until unbindOpenVpn, whatever
        // protocol is selected, so states that arrive while another protocol is chosen are dropped
        // here.
        if (settings.getProtocol() != PROTOCOL_OPENVPN) return;
        // Work is posted to the main thread through App.runOnMainThread rather than run inside the
        // callback; every non-error state goes to DashboardRunnable with the level and mode 2.
        if ("ERROR".equals(state)) App.runOnMainThread(() -> onConnectFailed(message));
        else App.runOnMainThread(new DashboardRunnable(this, level, 2));
    };
    /** Shadowsocks' states, in OpenVPN's levels; a stop with a message while connecting is a failure. */
    private final ShadowsocksConnection.Callback shadowsocksCallback = (state, profileName, message) -> {
        if (settings.getProtocol() != PROTOCOL_SHADOWSOCKS) return;
        // A message counts as a failure only during an attempt. Otherwise Connected maps to
        // LEVEL_CONNECTED, Stopped to LEVEL_NOTCONNECTED and every other state to
        // LEVEL_CONNECTING. Unlike the OpenVPN callback, this one calls the fragment directly
        // without posting to the main thread.
        if (message != null && this.dotCounter > 0) onConnectFailed(message);
        else onVpnLevelChanged(state == ShadowsocksConnection.State.Connected ? OpenVpnApiEngine.LEVEL_CONNECTED
                : state == ShadowsocksConnection.State.Stopped ? OpenVpnApiEngine.LEVEL_NOTCONNECTED : OpenVpnApiEngine.LEVEL_CONNECTING);
    };
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Becomes TRUE when the config load in fetchConfig succeeds.
     */
    public Boolean firstConnectionHandled = Boolean.FALSE;
    /**
     * Set when the ad-free timer ends while the fragment is not resumed, recording that the reward
     * offer was not shown; showRewardedAd clears it.
     */
    public boolean rewardPending;
    /**
     * Zero when idle. connect sets it to 1, and each intermediate engine state adds one.
     * setConnected and resetConnection put it back to 0.
     */
    public int dotCounter;
    /**
     * Time of the last engine state report; resetConnection sets it back to 0.
     */
    public long lastTrafficTick;
    /**
     * The shown server, set only through showServer, which also copies it into App.currentServer;
     * null means no server is chosen.
     */
    Server server;
    /**
     * Holds the OpenVPN config from startProtocol until startVpnService reads it.
     */
    String openVpnConfig;

    public RadioGroup protocolGroup;
    public TextView serverNameText;
    public View pulseView;
    CircleTimerView timerView;
    TextView statusText;
    Button connectButton;
    View protocolLock;
    AdView bannerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement OnFragmentInteractionListener, otherwise this cast throws
        // ClassCastException.
        listener = (OnFragmentInteractionListener) context;
        // The presenter is attached here and detached in onDestroy, so it stays attached while the
        // view is gone between onDestroyView and onDestroy.
        presenter.attachView(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity result launchers have to be registered before the fragment starts, hence
        // onCreate. A refused start goes to mode 10, the same step used for other failed or
        // stopped attempts.
        startServiceLauncher = registerForActivityResult(new StartService(), started -> {
            if (!started) new DashboardRunnable2(this, 10).run();
        });
        reviewManager = ReviewManagerFactory.create(requireContext());
        // Engine bindings last from onCreate to onDestroy rather than with the view, so status can
        // arrive while statusText is null; onVpnLevelChanged and setConnected check for that.
        bindOpenVpnService();
        ShadowsocksConnection.connect(shadowsocksCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        protocolGroup = view.findViewById(R.id.protocol_group);
        serverNameText = view.findViewById(R.id.server_name);
        statusText = view.findViewById(R.id.status_text);
        connectButton = view.findViewById(R.id.connect_button);
        protocolLock = view.findViewById(R.id.protocol_lock);
        timerView = view.findViewById(R.id.timer_view);
        pulseView = view.findViewById(R.id.add_time);
        bannerView = view.findViewById(R.id.banner_view);

        int protocol = settings.getProtocol();
        // Any stored protocol other than 0 or 1 checks the WireGuard radio. The change listener is
        // set only after check, so restoring the saved choice does not fire it.
        protocolGroup.check(protocol == PROTOCOL_OPENVPN ? R.id.openVpn : protocol == PROTOCOL_SHADOWSOCKS ? R.id.ss : R.id.wg);
        protocolGroup.setOnCheckedChangeListener(new DashboardCheckedChangeListener(this));
        protocolLock.setOnClickListener(new DashboardClickListener(this, 2));
        view.findViewById(R.id.server_row).setOnClickListener(new DashboardClickListener(this, 0));
        connectButton.setOnClickListener(this);
        pulseView.setOnClickListener(v -> showRewardedAd());
        // Starts from the process-wide flag, because a connection can outlive a recreated view.
        setButtonsForState(App.vpnConnected);
        showStatus(App.vpnConnected);

        // With a server IP argument, every matching server is stored as selected, so the last
        // match wins. Mode 15 runs after the list loads, and also when the load fails.
        String ip = getArguments() != null ? getArguments().getString("argument_server_ip") : null;
        if (ip == null) {
            new DashboardRunnable2(this, 15).run();
        } else {
            disposables.add(repository.loadServers().observeOn(AndroidSchedulers.mainThread()).subscribe(servers -> {
                for (Server item : servers) {
                    if (item.getIp().equals(ip)) settings.setSelectedServer(item);
                }
                new DashboardRunnable2(this, 15).run();
            }, error -> new DashboardRunnable2(this, 15).run()));
        }

        if (repository.getProState() == 0) {
            view.findViewById(R.id.timer_layout).setVisibility(View.VISIBLE);
            // Remaining time = last reward + 30 minutes − now. A reward 10 minutes ago leaves 20
            // minutes. With no stored reward the default 0 gives a large negative value, so the
            // pulse plays instead.
            long adFreeLeft = settings.sharedPreferences.getLong("key_ads_time", 0) + AD_FREE_MS - System.currentTimeMillis();
            if (adFreeLeft > 0) startAdFreeTimer(adFreeLeft);
            else pulseAnimator.playPulseAnimation();
            // A rewarded ad still held in App from earlier is reused rather than loaded again.
            if (App.rewardedAd == null) loadRewardedAd();
        }
        view.post(new DashboardRunnable2(this, 0));
        // Mode 11 is posted only on a fresh creation, not when saved state is restored.
        if (savedInstanceState == null) view.post(new DashboardRunnable2(this, 11));
    }

    @Override
    public void onResume() {
        super.onResume();
        new DashboardRunnable2(this, 12).run();
        new DashboardRunnable2(this, 13).run();
        new DashboardRunnable2(this, 14).run();
    }

    @Override
    public void onDestroyView() {
        timerView.stop();
        // Nulling pulseView lets a pulse that PulseAnimationListener posted later see that the
        // view is gone.
        pulseView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate and the engine starts set up: subscriptions, the WireGuard
        // listener, the Shadowsocks and OpenVPN callbacks, then the presenter.
        disposables.clear();
        WireGuardVpnService.Companion.removeListener(this);
        ShadowsocksConnection.disconnect(shadowsocksCallback);
        unbindOpenVpn();
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A click during an attempt also disconnects, so the same button cancels a connection that
        // is still coming up.
        if (App.vpnConnected || dotCounter > 0) {
            presenter.disconnect();
        } else {
            connect();
        }
    }

    /** Connects to the shown server: VPN permission first (request code 2), then its config, then the protocol. */
    public void connect() {
        // connectFastest shows a server before calling connect again, so on that second call
        // server is set and this branch is not re-entered.
        if (server == null && settings.sharedPreferences.getInt("key_server_choice", 0) == 1) {
            connectFastest();
            return;
        }
        if (server == null) {
            listener.openServerList();
            return;
        }
        // Marking the attempt before any engine reports lets onClick, the Shadowsocks callback and
        // onVpnLevelChanged treat it as in progress.
        dotCounter = 1;
        statusText.setText(R.string.dashboard_connecting);
        statusText.setTextColor(getResources().getColor(R.color.dashboardConnecting));
        new DashboardRunnable2(this, 5).run();
        new DashboardRunnable2(this, 7).run();
    }

    /** "Fastest server" (key_server_choice 1): connects to the lowest-ping server the user may use. */
    public void connectFastest() {
        // Any pro state other than 1 counts as free, so only FREE servers qualify. For example,
        // with servers at ping 80 and 40 where the 40 one is PRO, a free user gets the 80 one.
        boolean free = repository.getProState() != 1;
        disposables.add(repository.loadServers().observeOn(AndroidSchedulers.mainThread()).subscribe(servers -> {
            List<Server> allowed = new ArrayList<>();
            for (Server item : servers) {
                if (!free || item.getStatus() == Status.FREE) allowed.add(item);
            }
            if (allowed.isEmpty()) {
                listener.openServerList();
                return;
            }
            showServer(Collections.min(allowed, Comparator.comparingLong(Server::getPing)));
            connect();
        }, error -> onConnectFailed(error.getMessage())));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is handled. RESULT_OK hands the shown server to the presenter; any
        // other result ends the attempt through mode 10.
        if (requestCode != 2) return;
        if (resultCode == Activity.RESULT_OK) presenter.connect(server);
        else new DashboardRunnable2(this, 10).run();
    }

    /** The server's config is here: start the chosen protocol with it. */
    void startProtocol(int protocol, String config) {
        try {
            // OpenVPN keeps the config in openVpnConfig for startVpnService instead of passing it
            // on.
            if (protocol == PROTOCOL_OPENVPN) {
                openVpnConfig = config;
                new DashboardRunnable2(this, 3).run();
            } else if (protocol == PROTOCOL_SHADOWSOCKS && Profile.findAllUrls(config, null).isEmpty()) {
                // Otherwise the profile active from an earlier connection would start.
                onConnectFailed(getString(R.string.dashboard_ss_invalid));
            } else {
                // Shadowsocks gets mode 0 and any other protocol mode 1, together with the config.
                new DashboardRunnable(this, config, protocol == PROTOCOL_SHADOWSOCKS ? 0 : 1).run();
            }
        } catch (Exception e) {
            // Any exception here, such as one from parsing the Shadowsocks URLs, is reported as a
            // failed connection with its message.
            onConnectFailed(e.getMessage());
        }
    }

    void stopProtocol(int protocol) {
        if (protocol == PROTOCOL_OPENVPN) {
            // A RemoteException from the OpenVPN service is printed, and the local teardown in
            // mode 9 still runs.
            try {
                if (openVpnService != null) openVpnService.disconnect();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            new DashboardRunnable2(this, 9).run();
        } else if (protocol == PROTOCOL_SHADOWSOCKS) {
            Core.stopService();
            new DashboardRunnable2(this, 10).run();
        } else {
            new DashboardRunnable2(this, 8).run();
        }
    }

    /** The connection did not come up: say why; a PRO user may go on with the free version instead. */
    void onConnectFailed(String message) {
        // Resets before the attached check, because getString needs the fragment to be attached.
        new DashboardRunnable2(this, 10).run();
        if (getActivity() == null) return;
        String text = getString(R.string.dashboard_connect_failed, message);
        // A PRO user gets the message in ErrorProDialog, whose contact button goes to
        // DashboardDispatcher(0) and whose free button goes to rewardedCallback. Other users see
        // it in the status line and as a toast.
        if (repository.getProState() == 1) {
            new ErrorProDialog(getActivity(), text, new DashboardDispatcher(0), rewardedCallback).show();
        } else {
            statusText.setText(text);
            showTextToast(getActivity(), text);
        }
    }

    /** OpenVPN: starts the service with the server's config. */
    public void startVpnService() {
        try {
            // The status callback is registered before startVPN so that the first states reach
            // openVpnStatusCallback. Any exception, including from the service calls, is reported
            // as a failed connection.
            openVpnService.registerStatusCallback(openVpnStatusCallback);
            openVpnService.setForegrounded(true);
            openVpnService.startVPN(openVpnConfig);
        } catch (Exception e) {
            onConnectFailed(e.getMessage());
        }
    }

    public void startWireGuard(String config) {
        // The listener is added before the service starts so that its first states arrive here; it
        // is removed only in onDestroy.
        WireGuardVpnService.Companion.addListener(this);
        context.startService(new Intent(context, WireGuardVpnService.class).putExtra(WireGuardVpnService.EXTRA_CONFIG, config));
    }

    /** A state reported by a VPN engine: OpenVPN's levels, or WireGuard's CONNECTING, CONNECTED, DISCONNECTED. */
    @Override
    public void onVpnLevelChanged(String level) {
        // Stamped before the null check, so the time updates even with no view.
        lastTrafficTick = System.currentTimeMillis();
        if (statusText == null) return;
        // OpenVPN's constants and WireGuard's plain strings are both accepted. setConnected runs
        // only on a change from disconnected, so a repeated CONNECTED report is ignored.
        if (OpenVpnApiEngine.LEVEL_CONNECTED.equals(level) || "CONNECTED".equals(level)) {
            if (!App.vpnConnected) setConnected(true);
        } else if (OpenVpnApiEngine.LEVEL_NOTCONNECTED.equals(level) || "DISCONNECTED".equals(level)) {
            // Losing an established connection runs mode 9. A WireGuard DISCONNECTED during an
            // attempt, with a stored lastError, is reported as a failure. Any other disconnect
            // while idle is ignored.
            if (App.vpnConnected) new DashboardRunnable2(this, 9).run();
            else if (dotCounter > 0 && "DISCONNECTED".equals(level) && WireGuardVpnService.lastError != null) onConnectFailed(WireGuardVpnService.lastError);
        } else if (dotCounter > 0) {
            // Intermediate states animate only during an attempt, with dotCounter % 4 dots.
            // Counter 1 becomes 2 and shows two dots; counter 3 becomes 4 and shows none.
            dotCounter++;
            statusText.setText(getString(R.string.dashboard_connecting) + ".".repeat(dotCounter % 4));
        }
    }

    public void setConnected(boolean connected) {
        // The shared state is updated before the view check, so App.vpnConnected and
        // VpnStatusProvider stay right even with no view.
        App.vpnConnected = connected;
        dotCounter = 0;
        setButtonsForState(connected);
        VpnStatusProvider.setConnected(connected);
        if (statusText == null) return;
        showStatus(connected);
        // Only a new connection records the server in history, runs mode 2 and calls
        // requestReview, which itself decides whether to ask.
        if (connected) {
            repository.addHistory(server);
            new DashboardRunnable2(this, 2).run();
            requestReview();
        }
    }

    void showStatus(boolean connected) {
        statusText.setText(connected ? R.string.status_connected : R.string.status_disconnected);
        statusText.setTextColor(getResources().getColor(connected ? R.color.dashboardConnected : R.color.dashboardDisconnected));
    }

    /** Connected (or connecting): the button disconnects and the protocol radios are locked. */
    public void setButtonsForState(boolean connected) {
        // connectButton is null until onViewCreated, so calls made before then do nothing.
        if (connectButton == null) return;
        connectButton.setText(connected ? R.string.disconnect : R.string.dashboard_connect);
        // Every child of the radio group is disabled while connected, which keeps the protocol
        // setting fixed for disconnect.
        for (int i = 0; i < protocolGroup.getChildCount(); i++) {
            protocolGroup.getChildAt(i).setEnabled(!connected);
        }
        protocolLock.setVisibility(connected ? View.VISIBLE : View.GONE);
    }

    /** Drops the local connection state before a forced disconnect. */
    public void resetConnection() {
        dotCounter = 0;
        lastTrafficTick = 0L;
    }

    public void showServer(Server server) {
        this.server = server;
        App.currentServer = server;
        // A null server shows the no-server text and also clears App.currentServer.
        serverNameText.setText(server != null ? server.getName() : getString(R.string.dashboard_no_server));
    }

    /** The backend's app config (conAd), once per dashboard until it loads. */
    public void fetchConfig() {
        disposables.add(repository.loadConfig().observeOn(AndroidSchedulers.mainThread()).subscribe(config -> {
            // The config is first kept in App with pendingConfigReady set to true; applyConfig
            // then stores it in the settings and sets that flag back to false. A failed load runs
            // mode 4.
            App.pendingConfig = config;
            App.pendingConfigReady = true;
            firstConnectionHandled = Boolean.TRUE;
            presenter.applyConfig(config);
        }, error -> new DashboardRunnable2(this, 4).run()));
    }

    public void bindOpenVpnService() {
        openVpnService = OpenVpnApiEngine.get(requireContext());
    }

    public void unbindOpenVpn() {
        // Skips everything when not bound. A RemoteException while unregistering is printed, and
        // the reference is dropped anyway.
        if (openVpnService == null) return;
        try {
            openVpnService.unregisterStatusCallback(openVpnStatusCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        openVpnService = null;
    }

    /** Ads for free users outside the ad-free time a rewarded video bought. */
    public boolean isAdAllowed() {
        // A reward 29 minutes ago blocks ads; at exactly 30 minutes they are allowed again. Pro
        // state 1 never gets them.
        return repository.getProState() != 1
                && System.currentTimeMillis() - settings.sharedPreferences.getLong("key_ads_time", 0) >= AD_FREE_MS;
    }

    public boolean shouldShowConnectAds() {
        // Connect-time ads also need conAd to be 1 in the config that applyConfig stored in the
        // settings.
        return isAdAllowed() && settings.getConfig().getConAd() == 1;
    }

    public void loadBannerAd() {
        if (!isAdAllowed()) {
            bannerView.setVisibility(View.GONE);
            return;
        }
        bannerView.setVisibility(View.VISIBLE);
        bannerView.loadAd(new AdRequest.Builder(getString(R.string.banner_ad_unit_id)).build(), new AdLoadCallback<AdView>() { });
    }

    void loadRewardedAd() {
        RewardedAd.load(new AdRequest.Builder(getString(R.string.video_ad_unit_id)).build(), new AdLoadCallback<RewardedAd>() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                // Kept in App so that a new dashboard reuses it; recordAdsTime clears it after a
                // reward.
                App.rewardedAd = ad;
            }
        });
    }

    /** Offers a rewarded video for ad-free time. */
    public void showRewardedAd() {
        // Clears the pending flag because the offer is being shown now; the watch button is
        // handled by DashboardDialogClickListener.
        rewardPending = false;
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dashboard_reward_title)
                .setMessage(R.string.dashboard_reward_message)
                .setPositiveButton(R.string.dashboard_reward_watch, new DashboardDialogClickListener(this))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /** A rewarded ad was watched: the ad-free time starts now. */
    public void recordAdsTime() {
        long now = System.currentTimeMillis();
        // The reward time goes to App.lastAdTime and to key_ads_time, which isAdAllowed and
        // onViewCreated read back.
        App.lastAdTime = now;
        App.rewardedAd = null;
        settings.sharedPreferences.edit().putLong("key_ads_time", now).apply();
        // Without a view only the stored time changes; the timer, banner and next rewarded ad are
        // left alone.
        if (timerView == null) return;
        startAdFreeTimer(AD_FREE_MS);
        loadBannerAd();
        loadRewardedAd();
    }

    void startAdFreeTimer(long left) {
        // The full span is always AD_FREE_MS with left as the remaining part, so a restored timer
        // resumes partway. When it ends, mode 1 runs and the offer shows at once if resumed,
        // otherwise rewardPending records it.
        timerView.start(AD_FREE_MS, left, pulseAnimator, () -> {
            new DashboardRunnable2(this, 1).run();
            if (isResumed()) showRewardedAd();
            else rewardPending = true;
        });
    }

    /** After the first connection, the in-app review is asked for once. */
    void requestReview() {
        if (settings.sharedPreferences.getBoolean("key_review_asked", false)) return;
        // The flag is saved before the flow starts, so a failed or dismissed flow is not asked
        // again.
        settings.sharedPreferences.edit().putBoolean("key_review_asked", true).apply();
        reviewManager.requestReviewFlow().addOnCompleteListener(rewardedCallback);
    }
}
