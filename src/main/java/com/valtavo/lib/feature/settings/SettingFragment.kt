/*
 * Runs the settings screen: it inflates the settings layout, shows values pushed in through its
 * SettingView methods, and passes user changes to SettingCheckListener, SettingClickListener,
 * ThemeChangeListener and KillSwitchListener, each given this fragment and, for the first two, a
 * numeric code. Views are bound in onCreateView before onViewCreated attaches the presenter, and
 * the presenter is detached again in onDestroyView. Phone-only controls, such as the push and
 * battery views and the protocol switches, are nullable and stay null on television. onResume
 * refreshes the battery and kill-switch boxes from system state each time the screen returns.
 */
package com.valtavo.lib.feature.settings

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.google.gson.Gson
import com.valtavo.lib.App
import com.valtavo.lib.NearbyAPIHelper
import com.valtavo.lib.Preferences
import com.valtavo.lib.SettingPreferences
import com.valtavo.lib.consent.GoogleMobileAdsConsentManager
import com.valtavo.lib.data.pojo.Server
import com.valtavo.lib.feature.base.BaseFragment
import com.valtavo.lib.feature.naviagation.NavigationActivity
import com.valtavo.lib.feature.serverlist.ServerListFragment

import javax.inject.Inject
import vpn.kazakhstan_tap2free.R

class SettingFragment : BaseFragment(), SettingView, View.OnClickListener {

    var activateProView: View? = null
    var privacyButton: View? = null
    /**
     * Kept in a field outside the view lifecycle, so one helper is created on the first
     * onViewCreated and reused when the view is rebuilt; only its listener is replaced each time.
     */
    var nearbyApiHelper: NearbyAPIHelper? = null
    lateinit var englishCheckBox: CheckBox
    lateinit var connectToStartupCheckBox: CheckBox
    lateinit var pingServerRadio: RadioButton
    lateinit var minClientsRadio: RadioButton
    lateinit var disconnectNotifyCheckBox: CheckBox
    lateinit var sortByPingCheckBox: CheckBox
    lateinit var groupByCountryCheckBox: CheckBox
    lateinit var serverNameText: TextView
    /**
     * Null on television, where onCreateView never looks it up; the same holds for batteryRadio.
     */
    var pushAlwaysCheckBox: CheckBox? = null
    var batteryRadio: RadioButton? = null
    var mockGpsRadio: RadioButton? = null
    lateinit var defaultServerText: TextView
    lateinit var defaultServerButton: LinearLayout

    lateinit var themeRadioGroup: RadioGroup
    lateinit var autoRadio: RadioButton
    lateinit var ovpnRadio: RadioButton
    lateinit var ssRadio: RadioButton
    lateinit var wgRadio: RadioButton

    var ovSwitch: SwitchCompat? = null
    var ssSwitch: SwitchCompat? = null
    var wgSwitch: SwitchCompat? = null
    lateinit var killSwitchCheckBox: CheckBox

    var manualLayout: LinearLayout? = null
    lateinit var manualRadio: RadioButton

    @Inject
    lateinit var presenter: SettingPresenter
    @Inject
    lateinit var appContext: Context

