/*
 * Preloads images ahead of the reader's position into Glide's disk cache, keeping at most four
 * requests in flight. setEpisodes supplies the list and current index. It first cancels requests
 * that fell outside a window around that index, then starts new ones from the next fifty episodes.
 * Each Glide result removes its target and calls fillQueue again, so the queue refills itself.
 * URLs that loaded are remembered and skipped; failed ones are retried until they reach three
 * failures. pause, resume, cancelAll and release gate or reset this state under the object's lock.
 */
package info.zalbebex.pro.util;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.util.glide.MwaiGlideUrl;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Glide 预缓存工具类
 * <p>
 * 功能：
 * 1. 从当前位置往后预加载图片到磁盘缓存。
 * 2. 限制最大并发数，支持暂停/恢复。
 * 3. 清理距离当前位置过远的预加载任务。
 * 4. 对下载失败的图片限制重试次数。
 */
public class ComicPreloadManager2 {

    // 最大同时预加载任务数，防止由于并发过高导致 Glide 线程阻塞
    private static final int MAX_CONCURRENT_PRELOADS = 4;
    
    // 与当前阅读进度的最大允许距离，超过此距离的任务将被取消，释放资源
    private static final int TRIM_MEMORY_DISTANCE = 55;
    
    // 从当前位置往后预加载的范围上限
    private static final int PRELOAD_AHEAD_DISTANCE = 51;
    
    // 从当前位置往前保留的距离，应对用户向回滚动
    private static final int PRELOAD_BEHIND_DISTANCE = 5;
    
    // 单张图片的最大失败重试次数
    private static final int MAX_FAIL_RETRIES = 3;

    public interface Callback {
        /**
         * 通知外部已接近末尾，可以开始加载下一章的数据
         */
        void onCompleted();
    }

    /**
     * Set to null by release; setEpisodes checks for null before calling it.
     */
    private Callback callback;
    
    // 存储正在进行的下载任务，Key: 图片URL, Value: Glide Target
    private final Map<String, Target<File>> targets = new ConcurrentHashMap<>();
    // 已经成功缓存的图片 URL 集合（保证线程安全）
    private final Set<String> loadedUrls = Collections.synchronizedSet(new HashSet<>());
    // 记录图片失败次数，防止无效资源无限重试
    private final Map<String, Integer> failCounts = new ConcurrentHashMap<>();

    /**
     * Null until the first non-empty list is set and again after release; fillQueue and
     * trimTargets do nothing while it is null.
     */
    private List<Episode> episodes;
    // 当前用户浏览到的位置，作为预加载的基准
    private int currentIndex = 0;
    /**
     * While true, setEpisodes still records the position and may call back, but no requests are
     * started.
     */
    private boolean paused = false;

    // 复用 RequestOptions 实例
    private final RequestOptions requestOptions = new RequestOptions()
            .format(DecodeFormat.PREFER_RGB_565)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            // 预加载时设置低优先级，确保用户当前加载图片有更高的优先级
            .priority(Priority.LOW)
            // 不占内存，只落盘，避免预加载导致内存峰值
            .skipMemoryCache(true);

    /**
     * Origin of the current mirror, sent with a trailing slash as Referer; null or empty means no
     * Referer header is added.
     */
    String referer;
    private boolean useProxy;
    /**
     * Read once at construction; an empty value means no User-Agent header is added.
     */
    private String userAgent = WebUtils.getUserAgent();

    public ComicPreloadManager2(String location, boolean useProxy, Callback callback) {
        this.callback = callback;
        this.useProxy = useProxy;
        if (EmptyUtil.isNotEmpty(location)) {
            this.referer = HttpParamUtil.getOrigin(location);
        }
    }

    /**
     * After a switch to another mirror, later preloads send that mirror's origin as Referer.
     */
    public synchronized void setBaseUrl(String url) {
        this.referer = EmptyUtil.isNotEmpty(url) ? HttpParamUtil.getOrigin(url) : null;
    }

    /**
     * 设置总体阅读列表和当前的预期位置
     *
     * @param episodes     完整列表数据
     * @param currentIndex 用户当前选中的跳转/滚动的位置
     */
    public synchronized void setEpisodes(List<Episode> episodes, int currentIndex) {
        if (episodes == null || episodes.isEmpty()) return;
        this.episodes = episodes;
        this.currentIndex = currentIndex;

        // 如果已经接近末尾（剩余不到 20 张），主动要求上层拉取下一章数据
        if (currentIndex >= episodes.size() - 20 && callback != null) {
            callback.onCompleted();
        }

        // 处于暂停状态时不继续
        if (paused) {
            return;
        }

        // 1. 取消已超出保留范围的预加载任务
        trimTargets();

        // 2. 用最新的阅读位置发起新的下载任务
        fillQueue();
    }

    /**
     * 填充 Glide 工作队列，拉取图片并下载至本地缓存
     */
    private synchronized void fillQueue() {
        if (episodes == null || paused) return;

        // The window runs from currentIndex + 1 to currentIndex + 50. With index 10 and 100
        // episodes that is 11 to 60; with 30 episodes it stops at 29.
        int end = Math.min(episodes.size(), currentIndex + PRELOAD_AHEAD_DISTANCE);

        for (int i = currentIndex + 1; i < end; i++) {
            // 如果 Target 正在并发工作的数量已经达到上限，挂起队列直到有任务回调释放
            if (targets.size() >= MAX_CONCURRENT_PRELOADS) break;

            Episode ep = episodes.get(i);
            if (ep == null || EmptyUtil.isEmpty(ep.getLink())) continue;

            String url = ep.getLink();
            
            // 检查重试次数，防止无效资源无限尝试
            Integer failCount = failCounts.get(url);
            // Example: after three failures the count is 3, and the URL is passed over until
            // cancelAll clears the counts.
            if (failCount != null && failCount >= MAX_FAIL_RETRIES) continue;

            // 去重检查：如果已经成功下载或者正在下载中，跳过
            if (loadedUrls.contains(url) || targets.containsKey(url)) continue;

            startPreload(url);
        }
    }

