// Stand-in for the Tencent GDT ad SDK (not served): base of the loadable ads. No ad is ever
// served: loads answer "no fill" through the listener's error callback, posted on the main looper.
package com.qq.e.ads;

import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.pi.IBidding;
import com.qq.e.comm.pi.LADI;
import com.qq.e.comm.util.AdError;

public abstract class LiteAbstractAD implements IBidding, LADI {
    /** Error code and message of an empty answer. */
    public static final int NO_FILL_CODE = 5004;
    public static final String NO_FILL_MSG = "no fill";

    protected static AdError noFill() {
        return new AdError(NO_FILL_CODE, NO_FILL_MSG);
    }

    protected static void postToMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    @Override
    public int getECPM() {
        return -1;
    }

    @Override
    public void sendWinNotification(int price) {
    }

    @Override
    public void sendLossNotification(int price, int reason, String adnId) {
    }
}
