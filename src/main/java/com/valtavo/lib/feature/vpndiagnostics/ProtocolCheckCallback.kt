package com.valtavo.lib.feature.vpndiagnostics

import com.valtavo.lib.util.Protocol

/**
 * Relays each status of one protocol check to the checker's listener, and on a final status moves
 * config on to step + 1.
 */
internal class ProtocolCheckCallback(
    private val protocol: Protocol,
    private val protocolChecker: VpnProtocolChecker,
    private val step: Int,
    private val config: DiagnosticsProgressCheckConfig
) : (VpnProtocolChecker.ProtocolCheckStatus, String?, VpnProtocolChecker.DetailedStatus?) -> Unit {
    override fun invoke(
        status: VpnProtocolChecker.ProtocolCheckStatus,
        details: String?,
        detailedStatus: VpnProtocolChecker.DetailedStatus?
    ) {
        // The listener hears every status, including intermediate ones, before any scheduling.
        protocolChecker.statusListener?.invoke(protocol, status, details, detailedStatus)
        // Final statuses schedule the next check after one second.
        when (status) {
            // OK and FAILED both advance the step; every other status schedules nothing and waits
            // for a later call.
            VpnProtocolChecker.ProtocolCheckStatus.OK,
            VpnProtocolChecker.ProtocolCheckStatus.FAILED -> protocolChecker.handler.postDelayed(
                { config.checkStep(step + 1) },
                1000
            )

            else -> {}
        }
    }
}
