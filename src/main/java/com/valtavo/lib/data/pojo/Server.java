package com.valtavo.lib.data.pojo;

import java.util.List;

/** A VPN server, read with Gson from the server list document. */
public class Server {
    private String name;
    private String ip;
    private String country;
    private String flagUrl;
    private Status status;
    private Signal signal;
    private long ping;
    private boolean favorite;
    private int type;
    /** Set by the server parser, which accepts it in any JSON form (true, 1, "true"...), so Gson skips it. */
    private transient int dynamic;
    /** Keys of the services (streaming sites ...) the server works with; the list's service filter. */
    private List<String> services;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIp() { return ip; }
    public String getCountry() { return country; }
    public String getFlagUrl() { return flagUrl; }
    public Status getStatus() { return status; }
    public Signal getSignal() { return signal; }
    public long getPing() { return ping; }
    public void setPing(long ping) { this.ping = ping; }
    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    /** Header rows of the flat list carry the number of servers under them here. */
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getDynamic() { return dynamic; }
    public void setDynamic(int dynamic) { this.dynamic = dynamic; }
    public List<String> getServices() { return services; }
}
