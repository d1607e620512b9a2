// Stand-in for the Google Mobile Ads next-gen SDK (not served from Maven here): common.ResponseInfo.
package com.google.android.libraries.ads.mobile.sdk.common;

/** Facts about the response that filled an ad. */
public class ResponseInfo {
    private final String responseId;

    public ResponseInfo(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseId() {
        return responseId;
    }
}
