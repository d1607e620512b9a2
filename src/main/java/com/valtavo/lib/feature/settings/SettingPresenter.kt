package com.valtavo.lib.feature.settings

/** Loads every setting into the view and saves each change. */
interface SettingPresenter {
    fun attachView(view: SettingView)
    fun detachView()
    fun onDefaultServerClicked()

    /** 0 OpenVPN, 1 Shadowsocks, 2 WireGuard. */
    fun setProtocol(protocol: Int)
    fun setPingServer()
    fun setMinClients()
    fun setEnglish(checked: Boolean)
    fun setConnectToStartup(checked: Boolean)
    fun setDisconnectNotify(checked: Boolean)
    fun setSortByPing(checked: Boolean)
    fun setGroupByCountry(checked: Boolean)
    fun setPushAlways(checked: Boolean)
    fun setManualServers(checked: Boolean)
}
