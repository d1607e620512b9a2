package dispatch;

import android.content.Intent;

import com.valtavo.lib.feature.removead.RemoveAdFragment;

/** Starts the given intent from the remove-ads screen, unless the screen has left its activity meanwhile. */
public final class ActivityResultDispatcher implements Runnable {
    private final RemoveAdFragment fragment;
    private final Intent intent;

    public ActivityResultDispatcher(int mode, RemoveAdFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) fragment.startActivity(intent);
    }
}
