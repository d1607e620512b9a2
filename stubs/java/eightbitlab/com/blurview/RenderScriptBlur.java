// Stand-in for the BlurView library 1.6.x (not served from Maven here): RenderScriptBlur.
package eightbitlab.com.blurview;

import android.content.Context;

/** The RenderScript blur algorithm; with the see-through stand-in view it blurs nothing. */
public class RenderScriptBlur implements BlurAlgorithm {
    public RenderScriptBlur(Context context) {
    }
}
