// Stand-in for shadowsocks-android core's PrivateDatabase: a() is the instance, b() its profile table
// (kept in memory for the process, by id).
package com.github.shadowsocks.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PrivateDatabase {
    private static final PrivateDatabase INSTANCE = new PrivateDatabase();
    private final Map<Long, Profile> profiles = new ConcurrentHashMap<>();

    public static PrivateDatabase a() {
        return INSTANCE;
    }

    public Map<Long, Profile> b() {
        return profiles;
    }
}
