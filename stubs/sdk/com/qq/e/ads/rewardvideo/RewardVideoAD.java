// Stand-in for the Tencent GDT ad SDK (not served): a reward video that never loads; loadAD
// answers "no fill" through onError on the main looper, so no reward is ever granted.
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.ads.LiteAbstractAD;

public class RewardVideoAD extends LiteAbstractAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        postToMain(() -> {
            if (listener != null) {
                listener.onError(noFill());
            }
        });
    }

    public void showAD() {
    }
}