    override fun setProtocolVisibility(ovpn: Boolean, ss: Boolean, wg: Boolean) {
        ovpnRadio.visibility = if (ovpn) View.VISIBLE else View.GONE
        ssRadio.visibility = if (ss) View.VISIBLE else View.GONE
        wgRadio.visibility = if (wg) View.VISIBLE else View.GONE
        // If the view is not created yet, requireView throws; if a layout lacks one of these ids,
        // the visibility write fails. Either failure is printed and the remaining containers are
        // skipped, while the radio buttons above keep their new visibility.
        try {
            requireView().findViewById<View>(R.id.openvpn_view).visibility = if (ovpn) View.VISIBLE else View.GONE
            requireView().findViewById<View>(R.id.ss_view).visibility = if (ss) View.VISIBLE else View.GONE
            requireView().findViewById<View>(R.id.wg_view).visibility = if (wg) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 0 = OpenVPN, 1 = Shadowsocks, 2 = WireGuard
    override fun setProtocol(protocol: Int) {
        // Any other value leaves every button and switch unchanged. The ?. calls skip switches
        // that were never bound. Checking a radio here also fires its checked-change listener from
        // onViewCreated, but only when its state actually changes.
        when (protocol) {
            0 -> {
                ovpnRadio.isChecked = true
                ovSwitch?.isChecked = true
            }
            1 -> {
                ssRadio.isChecked = true
                ssSwitch?.isChecked = true
            }
            2 -> {
                wgRadio.isChecked = true
                wgSwitch?.isChecked = true
            }

        }
    }

    override fun setEnglishChecked(checked: Boolean) {
        englishCheckBox.isChecked = checked
    }

    override fun setConnectToStartupChecked(checked: Boolean) {
        connectToStartupCheckBox.isChecked = checked
    }

    override fun setPingServerChecked(checked: Boolean) {
        pingServerRadio.isChecked = checked
        // Checking greys the default-server row, and unchecking leaves the row colours as they
        // are. Because pingServerRadio has a checked-change listener, this change from code also
        // reaches SettingCheckListener code 2 when the state flips.
        if (checked)
            updateDefaultServerState(false)
    }

    override fun setMinClientsChecked(checked: Boolean) {
        // minClientsRadio has only a click listener, so this change from code is not reported back
        // through any listener.
        minClientsRadio.isChecked = checked
        if (checked)
            updateDefaultServerState(false)
    }

    override fun setDisconnectNotifyChecked(checked: Boolean) {
        disconnectNotifyCheckBox.isChecked = checked
    }

    override fun setSortByPingChecked(checked: Boolean) {
        sortByPingCheckBox.isChecked = checked
    }

    override fun setGroupByCountryChecked(checked: Boolean) {
        groupByCountryCheckBox.isChecked = checked
    }

    override fun setPushAlwaysChecked(checked: Boolean) {
        // The host must be a NavigationActivity while attached; when detached, only the box
        // changes. The service is toggled before the box is updated, and a real change of the box
        // then fires SettingCheckListener code 6.
        if (activity != null) {
            (activity as NavigationActivity).toggleVpnService(checked)
        }
        pushAlwaysCheckBox?.isChecked = checked
    }

    override fun showServerName(server: Server) {
        serverNameText.text = server.name
    }

    override fun openServerList() {
        (activity as NavigationActivity?)?.let {
            val fragment = ServerListFragment()
            fragment.selectDefaultPending = true
            it.showFragment(fragment)
            it.toolbarTitle.setText(R.string.server_list_upper)
            it.selectNavItem(it.serverListItem)
            App.currentServerName = "SERVER_LIST"
        }
    }

    override fun onSettingsReady() {
    }

    override fun onClick(v: View?) {
        v?.run {
            // Only the default-server button id is handled; clicks from any other view do nothing.
            when (id) {
                R.id.fragment_setting_default_server_button -> presenter.onDefaultServerClicked()
            }
        }
    }

    override fun updateDefaultServerState(defaultServer: Boolean) {
        // true shows a dark label and a selected-colour name and clears both automatic-choice
        // radios; false paints both texts in the unselected colour and leaves the radios alone.
        // Clearing a checked pingServerRadio fires its check listener, while minClientsRadio has
        // none.
        defaultServerText.setTextColor(resources.getColor(if (defaultServer) R.color.colorDarkGray else R.color.colorDefServerUnselected))
        serverNameText.setTextColor(resources.getColor(if (defaultServer) R.color.colorRadioGroupSelected else R.color.colorDefServerUnselected))
        if (defaultServer) {
            minClientsRadio.isChecked = false
            pingServerRadio.isChecked = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_setting, container, false)
        serverNameText = view.findViewById(R.id.fragment_setting_server_name)
        defaultServerText = view.findViewById(R.id.fragment_setting_default_server)
        connectToStartupCheckBox = view.findViewById(R.id.fragment_setting_connect_to_startup_cb)
        pingServerRadio = view.findViewById(R.id.fragment_setting_ping_server_cb)
        minClientsRadio = view.findViewById(R.id.fragment_setting_min_clients_cb)
        disconnectNotifyCheckBox = view.findViewById(R.id.fragment_setting_disconnect_notify_cb)
        sortByPingCheckBox = view.findViewById(R.id.fragment_setting_sort_by_ping)
        groupByCountryCheckBox = view.findViewById(R.id.fragment_setting_group_by_country)
        englishCheckBox = view.findViewById(R.id.fragment_setting_eng_cb)
        // On television the push-always box and battery radio are not looked up, so every later
        // use goes through ?. calls or a null check.
        if (!App.isTelevision()) {
            pushAlwaysCheckBox = view.findViewById(R.id.fragment_setting_push_always)
        }

        if (!App.isTelevision()) {
            batteryRadio = view.findViewById(R.id.fragment_setting_battery)
        }

        // Looked up on every device; the nullable field accepts a layout that lacks this id.
        mockGpsRadio = view.findViewById(R.id.fragment_setting_mockgps)

        themeRadioGroup = view.findViewById(R.id.themeRadioGroup)
        autoRadio = view.findViewById(R.id.auto)

        ssRadio = view.findViewById(R.id.fragment_setting_ss_rb)
        ovpnRadio = view.findViewById(R.id.fragment_setting_ovpn_rb)
        wgRadio = view.findViewById(R.id.fragment_setting_wg_rb)
        defaultServerButton = view.findViewById(R.id.fragment_setting_default_server_button)
        activateProView = view.findViewById(R.id.fragment_setting_activate_pro)
        privacyButton = view.findViewById(R.id.fragment_setting_privacy_button)

        privacyButton?.let {
            // The button is shown and wired only when the consent manager reports that a privacy
            // form is required; otherwise it is hidden and gets no listener.
            if (GoogleMobileAdsConsentManager.isPrivacyFormRequired()) {
                it.visibility = View.VISIBLE
                it.setOnClickListener(SettingClickListener(this, 4))
            } else {
                it.visibility = View.GONE
            }
        }

        killSwitchCheckBox = view.findViewById(R.id.fragment_setting_kill_switch)

        manualRadio = view.findViewById(R.id.fragment_setting_manual_cb)
        manualLayout = view.findViewById(R.id.fragment_setting_manual_ll)
        val orientation = resources.configuration.orientation
        // The protocol switches exist only in the portrait layout
        if (!App.isTelevision()) {
            // In any other orientation the switches stay null.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ovSwitch = view.findViewById(R.id.ov_switch)
                ssSwitch = view.findViewById(R.id.ss_switch)
                wgSwitch = view.findViewById(R.id.wg_switch)
            }
        }

        // The row uses SettingClickListener code 5 rather than this fragment's onClick.
        defaultServerButton.setOnClickListener(SettingClickListener(this, 5))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attachView in onViewCreated, so each created view is attached once and
        // detached once.
        presenter.detachView()
    }

    override fun onResume() {
        super.onResume()

        // Rebound on every resume because the always-on VPN choice can be changed in system
        // settings while this screen is away.
        bindKillSwitch()

        if (!App.isTelevision() && batteryRadio != null) {
            val ctx = requireContext()
            val powerManager = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
            // Mirrors whether the system currently exempts this package from battery optimisation,
            // not a stored preference.
            batteryRadio!!.isChecked = powerManager.isIgnoringBatteryOptimizations(ctx.packageName)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached before any of the listeners below are installed.
        presenter.attachView(this)

        englishCheckBox.setOnCheckedChangeListener(SettingCheckListener(this, 0))
        connectToStartupCheckBox.setOnCheckedChangeListener(SettingCheckListener(this, 1))
        pingServerRadio.setOnCheckedChangeListener(SettingCheckListener(this, 2))
        // Click-only, unlike the ping radio, so changes made from code do not reach this listener.
        minClientsRadio.setOnClickListener(SettingClickListener(this, 1))
        disconnectNotifyCheckBox.setOnCheckedChangeListener(SettingCheckListener(this, 3))
        sortByPingCheckBox.setOnCheckedChangeListener(SettingCheckListener(this, 4))
        groupByCountryCheckBox.setOnCheckedChangeListener(SettingCheckListener(this, 5))
        pushAlwaysCheckBox?.setOnCheckedChangeListener(SettingCheckListener(this, 6))
        batteryRadio?.setOnClickListener(SettingClickListener(this, 2))
        mockGpsRadio?.setOnClickListener(SettingClickListener(this, 3))

        // Each protocol radio has both listener kinds. A user tap fires both, while isChecked set
        // from setProtocol fires only the checked-change one.
        ovpnRadio.setOnCheckedChangeListener(SettingCheckListener(this, 7))
        ovpnRadio.setOnClickListener(SettingClickListener(this, 6))
        wgRadio.setOnCheckedChangeListener(SettingCheckListener(this, 9))
        wgRadio.setOnClickListener(SettingClickListener(this, 7))

        ssRadio.setOnCheckedChangeListener(SettingCheckListener(this, 10))
        ssRadio.setOnClickListener(SettingClickListener(this, 8))

        val preferences = Preferences(appContext)

        // Manual entries are offered only off television and only when Preferences already holds
        // servers; otherwise the manual row is hidden.
        if (!App.isTelevision() && preferences.getServers().isNotEmpty()) {
            if (this.nearbyApiHelper == null) {
                this.nearbyApiHelper = NearbyAPIHelper(requireActivity(), preferences.apiKey, null)
            }
            // Replaced on every view creation, so it captures this call's Preferences instance. A
            // reported server not already stored is wrapped in a MenuItem, with its id copied to
            // goId, and saved. The manual row is revealed only if the fragment still has a view.
            this.nearbyApiHelper!!.listener = {
                if (!preferences.getServers().contains(it)) {
                    val menuItem = com.valtavo.lib.data.pojo.MenuItem().apply {
                        name = it.name
                        goId = it.id
                    }
                    preferences.setToServers(menuItem)
                    if (this.getView() != null) {
                        manualLayout?.visibility = View.VISIBLE
                    }
                }
            }
            manualLayout!!.visibility = View.VISIBLE
            manualRadio.setOnCheckedChangeListener(
                SettingCheckListener(this, 11)
            )
        } else {
            manualLayout?.visibility = View.GONE
        }

        // The auto option is shown only on Android 10 or later.
        autoRadio.visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) View.VISIBLE else View.GONE

        val settingPreferences = SettingPreferences(activity, Gson())

        // Theme: 0 = auto, 1 = light, 2 = dark
        when (settingPreferences.sharedPreferences.getInt("key_theme", 0)) {
            // For a stored 0, the auto button is used only when visible; on older versions this
            // falls back to light. Any value other than 0, 1 or 2 leaves the group unchecked.
            0 -> if (autoRadio?.visibility == View.VISIBLE)
                themeRadioGroup.check(R.id.auto)
            else
                themeRadioGroup.check(R.id.light)
            1 -> themeRadioGroup.check(R.id.light)
            2 -> themeRadioGroup.check(R.id.dark)
        }

        // Installed after the initial check, so restoring the saved theme does not itself fire
        // ThemeChangeListener.
        themeRadioGroup.setOnCheckedChangeListener(ThemeChangeListener(this, settingPreferences))

        activateProView?.setOnClickListener(SettingClickListener(this, 0))
    }

    fun bindKillSwitch() {
        try {
            // True only when the secure always-on VPN setting names this package; a missing
            // setting gives null and so false.
            val hardwareSwitchOn = appContext.packageName ==
                    Settings.Secure.getString(
                        requireActivity().contentResolver,
                        "always_on_vpn_app"
                    )
            // KillSwitchListener is attached only while the box is set from system state, so that
            // change from code is not sent to the code 8 listener installed below.
            killSwitchCheckBox.setOnCheckedChangeListener(KillSwitchListener())
            killSwitchCheckBox.isChecked = hardwareSwitchOn
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Installed even when the lookup above failed. In that case the box keeps its previous
        // state, but user taps still reach code 8.
        killSwitchCheckBox.setOnCheckedChangeListener(
            SettingCheckListener(
                this, 8
            )
        )
    }

}
