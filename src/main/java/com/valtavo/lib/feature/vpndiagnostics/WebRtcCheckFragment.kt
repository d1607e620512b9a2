/*
 * Runs a WebRTC check while the VPN is connected. A button loads an inline HTML page into a
 * WebView; its script creates an RTCPeerConnection with two STUN servers and sends each ICE event
 * back through the AndroidBridge interface as a short prefixed string. JsBridge moves every
 * message onto the main-thread handler, onMessage sorts it by prefix, and the first
 * server-reflexive candidate's address is shown as the result. The running and finished flags gate
 * these paths, and three delayed runnables on the same handler cover timeout and reload; each exit
 * path removes all three before updating the views.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.valtavo.lib.App
import com.valtavo.lib.feature.base.BaseFragment
import com.valtavo.lib.feature.naviagation.NavigationActivity
import java.util.Collections
import java.util.regex.Pattern
import vpn.kazakhstan_tap2free.R

/**
 * Creates a local RTCPeerConnection in a WebView, gathers ICE candidates and
 * extracts IPs from "srflx" candidates (public IP via STUN).
 * JS sends messages to Android via addJavascriptInterface.
 */
class WebRtcCheckFragment : BaseFragment() {

    private lateinit var checkButton: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var webView: WebView
    private lateinit var resultsLayout: LinearLayout
    private lateinit var errorLayout: LinearLayout
    private lateinit var statusIcon: ImageView
    private lateinit var statusText: TextView
    private lateinit var statusDescription: TextView
    private lateinit var vpnIpText: TextView
    private lateinit var publicIpsText: TextView
    private lateinit var localIpsText: TextView
    private lateinit var errorText: TextView

    private val handler = Handler(Looper.getMainLooper())
    private val ipCheckerHelper = IpCheckerHelper()
    private val pendingCallbacks =
        Collections.synchronizedList(ArrayList<(List<String>?) -> Unit>())

    private val ipPattern: Pattern = Pattern.compile(
        "(?:(?:25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(?:25[0-5]|2[0-4]\\d|[01]?\\d\\d?)"
    )

    /**
     * Does nothing while a check runs, so the disabled state set at start is kept. Otherwise it
     * enables the button only when the VPN is up, and dims it to half opacity when it is not.
     */
    private fun updateCheckButton() {
        if (!isAdded || running) return
        val vpnActive = App.vpnConnected
        checkButton.isEnabled = vpnActive
        checkButton.alpha = if (vpnActive) 1f else 0.5f
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_webrtc_check, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        checkButton = view.findViewById(R.id.btn_check_webrtc)
        progressBar = view.findViewById(R.id.progress_webrtc_check)
        webView = view.findViewById(R.id.webview_webrtc_probe)
        resultsLayout = view.findViewById(R.id.layout_webrtc_results)
        errorLayout = view.findViewById(R.id.layout_webrtc_error)
        statusIcon = view.findViewById(R.id.iv_webrtc_status)
        statusText = view.findViewById(R.id.tv_webrtc_status)
        statusDescription = view.findViewById(R.id.tv_webrtc_status_description)
        vpnIpText = view.findViewById(R.id.tv_vpn_ip)
        publicIpsText = view.findViewById(R.id.tv_webrtc_public_ips)
        localIpsText = view.findViewById(R.id.tv_webrtc_local_ips)
        errorText = view.findViewById(R.id.tv_webrtc_error)

        // JavaScript must be on for the probe script to run, and the bridge name must match the
        // AndroidBridge object the script calls.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(JsBridge(), "AndroidBridge")

        updateCheckButton()

        checkButton.setOnClickListener {
            if (!App.vpnConnected) {
                showMessage(getString(R.string.webrtc_vpn_required))
                return@setOnClickListener
            }
            // Flags are reset before the page loads, so messages from this run pass the
            // running/finished gate.
            running = true
            finished = false
            checkButton.isEnabled = false
            progressBar.visibility = View.VISIBLE
            resultsLayout.visibility = View.GONE
            errorLayout.visibility = View.GONE
            statusIcon.setImageResource(android.R.drawable.ic_menu_help)
            statusText.text = getString(R.string.webrtc_check_running)
            statusDescription.text = getString(R.string.webrtc_check_running_description)
            resultsLayout.visibility = View.VISIBLE

            // Tasks from an earlier press are removed before new ones are posted, so a second
            // press restarts the timers instead of stacking them.
            handler.removeCallbacks(probeTimeoutTask)
            handler.removeCallbacks(probeRetryTask)
            handler.removeCallbacks(probeFinishTask)

            // The timeout reports a generic error after 1500 ms; the retry reloads the page at
            // 2800 ms only if the run is still open.
            handler.postDelayed(probeTimeoutTask, 1500)
            handler.postDelayed(probeRetryTask, 2800)
            // With a null base URL the page comes straight from the string, so loading it needs no
            // network fetch.
            webView.loadDataWithBaseURL(null, probePageHtml, "text/html", "utf-8", null)
        }
    }

