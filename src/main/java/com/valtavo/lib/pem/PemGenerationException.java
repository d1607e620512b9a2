package com.valtavo.lib.pem;

import android.content.Context;

/** Whether this install may sell keys outside Google Play. */
public class PemGenerationException extends Exception {

    /**
     * An app installed from Google Play takes payments for digital goods only through Play billing, so
     * it does not offer keys for sale.
     */
    public static boolean isPaymentRestricted(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return "com.android.vending".equals(installer);
    }
}
