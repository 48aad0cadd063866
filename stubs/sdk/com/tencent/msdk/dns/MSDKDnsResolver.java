// Stand-in for Tencent HTTPDNS (not served): no resolver of its own is started; names keep
// resolving through the system resolver (the app asks this class for no lookup).
package com.tencent.msdk.dns;

import android.content.Context;

public class MSDKDnsResolver {
    private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();
    private DnsConfig config;

    public static MSDKDnsResolver getInstance() {
        return INSTANCE;
    }

    public void init(Context context, DnsConfig config) {
        this.config = config;
    }
}
