package com.valtavo.lib.feature.settings

import android.content.Intent
import android.provider.Settings
import android.widget.CompoundButton
import com.valtavo.lib.App

/**
 * Check changes on the settings screen: 0 English, 1 connect on start, 2 lowest-ping server,
 * 3 disconnect notice, 4 sort by ping, 5 group by country, 6 status notification always,
 * 7/9/10 OpenVPN/WireGuard/Shadowsocks, 8 kill switch, 11 manually added servers.
 */
class SettingCheckListener(private val fragment: SettingFragment, private val action: Int) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        val presenter = fragment.presenter
        when (action) {
            0 -> {
                presenter.setEnglish(checked)
                fragment.activity?.recreate()
            }
            1 -> presenter.setConnectToStartup(checked)
            2 -> if (checked) presenter.setPingServer()
            3 -> presenter.setDisconnectNotify(checked)
            4 -> presenter.setSortByPing(checked)
            5 -> presenter.setGroupByCountry(checked)
            6 -> presenter.setPushAlways(checked)
            7 -> setProtocol(checked, 0)
            9 -> setProtocol(checked, 2)
            10 -> setProtocol(checked, 1)
            // Always-on VPN (the kill switch) is a system setting; onResume syncs the box back.
            8 -> fragment.startActivity(Intent(Settings.ACTION_VPN_SETTINGS))
            11 -> presenter.setManualServers(checked)
        }
    }

    private fun setProtocol(checked: Boolean, protocol: Int) {
        if (checked && !App.vpnConnected) fragment.presenter.setProtocol(protocol)
    }
}
