// Stand-in for shadowsocks-android core's Profile: the members the app uses (id, name, proxyApps,
// bypass, individual) plus the server fields. findAllUrls(String, Profile) really parses ss:// URLs.
package com.github.shadowsocks.database;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Profile {
    private static final Pattern URL = Pattern.compile("ss://[^\\s\"'<>]+");
    private static final Pattern METHOD = Pattern.compile("[A-Za-z0-9_.-]+");
    private static final Pattern HOST_PORT = Pattern.compile("(\\[[0-9A-Fa-f:.]+]|[^:/?\\[\\]]+):(\\d{1,5})");

    public long id;
    public String name = "";
    public String host = "";
    public int remotePort;
    public String password = "";
    public String method = "";
    public boolean proxyApps;
    public boolean bypass;
    public String individual = "";

    /**
     * Every ss:// URL in text (SIP002 ss://base64(method:password)@host:port#tag, or the legacy
     * ss://base64(method:password@host:port)#tag) as a profile; URLs that do not parse are skipped.
     * A non-null feature lends its app-filter settings (proxyApps, bypass, individual) to each new profile.
     */
    public static List<Profile> findAllUrls(String text, Profile feature) {
        List<Profile> profiles = new ArrayList<>();
        Matcher m = URL.matcher(text == null ? "" : text);
        while (m.find()) {
            Profile p = parse(m.group().substring(5));
            if (p == null) continue;
            if (feature != null) {
                p.proxyApps = feature.proxyApps;
                p.bypass = feature.bypass;
                p.individual = feature.individual;
            }
            profiles.add(p);
        }
        return profiles;
    }

    private static Profile parse(String url) {
        int hash = url.indexOf('#');
        String body = hash < 0 ? url : url.substring(0, hash);
        String tag = hash < 0 ? "" : Uri.decode(url.substring(hash + 1));
        int at = body.lastIndexOf('@');
        String userInfo;
        String server;
        if (at >= 0) {
            userInfo = decode(body.substring(0, at));
            if (userInfo == null) userInfo = Uri.decode(body.substring(0, at));
            server = body.substring(at + 1);
        } else {
            String plain = decode(body.replaceAll("/$", ""));
            if (plain == null || plain.lastIndexOf('@') < 0) return null;
            userInfo = plain.substring(0, plain.lastIndexOf('@'));
            server = plain.substring(plain.lastIndexOf('@') + 1);
        }
        int colon = userInfo.indexOf(':');
        Matcher hp = HOST_PORT.matcher(server.replaceAll("[/?].*$", ""));
        if (colon <= 0 || !METHOD.matcher(userInfo.substring(0, colon)).matches() || !hp.matches()) return null;
        int port = Integer.parseInt(hp.group(2));
        if (port < 1 || port > 65535) return null;
        Profile p = new Profile();
        p.method = userInfo.substring(0, colon).toLowerCase();
        p.password = userInfo.substring(colon + 1);
        p.host = hp.group(1).replaceAll("^\\[|]$", "");
        p.remotePort = port;
        p.name = tag;
        return p;
    }

    /** Base64 in either alphabet, padding optional; null when it is not base64 text. */
    private static String decode(String s) {
        try {
            return new String(Base64.getUrlDecoder().decode(s.replace('+', '-').replace('/', '_')),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
