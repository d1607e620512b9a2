package com.valtavo.lib.data.pojo;

/** The backend's error body: {"error": "<code>"}. */
public class ErrorResponse {
    private String error;

    public String getError() { return error; }
}
