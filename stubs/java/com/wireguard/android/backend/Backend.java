// Stand-in for the WireGuard Android library's Backend interface.
package com.wireguard.android.backend;

import com.wireguard.config.Config;

public interface Backend {
    Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception;
}
