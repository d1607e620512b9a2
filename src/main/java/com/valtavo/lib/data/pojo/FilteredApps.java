package com.valtavo.lib.data.pojo;

import java.util.Set;

/** Package names of the apps whose traffic goes through the VPN. */
public class FilteredApps {
    private Set<String> apps;

    public Set<String> getApps() { return apps; }
    public void setApps(Set<String> apps) { this.apps = apps; }
}
