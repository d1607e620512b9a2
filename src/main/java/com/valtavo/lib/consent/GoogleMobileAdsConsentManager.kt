package com.valtavo.lib.consent

import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.valtavo.lib.App

/** The app's view of UMP (Google's consent SDK) consent information. */
object GoogleMobileAdsConsentManager {
    val appContext: Context
        get() = App.getInstance()

    /** UMP has a consent form for this app. */
    fun isUmpAvailable(): Boolean =
        UserMessagingPlatform.getConsentInformation(appContext).isConsentFormAvailable

    /** UMP asks the app to offer its privacy options entry. */
    fun isPrivacyFormRequired(): Boolean =
        UserMessagingPlatform.getConsentInformation(appContext).privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
}
