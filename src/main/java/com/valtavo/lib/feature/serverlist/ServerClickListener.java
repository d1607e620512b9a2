package com.valtavo.lib.feature.serverlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.lib.data.pojo.Server;

/**
 * A tap on a server row. Mode 2 is a row of the flat list (ServerListAdapter); modes 0 (single-server row)
 * and 1 (server inside an expanded country) are rows of the grouped list (ServerListAdapter2).
 */
public final class ServerClickListener implements View.OnClickListener {
    public final RecyclerView.Adapter adapter;
    public final Server server;
    public final int mode;

    public ServerClickListener(RecyclerView.Adapter adapter, Server server, int mode) {
        this.adapter = adapter;
        this.server = server;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 2) {
            ((ServerListAdapter) adapter).listener.onServerClick(server);
        } else {
            ((ServerListAdapter2) adapter).listener.onServerClick(server);
        }
    }
}
