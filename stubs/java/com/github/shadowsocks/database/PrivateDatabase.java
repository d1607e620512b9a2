// Stand-in for shadowsocks-android core's PrivateDatabase: getInstance() and its profile table, getProfiles()
// (kept in memory for the process, by id).
package com.github.shadowsocks.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PrivateDatabase {
    private static final PrivateDatabase INSTANCE = new PrivateDatabase();
    private final Map<Long, Profile> profiles = new ConcurrentHashMap<>();

    public static PrivateDatabase getInstance() {
        return INSTANCE;
    }

    public Map<Long, Profile> getProfiles() {
        return profiles;
    }
}
