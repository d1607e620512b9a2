/*
 * Routes activity results and Rx values to a fragment or function held as an untyped target, with
 * kind choosing how the target is cast and used. Kind 0 expects a location-permission map for a
 * GpsMockFragment. Any other kind in onActivityResult expects an ActivityResult from the VPN
 * consent flow for a VpnDiagnosticsFragment. The accept path casts the target to a one-argument
 * function and passes the value straight through.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.Manifest
import android.app.Activity
import android.net.VpnService
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import io.reactivex.functions.Consumer
import vpn.kazakhstan_tap2free.R

/** [ActivityResultCallback] adapters for [GpsMockFragment] / [VpnDiagnosticsFragment] and [Consumer] adapters for function targets, selected by [kind]. */
internal class ActivityResultDispatcher<T>(
    private val target: Any,
    private val kind: Int
) : ActivityResultCallback<T>, Consumer<T> {

    override fun onActivityResult(result: T) {
        when (kind) {
            0 -> {
                val fragment = target as GpsMockFragment
                @Suppress("UNCHECKED_CAST")
                val perms = result as Map<String, Boolean>
                // Both fine and coarse location must be granted; a missing key counts as denied
                // because a null entry does not equal true.
                if (perms[Manifest.permission.ACCESS_FINE_LOCATION] == true &&
                    perms[Manifest.permission.ACCESS_COARSE_LOCATION] == true
                ) {
                    fragment.startMocking()
                } else {
                    fragment.tvCurrent.text = fragment.getString(R.string.gps_mock_location_permission_needed)
                    fragment.showResourceToast(fragment.requireActivity(), R.string.gps_mock_error_permission_location)
                }
            }

            else -> {
                val fragment = target as VpnDiagnosticsFragment
                val pending = fragment.pendingAction
                // The pending action is cleared before any check, so it runs at most once, even
                // when consent is denied or the fragment has no context.
                fragment.pendingAction = null
                val ctx = fragment.context ?: return
                // Success needs both RESULT_OK and prepare returning null, which means the system
                // already holds VPN consent for this app.
                if ((result as ActivityResult).resultCode == Activity.RESULT_OK && VpnService.prepare(ctx) == null) {
                    pending?.invoke()
                } else {
                    fragment.showResourceToast(fragment.requireActivity(), R.string.vpn_permission_denied)
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun accept(t: T) {
        when (kind) {
            2 -> (target as (Any?) -> Unit).invoke(t)
            else -> (target as (Any?) -> Unit).invoke(t)
        }
    }
}
