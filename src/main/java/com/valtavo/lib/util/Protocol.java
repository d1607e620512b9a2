package com.valtavo.lib.util;

/** The VPN protocols by their settings code; key suffixes the per-protocol preference keys. */
public enum Protocol {
    OPENVPN("_openvpn"), SHADOWSOCKS("_shadowsocks"), WIREGUARD("_wireguard");

    public final String key;

    Protocol(String key) {
        this.key = key;
    }

    /** 0 OpenVPN, 1 Shadowsocks, 2 WireGuard. */
    public static Protocol from(int code) {
        return values()[code];
    }
}
