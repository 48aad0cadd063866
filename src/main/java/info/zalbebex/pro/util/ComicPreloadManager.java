/*
 * Preloads the images linked by a list of episodes into Glide's cache. It walks the list in order
 * with at most four requests pending and calls back once the walk has reached the end and nothing
 * is pending. fillQueue advances nextIndex and starts requests. Each Glide result, success or
 * failure, marks its URL done and posts another fillQueue to the main thread, which keeps requests
 * flowing until the list is used up.
 */
package info.zalbebex.pro.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.privenix.core.utils.LogUtils;

import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.util.glide.MwaiGlideUrl;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Glide 预缓存工具类
 * <p>
 * 功能：
 * 1. 按列表顺序执行预加载，同时最多进行 4 个任务。
 * 2. 本章缓存完毕后，通过 Callback 通知外部获取下一章数据。
 * 3. 支持参数 (requestOptions, needsProxy)。
 */
public class ComicPreloadManager {

    /**
     * The most requests allowed to pend at once; fillQueue tops up to this count.
     */
    private static final int PRELOAD_DISTANCE = 4;

    public interface Callback {
        /**
         * 当前已设置的所有图片都下载完毕时回调
         */
        void onCompleted();
    }

    private Callback callback;
    private Map<String, Target<File>> pendingTargets;
    /**
     * Holds every URL that has finished, failed ones included, so finished URLs are not requested
     * again.
     */
    private Set<String> preloadedUrls;

    private List<Episode> episodes;
    /**
     * Position of the next episode to consider; the code shown only ever moves it forward.
     */
    private int nextIndex;
    private boolean finished;

    RequestOptions requestOptions;
    boolean needsProxy;

    /**
     * 检查是否全部完成
     */
    private void checkCompleted() {
        // Both conditions are needed, because the walk can reach the end while the last requests
        // are still pending.
        if (pendingTargets.isEmpty() && nextIndex >= episodes.size()) {
            finished = true;
            LogUtils.log("Preload", "本章全部缓存完毕，开始预加载下一章数据...");
            if (callback != null) {
                callback.onCompleted();
            }
        }
    }

    /**
     * 加载结束回调 (成功 or 失败)
     */
    private void onPreloadFinished(String url) {
        // Failures are recorded as done too, so they are not retried. The refill is posted to the
        // main looper, so it runs after this callback has returned.
        pendingTargets.remove(url);
        preloadedUrls.add(url);
        // 触发下一个
        new Handler(Looper.getMainLooper()).post(this::fillQueue);
    }

    private synchronized void fillQueue() {
        if (episodes == null) return;
        // 如果并发数满了，则停止
        if (pendingTargets.size() >= PRELOAD_DISTANCE) return;

        // Example: with 1 request pending, up to 3 new ones start; empty, finished or pending URLs
        // are passed over without using a slot.
        while (pendingTargets.size() < PRELOAD_DISTANCE) {
            if (nextIndex < episodes.size()) {
                String url = episodes.get(nextIndex).getLink();
                if (EmptyUtil.isEmpty(url) || preloadedUrls.contains(url)) {
                    // 跳过无效或已加载的URL，继续寻找下一个
                    nextIndex++;
                    continue;
                }
                if (pendingTargets.containsKey(url)) {
                    nextIndex++;
                    continue;
                }
                startPreload(url, nextIndex);
                nextIndex++;
            } else {
                // Once the list is exhausted, the loop stops and checkCompleted decides whether
                // every request has also finished.
                checkCompleted();
                return;
            }
        }
    }

    private void startPreload(String url, int index) {
        CustomTarget<File> target = new CustomTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                onPreloadFinished(url);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // 失败也算处理完，继续下一个
                onPreloadFinished(url);
            }
        };
        GlideUrl glideUrl;
        // When needsProxy is set, the URL is split into origin and path for MwaiGlideUrl;
        // otherwise it is loaded as is.
        if (needsProxy) {
            String origin = HttpParamUtil.getOrigin(url);
            String path = url.replace(origin, "");
            glideUrl = new MwaiGlideUrl(origin, path);
        } else {
            glideUrl = new GlideUrl(url);
        }

        // asFile makes Glide deliver the cached file rather than a decoded image; requestOptions
        // is applied to every request.
        Glide.with(Utils.getContext())
                .asFile()
                .load(glideUrl)
                .apply(requestOptions)
                .into(target);

        pendingTargets.put(url, target);
        LogUtils.log("Preload", "开始下载 index: " + index);
    }
}
