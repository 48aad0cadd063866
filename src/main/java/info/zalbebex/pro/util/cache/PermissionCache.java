/*
 * Holds the AGREE_GET consent flag in the PERMISSION SPUtils store and starts the ad, DNS and
 * crash-reporting libraries. initSdk first marks privacy as agreed. It then starts either TTAdSdk,
 * through initCsjSdk, buildAdConfig and buildCustomController, or GDTAdSdk, depending on
 * CsjUtils.isCsjEnabled. Last it initializes MSDKDnsResolver and CrashReport. The flag getter and
 * setter do not call initSdk; callers decide when to run it.
 */
package info.zalbebex.pro.util.cache;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.msdk.dns.DnsConfig;
import com.tencent.msdk.dns.MSDKDnsResolver;

import info.zalbebex.pro.Constants;
import info.zalbebex.pro.init.MyApplication;
import info.zalbebex.pro.util.CsjUtils;
import info.zalbebex.pro.util.SPUtils;

public class PermissionCache {

    public static boolean getAgreeGet()
    {
        return SPUtils.getInstance("PERMISSION").getBoolean("AGREE_GET", false);
    }

    /**
     * Builds the TTAdSdk configuration. themeStatus is 1 when ThemeCache.isDarkMode() is true and
     * 0 otherwise; the theme is read once, when the config is built.
     */
    private static TTAdConfig buildAdConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_CSJ_APP_ID")//媒体id
                .appName("示例应用_android")//媒体名称
                .useMediation(true)
                .debug(false)
                .allowShowNotify(true)
                .themeStatus(ThemeCache.isDarkMode() ? 1 : 0)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .customController(buildCustomController())
                .build();
    }

    /**
     * Returns fixed answers to the SDK's capability queries. Location access is refused, while
     * Wi-Fi state, phone state, external writes and Android ID are allowed. The privacy config
     * leaves personalized ads unlimited and turns programmatic recommendation on.
     */
    private static TTCustomController buildCustomController() {
        return new TTCustomController() {

            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public boolean isCanUseWifiState() {
                return true;
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return false;
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return true;
                    }
                };
            }

            @Override
            public boolean isCanUsePhoneState() {
                return true;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return true;
            }

            @Override
            public boolean isCanUseAndroidId() {
                return true;
            }

        };
    }

    public static void initSdk(Context context)
    {
        // Both consent flags are set before either ad SDK is initialized below, so SDK start-up
        // only happens after agreement is recorded.
        MyApplication.privacyAgreed = true;
        GlobalSetting.setAgreePrivacyStrategy(true);

        if(CsjUtils.isCsjEnabled()) {
            initCsjSdk(context);
        }else{
            GDTAdSdk.initWithoutStart(context, Constants.slotKeyC);
            // Start is called with a listener whose callbacks are empty, so success or failure is
            // not acted on here. The same holds for TTAdSdk.start in initCsjSdk.
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartSuccess() {
                    /**
                     * SDK初始化成功
                     */
                }

                @Override
                public void onStartFailed(Exception e) {
                    /**
                     * SDK初始化失败
                     */
                }
            });
        }

        // The DNS resolver and crash reporting are set up after either ad branch, once its start
        // has been requested.
        DnsConfig config = new DnsConfig.Builder()
        .dnsId("YOUR_DNS_ID")
        .token("YOUR_DNS_TOKEN")
        .dnsKey("YOUR_DNS_KEY")
        .logLevel(2)
        .timeoutMills(1000)
        .enableReport(false)
        .build();
        //初始化（仅需初始化一遍）
        MSDKDnsResolver.getInstance().init(context, config);

        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(context);
        userStrategy.setAppVersion("2.5.7275");
        userStrategy.setAppPackageName("info.zalbebex.pro");
        CrashReport.initCrashReport(context,"YOUR_BUGLY_APP_ID",
                false,userStrategy);
    }

    private static void initCsjSdk(Context context){
        TTAdSdk.init(context, buildAdConfig(context));
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
            }

            @Override
            public void fail(int code, String msg) {
            }
        });
    }

    public static void setAgreeGet(boolean b)
    {
        SPUtils.getInstance("PERMISSION").putBoolean("AGREE_GET", b);
    }
}
