// Stand-in for the Google Mobile Ads next-gen SDK (not served from Maven here): nativead.NativeAd.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;

import java.util.UUID;

/** A filled native ad: the unit it was asked for and its text assets. */
public class NativeAd {
    public enum NativeAdType {
        NATIVE
    }

    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo(UUID.randomUUID().toString());

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "Ad unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