    /**
     * 对超出监控窗口的缓存图请求进行清理，防止 Glide 积压导致卡顿
     */
    private synchronized void trimTargets() {
        if (episodes == null || targets.isEmpty()) return;

        // 获取 Glide 请求管理器
        final RequestManager requestManager = Glide.with(Utils.getContext());
        
        // 判断哪些图片还在保留窗口内
        int start = Math.max(0, currentIndex - PRELOAD_BEHIND_DISTANCE);
        // The kept range runs from five behind to sixty ahead, wider than the fill range, so only
        // requests left behind by a jump are cancelled. For example, with 200 episodes a jump from
        // 10 to 80 keeps 75 to 139 and cancels any pending request for 11 to 60.
        int end = Math.min(episodes.size(), currentIndex + TRIM_MEMORY_DISTANCE + 5);

        Set<String> expectedUrls = new HashSet<>();
        for (int i = start; i < end; i++) {
            Episode ep = episodes.get(i);
            if (ep != null && !EmptyUtil.isEmpty(ep.getLink())) {
                expectedUrls.add(ep.getLink());
            }
        }

        // 移除已经失去预加载价值的任务，并向 Glide 发送关闭信号
        Iterator<Map.Entry<String, Target<File>>> iterator = targets.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Target<File>> entry = iterator.next();
            if (!expectedUrls.contains(entry.getKey())) {
                try {
                    // Clearing makes Glide call onLoadCleared, which does nothing, so a cancelled
                    // URL is neither marked loaded nor counted as a failure.
                    requestManager.clear(entry.getValue());
                } catch (Exception ignored) {
                }
                // Removal through the iterator is supported by the concurrent map's entry view.
                iterator.remove(); // 从容器中清除引用
            }
        }
    }

    /**
     * 将 Glide 请求的任务放入进行中的 Target 字典
     */
    private void startPreload(String url) {
        // 定义 CustomTarget：使用原始尺寸
        CustomTarget<File> target = new CustomTarget<File>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                // 成功：将任务从进行中字典移除，放入已加载集合，从失败记录中移除
                targets.remove(url);
                loadedUrls.add(url);
                failCounts.remove(url);
                // 尝试继续拉起排队任务
                fillQueue();
            }

            // Left empty because trimTargets and cancelAll remove the entry themselves when they
            // clear a request.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // 失败：记录失败次数并尝试重新填充队列。
                // 不计入 loadedUrls，重试次数未达上限时 fillQueue 会重新发起请求。
                targets.remove(url);

                // 累加失败计次
                int currentFailCount = failCounts.containsKey(url) ? failCounts.get(url) : 0;
                // The failure is counted without any window check, so fillQueue can pick the same
                // URL straight away, giving at most three attempts in all.
                failCounts.put(url, currentFailCount + 1);

                // 尝试继续拉起排队下一张
                fillQueue();
            }
        };

        // 添加至进行中标记
        targets.put(url, target);

        // 组建 Url 参数 Headers
        LazyHeaders.Builder headersBuilder = new LazyHeaders.Builder();
        
        if (EmptyUtil.isNotEmpty(referer)) {
            headersBuilder.addHeader("Referer", referer + "/");
        }
        if (EmptyUtil.isNotEmpty(userAgent)) {
            headersBuilder.addHeader("User-Agent", userAgent);
        }

        LazyHeaders headers = headersBuilder.build();

        // With useProxy, the URL is split into origin and path for MwaiGlideUrl and carries the
        // same headers; otherwise the headers go on a plain GlideUrl.
        GlideUrl glideUrl = useProxy ?
                new MwaiGlideUrl(HttpParamUtil.getOrigin(url), url.replace(HttpParamUtil.getOrigin(url), ""), headers) :
                new GlideUrl(url, headers);

        // 发出一次预加载请求
        Glide.with(Utils.getContext())
                .asFile()
                .load(glideUrl)
                .apply(requestOptions)
                .into(target);
    }

    /**
     * 暂停预加载
     */
    public synchronized void pause() {
        // Requests already in flight continue; their callbacks call fillQueue, which returns at
        // once while paused.
        paused = true; // 挂起接收
    }

    /**
     * 恢复预加载
     */
    public synchronized void resume() {
        if (paused) {
            paused = false;
            // Refills from the last recorded position; trimTargets is not run here, so it waits
            // for the next setEpisodes.
            fillQueue();
        }
    }

    /**
     * 取消全部预加载任务并清空记录
     */
    public synchronized void cancelAll() {
        // Setting paused first stops fillQueue from refilling; resume is needed before preloading
        // starts again.
        paused = true;

        final RequestManager requestManager = Glide.with(Utils.getContext());
        for (Target<File> target : targets.values()) {
            try {
                requestManager.clear(target);
            } catch (Exception ignored) {
            }
        }

        targets.clear();
        // Clearing these records lets earlier successes and failed URLs be requested again after
        // resume.
        loadedUrls.clear();
        failCounts.clear();
    }

    /**
     * 清除全部请求，并释放对 Callback 与列表的引用。
     */
    public synchronized void release() {
        // 安全清空一切请求
        cancelAll();
        // After release, fillQueue and trimTargets return at once until setEpisodes supplies a new
        // list, and the manager stays paused until resume is called.
        this.callback = null;
        this.episodes = null;
    }
}
