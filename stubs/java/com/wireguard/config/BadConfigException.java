// Stand-in for the WireGuard Android library's BadConfigException: a config that does not parse.
package com.wireguard.config;

public final class BadConfigException extends Exception {
    public BadConfigException(String message) {
        super(message);
    }
}
