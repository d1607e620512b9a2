/*
 * One object plays three RxJava roles, chosen by the mode number fixed at construction: a Function
 * that filters or counts, a Predicate that drops zero counts, and a Consumer that logs errors.
 */
package com.valtavo.lib.feature.banner;

import android.util.Log;

import com.valtavo.lib.App;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

/**
 * Steps of the banner's server stream: 2 keeps the PRO servers of a list, 3 counts a list, 4 passes
 * non-zero counts, 5 logs a failed load.
 */
public final class StreamFunction implements Function<Object, Object>, Predicate<Object>, Consumer<Object> {
    private final int mode;

    public StreamFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public Object apply(Object value) {
        // Any mode other than 2 counts. For example, five servers with two PRO become a two-item
        // list in mode 2, and mode 3 then turns that list into the Integer 2.
        if (mode == 2) {
            List<Server> pro = new ArrayList<>();
            for (Server server : (List<Server>) value) {
                if (server.getStatus() == Status.PRO) pro.add(server);
            }
            return pro;
        }
        return ((List<?>) value).size();
    }

    /**
     * Ignores mode; the cast expects the Integer that the counting branch of apply produces.
     */
    @Override
    public boolean test(Object count) {
        return (Integer) count != 0;
    }

    /**
     * Ignores mode as well and expects a Throwable.
     */
    @Override
    public void accept(Object error) {
        Log.w(App.logTag, "servers for the banner", (Throwable) error);
    }
}
