// Stand-in for the WireGuard Android library's Tunnel: what a backend brings up or down.
package com.wireguard.android.backend;

public interface Tunnel {
    enum State { DOWN, UP }

    String getName();

    void onStateChange(State newState);
}
