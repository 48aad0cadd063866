// Stand-in for the Tencent GDT ad SDK (not served): pattern types of a native ad.
package com.qq.e.comm.constants;

public class AdPatternType {
    public static final int NATIVE_VIDEO = 2;
}
