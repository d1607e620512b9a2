package com.valtavo.lib.feature.settings

import android.widget.CompoundButton

/** Takes the kill-switch box's sync with the system setting, which must open nothing. */
class KillSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
    }
}
