package com.valtavo.lib.feature.settings

import android.view.View
import com.google.android.ump.UserMessagingPlatform

/** Clicks on the privacy screen: 0 back, 1 show the UMP consent form, 2 review consent (privacy options). */
class PrivacyClickListener(private val screen: PrivacySettingsActivity, private val kind: Int) :
    View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> screen.finish()
            1 -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(screen) { }
            else -> UserMessagingPlatform.showPrivacyOptionsForm(screen) { }
        }
    }
}
