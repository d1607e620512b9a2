// Stand-in for Google UMP, the User Messaging Platform (not served from Maven here): ConsentInformation.
package com.google.android.ump;

/**
 * The user's consent state for this app. Consent info is always available here, and privacy
 * options are reported as REQUIRED.
 */
public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    ConsentInformation() {
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
