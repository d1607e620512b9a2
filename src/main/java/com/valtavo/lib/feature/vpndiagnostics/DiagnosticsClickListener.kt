/*
 * Routes clicks on the diagnostics screens according to the integer mode fixed at construction.
 * Mode 0 starts or stops a speed test, modes 1 and 2 choose the speed-test engine, and any other
 * mode starts a WebRTC leak check. The fragment is cast to the type that the mode needs, so a
 * listener whose mode does not match its fragment throws ClassCastException on click. Starting a
 * speed test resets shared fragment state (testRunning, successCount, serverIndex, servers and the
 * result views), then asks serverFetcher for servers and passes control to
 * SpeedTestFragment.tryServer. Starting a WebRTC check clears the previous run's candidates and
 * pending handler tasks, arms a retry timer and runs the checker, whose callbacks report back to
 * the fragment.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.view.View

import com.valtavo.lib.App
import com.valtavo.lib.feature.base.BaseFragment

import vpn.kazakhstan_tap2free.R

class DiagnosticsClickListener(private val fragment: BaseFragment, private val mode: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val fd = fragment as SpeedTestFragment
                // A click while a test runs stops it instead of starting another, so the same
                // button acts as both Start and Stop.
                if (fd.testRunning) {
                    fd.stopSpeedTest()
                } else {
                    if (fd.testRunning) {
                        fd.appendLog("Test already running")
                        return
                    }
                    // `?.isEmpty() != false` is true both for a null base URL and for an empty
                    // one, so Librespeed without a configured server returns here with a toast
                    // before any state changes.
                    if (fd.isLibrespeed() &&
                        (fd.getLibrespeedBaseUrl()?.isEmpty() != false)) {
                        fd.showToast(fd.requireActivity(), R.string.speed_test_librespeed_requires_server)
                        return
                    }
                    // testRunning is set before the asynchronous server fetch, so a click during
                    // the fetch takes the stop branch above; the button stays enabled so that it
                    // can serve as Stop.
                    fd.testRunning = true
                    fd.btnStartTest.text = fd.getString(R.string.speed_test_stop)
                    fd.btnStartTest.isEnabled = true
                    fd.speedometerView.speed = 0.0
                    fd.speedometerView.progress = 0f
                    fd.speedometerView.invalidate()
                    fd.tvPing.text = fd.getString(R.string.speed_test_mbps_placeholder)
                    fd.tvJitter.text = fd.getString(R.string.speed_test_mbps_placeholder)
                    fd.tvDownloadSpeed.text = fd.getString(R.string.speed_test_mbps_placeholder)
                    fd.tvUploadSpeed.text = fd.getString(R.string.speed_test_mbps_placeholder)
                    // successCount starts at zero, and the failover runnable reads zero to mean no
                    // server has succeeded in this run.
                    fd.successCount = 0
                    val engine = if (fd.isLibrespeed()) "Librespeed" else "Ookla"
                    fd.appendLog("Starting speed test ($engine)...")

                    // The Ookla path passes a null base to fetchServers, and Librespeed passes the
                    // URL checked above.
                    val librBase = if (fd.isLibrespeed()) fd.getLibrespeedBaseUrl() else null
                    if (fd.isLibrespeed()) {
                        fd.appendLog("Librespeed base: $librBase")
                    } else {
                        fd.appendLog("Using public speedtest.net server list")
                    }
                    // serverIndex restarts at 0 so that tryServer begins with the first server;
                    // the error path in SpeedTestLogRunnable advances it.
                    fd.serverIndex = 0
                    // On an empty list the callback marks ping and jitter as failed in red and
                    // ends the run through stopSpeedTest instead of trying servers.
                    fd.serverFetcher.fetchServers(librBase) { serverList ->
                        if (serverList.isNotEmpty()) {
                            // servers is replaced before tryServer, which reads it together with
                            // serverIndex.
                            fd.servers = serverList
                            fd.appendLog("Got ${fd.servers.size} servers")
                            SpeedTestFragment.tryServer(fd)
                        } else {
                            fd.appendLog("Failed to get server list")
                            fd.tvPing.text = fd.getString(R.string.speed_test_failed)
                            fd.tvPing.setTextColor(
                                fd.requireContext().getColor(R.color.colorRed)
                            )
                            fd.tvJitter.text = fd.getString(R.string.speed_test_failed)
                            fd.tvJitter.setTextColor(
                                fd.requireContext().getColor(R.color.colorRed)
                            )
                            fd.stopSpeedTest()
                        }
                    }
                }
            }
            // Modes 1 and 2 only switch the engine; they do not start a test.
            1 -> (fragment as SpeedTestFragment).setUseLibrespeed(true)
            2 -> (fragment as SpeedTestFragment).setUseLibrespeed(false)
            else -> {
                val fg = fragment as WebRtcCheckFragment
                // The VPN state is read once, and without an active VPN the check is refused with
                // a toast.
                val vpnActive = App.vpnActive
                if (!vpnActive) {
                    fg.showToast(fg.requireActivity(), R.string.webrtc_vpn_required)
                    return
                }
                // A click during a running check is ignored.
                if (fg.running) {
                    return
                }
                if (!vpnActive) {
                    fg.showToast(fg.requireActivity(), R.string.webrtc_vpn_required)
                    fg.refresh()
                } else {
                    // lastMessage is cleared so the final classification in WebRtcCheckRunnable
                    // compares candidates only with a value from this run.
                    fg.running = true
                    fg.finished = false
                    // Clearing candidateLines ensures that only candidates collected in this run
                    // are classified when the check finishes.
                    fg.candidateLines.clear()
                    fg.lastMessage = null
                    fg.webView.stopLoading()
                    fg.webView.loadUrl("about:blank")
                    // Removing probeFinishTask, together with the retry and timeout tasks below,
                    // stops tasks scheduled by an earlier run from firing during this one.
                    fg.handler.removeCallbacks(fg.probeFinishTask)
                    fg.layoutResults.visibility = View.GONE
                    fg.layoutError.visibility = View.GONE
                    fg.ivStatus.visibility = View.GONE
                    fg.progress.visibility = View.VISIBLE
                    fg.btnCheck.isEnabled = false
                    fg.btnCheck.text = fg.getString(R.string.webrtc_check_running)
                    fg.handler.removeCallbacks(fg.probeRetryTask)
                    fg.handler.removeCallbacks(fg.probeTimeoutTask)
                    // probeRetryTask fires 25 seconds after the start unless a later step removes
                    // it.
                    fg.handler.postDelayed(fg.probeRetryTask, 25000L)
                    fg.ipCheckerHelper.runCheck(object : WebRtcIpCheckerHelper.WebRtcCheckCallback {
                        // Progress reports are ignored; results go to showMessage, while both
                        // errors and completion go to showResult, with "complete" passed as the
                        // argument for completion.
                        override fun onProgress(js: String) {}
                        override fun onResult(result: String) {
                            fg.showMessage(result)
                        }
                        override fun onError(error: String) {
                            fg.showResult(error)
                        }
                        override fun onLoaded() {
                            // Once the page loads, the timeout is rescheduled to 22 seconds from
                            // that moment, and removing it first keeps at most one pending copy.
                            fg.handler.removeCallbacks(fg.probeTimeoutTask)
                            fg.handler.postDelayed(fg.probeTimeoutTask, 22000L)
                        }
                        override fun onComplete() {
                            fg.showResult("complete")
                        }
                        override fun onTimeout() {
                            fg.showMessage(fg.getString(R.string.webrtc_error_timeout))
                        }
                    })
                }
            }
        }
    }
}
