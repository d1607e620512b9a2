// Stand-in for shadowsocks-android core's service connection: how an app learns the engine's state.
package com.github.shadowsocks;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Callbacks run on the main looper, in the order the states happen. */
public final class ShadowsocksConnection {
    public enum State { Connecting, Connected, Stopped }

    public interface Callback {
        /** profileName is null when no profile is active; msg is null unless a start failed. */
        void stateChanged(State state, String profileName, String msg);
    }

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private static State state = State.Stopped;
    private static String profileName;
    private static String msg;

    /** Registers the callback; it is told the present state at once (posted). */
    public static void connect(Callback callback) {
        callbacks.add(callback);
        main.post(() -> callback.stateChanged(state, profileName, msg));
    }

    public static void disconnect(Callback callback) {
        callbacks.remove(callback);
    }

    static void report(State newState, String newProfileName, String newMsg) {
        main.post(() -> {
            state = newState;
            profileName = newProfileName;
            msg = newMsg;
            for (Callback callback : callbacks) {
                callback.stateChanged(newState, newProfileName, newMsg);
            }
        });
    }
}
