// Stand-in for the Pangle/CSJ ad SDK (not served): a loaded native ad. The stand-in never loads
// one, so nothing implements this type.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

public interface TTNativeAd {
    View getAdView();

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    TTAdDislike getDislikeDialog(Activity activity);

    /** The mediation manager of a mediated ad, null otherwise. */
    Object getMediationManager();

    void destroy();
}
