// Stand-in for the Google Mobile Ads next-gen SDK (not served from Maven here): common.LoadAdError.
package com.google.android.libraries.ads.mobile.sdk.common;

/** Why a load gave no ad. */
public class LoadAdError {
    /** The request was invalid, e.g. it named no ad unit. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError(" + code + ", " + message + ")";
    }
}
