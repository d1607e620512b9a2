/*
 * Handles the timed and final steps of the WebRTC leak check, chosen by mode. Mode 0 reports a
 * timeout through showResult, mode 1 shows a timeout message if nothing has been reported, and
 * mode 2 rearms probeTimeoutTask for 22 seconds. Any other mode finishes the check: it snapshots
 * candidateLines under its lock, extracts addresses with ipPattern, splits them into public and
 * local sets and compares the public ones with lastMessage to decide among leak, protected and
 * inconclusive. The isAdded guards skip view work once the fragment is detached.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.content.res.ColorStateList
import android.view.View

import vpn.kazakhstan_tap2free.R

class WebRtcCheckRunnable(private val fragment: WebRtcCheckFragment, private val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                fragment.showResult("timeout")
            }
            1 -> {
                // A message that has already arrived, or a check that is no longer running,
                // suppresses the timeout text.
                if (fragment.running && fragment.lastMessage == null) {
                    val timeoutMessage = fragment.getString(
                        R.string.webrtc_error_vpn_ip,
                        fragment.getString(R.string.webrtc_error_timeout)
                    )
                    fragment.showMessage(timeoutMessage)
                }
            }
            2 -> {
                if (fragment.isAdded && fragment.running) {
                    // The timeout is removed before reposting so that only one copy stays pending.
                    fragment.handler.removeCallbacks(fragment.probeTimeoutTask)
                    fragment.handler.postDelayed(fragment.probeTimeoutTask, 22000L)
                }
            }
            else -> {
                if (fragment.isAdded) {
                    fragment.progress.visibility = View.GONE
                    fragment.btnCheck.text = fragment.getString(R.string.webrtc_check_button)
                    // running is cleared and the button refreshed before classification, so the
                    // check counts as finished even while the results are still being built.
                    fragment.running = false
                    fragment.refresh()

                    // The list is copied under its own lock, so parsing works on a snapshot and
                    // candidates added later do not affect this result.
                    val pending = synchronized(fragment.candidateLines) {
                        ArrayList(fragment.candidateLines)
                    }

                    val publicCandidates = LinkedHashSet<String>()
                    val localCandidates = LinkedHashSet<String>()

                    for (sdpRaw in pending) {
                        val addresses = ArrayList<String>()
                        val m = fragment.ipPattern.matcher(sdpRaw)
                        while (m.find()) {
                            addresses.add(m.group())
                        }

                        // distinct() counts an address repeated within one line once, and the
                        // LinkedHashSets remove repeats across lines while keeping first-seen
                        // order.
                        for (addrStr in addresses.distinct()) {
                            // Only a well-formed IPv4 address outside private, loopback,
                            // link-local and unspecified ranges counts as public
                            val isLocal = if (addrStr.contains('.')) {
                                val segments = addrStr.split('.').mapNotNull { it.toIntOrNull() }
                                if (segments.size == 4) {
                                    val a = segments[0]
                                    val b = segments[1]
                                    a == 10 || (a == 172 && b in 16..31) ||
                                            (a == 192 && b == 168) || a == 127 || (a == 169 && b == 254) ||
                                            a == 0
                                } else true
                            } else true

                            if (isLocal) localCandidates.add(addrStr) else publicCandidates.add(addrStr)
                        }
                    }

                    // lastMessage is trimmed and lower-cased so that it matches candidates
                    // regardless of case and surrounding spaces.
                    val normalizedPublic = fragment.lastMessage?.trim()?.lowercase()
                    val leakedAddresses = LinkedHashSet<String>()
                    val hasLeak: Boolean? = if (normalizedPublic != null && publicCandidates.isNotEmpty()) {
                        val leaks = publicCandidates.filterNot { it.lowercase() == normalizedPublic }
                        if (leaks.isNotEmpty()) {
                            true.also { leakedAddresses.addAll(leaks) }
                        } else {
                            false
                        }
                    } else null

                    fragment.layoutError.visibility = View.GONE
                    fragment.layoutResults.visibility = View.VISIBLE; fragment.ivStatus.visibility = View.VISIBLE

                    // Each set is listed one address per line in first-seen order, with a fallback
                    // text when the set is empty.
                    fragment.tvPublicIps.text = if (publicCandidates.isEmpty()) fragment.getString(R.string.webrtc_no_public_ips)
                    else publicCandidates.joinToString(separator = "\n")

                    fragment.tvLocalIps.text = if (localCandidates.isEmpty()) fragment.getString(R.string.webrtc_no_local_ips)
                    else localCandidates.joinToString(separator = "\n")

                    val context = fragment.requireContext()
                    when (hasLeak) {
                        true -> {
                            // The leaked addresses are joined with commas into the description
                            // text.
                            val leakJoined = leakedAddresses.joinToString(", ")
                            fragment.ivStatus.imageTintList =
                                ColorStateList.valueOf(context.getColor(R.color.colorRed))
                            fragment.ivStatus.setImageResource(R.drawable.ic_diag_info_inactive)
                            fragment.tvStatus.text = fragment.getString(R.string.webrtc_leak_detected)
                            fragment.tvStatus.setTextColor(context.getColor(R.color.colorRed))
                            fragment.tvStatusDesc.text = fragment.getString(R.string.webrtc_leak_detected_description, leakJoined)
                        }
                        false -> {
                            fragment.ivStatus.imageTintList =
                                ColorStateList.valueOf(context.getColor(R.color.colorGreen))
                            fragment.ivStatus.setImageResource(R.drawable.ic_diag_info_active)
                            fragment.tvStatus.text = fragment.getString(R.string.webrtc_protected)
                            fragment.tvStatus.setTextColor(context.getColor(R.color.colorGreen))
                            fragment.tvStatusDesc.text = fragment.getString(R.string.webrtc_protected_description)
                        }
                        else -> {
                            // An inconclusive result uses the inactive icon tinted with the
                            // primary color.
                            fragment.ivStatus.imageTintList =
                                ColorStateList.valueOf(context.getColor(R.color.colorPrimary))
                            fragment.ivStatus.setImageResource(R.drawable.ic_diag_info_inactive)
                            fragment.tvStatus.text = fragment.getString(R.string.webrtc_result_inconclusive_title)
                            fragment.tvStatus.setTextColor(context.getColor(R.color.primaryTextColor))
                            fragment.tvStatusDesc.text = fragment.getString(R.string.webrtc_result_inconclusive_description)
                        }
                    }
                }
            }
        }
    }
}
