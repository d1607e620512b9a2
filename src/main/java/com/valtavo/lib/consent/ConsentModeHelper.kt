package com.valtavo.lib.consent

import android.content.Context
import com.google.firebase.FirebaseApp
import com.valtavo.lib.App
import com.valtavo.lib.SettingPreferences

/**
 * Consent Mode: the five choices of the privacy screen, stored in the settings (the screen reads
 * them back from there); analytics also switches the data collection of every initialised
 * Firebase app.
 */
object ConsentModeHelper {
    @JvmStatic
    fun updateConsent(
        analytics: Boolean,
        analyticsStorage: Boolean,
        adStorage: Boolean,
        adUserData: Boolean,
        adPersonalization: Boolean
    ) {
        val context = App.getInstance()
        context.getSharedPreferences(SettingPreferences.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean("key_firebase_analytics_enabled", analytics)
            .putBoolean("key_consent_analytics_storage", analyticsStorage)
            .putBoolean("key_consent_ad_storage", adStorage)
            .putBoolean("key_consent_ad_user_data", adUserData)
            .putBoolean("key_consent_ad_personalization", adPersonalization)
            .apply()
        FirebaseApp.getApps(context).forEach { it.setDataCollectionDefaultEnabled(analytics) }
    }
}
