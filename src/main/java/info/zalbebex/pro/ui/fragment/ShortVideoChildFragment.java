/*
 * A vertical swipe feed of short videos whose API address comes from the "api" argument. loadVideo
 * picks one endpoint, extracts a video URL according to the response format, probes it for
 * reachability, and appends any new URL to the pager adapter; the first URL added starts playback.
 * Selecting a page releases all players, loads four more URLs when fewer than two pages remain,
 * and starts the selected page's player after a delay. onPause releases the videos and onResume
 * restarts the current page, unless stopped is set.
 */
package info.zalbebex.pro.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.privenix.core.base.BaseFragment;
import com.privenix.core.base.BaseObserve;
import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.DataCacheService;
import info.zalbebex.pro.http.api.service.SmallApiService;
import info.zalbebex.pro.mvp.model.entity.SmallApiData;
import info.zalbebex.pro.mvp.model.entity.VideoResult;
import info.zalbebex.pro.ui.adapter.RecyclerItemNormalHolder;
import info.zalbebex.pro.ui.adapter.VideoPagerAdapter;
import info.zalbebex.pro.ui.view.RotateLoading;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.RedirectFollower;
import info.zalbebex.pro.util.network.MyRetryWithDelay;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ShortVideoChildFragment extends BaseFragment {

    @BindView(R.id.viewPager)
    ViewPager2 viewPager;
    @BindView(R.id.loadingView)
    RotateLoading loadingView;

    VideoPagerAdapter pagerAdapter;

    /**
     * Last selected page, which onResume restarts.
     */
    private int currentPosition = 0;
    /**
     * Filled once from the argument, keeping only the part before "#"; it may hold several
     * alternatives separated by "|".
     */
    String apiUrl;

    public static ShortVideoChildFragment newInstance(String title) {
        Bundle arg = new Bundle();
        arg.putString("api", title);
        ShortVideoChildFragment fragment = new ShortVideoChildFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shaort_video_child;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (stopped) {
            return;
        }
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stopped) {
            return;
        }
        selectPage(currentPosition);
    }

    /**
     * Raised by each failed attempt and lowered by each success. When only failures occur, eleven
     * reloads run and the twelfth error stops retrying. Concurrent preload chains share this
     * counter.
     */
    int retryCount = 0;
    boolean stopped = false;

    private void loadVideo() {
        if (EmptyUtil.isEmpty(apiUrl)) {
            apiUrl = getArguments().getString("api").split("#")[0];
        }
        String link = this.apiUrl;
        // Each call picks one of the "|"-separated alternatives at random.
        if (link.contains("|")) {
            String[] split = this.apiUrl.split("\\|");
            link = split[new Random().nextInt(split.length)];
        }
        Observable observable;
        // A "Redirect" link is resolved by following redirects. A "?type=text" link uses the
        // trimmed body text. A "return=dataurl" link uses the url from a code-1 VideoResult. Any
        // other link uses the data of a code-200 SmallApiData; the last two also time out after 5
        // s.
        if (link.contains("Redirect")) {
            observable = Observable.just(link).map(ShortVideoChildFragment::followRedirect);
        } else if (link.contains("?type=text")) {
            observable = UseCase.get(SmallApiService.class).getSmallApiResponse(link)
                .flatMap(ShortVideoChildFragment::parseTextResponse);
        } else if (link.contains("return=dataurl")) {
            observable = UseCase.get(SmallApiService.class).getVideoResult(link)
                .timeout(5, TimeUnit.SECONDS)
                .retryWhen(new MyRetryWithDelay(1, 1))
                .flatMap(ShortVideoChildFragment::parseVideoResult);
        } else {
            observable = UseCase.get(SmallApiService.class).getSmallApiData(link)
                .timeout(5, TimeUnit.SECONDS)
                .retryWhen(new MyRetryWithDelay(1, 1))
                .flatMap(ShortVideoChildFragment::parseApiData);
        }
        // Every candidate URL is probed first, so an empty or unreachable URL ends up in onError
        // rather than onNext.
        observable.flatMap(value -> checkUrlReachable((String) value))
            .compose(bindToLifecycle())
            .subscribe(new BaseObserve<String>() {

                @Override
                public void onNext(String value) {
                    // An empty or duplicate URL counts as a failure and goes through onError,
                    // which starts another load.
                    if (!EmptyUtil.isNotEmpty(value) || pagerAdapter.containsItem(value)) {
                        onError(new Exception(""));
                        return;
                    }
                    pagerAdapter.addItem(value);
                    // Playback begins automatically only for the first URL added.
                    if (pagerAdapter.getItemCount() == 1) {
                        selectPage(0);
                    }
                    retryCount--;
                }

                @Override
                public void onError(Throwable e) {
                    if (retryCount > 10) {
                        return;
                    }
                    loadVideo();
                    retryCount++;
                }
            });
    }

    private static String followRedirect(String url) throws Throwable {
        return RedirectFollower.followRedirects(url);
    }

    /**
     * The parse methods return "" instead of an error on an unsuccessful response;
     * checkUrlReachable then turns "" into an error, which triggers a retry.
     */
    private static ObservableSource parseTextResponse(Response<ResponseBody> rep)
        throws Throwable {
        if (rep.isSuccessful()) {
            return Observable.just(rep.body().string().trim());
        }
        return Observable.just("");
    }

    private static ObservableSource parseVideoResult(VideoResult rep) throws Throwable {
        if (rep.getCode() == 1) {
            return Observable.just(rep.getData().getUrl());
        }
        return Observable.just("");
    }

    private static ObservableSource parseApiData(SmallApiData rep) throws Throwable {
        if (rep.getCode() == 200) {
            return Observable.just(rep.getData());
        }
        return Observable.just("");
    }


    /**
     * Any status from 200 to 399 passes the URL on; any other status becomes an error.
     */
    private static ObservableSource checkResponse(String url, Response response)
        throws Throwable {
        if (response.code() >= 200 && response.code() < 400) {
            return Observable.just(url);
        }
        return Observable.error(new Exception());
    }

    /**
     * The probe gives up after 2 s; an empty URL fails at once without a request.
     */
    private static ObservableSource checkUrlReachable(String url) throws Throwable {
        if (EmptyUtil.isNotEmpty(url)) {
            return UseCase.get(DataCacheService.class).probeUrl(url)
                .flatMap(resp -> checkResponse(url, (Response) resp)).timeout(2, TimeUnit.SECONDS);
        }
        return Observable.error(new Exception());
    }

    @Override
    protected void initView(View v) {
        // Vertical orientation gives swipe-up paging.
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        pagerAdapter = new VideoPagerAdapter(getActivity(), new ArrayList<>());
        viewPager.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // For example, with 5 items and page 4 selected, leftCount is 1, so four more
                // loads start.
                int leftCount = pagerAdapter.getItemCount() - position;
                if (leftCount < 2) {
                    preloadVideos(4);
                }

                GSYVideoManager.releaseAllVideos();
                selectPage(position);
            }
        });
    }

    /**
     * viewPager选中时调用
     */
    private void selectPage(final int position) {
        GSYVideoType.setShowType(0);
        currentPosition = position;
        if (viewPager == null) {
            return;
        }
        // Playback starts after 200 ms; if no holder is laid out for the position by then,
        // startPlayerAt does nothing.
        viewPager.postDelayed(() -> startPlayerAt(position), 200);
    }

    private void startPlayerAt(int position) {
        if (viewPager == null) {
            return;
        }
        // Reaches the ViewPager2's internal RecyclerView, its first child, to find the holder for
        // the page.
        RecyclerView rec = (RecyclerView) viewPager.getChildAt(0);
        RecyclerView.ViewHolder holder = rec.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            RecyclerItemNormalHolder vHolder =
                (RecyclerItemNormalHolder) holder;
            vHolder.getVideoPlayer().startPlayLogic();
        }
    }

    /**
     * The first display starts six independent loads; any duplicate results are dropped in onNext.
     */
    @Override
    protected void onLazyLoad() {
        preloadVideos(6);
    }

    private void preloadVideos(int count) {
        for (int i = 0; i < count; i++) {
            loadVideo();
        }
    }
}
