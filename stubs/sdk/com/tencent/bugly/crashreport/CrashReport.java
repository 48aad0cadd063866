// Stand-in for Tencent Bugly's crash reporter: records nothing. The real SDK reports crashes to
// its own servers and ends the process from its crash handler.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    /** Settings handed to the reporter, which reports nothing. */
    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public UserStrategy setAppVersion(String appVersion) {
            return this;
        }

        public UserStrategy setAppPackageName(String appPackageName) {
            return this;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }
}
