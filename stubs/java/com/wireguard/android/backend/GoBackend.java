// Stand-in for the WireGuard Android library's GoBackend: keeps whether its tunnel is up
// and tells tunnels their state changes; no device tunnel is made and no packets flow.
package com.wireguard.android.backend;

import android.content.Context;
import android.net.VpnService;

import com.wireguard.config.Config;

public final class GoBackend implements Backend {
    private Tunnel current;
    private final Context context;

    public GoBackend(Context context) {
        this.context = context;
    }

    /** UP needs VPN consent and a peer with an endpoint; DOWN always works. */
    @Override
    public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        if (state == Tunnel.State.DOWN) {
            if (tunnel == current) {
                current = null;
                tunnel.onStateChange(Tunnel.State.DOWN);
            }
            return Tunnel.State.DOWN;
        }
        if (VpnService.prepare(context) != null) throw new IllegalStateException("VPN permission not granted");
        if (config == null || config.getPeers().stream().allMatch(p -> p.getEndpoint() == null)) {
            throw new IllegalArgumentException("No peer with an endpoint");
        }
        current = tunnel;
        tunnel.onStateChange(Tunnel.State.UP);
        return Tunnel.State.UP;
    }
}
