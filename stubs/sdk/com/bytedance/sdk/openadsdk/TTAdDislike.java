// Stand-in for the Pangle/CSJ ad SDK (not served): the dislike panel of an ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    void resetDislikeStatus();

    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
