// Stand-in for Google UMP, the User Messaging Platform (not served from Maven here): ConsentForm (its dismiss listener).
package com.google.android.ump;

/** A consent form; the stand-in never shows one, so only its dismiss listener is here. */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        /** formError is null when the form closed without an error. */
        void onConsentFormDismissed(FormError formError);
    }
}
