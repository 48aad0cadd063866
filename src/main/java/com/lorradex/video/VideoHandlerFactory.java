/*
 * Maps an AdContext to a video handler by walking a fixed chain of static isSupported checks,
 * where the first match wins. getType returns the matched class's type code, or -1 when nothing
 * matches. create builds an instance from the activity and context, or returns null. The two
 * chains differ in order and in members, so adding a handler class means placing it in each chain.
 */
package com.lorradex.video;

import com.lorradex.ad.AdContext;
import com.lorradex.annotation.TemplateConfig;
import com.lorradex.activity.TTBaseVideoActivity;

/**
 * 视频处理器工厂类
 * 根据广告类型创建对应的视频处理器
 */
@TemplateConfig(version = {0, 1, 121, 24})
public class VideoHandlerFactory {
    
    /**
     * 获取广告类型
     * @param ac 广告上下文
     * @return 广告类型
     */
    public static int getType(AdContext ac) {
        // Image is tested before Reward here, while create tests Reward first. A context both
        // accept therefore gets Image's type code but a RewardVideoHandler instance.
        if (ImageVideoHandler.isSupported(ac)){
            return ImageVideoHandler.getType(ac);
        }

        if (RewardVideoHandler.isSupported(ac)){
            return RewardVideoHandler.getType(ac);
        }

        if (SplashVideoHandler.isSupported(ac)){
            return SplashVideoHandler.getType(ac);
        }

        if (InterstitialVideoHandler.isSupported(ac)){
            return InterstitialVideoHandler.getType(ac);
        }

        if (BannerVideoHandler.isSupported(ac)){
            return BannerVideoHandler.getType(ac);
        }

        if (EndCardVideoHandler.isSupported(ac)){
            return EndCardVideoHandler.getType(ac);
        }

        if (PlayableVideoHandler.isSupported(ac)){
            return PlayableVideoHandler.getType(ac);
        }
        // Fallback is tested last, so it applies only when no earlier handler accepts the context.
        if (FallbackVideoHandler.isSupported(ac)){
            return FallbackVideoHandler.getType(ac);
        }

        // 没有匹配的处理器时返回 -1
        return -1;
    }


    /**
     * 根据广告内容创建对应的视频处理器
     * @param activity 广告活动
     * @param ac 广告上下文
     * @return 视频处理器实例
     */
    public static VideoHandler create(TTBaseVideoActivity activity, AdContext ac) {
        // NativeVideoHandler is checked only in create, and its check is the only one that also
        // takes the activity. getType has no matching branch for it.
        if (NativeVideoHandler.isSupported(activity, ac)){
            return new NativeVideoHandler(activity, ac);
        }
        if (RewardVideoHandler.isSupported(ac)){
            return new RewardVideoHandler(activity, ac);
        }

        if (ImageVideoHandler.isSupported(ac)){
            return new ImageVideoHandler(activity, ac);
        }

        if (SplashVideoHandler.isSupported(ac)){
            return new SplashVideoHandler(activity, ac);
        }

        if (InterstitialVideoHandler.isSupported(ac)){
            return new InterstitialVideoHandler(activity, ac);
        }

        if (BannerVideoHandler.isSupported(ac)){
            return new BannerVideoHandler(activity, ac);
        }

        if (EndCardVideoHandler.isSupported(ac)){
            return new EndCardVideoHandler(activity, ac);
        }

        if (PlayableVideoHandler.isSupported(ac)){
            return new PlayableVideoHandler(activity, ac);
        }
        if (FallbackVideoHandler.isSupported(ac)){
            return new FallbackVideoHandler(activity, ac);
        }

        // 没有匹配的处理器时返回 null
        return null;
    }
}
