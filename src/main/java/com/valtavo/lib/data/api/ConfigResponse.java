package com.valtavo.lib.data.api;

import com.valtavo.lib.data.pojo.Config;

/** Envelope of the backend's app config. */
public class ConfigResponse {
    private Config config;

    public Config getConfig() { return config; }
}
