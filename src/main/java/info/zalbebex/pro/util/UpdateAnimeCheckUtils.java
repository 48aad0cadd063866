/*
 * Checks the user's collected titles for new episodes. checkUpdates fetches the collection list
 * only when checking is enabled in AnimeUpdateCache and the last check is old enough. It then
 * requests each entry's detail and compares the name of the final episode in the first episode
 * list with the collection's latest played title. A title that differs is appended to the shared
 * static updateList and posted under the ADD_UPDATE_ANIME tag, and an empty AnimeDetail on that
 * tag marks the end of a run. updateList is a CopyOnWriteArrayList, so readers can iterate it
 * while callbacks append.
 */
package info.zalbebex.pro.util;

import com.privenix.core.eventbus.EventBus;
import com.privenix.core.http.cases.base.UseCase;
import com.privenix.core.utils.LogUtils;

import info.zalbebex.pro.http.api.service.UserService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.model.AnimeDetailModel;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.Collection;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.util.cache.AnimeUpdateCache;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateAnimeCheckUtils {
    private static List<AnimeDetail> updateList = new CopyOnWriteArrayList<>();
    private static boolean updating = false;

    /**
     * A package-private, raw-typed accessor for the same list, used by the detail callbacks.
     */
    static List getUpdateResults() {
        return updateList;
    }

    /**
     * 检测请求订阅的动漫是否有更新，检测完成后会发送ADD_UPDATE_ANIME事件，传递更新的动漫信息，可以通过getUpdateList()获取当前更新的所有动漫集合
     * 当事件传递的是一个空对像时，说明检测已完成
     */
    public static Observable<Boolean> checkUpdates() {
        // Emits a single Boolean, and processUpdateResults returns false on every path.
        // Subscribers therefore learn of updates through the event bus, not through this value.
        return Observable.just(1)
                .flatMap(integer -> fetchUpdatePage(integer))
                .map(result -> processUpdateResults(result));
    }

    /**
     * 获取当前检测更新的动漫集合
     */
    public static List<AnimeDetail> getUpdateList() {
        return updateList;
    }

    /* 当前是否正在检测更新中 */
    public static boolean isUpdating() {
        return updating;
    }

    /* 距上次检测超过 6 小时才重新请求收藏列表 */
    private static ObservableSource<? extends BasePagingResult> fetchUpdatePage(Integer integer) throws Throwable {
        // Either gate returns an empty BasePagingResult, which processUpdateResults treats as
        // nothing to check. For example, a last check 5 hours ago is 18,000,000 ms, which is at or
        // below the limit, so no request is made.
        if (!AnimeUpdateCache.isCheckEnabled() ||
                System.currentTimeMillis() - AnimeUpdateCache.getLastCheckTime() <= 21600000L) {
            return Observable.just(new BasePagingResult());
        }
        LogUtils.log("动漫更新检测开始");
        return UseCase.get(UserService.class)
                .getCollectionsWithType("TIME_DESC", 0, false);
    }

    /**
     * Runs for each detail that is fetched, before onNext. Each successful fetch stamps a new
     * last-check time and so restarts the interval.
     */
    private static void refreshUpdateCache(AnimeDetail detail) throws Throwable {
        AnimeUpdateCache.saveLastCheckTime();
    }

    private static Boolean processUpdateResults(BasePagingResult result) throws Throwable {
        // An empty result returns before updating is set and before the end marker is posted, so a
        // skipped check sends listeners no completion event.
        if (EmptyUtil.isEmpty(result.getResults())) return false;
        updating = true;
        final AnimeDetailModel model = new AnimeDetailModel();
        for (Object obj : result.getResults()) {
            if (obj == null) continue;
            final Collection collection = (Collection) obj;
            if (EmptyUtil.isEmpty(collection.getUrl()) || EmptyUtil.isEmpty(collection.getLatestPlayTitle()))
                continue;
            // The loop does not wait for each result; it pauses one second before starting the
            // next request. Callbacks can therefore still arrive after updating is reset and after
            // the end marker below.
            model.fetchDetail(collection.getUrl())
                    .doOnNext(response -> refreshUpdateCache(response))
                    .subscribe(new BaseObserve<AnimeDetail>() {
                                   @Override
                                   public void onNext(AnimeDetail detail) {
                                       if (EmptyUtil.isEmpty(detail.getEpisodes())) return;
                                       List<Episode> episodes = detail.getEpisodes().get(0);
                                       if (EmptyUtil.isEmpty(episodes)) return;
                                       // Example: if the latest played title is "Ep 12" and the
                                       // last episode listed is "Ep 13", the names differ and the
                                       // title is reported.
                                       String newEpisode = episodes.get(episodes.size() - 1).getName();
                                       if (!collection.getLatestPlayTitle().equals(newEpisode)) {
                                           detail.setLink(collection.getUrl());
                                           // The detail's area and tags fields carry the
                                           // collection's update text and last played URL to
                                           // listeners.
                                           detail.setArea(collection.getUpdate());
                                           detail.setTags(collection.getLatestPlayUrl());
                                           getUpdateResults().add(detail);
                                           EventBus.getDefault().post(detail, "ADD_UPDATE_ANIME");
                                       }
                                       // The post fires whenever the list size is exactly one
                                       // after this callback. That includes the first addition to
                                       // an empty list.
                                       if (getUpdateResults() != null && getUpdateResults().size() == 1)
                                           EventBus.getDefault().post("", "SHOW_HAVE_UPDATE_VIEW");
                                   }

                                   @Override
                                   public void onError(Throwable e) {
                                   }
                               }
                    );
            // The sleep blocks whichever thread runs the map step, for one second per collection.
            Thread.sleep(1000);
        }
        updating = false;
        // The empty AnimeDetail is the completion signal that listeners of ADD_UPDATE_ANIME check
        // for.
        EventBus.getDefault().post(new AnimeDetail(), "ADD_UPDATE_ANIME");
        return false;
    }
}
