// Stand-in for the Tencent GDT ad SDK (not served): price of a loaded ad.
package com.qq.e.comm.pi;

public interface LADI {
    int getECPM();
}
