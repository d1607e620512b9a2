/*
 * Maps the horizontal scroll position to one of three page dots through
 * RemoveAdFragment.updateDots.
 */
package com.valtavo.lib.feature.removead;

import android.view.View;
import android.widget.HorizontalScrollView;

public final class ScrollDotsListener implements View.OnScrollChangeListener {
    public final HorizontalScrollView scrollView;
    public final View rootView;

    public ScrollDotsListener(RemoveAdFragment fragment, HorizontalScrollView scrollView, View rootView) {
        this.scrollView = scrollView;
        this.rootView = rootView;
    }

    @Override
    public final void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The position is a percentage of the scrollable range. Example: a child right edge of
        // 3000 and a width of 1000 give a range of 2000. scrollX 500 is 25% and lights dot 1, 1000
        // is 50% and lights dot 2, and 1500 is 75% and lights dot 3.
        double currentPercent = (double) scrollView.getScrollX() / (scrollView.getChildAt(0).getRight() - scrollView.getWidth()) * 100.0;
        if (currentPercent <= 30.00) {
            RemoveAdFragment.updateDots(rootView, 1);
        } else if (currentPercent <= 60.00) {
            RemoveAdFragment.updateDots(rootView, 2);
        } else {
            RemoveAdFragment.updateDots(rootView, 3);
        }
    }
}
