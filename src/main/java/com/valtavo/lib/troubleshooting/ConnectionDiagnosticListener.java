package com.valtavo.lib.troubleshooting;

/** Receives the outcome of a connection diagnostic run: true when the backend answered. */
public interface ConnectionDiagnosticListener {
    void onResult(boolean success);
}
