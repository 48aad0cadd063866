// Stand-in for the Tencent GDT ad SDK (not served): native ad loader; loadData answers "no fill"
// through onNoAD on the main looper.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.LiteAbstractAD;

public class NativeUnifiedAD extends LiteAbstractAD {
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    public void loadData(int count) {
        postToMain(() -> {
            if (listener != null) {
                listener.onNoAD(noFill());
            }
        });
    }
}
