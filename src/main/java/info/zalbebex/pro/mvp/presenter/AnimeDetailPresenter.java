/*
 * Drives the anime detail screen. On creation it reports a device counter, starts the page ad and
 * loads the detail, then filters and shows it. Flix links build the detail from intent JSON; other
 * links are fetched through the model, with a forced-cache fallback. Once a detail exists, the
 * collect status is checked after each load and on every resume, and toggleCollect adds or removes
 * the collection through UserService. The fields detail, userInfo and collected are shared across
 * these paths: detail gates collecting and login checks, and userInfo is set by the load and
 * collect-status paths. Ads loaded here are kept in fields so release() can destroy them.
 */
package info.zalbebex.pro.mvp.presenter;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.privenix.core.http.cases.base.UseCase;
import com.privenix.core.utils.LogUtils;

import info.zalbebex.pro.Constants;
import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.http.api.service.DataCacheService;
import info.zalbebex.pro.http.api.service.UserService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.contract.AnimeDetailContract;
import info.zalbebex.pro.mvp.model.AnimeDetailModel;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.AnimeDetailCache;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.CollectResult;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.mvp.model.entity.IsError;
import info.zalbebex.pro.mvp.model.entity.UserInfo;
import info.zalbebex.pro.mvp.model.entity.flix.FlixVideoItem;
import info.zalbebex.pro.mvp.model.webs.Mwai;
import info.zalbebex.pro.ui.activity.LoginActivity;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.TxAdEvents;
import info.zalbebex.pro.util.TxAdUtils;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.Utils;
import info.zalbebex.pro.util.ad.AdHelper;
import info.zalbebex.pro.util.cache.DeviceIdCountCache;
import info.zalbebex.pro.util.cache.LastRequestCache;
import info.zalbebex.pro.util.cache.SettingCache;
import info.zalbebex.pro.util.cache.UserCache;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class AnimeDetailPresenter extends BasePresenter<AnimeDetailContract.View> {
    /**
     * Loads the detail with caching. Its default cover comes from the intent's "cover" extra, and
     * it also resolves relative URLs in forced-cache results.
     */
    AnimeDetailModel model;
    /**
     * Last shown detail. While it is null, collecting, login checks and the collect-status request
     * are all skipped.
     */
    AnimeDetail detail;
    /**
     * Whether the current link is in the user's collection. It is set from checkCollected results
     * and successful toggles, and reset to false when the status check fails.
     */
    boolean collected = false;
    private String link;
    private String detailJson;
    private String cover;
    /**
     * Current user. Null means not logged in, which makes isLoggedIn open the login screen.
     */
    UserInfo userInfo = null;
    /**
     * Time of the first pause in milliseconds; 0 means no pause has been recorded yet.
     */
    private long pauseTime = 0;
    /**
     * Native ad kept so release() can destroy it.
     */
    private NativeUnifiedADData nativeAd;
    /**
     * Feed ad stored by FeedAdObserver and destroyed in release().
     */
    TTFeedAd feedAd;
    /**
     * Set once the fallback ad is dismissed.
     */
    boolean adClosed = false;

    /**
     * Takes the link from the intent's "link" extra.
     */
    public AnimeDetailPresenter(AnimeDetailContract.View view) {
        this(view, null);
    }

    /**
     * An empty link2 falls back to the intent's "link" extra. detailJson and cover always come
     * from the intent, and cover becomes the model's default cover.
     */
    public AnimeDetailPresenter(AnimeDetailContract.View view, String link2) {
        super(view);
        if (EmptyUtil.isEmpty(link2)) {
            link = this.view.getActivity().getIntent().getStringExtra("link");
        } else {
            link = link2;
        }
        detailJson = this.view.getActivity().getIntent().getStringExtra("detailJson");
        cover = this.view.getActivity().getIntent().getStringExtra("cover");
        model = new AnimeDetailModel();
        model.setDefaultCover(cover);
    }

    /**
     * Replaces the link and reruns the whole create sequence, including the device-counter report
     * and a new ad request.
     */
    public void reload(String link) {
        this.link = link;
        onActivityCreate();
    }

    @Override
    public void release() {
        // super.release() sets view to null first, so pending callbacks that check view see null
        // from here on.
        super.release();
        // Ad destroy failures are printed and ignored, so AdHelper.destroy() still runs.
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            if (feedAd != null) {
                feedAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdHelper.destroy();
    }

    /**
     * Runs on every resume and after each detail load.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void isCollect() {
        // loadUser supplies the user to fetchCollectStatus, which stores it and emits nothing
        // while detail is null, so no status is applied before a detail exists.
        UserCache.loadUser().flatMap((Function<UserInfo, ObservableSource<CollectResult>>) this::fetchCollectStatus).compose(bindLifecycle()).subscribe(new BaseObserve<CollectResult>() {
            @Override
            public void onNext(CollectResult success) {
                if (view == null) {
                    return;
                }
                collected = success.getCollect();
                view.setLoadingMore(success.getCollect());
            }

            @Override
            public void onError(Throwable e) {
                if (view == null) {
                    return;
                }
                // A failed check is treated as not collected.
                collected = false;
                view.setLoadingMore(false);
            }
        });
    }

    /**
     * Runs on creation and again from reload().
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onActivityCreate() {
        view.showLoading();

        // Device-counter report. reportDeviceId emits nothing below 100 changes, so the reset in
        // doOnNext only happens after a report response; results and errors are ignored.
        Observable.just(1).flatMap(new Function<Integer, ObservableSource<BaseResp>>() {
            @Override
            public ObservableSource<BaseResp> apply(Integer integer) throws Throwable {
                return reportDeviceId(integer);
            }
        }).doOnNext(new Consumer<BaseResp>() {
            @Override
            public void accept(BaseResp baseResultResult) throws Throwable {
                clearDeviceIdCount(baseResultResult);
            }
        }).compose(bindLifecycle()).subscribe(new BaseObserve<BaseResp>() {

            @Override
            public void onNext(BaseResp baseResultResult) {

            }

            @Override
            public void doError(Throwable e, int code) {

            }
        });
        // The page's ad: the feed ad (native ad as fallback) when the config lets ads load, unless a
        // lifetime member switched it off in the ad management.
        FeedAdObserver adObserver = new FeedAdObserver();
        // The observer needs the presenter and the container before it subscribes, because onNext
        // uses both.
        adObserver.presenter = this;
        adObserver.container = view.getActivity().findViewById(R.id.adContainer);
        if (!(UserCache.isLifetimeVip() && SettingCache.getAdSetting().isCloseAnimeBannerAd()))
            UserCache.observeAppConfigEnabled(bindLifecycle()).subscribe(adObserver);
        // Flix links carry their detail as JSON in the intent
        if (EmptyUtil.isNotEmpty(detailJson) && link.startsWith(Api.FLIX_BASE_URL)) {
            // Unparseable JSON ends loading with the play error and a toast, without trying the
            // network request.
            FlixVideoItem videoItem;
            try {
                videoItem = Utils.getGson().fromJson(detailJson, FlixVideoItem.class);
            } catch (Exception e) {
                e.printStackTrace();
                view.hideLoading();
                view.showPlayError();
                view.showToast("数据获取失败，请稍后重试！");
                return;
            }
            // Copies the Flix fields into an AnimeDetail; the year becomes text through string
            // concatenation.
            detail = new AnimeDetail();
            detail.setLink(link);
            detail.setYears(videoItem.getPublished_year() + "");
            detail.setCover(videoItem.getCover_image());
            detail.setIntro(videoItem.getDescription());
            detail.setTitle(videoItem.getTitle());
            detail.setArea(videoItem.getArea());
            detail.setTags(videoItem.getRemarks());
            // Each source becomes one episode list even when none of its parts parse, so list
            // positions follow source order.
            List<List<Episode>> episodes = new ArrayList<>();
            if (EmptyUtil.isNotEmpty(videoItem.getSources())) {
                for (FlixVideoItem.SourceItem item : videoItem.getSources()) {
                    List<Episode> episodeList = new ArrayList<>();
                    // The URL holds episodes separated by "#", each written as "name$url". For
                    // "EP1$u1#EP2$u2" this yields episodes EP1 and EP2 with video URLs u1 and u2,
                    // and links ending in /streams/<video_id>/sources/<source_id>/EP1 and /EP2. A
                    // part without "$" is dropped.
                    String[] ss = item.getUrl().split("#");
                    for (String epString : ss) {
                        Episode episode = new Episode();
                        // split takes a regex, so "$" has to be escaped.
                        String[] ss2 = epString.split("\\$");
                        if (ss2.length >= 2) {
                            episode.setName(ss2[0]);
                            episode.setLink(Api.FLIX_BASE_URL + "/streams/" + videoItem.getVideo_id() + "/sources/" + item.getSource_id() + "/" + ss2[0]);
                            episode.setVideoUrl(ss2[1]);
                            episodeList.add(episode);
                        }
                    }
                    episodes.add(episodeList);
                }
            }
            detail.setEpisodes(episodes);
            // The Flix path shows the detail directly and skips refreshUser and hideAdultContent.
            // isCollect runs after detail is set, so the status request is actually made.
            view.hideLoading();
            isCollect();
            view.showDetail(detail);
            return;
        }
        // Order matters here. refreshUser runs only on a fresh result, fallbackToCache replaces
        // errors with the forced cache, and hideAdultContent filters both fresh and cached details
        // before display.
        model.loadDetailWithCache(link)
                .doOnNext(new Consumer<AnimeDetail>() {
                    @Override
                    public void accept(AnimeDetail s) throws Throwable {
                        refreshUser(s);
                    }
                })
                .onErrorResumeNext(e -> fallbackToCache(e))
                .map(new Function<AnimeDetail, AnimeDetail>() {
                    @Override
                    public AnimeDetail apply(AnimeDetail animeDetail) throws Throwable {
                        return hideAdultContent(animeDetail);
                    }
                })
                .compose(bindLifecycle())
                .subscribe(new BaseObserve<AnimeDetail>() {
                    @Override
                    public void doError(Throwable e, int code) {
                        // The toast appears only when code is 0.
                        super.doError(e, code);
                        if (view == null) {
                            return;
                        }
                        view.hideLoading();
                        view.showPlayError();
                        if (code == 0) {
                            view.showToast("数据获取失败，请稍后重试！");
                        }
                    }

                    @Override
                    public void onNext(AnimeDetail s) {
                        if (view == null) {
                            return;
                        }
                        view.hideLoading();
                        // detail is set before isCollect, because fetchCollectStatus emits nothing
                        // while detail is null.
                        detail = s;
                        isCollect();
                        view.showDetail(detail);
                    }
                });
    }

    // On request failure, falls back to the forced cache unless the model reports no expired cache
    private ObservableSource fallbackToCache(Throwable e) throws Throwable {
        // userInfo is refreshed here because refreshUser in doOnNext does not run on errors.
        // Rethrowing keeps the original error and code for the subscriber's doError. With model
        // null, the forced cache is always tried.
        e.printStackTrace();
        LogUtils.debug("Model接口请求失败");
        userInfo = UserCache.loadCurrentUser();
        if (model != null && !model.isCacheExpired()) {
            LogUtils.debug("不存在过期缓存数据则直接抛出异常");
            throw e;
        }
        LogUtils.debug("强制获取缓存接口");
        // Requests the cached detail for the link with argument 1 and maps the result through
        // loadFromCache.
        return UseCase.get(DataCacheService.class).getCachedDetail(link, 1).flatMap(new Function<AnimeDetailCache, ObservableSource<AnimeDetail>>() {
            @Override
            public ObservableSource<AnimeDetail> apply(AnimeDetailCache cache) throws Throwable {
                return loadFromCache(cache);
            }
        });
    }

    /**
     * A cache entry without a detail becomes an error that reaches the subscriber's doError.
     * Otherwise, relative URLs in the cached detail are resolved against the link.
     */
    private ObservableSource loadFromCache(AnimeDetailCache cache) throws Throwable {
        if (cache.getDetail() == null) {
            LogUtils.debug("强制获取缓存失败");
            return Observable.error(new Exception());
        }
        LogUtils.debug("成功获取到强制缓存");
        return Observable.just(model.resolveRelativeUrls(cache.getDetail(), link));
    }

    /**
     * Runs for each freshly loaded detail, so the login state follows the current user.
     */
    private void refreshUser(AnimeDetail s) throws Throwable {
        userInfo = UserCache.loadCurrentUser();
    }

    /**
     * Resets the counter after a report response. Since reportDeviceId emits nothing below 100, a
     * reset always follows a report.
     */
    private static void clearDeviceIdCount(BaseResp baseResultResult) throws Throwable {
        DeviceIdCountCache.resetChangeCount();
    }

    /**
     * At 100 or more changes, sends the count through UserService.setTheme; below that the stream
     * completes empty. Example: 99 sends nothing, while 150 sends 150.
     */
    private static ObservableSource reportDeviceId(Integer integer) throws Throwable {
        if (DeviceIdCountCache.getChangeCount() >= 100) {
            return UseCase.get(UserService.class).setTheme(DeviceIdCountCache.getChangeCount());
        }
        return Observable.empty();
    }

    // Hides cover and marks the detail as banned when flagged content is found
    private AnimeDetail hideAdultContent(AnimeDetail s) throws Throwable {
        // Only links that UIHelper supports are checked, and lifetime VIP users are never
        // filtered.
        if (!UIHelper.isSupportedUrl(link)) {
            return s;
        }
        if (UserCache.isLifetimeVip()) {
            return s;
        }
        // A match by Mwai.isSex in any one of title, other info or intro is enough. The same
        // detail object is changed and returned.
        if (Mwai.isSex(s.getTitle()) || Mwai.isSex(s.getOtherInfo()) || Mwai.isSex(s.getIntro())) {
            s.setCover(null);
            s.setBan(true);
        }
        return s;
    }

    /**
     * Only the first pause is recorded; later pauses see a nonzero value and keep it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (pauseTime == 0) {
            pauseTime = System.currentTimeMillis();
        }
    }

    /**
     * Needs a loaded detail and a logged-in user; isLoggedIn opens the login screen when no user
     * is known.
     */
    public void toggleCollect() {
        if (this.detail == null) {
            return;
        }
        if (!this.isLoggedIn()) {
            return;
        }
        // setFavorite receives false before the request and true again after either success or
        // failure.
        view.setFavorite(false);
        if (collected) {
            // The request chosen depends on collected, so while it is still false from the start,
            // a toggle adds. Both requests pass whether UIHelper supports the link.
            UseCase.get(UserService.class).deleteCollect(link, UIHelper.isSupportedUrl(link)).compose(bindLifecycle()).subscribe(new BaseObserve<BaseResp>() {

                @Override
                public void onNext(BaseResp success) {
                    view.setFavorite(true);
                    collected = false;
                    view.setLoadingMore(false);
                    ToastComponent.showInfo("已取消收藏");
                }

                @Override
                public void doError(Throwable e, int code) {
                    super.doError(e, code);
                    view.setFavorite(true);
                    // A failure leaves collected unchanged, and the toast shows only for code 0.
                    if (code == 0) {
                        view.showToast("操作失败!");
                    }
                }

            });
        } else {
            UseCase.get(UserService.class).addCollection(detail.getTitle(), detail.getCover(), link, UIHelper.isSupportedUrl(link)).compose(bindLifecycle()).subscribe(new BaseObserve<BaseResp>() {
                @Override
                public void onNext(BaseResp success) {
                    view.setFavorite(true);
                    collected = true;
                    view.setLoadingMore(true);
                    ToastComponent.showSuccess("收藏成功");
                }

                @Override
                public void doError(Throwable e, int code) {
                    super.doError(e, code);
                    view.setFavorite(true);
                    if (code == 0) {
                        view.showToast("操作失败!");
                    }
                }

            });
        }
    }

    /**
     * Stores the loaded user before the detail check, so userInfo is updated even when no status
     * request is made.
     */
    private ObservableSource fetchCollectStatus(UserInfo info) throws Throwable {
        this.userInfo = info;
        if (this.detail == null) {
            return Observable.empty();
        }
        return UseCase.get(UserService.class).checkCollected(link, UIHelper.isSupportedUrl(link));
    }

    /**
     * Returns false without opening login when no detail is loaded. With a detail but no user, it
     * starts LoginActivity and returns false.
     */
    public boolean isLoggedIn() {
        if (detail == null) {
            return false;
        }
        if (userInfo == null) {
            view.startActivity2(new Intent(view.getActivity(), LoginActivity.class));
        }
        return userInfo != null;
    }

    /**
     * Emits an IsError only when a check request runs; recordCheckTime then stores the time so the
     * next request waits ten minutes.
     */
    public Observable<IsError> checkLogin() {
        return Observable.just(1).<IsError>flatMap(aLong -> checkLoginExpiry(aLong)).doOnNext(e -> recordCheckTime(e)).compose(bindLifecycle());
    }

    // Checks at most once every ten minutes
    private static ObservableSource<IsError> checkLoginExpiry(Integer aLong) throws Throwable {
        // A stored time of 0 means never checked: the current time is stored and nothing is
        // emitted. Example: a check stored 300000 ms ago emits nothing, while one stored 660000 ms
        // ago sends checkError. A negative difference, when the clock was set back, also sends the
        // request.
        Long time = LastRequestCache.getLastRequestTime("check");
        if (time == 0L) {
            LastRequestCache.setLastRequestTime("check", System.currentTimeMillis());
            return Observable.empty();
        } else if (System.currentTimeMillis() - time <= 10 * 60000L && System.currentTimeMillis() - time >= 0L) {
            return Observable.empty();
        } else {
            return UseCase.get(UserService.class).checkError();
        }
    }

    private static void recordCheckTime(IsError s) throws Throwable {
        LastRequestCache.setLastRequestTime("check", System.currentTimeMillis());
    }

    /**
     * The container is only checked for null. The native ad is shown through the view, and on
     * failure the fallback loader fills the container.
     */
    void loadNativeAd(ViewGroup container2) {
        if (view == null) {
            return;
        }
        TxAdUtils.loadNativeAd(view.getActivity(), Constants.nativeAdSlotId, new TxAdUtils.AdListener() {
            @Override
            public void onNativeAdLoaded(NativeUnifiedADData ads) {
                // The ad is kept even when the container is gone, so release() can still destroy
                // it. Once the view is released, release() has already run, so it is destroyed here.
                if (view == null) {
                    ads.destroy();
                    return;
                }
                nativeAd = ads;
                if (container2 != null) {
                    view.showAd(nativeAd);
                    TxAdEvents.onAdReceived(this, nativeAd);
                }
            }

            @Override
            public boolean onAdFailed() {
                // Falls back to another ad source in the same container
                if (container2 != null && view != null) {
                    // Clears the container before the fallback ad is added.
                    container2.removeAllViews();
                    AdHelper.loadNativeAd(view.getActivity(), Constants.fallbackAdSlotId, container2, new TxAdUtils.AdListener() {
                        @Override
                        public boolean onAdFailed() {
                            return TxAdEvents.isAdAvailable(this);
                        }

                        @Override
                        public void onNativeAdLoaded(NativeUnifiedADData ads) {
                            TxAdEvents.onAdReceived(this, ads);
                        }

                        @Override
                        public void onADExposure() {
                            TxAdEvents.onAdExposed(this);
                        }

                        @Override
                        public void onClose() {
                            TxAdEvents.onAdClosed(this);
                        }

                        @Override
                        public void onShow() {
                            TxAdEvents.onAdTimeout(this);
                        }

                        @Override
                        public void onAdClicked(String nativeTtAd) {
                            TxAdEvents.onAdError(this, nativeTtAd);
                        }

                        @Override
                        public void onAdDismissed() {
                            // On dismissal the page shows its empty state if the view is still
                            // attached.
                            adClosed = true;
                            if (view == null) {
                                return;
                            }
                            view.showEmpty();
                        }

                        @Override
                        public void onLeftApplication() {
                            TxAdEvents.onAdClicked(this);
                        }

                        @Override
                        public void onSplashDismissed() {
                            TxAdEvents.onAdLoaded(this);
                        }

                        @Override
                        public void onRewardClose(boolean b) {
                            TxAdEvents.onAdVideoMuteChanged(this, b);
                        }

                        @Override
                        public void onRewardVerified() {
                            TxAdEvents.onAdSkipped(this);
                        }
                    });
                    return TxAdEvents.isAdAvailable(this);
                }
                return false;
            }

            @Override
            public void onAdClicked(String nativeTtAd) {
                TxAdEvents.onAdError(this, nativeTtAd);
            }

            @Override
            public void onADExposure() {
                TxAdEvents.onAdExposed(this);
            }

            @Override
            public void onShow() {
                TxAdEvents.onAdTimeout(this);
            }

            @Override
            public void onClose() {
                TxAdEvents.onAdClosed(this);
            }

            @Override
            public void onLeftApplication() {
                TxAdEvents.onAdClicked(this);
            }

            @Override
            public void onSplashDismissed() {
                TxAdEvents.onAdLoaded(this);
            }

            @Override
            public void onRewardClose(boolean b) {
                TxAdEvents.onAdVideoMuteChanged(this, b);
            }

            @Override
            public void onRewardVerified() {
                TxAdEvents.onAdSkipped(this);
            }

            @Override
            public void onAdDismissed() {
                TxAdEvents.onAdDestroyed(this);
            }
        });
    }
}