    override fun onDestroyView() {
        handler.removeCallbacks(probeTimeoutTask)
        handler.removeCallbacks(probeRetryTask)
        handler.removeCallbacks(probeFinishTask)
        // Handler tasks that touch the WebView are removed first; then the WebView is stopped,
        // blanked, detached and destroyed before the view hierarchy goes away.
        view?.findViewById<WebView>(R.id.webview_webrtc_probe)?.let { wv ->
            wv.stopLoading()
            wv.loadUrl("about:blank")
            (wv.parent as? ViewGroup)?.removeView(wv)
            wv.destroy()
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // When the VPN has dropped during a run, the user is told the VPN is required and the
        // drawer setup below is skipped.
        if (!App.vpnConnected && running) {
            showMessage(getString(R.string.webrtc_vpn_required))
            return
        }
        if (!running) {
            updateCheckButton()
        }
        (activity as? NavigationActivity)?.setDrawerBackMode(true)
    }

    override fun onPause() {
        super.onPause()
        (activity as? NavigationActivity)?.setDrawerBackMode(false)
    }

    /**
     * Stops all three timers and shows the message without changing running or finished. The view
     * updates are posted so they run after the current main-thread work.
     */
    private fun showMessage(message: String) {
        handler.removeCallbacks(probeTimeoutTask)
        handler.removeCallbacks(probeRetryTask)
        handler.removeCallbacks(probeFinishTask)

        handler.post {
            progressBar.visibility = View.GONE
            checkButton.isEnabled = true
            statusTextMessage(message)
        }
    }

    private fun showResult(message: String) {
        // Only the first result of a run is shown; finished is set before posting, so later
        // candidates return early.
        if (!running || finished) return
        finished = true

        handler.removeCallbacks(probeTimeoutTask)
        handler.removeCallbacks(probeRetryTask)
        handler.removeCallbacks(probeFinishTask)

        handler.post {
            progressBar.visibility = View.GONE
            checkButton.isEnabled = true
            statusTextMessage(message)
        }
    }

    /**
     * The message fills both the public-IP line and the description, and the local-IP line is
     * emptied.
     */
    private fun statusTextMessage(message: String) {
        resultsLayout.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
        statusText.text = getString(R.string.webrtc_check_running)
        publicIpsText.text = message
        localIpsText.text = ""
        statusDescription.text = message
    }

    private fun onMessage(msg: String) {
        // lastMessage records every message, including ones that arrive when no run is open.
        lastMessage = msg
        if (!running || finished) return

        val idx = msg.indexOf(':')
        // A message needs a non-empty prefix before a colon; text without ':' or starting with ':'
        // is dropped.
        if (idx <= 0) return

        when {
            msg.startsWith("c:") -> {
                handleCandidate(msg.substring(2))
            }

            // This branch is reached only if no server-reflexive result was shown, since a shown
            // result sets finished and returns above.
            msg.equals("e:complete", ignoreCase = true) -> {
                showMessage(getString(R.string.webrtc_check_error_generic))
            }

            msg.startsWith("err:") -> {
                val err = msg.substring(4)
                showMessage(getString(R.string.webrtc_check_error_with_message, err))
            }
        }
    }

    private fun handleCandidate(candidate: String) {
        // Collects every IPv4 match in order, so the candidate's own address comes before any
        // related address listed after it.
        val ips = ipPattern.matcher(candidate).let { matcher ->
            val results = mutableListOf<String>()
            while (matcher.find()) {
                val ip = matcher.group()
                if (ip != null && ip.isNotBlank()) {
                    results.add(ip)
                }
            }
            results
        }

        if (ips.isEmpty()) return

        when {
            candidate.contains("typ srflx") -> {
                // The first address is the public one; a later "raddr" is the local address behind it.
                showResult(
                    analyzeResults(ips.take(1), emptyList()).publicIps.joinToString(", ")
                )
            }
        }
    }

    /**
     * Null lists become empty and blank entries are dropped; the two leak fields are always empty.
     */
    private fun analyzeResults(publicIps: List<String>?, localIps: List<String>?): Analysis = Analysis(
        publicIps = publicIps.orEmpty().filter { it.isNotBlank() },
        localIps = localIps.orEmpty().filterNot { it.isNullOrBlank() },
        leak = emptyList(),
        leakedIps = emptyList<String>()
    )

    /**
     * Posted 1500 ms after a press; it reports the generic error through showMessage.
     */
    private val probeTimeoutTask = Runnable {
        showMessage(getString(R.string.webrtc_check_error_generic))
    }

    /**
     * Reloading re-runs the script, which builds a new peer connection and gathers fresh
     * candidates, but only while the run is still open.
     */
    private val probeRetryTask = Runnable {
        if (!running || finished) return@Runnable
        webView.reload()
    }

    /**
     * Reports the same generic error as the timeout.
     */
    private val probeFinishTask = Runnable {
        showMessage(getString(R.string.webrtc_check_error_generic))
    }

    private var finished = false
    private var lastMessage: String? = null
    private var running = false

    /**
     * The script sends "c:" for each candidate, "e:complete" when gathering ends, and "err:" for
     * any thrown or rejected error. It creates a data channel so the offer has something to
     * negotiate and candidate gathering starts.
     */
    private val probePageHtml = """
        <!DOCTYPE html><html><head><meta charset="UTF-8"></head><body><script>
        (function(){
          function send(msg){ try { AndroidBridge.post(msg); } catch(e) {} }
          try {
            var cfg = { iceServers: [
              { urls: 'stun:stun.l.google.com:19302' },
              { urls: 'stun:stun1.l.google.com:19302' }
            ]};
            var pc = new RTCPeerConnection(cfg);
            pc.createDataChannel('probe');
            pc.onicecandidate = function(e) {
              if (e.candidate && e.candidate.candidate) send('c:' + e.candidate.candidate);
            };
            pc.onicegatheringstatechange = function() {
              if (pc.iceGatheringState === 'complete') send('e:complete');
            };
            pc.createOffer().then(function(d){ return pc.setLocalDescription(d); })
              .catch(function(err){ send('err:' + err); });
          } catch (err) { send('err:' + err); }
        })();
        </script></body></html>
    """.trimIndent()

    data class Analysis(
        val publicIps: List<String>,
        val localIps: List<String>,
        val leak: List<String>,
        val leakedIps: List<String>
    )

    /** Receives messages posted by the probe page's script. */
    inner class JsBridge {
        // The annotation makes the method callable from JavaScript. Calls arrive on a WebView
        // background thread, so the message is posted to the main-thread handler before any view
        // is touched.
        @JavascriptInterface
        fun post(msg: String) {
            handler.post { onMessage(msg) }
        }
    }
}
