package com.valtavo.lib.util;

/** Time checks on stored timestamps (ms since the epoch). */
public final class DateUtils {
    /** How long a server ping stays worth showing. */
    public static final long RECENT_MS = 30 * 60 * 1000L;

    private DateUtils() {
    }

    public static boolean isRecent(long time) {
        return System.currentTimeMillis() - time < RECENT_MS;
    }
}
