/*
 * Holds the speed-test work posted as a Runnable, chosen by mode. Mode 0 appends text to the
 * on-screen log, and any other mode treats text as an error from the current server and fails over
 * to the next one. The failover shares serverIndex, servers and successCount with
 * DiagnosticsClickListener and ends the test through stopSpeedTest once the list is used up.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.view.View

import vpn.kazakhstan_tap2free.R

class SpeedTestLogRunnable(private val fragment: SpeedTestFragment, private val text: String, private val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                val current = fragment.tvDiagnosticLogs.text.toString()
                val hint = fragment.getString(R.string.speed_test_logs_hint)
                // The hint text counts as an empty log, so the first real line replaces it;
                // otherwise lines are joined, for example "A" plus "B" gives "A\nB".
                val newText = if (current.isNotEmpty() && current != hint) {
                    "$current\n$text"
                } else {
                    text
                }
                fragment.tvDiagnosticLogs.text = newText

                // The scroll is posted to the log view instead of run now, and only while that
                // view is visible.
                if (fragment.scrollDiagnosticLogs.visibility == View.VISIBLE) {
                    fragment.scrollDiagnosticLogs.post(ScrollToBottomRunnable(fragment, 0))
                }
            }
            else -> {
                // The position is shown counting from 1, so an error at index 0 of 3 servers logs
                // "1/3".
                fragment.appendLog("Error on server ${fragment.serverIndex + 1}/${fragment.servers.size}: $text")
                // The index is advanced before the bounds check, and tryServer reads the new
                // value.
                fragment.serverIndex++
                if (fragment.serverIndex < fragment.servers.size) {
                    fragment.appendLog("Trying next server...")
                    SpeedTestFragment.tryServer(fragment)
                } else {
                    fragment.appendLog("All servers failed.")
                    // The ping view is marked only when no server succeeded and it still shows the
                    // placeholder.
                    if (fragment.successCount == 0) {
                        val current = fragment.tvPing.text
                        val placeholder = fragment.getString(R.string.speed_test_mbps_placeholder)
                        if (current == placeholder) {
                            fragment.tvPing.text = fragment.getString(R.string.speed_test_mbps_placeholder)
                            fragment.tvPing.setTextColor(fragment.requireContext().getColor(R.color.colorRed))
                        }
                    }
                    fragment.stopSpeedTest()
                }
            }
        }
    }
}
