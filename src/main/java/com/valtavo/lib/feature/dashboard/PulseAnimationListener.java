package com.valtavo.lib.feature.dashboard;

import android.view.animation.Animation;

/** While no ad-free time runs, each pulse of the add-time button is followed by another a few seconds later. */
public final class PulseAnimationListener implements Animation.AnimationListener {
    static final long PULSE_INTERVAL_MS = 3000;

    private final DashboardFragment fragment;

    public PulseAnimationListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (fragment.pulseView != null && !fragment.timerView.isRunning()) {
            fragment.pulseView.postDelayed(fragment.pulseAnimator::playPulseAnimation, PULSE_INTERVAL_MS);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
