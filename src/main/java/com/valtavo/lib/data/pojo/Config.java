package com.valtavo.lib.data.pojo;

/** App settings served by the backend; conAd 1 shows an interstitial on connect. */
public class Config {
    private int conAd;

    public int getConAd() { return conAd; }
}
