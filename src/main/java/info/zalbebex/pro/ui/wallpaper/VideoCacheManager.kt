/*
 * Builds Media3 data source factories that read video through a disk cache in the app's cache
 * directory, and load from an OkHttp-backed upstream on a cache miss. createDataSourceFactory
 * calls getCache, which lazily creates one SimpleCache that every returned factory shares.
 * getCache is synchronized so that concurrent first calls cannot build two caches over the same
 * folder, which SimpleCache does not allow.
 */
package info.zalbebex.pro.ui.wallpaper

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.datasource.okhttp.OkHttpDataSource
import com.privenix.core.http.retrofit.RetrofitUtils
import java.io.File

/**
 * 功能描述：Media3 (ExoPlayer) 视频缓存工具类
 * 其他说明：
 * 1. 实现视频边下边播（流式加载）
 * 2. 自动缓存到本地，下次播放无需重新下载
 * 3. 最大缓存空间 300MB
 * 4. 使用 LRU（最近最少使用）策略，自动清理旧缓存
 */
@OptIn(UnstableApi::class)
object VideoCacheManager {

    /**
     * Null until the first getCache call, then reused for the life of the process because nothing
     * here releases or resets it.
     */
    private var cache: SimpleCache? = null

    /**
     * 创建带本地缓存的数据源工厂
     */
    fun createDataSourceFactory(context: Context): CacheDataSource.Factory {

        // 使用项目的 OkHttpClient 作为 HTTP 数据源
        val httpDataSourceFactory = OkHttpDataSource.Factory(
            RetrofitUtils.getInstance().getOkHttpClient()
        )

        // 在 HTTP 数据源之上支持本地 URI（file、asset 等）
        val upstreamDataSourceFactory = DefaultDataSource.Factory(context, httpDataSourceFactory)

        // 初始化缓存（如果还没初始化）
        val cache = getCache(context)

        // 组合：本地缓存 + 远程数据源 + 缓存优先策略
        return CacheDataSource.Factory()
            .setCache(cache) // 使用本地缓存
            .setUpstreamDataSourceFactory(upstreamDataSourceFactory) // 缓存 miss 时从上游加载
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR) // 缓存错误时忽略
    }

    /**
     * 获取或创建缓存实例
     */
    @Synchronized
    fun getCache(context: Context): SimpleCache {
        // Only the first call's context is used, and later calls ignore their context argument.
        if (cache == null) {
            // The 300L literal makes the product a Long: 300 × 1024 × 1024 = 314,572,800 bytes.
            val cacheSize = 300L * 1024 * 1024 // 最大缓存 300MB

            // 缓存目录：应用的 cacheDir/video_cache
            val cacheDir = File(context.cacheDir, "video_cache")

            // LRU 策略：当缓存满时，删除最近最少使用的文件
            val evictor = LeastRecentlyUsedCacheEvictor(cacheSize)

            // 数据库提供者用于存储缓存元数据
            val databaseProvider = StandaloneDatabaseProvider(context)
            cache = SimpleCache(cacheDir, evictor, databaseProvider)
        }
        return cache!!
    }


}
