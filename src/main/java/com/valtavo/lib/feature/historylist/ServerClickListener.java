package com.valtavo.lib.feature.historylist;

import android.view.View;

import com.valtavo.lib.data.pojo.Server;

/** A tap on a history row: hands its server to the adapter. */
public final class ServerClickListener implements View.OnClickListener {
    public final HistoryListAdapter adapter;
    public final Server server;

    public ServerClickListener(HistoryListAdapter adapter, Server server) {
        this.adapter = adapter;
        this.server = server;
    }

    @Override
    public void onClick(View view) {
        adapter.onServerSelected(server);
    }
}
