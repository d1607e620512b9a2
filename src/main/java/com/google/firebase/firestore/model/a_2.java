package com.google.firebase.firestore.model;

import com.valtavo.lib.data.pojo.Country;
import com.valtavo.lib.data.pojo.Server;

import java.util.Comparator;

/**
 * The app's server-list comparators. Modes 4, 5, 6 (favourites, others, the whole flat list): servers by
 * ping, lowest first. Mode 7: countries by name.
 */
public final class a_2 implements Comparator<Object> {
    private final int mode;

    public a_2(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object a, Object b) {
        if (mode == 7) {
            return ((Country) a).getName().compareToIgnoreCase(((Country) b).getName());
        }
        return Long.compare(((Server) a).getPing(), ((Server) b).getPing());
    }
}
