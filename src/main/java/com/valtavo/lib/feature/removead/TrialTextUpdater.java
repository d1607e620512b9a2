/*
 * Sets the trial description on a ReadMoreTextView, and does nothing when the fragment's view is
 * gone or the text view has no window. Mode 0 is the first attempt: if setText throws
 * NullPointerException, it posts a mode 1 copy to the view's queue. Mode 1 swallows the same
 * exception, so there is at most one retry.
 */
package com.valtavo.lib.feature.removead;

import com.colormoon.readmoretextview.ReadMoreTextView;

public final class TrialTextUpdater implements Runnable {
    public final int mode;
    public final RemoveAdFragment fragment;
    public final ReadMoreTextView textView;
    public final String text;

    public TrialTextUpdater(RemoveAdFragment fragment, ReadMoreTextView textView, String text, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.textView = textView;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (!fragment.isViewReady()) return;
                if (textView.getWindowToken() == null) return;
                try {
                    textView.setText(text);
                } catch (NullPointerException e) {
                    // Retry once on the next frame
                    textView.post(new TrialTextUpdater(fragment, textView, text, 1));
                }
                break;
            case 1:
            default:
                if (!fragment.isViewReady()) return;
                if (textView.getWindowToken() == null) return;
                try {
                    textView.setText(text);
                } catch (NullPointerException e) {
                }
        }
    }
}
