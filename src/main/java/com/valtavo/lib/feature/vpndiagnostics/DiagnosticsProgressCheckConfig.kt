package com.valtavo.lib.feature.vpndiagnostics

import com.valtavo.lib.data.pojo.Server
import com.valtavo.lib.util.Protocol

/** One run of the protocol checks against one server: step n checks the n-th protocol. */
class DiagnosticsProgressCheckConfig(
    private val checker: VpnProtocolChecker,
    private val server: Server
) {
    /** Checks this step's protocol; its callback starts the next step. Past the last protocol the run ends. */
    fun checkStep(step: Int) {
        val protocol = Protocol.values().getOrNull(step) ?: return
        checker.check(protocol, server, ProtocolCheckCallback(protocol, checker, step, this))
    }
}
