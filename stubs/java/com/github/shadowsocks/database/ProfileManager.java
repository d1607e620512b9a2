// Stand-in for shadowsocks-android core's ProfileManager: createProfile(profile) creates a profile in PrivateDatabase.
package com.github.shadowsocks.database;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicLong;

public final class ProfileManager {
    private static final AtomicLong nextId = new AtomicLong(1);

    /** Stores the profile under a new id, sets profile.id to it and returns it. */
    public static Profile createProfile(Profile profile) throws SQLException {
        profile.id = nextId.getAndIncrement();
        PrivateDatabase.getInstance().getProfiles().put(profile.id, profile);
        return profile;
    }
}
