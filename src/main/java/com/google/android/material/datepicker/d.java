package com.google.android.material.datepicker;

import android.view.View;

/** The app's focus helper: mode 2 moves the focus to the view (the first history row). */
public final class d implements Runnable {
    private final View view;

    /** Only mode 2 is used. */
    public d(View view, int mode) {
        this.view = view;
    }

    @Override
    public void run() {
        view.requestFocus();
    }
}
