/*
 * Returns a new, unconfigured PictureInPictureParams builder for callers to fill in and build.
 */
package info.zalbebex.pro.ui.activity;

import android.app.PictureInPictureParams;

public final class PictureInPictureParamsFactory {
    public static PictureInPictureParams.Builder newBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
