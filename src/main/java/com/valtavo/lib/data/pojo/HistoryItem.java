package com.valtavo.lib.data.pojo;

/** One connection in the history: the server and when the connection came up (ms since the epoch). */
public class HistoryItem {
    private final Server server;
    private final long time;

    public HistoryItem(Server server, long time) {
        this.server = server;
        this.time = time;
    }

    public Server getServer() { return server; }
    public long getTime() { return time; }
}
