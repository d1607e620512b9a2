package com.valtavo.lib.troubleshooting

/** Told when a diagnostic run changes state. */
interface DiagnosticStateListener {
    fun a()
}
