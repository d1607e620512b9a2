package com.valtavo.lib.data.pojo;

/** Connection quality of a server, shown as signal bars. */
public enum Signal {
    FAST, MEDIUM, SLOW
}
