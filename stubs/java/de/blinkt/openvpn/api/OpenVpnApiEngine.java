// Stand-in for the OpenVPN for Android service behind IOpenVPNAPIService: used in-process instead of
// being bound. It parses the .ovpn text for real and reports states; no tunnel is built, no packets flow.
package de.blinkt.openvpn.api;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/** States go to the registered callbacks (each once, however often registered) on the main looper, in the order they happen. */
public final class OpenVpnApiEngine implements IOpenVPNAPIService {
    public static final String LEVEL_CONNECTING = "LEVEL_CONNECTING_NO_SERVER_REPLY_YET";
    public static final String LEVEL_CONNECTED = "LEVEL_CONNECTED";
    public static final String LEVEL_NOTCONNECTED = "LEVEL_NOTCONNECTED";

    private String uuid = "";
    private String state = "NOPROCESS";
    private String message = "";
    private String level = LEVEL_NOTCONNECTED;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<IOpenVPNStatusCallback> callbacks = new CopyOnWriteArraySet<>();

    private static OpenVpnApiEngine instance;

    public OpenVpnApiEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The service is one per device: every caller of the application gets the same engine. */
    public static synchronized OpenVpnApiEngine get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new OpenVpnApiEngine(context);
        return instance;
    }

    @Override
    public Intent prepareVPNService() {
        return VpnService.prepare(context);
    }

    @Override
    public void startVPN(String inlineConfig) {
        uuid = UUID.randomUUID().toString();
        if (VpnService.prepare(context) != null) {
            report("ERROR", "VPN permission not granted", LEVEL_NOTCONNECTED);
            return;
        }
        String remote;
        try {
            remote = parseRemote(inlineConfig);
        } catch (IllegalArgumentException e) {
            report("ERROR", e.getMessage(), LEVEL_NOTCONNECTED);
            return;
        }
        report("CONNECTING", remote, LEVEL_CONNECTING);
        report("CONNECTED", remote, LEVEL_CONNECTED);
    }

    @Override
    public void disconnect() {
        report("NOPROCESS", "", LEVEL_NOTCONNECTED);
    }

    @Override
    public void registerStatusCallback(IOpenVPNStatusCallback callback) {
        callbacks.add(callback);
        main.post(() -> deliver(callback, uuid, state, message, level));
    }

    @Override
    public void unregisterStatusCallback(IOpenVPNStatusCallback callback) {
        callbacks.remove(callback);
    }

    /** The real service then shows or hides its notification; this stand-in has none to show. */
    @Override
    public void setForegrounded(boolean foregrounded) {
    }

    private void report(String newState, String newMessage, String newLevel) {
        String id = uuid;
        main.post(() -> {
            // after a failure the service's process has ended: a later registration sees NOPROCESS, not the old error
            state = "ERROR".equals(newState) ? "NOPROCESS" : newState;
            message = "ERROR".equals(newState) ? "" : newMessage;
            level = newLevel;
            for (IOpenVPNStatusCallback callback : callbacks) {
                deliver(callback, id, newState, newMessage, newLevel);
            }
        });
    }

    private static void deliver(IOpenVPNStatusCallback callback, String id, String state, String message, String level) {
        try {
            callback.newStatus(id, state, message, level);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** Checks the config and returns "host:port" of its first remote; throws with the reason otherwise. */
    static String parseRemote(String config) {
        String remote = null;
        String block = null;
        StringBuilder body = new StringBuilder();
        boolean client = false, dev = false, ca = false;
        for (String raw : (config == null ? "" : config).split("\\r?\\n")) {
            String line = raw.trim();
            if (block != null) {
                if (line.equals("</" + block + ">")) {
                    ca |= block.equals("ca") && body.indexOf("-----BEGIN CERTIFICATE-----") >= 0
                            && body.indexOf("-----END CERTIFICATE-----") >= 0;
                    block = null;
                } else {
                    body.append(line).append('\n');
                }
                continue;
            }
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
            if (line.matches("<[a-z-]+>")) {
                block = line.substring(1, line.length() - 1);
                body.setLength(0);
                continue;
            }
            String[] words = line.split("\\s+");
            switch (words[0]) {
                case "client":
                    client = true;
                    break;
                case "dev":
                    dev = words.length > 1 && words[1].matches("(tun|tap)\\d*");
                    break;
                case "remote":
                    if (remote == null) remote = remote(words);
                    break;
                default:
                    break;
            }
        }
        if (block != null) throw new IllegalArgumentException("Unclosed <" + block + "> block");
        if (remote == null) throw new IllegalArgumentException("No remote in config");
        if (!client) throw new IllegalArgumentException("Not a client config");
        if (!dev) throw new IllegalArgumentException("No tun/tap dev in config");
        if (!ca) throw new IllegalArgumentException("No inline <ca> certificate");
        return remote;
    }

    private static String remote(String[] words) {
        if (words.length < 2) throw new IllegalArgumentException("remote without host");
        int port = 1194;
        if (words.length > 2) {
            try {
                port = Integer.parseInt(words[2]);
            } catch (NumberFormatException e) {
                port = 0;
            }
            if (port < 1 || port > 65535) throw new IllegalArgumentException("Bad remote port: " + words[2]);
        }
        return words[1] + ":" + port;
    }
}
