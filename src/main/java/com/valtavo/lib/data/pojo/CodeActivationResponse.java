package com.valtavo.lib.data.pojo;

/** The backend's answer to an accepted activation code. */
public class CodeActivationResponse {
    private String activeDate;
    private long activeSeconds;

    public String getActiveDate() { return activeDate; }
    public long getActiveSeconds() { return activeSeconds; }
}
