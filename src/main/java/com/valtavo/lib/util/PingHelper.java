package com.valtavo.lib.util;

import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.feature.serverlist.ServerListPresenterImpl;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/** Measures each server's ping as the time a TCP connect to its port 443 takes. Blocking: run it off the main thread. */
public final class PingHelper {
    static final int PORT = 443;
    static final int TIMEOUT_MS = 300;

    private PingHelper() {
    }

    /** Sets each reachable server's ping; an unreachable one keeps its stored ping. Then tells the listener. */
    public static void pingServers(ArrayList<Server> servers, ServerListPresenterImpl.PingResultListener listener) {
        for (Server server : servers) {
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(server.getIp(), PORT), TIMEOUT_MS);
                server.setPing(Math.max(1, (System.nanoTime() - start) / 1_000_000));
            } catch (Exception ignored) {
                // unreachable: the stored ping stays
            }
        }
        listener.onPingsDone();
    }
}
