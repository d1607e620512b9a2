// Stand-in for the WireGuard Android library's Config: parses a wg-quick style config for real
// ([Interface] PrivateKey/Address/DNS/ListenPort/MTU, [Peer] PublicKey/PresharedKey/AllowedIPs/
// Endpoint/PersistentKeepalive); anything malformed or unknown throws BadConfigException.
package com.wireguard.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class Config {
    private static final String IPV4 = "((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)";

    /** One [Peer] section; the endpoint is "host:port", or null when the peer has none. */
    public static final class Peer {
        private boolean publicKey;
        private String endpoint;

        public String getEndpoint() {
            return endpoint;
        }
    }

    private final List<Peer> peers = new ArrayList<>();

    public List<Peer> getPeers() {
        return peers;
    }

    public static Config parse(InputStream stream) throws IOException, BadConfigException {
        return parse(new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)));
    }

    public static Config parse(BufferedReader reader) throws IOException, BadConfigException {
        Config config = new Config();
        String section = null;
        boolean privateKey = false, address = false;
        Peer peer = null;
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) continue;
            if (line.equalsIgnoreCase("[Interface]") || line.equalsIgnoreCase("[Peer]")) {
                section = line.substring(1, line.length() - 1).toLowerCase();
                if (section.equals("interface") && privateKey) throw new BadConfigException("Two [Interface] sections");
                peer = section.equals("peer") ? new Peer() : null;
                if (peer != null) config.peers.add(peer);
                continue;
            }
            int eq = line.indexOf('=');
            if (section == null || eq <= 0) throw new BadConfigException("Not in a section or no '=': " + line);
            String key = line.substring(0, eq).trim().toLowerCase();
            String value = line.substring(eq + 1).trim();
            switch (section + "." + key) {
                case "interface.privatekey": key(value); privateKey = true; break;
                case "interface.address": for (String a : list(value)) cidr(a); address = true; break;
                case "interface.dns": for (String a : list(value)) ip(a); break;
                case "interface.listenport": case "interface.mtu": case "peer.persistentkeepalive":
                    number(value); break;
                case "peer.publickey": key(value); peer.publicKey = true; break;
                case "peer.presharedkey": key(value); break;
                case "peer.allowedips": for (String a : list(value)) cidr(a); break;
                case "peer.endpoint": peer.endpoint = endpoint(value); break;
                default: throw new BadConfigException("Unknown attribute in [" + section + "]: " + key);
            }
        }
        if (!privateKey) throw new BadConfigException("[Interface] without PrivateKey");
        if (!address) throw new BadConfigException("[Interface] without Address");
        for (Peer p : config.peers) {
            if (!p.publicKey) throw new BadConfigException("[Peer] without PublicKey");
        }
        return config;
    }

    private static void key(String value) throws BadConfigException {
        try {
            if (Base64.getDecoder().decode(value).length == 32) return;
        } catch (IllegalArgumentException ignored) {
        }
        throw new BadConfigException("Not a 32-byte base64 key: " + value);
    }

    private static String[] list(String value) {
        return value.split("\\s*,\\s*");
    }

    private static void cidr(String value) throws BadConfigException {
        String[] parts = value.split("/", 2);
        ip(parts[0]);
        int max = parts[0].contains(":") ? 128 : 32;
        if (parts.length == 2 && number(parts[1]) > max) throw new BadConfigException("Bad prefix: " + value);
    }

    /** Literal IPv4 or IPv6 addresses only, so no name is ever looked up. */
    private static void ip(String value) throws BadConfigException {
        if (value.matches(IPV4)) return;
        if (value.contains(":") && value.matches("[0-9A-Fa-f:.]+")) {
            try {
                InetAddress.getByName(value);
                return;
            } catch (UnknownHostException ignored) {
            }
        }
        throw new BadConfigException("Not an IP address: " + value);
    }

    private static int number(String value) throws BadConfigException {
        if (value.matches("\\d{1,5}") && Integer.parseInt(value) <= 65535) return Integer.parseInt(value);
        throw new BadConfigException("Not a number in 0-65535: " + value);
    }

    private static String endpoint(String value) throws BadConfigException {
        int colon = value.lastIndexOf(':');
        String host = colon > 0 ? value.substring(0, colon) : "";
        if (host.startsWith("[") && host.endsWith("]")) ip(host.substring(1, host.length() - 1));
        else if (host.isEmpty() || host.contains(":")) throw new BadConfigException("Bad endpoint: " + value);
        if (number(value.substring(colon + 1)) == 0) throw new BadConfigException("Bad endpoint port: " + value);
        return value;
    }
}
