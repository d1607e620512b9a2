package com.valtavo.lib.data.api;

/** A server's connection config for one protocol, as text (.ovpn, ss:// URL or WireGuard config). */
public class ServerConfigResponse {
    public String config;
}
