// Stand-in for the BlurView library 1.6.x (not served from Maven here): BlurAlgorithm.
package eightbitlab.com.blurview;

/** The way a BlurView blurs; the stand-in draws no blur, so it has no members. */
public interface BlurAlgorithm {
}
