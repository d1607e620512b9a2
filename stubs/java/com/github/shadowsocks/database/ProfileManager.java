// Stand-in for shadowsocks-android core's ProfileManager: a(profile) creates a profile in PrivateDatabase.
package com.github.shadowsocks.database;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicLong;

public final class ProfileManager {
    private static final AtomicLong nextId = new AtomicLong(1);

    /** Stores the profile under a new id, sets profile.a to it and returns it. */
    public static Profile a(Profile profile) throws SQLException {
        profile.a = nextId.getAndIncrement();
        PrivateDatabase.a().b().put(profile.a, profile);
        return profile;
    }
}
