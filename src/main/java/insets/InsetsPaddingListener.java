package insets;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Keeps the given view clear of the system bars by padding it with their insets. */
public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    private final View body;

    public InsetsPaddingListener(View body) {
        this.body = body;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        body.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }
}
