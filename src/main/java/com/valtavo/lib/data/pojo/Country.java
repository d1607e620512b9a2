package com.valtavo.lib.data.pojo;

import java.util.List;

/** A country row of the grouped server list; servers is null for a header row. */
public class Country {
    private final String flagUrl;
    private final String name;
    private final List<Server> servers;
    private boolean expanded;

    public Country(String flagUrl, String name, List<Server> servers) {
        this.flagUrl = flagUrl;
        this.name = name;
        this.servers = servers;
    }

    public String getFlagUrl() { return flagUrl; }
    public String getName() { return name; }
    public List<Server> getServers() { return servers; }
    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
}
