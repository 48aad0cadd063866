/*
 * Resolves a playable video URL in two stages: a cache-service lookup gated by a player setting,
 * then a probe of the URL it returns, which can fall back to the same URL with its host string
 * swapped. Failures travel as Observable errors, except that pickFinalUrl can emit an empty
 * string.
 */
package info.zalbebex.pro.mvp.presenter;

import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.http.api.service.DataCacheService;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.cache.PlayerCache;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class CacheDataHelper {

    /**
     * 加载缓存接口
     */
    public static Observable<String> loadVideoUrl(String url) {
        // The 2-second timeout covers only the cache lookup, and a slow lookup ends the stream
        // with a TimeoutException; the probe stage after it has its own 1-second limits.
        return Observable.just(1)
                .flatMap(ignored -> fetchCachedData(url, ignored))
                .timeout(2, TimeUnit.SECONDS)
                .flatMap(CacheDataHelper::fetchFromUrl);
    }

    private static ObservableSource<BaseResp<String>> fetchCachedData(String url, Integer ignored) throws Throwable {
        // When the player setting is off, the chain fails at once without sending a request.
        if (!PlayerCache.getPlayApi())
            return Observable.error(new Exception());
        return UseCase.get(DataCacheService.class)
                .getVideoUrl(url);
    }

    /** The URL with its host swapped for the backup host. */
    private static String backupUrl(BaseResp<String> resp) {
        return resp.getData().replace("media.example", "203.0.113.5");
    }

    private static ObservableSource<Response<Void>> retryWithBackupHost(BaseResp<String> resp, Throwable e) throws Throwable {
        if (resp.getData().contains("media.example")) {
            return UseCase.get(DataCacheService.class)
                    .probeUrl(backupUrl(resp))
                    .timeout(1, TimeUnit.SECONDS);
        }
        // A URL without the host string has nothing to swap, so the probe's own error passes
        // through unchanged.
        return Observable.error(e);
    }

    /**
     * Runs on the response of the first probe when it succeeded. A non-200 code yields the substituted
     * URL, or "" when there is no host to swap.
     */
    private static String pickFinalUrl(BaseResp<String> resp, Response response) throws Throwable {
        // A non-200 reply yields the swapped URL without probing it.
        if (response.code() != 200) {
            if (resp.getData().contains("media.example"))
                return backupUrl(resp);
            else
                return "";
        }
        return resp.getData();
    }

    private static ObservableSource<String> fetchFromUrl(BaseResp<String> resp) throws Throwable {
        // Only data starting with "http" is probed; anything else, including empty data, fails
        // with the error below. If the probe errors or exceeds 1 second, the swapped URL is probed
        // instead, and if that answers within 1 second the swapped URL is emitted whatever its
        // status code.
        if (!EmptyUtil.isEmpty(resp.getData()) && resp.getData().startsWith("http"))
            return
                    UseCase.get(DataCacheService.class)
                            .probeUrl(resp.getData())
                            .timeout(1, TimeUnit.SECONDS)
                            .map(response -> pickFinalUrl(resp, response))
                            .onErrorResumeNext(e -> Observable.wrap(retryWithBackupHost(resp, e))
                                    .map(response -> backupUrl(resp)));

        return Observable.error(new Exception("video url is empty"));
    }
}
