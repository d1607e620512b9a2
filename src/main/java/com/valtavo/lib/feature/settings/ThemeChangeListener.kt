package com.valtavo.lib.feature.settings

import android.widget.RadioGroup
import com.valtavo.lib.App
import com.valtavo.lib.SettingPreferences
import vpn.kazakhstan_tap2free.R

/** Saves key_theme (0 auto, 1 light, 2 dark) and applies it as the app's night mode. */
class ThemeChangeListener(fragment: SettingFragment, private val settings: SettingPreferences) :
    RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val theme = when (checkedId) {
            R.id.auto -> 0
            R.id.light -> 1
            R.id.dark -> 2
            else -> return // -1: the group is being cleared, nothing was picked
        }
        settings.sharedPreferences.edit().putInt("key_theme", theme).apply()
        App.applyTheme(theme)
    }
}
