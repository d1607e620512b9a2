/*
 * Screen listing past connections. onCreateView finds the list and the progress bar. onViewCreated
 * builds an anonymous HistoryListAdapter and attaches it, then binds the presenter, which loads
 * data and calls back through setLoading, showHistory and openDashboard. The presenter is unbound
 * in onDestroyView.
 */
package com.valtavo.lib.feature.historylist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.lib.App;
import com.valtavo.lib.data.pojo.HistoryItem;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.feature.base.BaseFragment;
import com.valtavo.lib.feature.dashboard.DashboardFragment;
import com.valtavo.lib.feature.naviagation.NavigationActivity;

import java.util.List;

import javax.inject.Inject;

import vpn.kazakhstan_tap2free.R;

public class HistoryListFragment extends BaseFragment implements HistoryListView, View.OnClickListener {
    public ProgressBar progressBar;
    public HistoryListAdapter adapter;
    public RecyclerView recyclerView;

    @Inject
    public HistoryListPresenter presenter;
    @Override
    public void onClick(View v) {}

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_history_list, container, false);

        recyclerView = view.findViewById(R.id.fragment_history_list_recycler_view);
        progressBar = view.findViewById(R.id.fragment_history_list_progress_bar);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Selecting a history entry is refused with a toast while the VPN is connected; otherwise
        // the presenter looks the server up again before opening it.
        adapter = new HistoryListAdapter() {
            @Override
            public void onServerSelected(Server server) {
                if (App.vpnConnected) {
                    showResourceToast(getActivity(), R.string.disconnect_before_ping);
                    return;
                }

                presenter.selectServer(server);
            }
        };

        // The adapter is attached before the presenter is bound, so showHistory finds it already
        // set.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Handling bind event
        presenter.bind(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Handling unbind event
        presenter.unbind();
    }

    @Override
    public void setLoading(boolean loading) {
        // While loading, the list is INVISIBLE rather than GONE, so it keeps its space while the
        // progress bar shows.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Assumes the host activity is a NavigationActivity, which shows the server ad dialog.
     */
    @Override
	public void showServerDetails(Server server) {
        ((NavigationActivity) getActivity()).showServerAdDialog(server);
	}

    @Override
    public void showHistory(List<HistoryItem> servers) {
        // The list is replaced, not appended to; the consumer has already sorted it newest first.
        adapter.items.clear();
        adapter.items.addAll(servers);
        adapter.notifyDataSetChanged();

        // An empty history still clears the adapter before the toast, so no stale rows remain.
        if (servers.isEmpty()) {
            try {
                Toast.makeText(App.instance, "Connection history is EMPTY;", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Left empty; loading is shown through setLoading instead.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showError() {
    }

    @Override
    public void openDashboard(String serverIp) {
        // A null serverIp means server selection failed. Otherwise it is passed on as the server IP
        // argument to a new dashboard, and navigation switches to the connection item.
        if (serverIp == null) {
            Toast.makeText(App.instance, "Server is not available", Toast.LENGTH_LONG).show();
        } else {
            // Shows a new DashboardFragment carrying the IP, then sets the toolbar title to the
            // connection screen; the host must be a NavigationActivity.
            NavigationActivity activity = (NavigationActivity) getActivity();
            Bundle bundle = new Bundle();
            bundle.putString("argument_server_ip", serverIp);
            DashboardFragment fragment = new DashboardFragment();
            fragment.setArguments(bundle);
            activity.showFragment(fragment);
            activity.toolbarTitle.setText(R.string.connection_title);
            activity.selectNavItem(activity.connectionItem);
        }
    }
}
