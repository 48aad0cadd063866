// Stand-in for the Tencent GDT ad SDK (not served): bidding notices of a loaded ad.
package com.qq.e.comm.pi;

public interface IBidding {
    void sendWinNotification(int price);

    void sendLossNotification(int price, int reason, String adnId);
}
