package com.valtavo.lib.feature.serverlist;

import android.view.View;

import com.valtavo.lib.data.pojo.Server;

/**
 * The star of a grouped-list row: toggles the favourite. Modes 0 and 2 are phone rows; on TV, mode 1 (a
 * single-server row) and mode 3 (a server inside an expanded country) also keep the row to refocus after the
 * list is rebuilt.
 */
public final class FavoriteClickListener implements View.OnClickListener {
    public final ServerListAdapter2 adapter;
    public final Server server;
    public final int position;
    public final int mode;

    public FavoriteClickListener(ServerListAdapter2 adapter, Server server, int position, int mode) {
        this.adapter = adapter;
        this.server = server;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 1 || mode == 3) {
            adapter.pendingPosition = position;
        }
        if (mode == 3) {
            adapter.pendingServer = server;
        }
        adapter.listener.onFavoriteClick(server);
    }
}
