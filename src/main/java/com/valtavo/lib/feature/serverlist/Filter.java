package com.valtavo.lib.feature.serverlist;

/** The tier radios of the server list. */
public enum Filter {
    ALL("all"), PRO("pro"), FREE("free"), FAST("fast");

    private final String name;

    Filter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
