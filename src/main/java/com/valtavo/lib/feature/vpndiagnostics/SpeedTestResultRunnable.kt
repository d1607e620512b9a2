/*
 * Delivers a ping and jitter pair when run. Mode 0 forwards the pair to a SpeedTestHelper callback
 * passed as target, and any other mode writes the values into the fragment's ping and jitter views
 * and the log. target is typed Any and cast according to mode, so a mismatched target throws
 * ClassCastException.
 */
package com.valtavo.lib.feature.vpndiagnostics

import vpn.kazakhstan_tap2free.R

class SpeedTestResultRunnable(private val target: Any, private val pingMs: Int, private val jitterMs: Int, private val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                (target as SpeedTestHelper.SpeedTestCallback).onResult(pingMs, jitterMs)
            }
            else -> {
                val fd = target as SpeedTestFragment
                fd.tvPing.text = fd.getString(R.string.speed_test_ms_format, pingMs)
                fd.tvJitter.text = fd.getString(R.string.speed_test_ms_format, jitterMs)
                // The primary text color replaces any red failure color left from an earlier run.
                fd.tvPing.setTextColor(fd.requireContext().getColor(R.color.speed_test_text_primary))
                fd.tvJitter.setTextColor(fd.requireContext().getColor(R.color.speed_test_text_primary))
                fd.appendLog("Ping: $pingMs ms, jitter: $jitterMs ms")
            }
        }
    }
}
