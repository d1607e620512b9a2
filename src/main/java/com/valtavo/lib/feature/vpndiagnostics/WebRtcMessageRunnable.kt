/*
 * Applies a message to the WebRTC check fragment, chosen by mode. Mode 0 ends the check and shows
 * the message as an error. Any other mode parses a message from the check by its prefix: "c:" adds
 * a candidate line, "e:complete" finishes through showResult, "err:" shows a formatted error
 * through showMessage, and any other prefix is ignored. Every branch does nothing once the
 * fragment is detached, and the prefixed branches also do nothing while no check is running, so
 * messages that arrive after a run has ended are dropped.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.view.View

import vpn.kazakhstan_tap2free.R

class WebRtcMessageRunnable(private val fragment: WebRtcCheckFragment, private val message: String, private val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                if (fragment.isAdded) {
                    // Setting running to false makes the prefixed branches below ignore any later
                    // messages, and finished marks that the run ended.
                    fragment.running = false
                    fragment.finished = true
                    fragment.progress.visibility = View.GONE
                    fragment.btnCheck.text = fragment.getString(R.string.webrtc_check_button)
                    fragment.refresh()
                    fragment.layoutResults.visibility = View.GONE
                    // The error layout replaces the results layout instead of appearing alongside
                    // it.
                    fragment.layoutError.visibility = View.VISIBLE
                    fragment.tvError.text = message
                }
            }
            else -> {
                if (fragment.isAdded) {
                    when {
                        message.startsWith("c:") -> {
                            if (fragment.running) {
                                // substring(2) removes the two-character "c:" prefix, so "c:abc"
                                // stores "abc" for later address extraction.
                                val payload = message.substring(2)
                                fragment.candidateLines.add(payload)
                            }
                        }
                        message.startsWith("e:complete") -> {
                            if (fragment.running) {
                                fragment.showResult("complete")
                            }
                        }
                        message.startsWith("err:") -> {
                            if (fragment.running) {
                                // The text after "err:" is inserted into the localized error
                                // format before it is shown.
                                val errMsg = fragment.getString(R.string.webrtc_error_js, message.removePrefix("err:"))
                                fragment.showMessage(errMsg)
                            }
                        }
                    }
                }
            }
        }
    }
}
