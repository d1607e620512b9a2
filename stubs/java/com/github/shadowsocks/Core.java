// Stand-in for shadowsocks-android core's Core: switchProfile, startService and stopService. It checks
// the active profile for real and reports states through ShadowsocksConnection; no tunnel is built, no
// packets flow.
package com.github.shadowsocks;

import android.content.Context;
import android.net.VpnService;

import com.github.shadowsocks.ShadowsocksConnection.State;
import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.Profile;

import java.util.Arrays;
import java.util.List;

public final class Core {
    private static final List<String> METHODS = Arrays.asList(
            "aes-128-gcm", "aes-192-gcm", "aes-256-gcm", "chacha20-ietf-poly1305",
            "xchacha20-ietf-poly1305", "2022-blake3-aes-128-gcm", "2022-blake3-aes-256-gcm",
            "2022-blake3-chacha20-poly1305", "aes-128-cfb", "aes-192-cfb", "aes-256-cfb",
            "aes-128-ctr", "aes-192-ctr", "aes-256-ctr", "chacha20-ietf");

    private static volatile Profile active;
    private static volatile boolean running;

    /** Makes the stored profile with this id the active one (none when the id is unknown). */
    public static void switchProfile(long id) {
        active = PrivateDatabase.getInstance().getProfiles().get(id);
    }

    public static Profile activeProfile() {
        return active;
    }

    public static void startService(Context context) {
        Profile profile = active;
        if (profile == null) {
            ShadowsocksConnection.report(State.Stopped, null, "No valid Shadowsocks profile");
        } else if (VpnService.prepare(context) != null) {
            ShadowsocksConnection.report(State.Stopped, profile.name, "VPN permission not granted");
        } else if (!METHODS.contains(profile.method)) {
            ShadowsocksConnection.report(State.Stopped, profile.name, "Unsupported method " + profile.method);
        } else {
            running = true;
            ShadowsocksConnection.report(State.Connecting, profile.name, null);
            ShadowsocksConnection.report(State.Connected, profile.name, null);
        }
    }

    /** Reports Stopped when the engine was running; does nothing otherwise. */
    public static void stopService() {
        if (running) {
            running = false;
            Profile profile = active;
            ShadowsocksConnection.report(State.Stopped, profile == null ? null : profile.name, null);
        }
    }
}
