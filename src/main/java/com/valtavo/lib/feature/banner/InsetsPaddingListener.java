package com.valtavo.lib.feature.banner;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Keeps the given view clear of the system bars by padding it with its own padding plus their insets. */
public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    private final View body;
    private final Insets own;

    public InsetsPaddingListener(View body) {
        this.body = body;
        this.own = Insets.of(body.getPaddingLeft(), body.getPaddingTop(), body.getPaddingRight(), body.getPaddingBottom());
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        body.setPadding(own.left + bars.left, own.top + bars.top, own.right + bars.right, own.bottom + bars.bottom);
        return insets;
    }
}
