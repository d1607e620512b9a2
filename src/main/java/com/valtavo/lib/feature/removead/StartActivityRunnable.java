package com.valtavo.lib.feature.removead;

import android.content.Intent;

/** Starts the given intent from the remove-ads screen, unless the screen has left its activity meanwhile. */
public final class StartActivityRunnable implements Runnable {
    private final RemoveAdFragment fragment;
    private final Intent intent;

    public StartActivityRunnable(RemoveAdFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) fragment.startActivity(intent);
    }
}
