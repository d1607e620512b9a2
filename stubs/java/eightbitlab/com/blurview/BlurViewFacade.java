// Stand-in for the BlurView library 1.6.x (not served from Maven here): BlurViewFacade.
package eightbitlab.com.blurview;

import android.graphics.drawable.Drawable;

/** Settings of a BlurView, chained. */
public interface BlurViewFacade {
    BlurViewFacade setFrameClearDrawable(Drawable windowBackground);

    BlurViewFacade setBlurAlgorithm(BlurAlgorithm algorithm);

    BlurViewFacade setBlurRadius(float radius);

    BlurViewFacade setBlurAutoUpdate(boolean enabled);
}
