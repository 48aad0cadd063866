/*
 * Shows a chapter's images in a RecyclerView and keeps later chapters arriving behind the reader.
 * Once a chapter is current, Glide preloads its image links one at a time, and the end of that
 * chain fetches and parses the next chapter's page. The parsed chapter is preloaded in turn, then
 * either shown directly while the loading view is still up, or appended after a title row.
 * prefetchAttempts caps fetches ahead: each request adds one, and scrolling onto an unread row
 * numbered 1 gives one back. Taps on screen thirds and drags show, hide or scroll the bars.
 */
package info.zalbebex.pro.ui.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import org.jsoup.nodes.Document;
import com.privenix.core.utils.LogUtils;

import info.zalbebex.pro.R;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.mvp.model.entity.PlayDetail;
import info.zalbebex.pro.mvp.model.webs.WebParse;
import info.zalbebex.pro.ui.adapter.ComicsReaderAdapter;
import info.zalbebex.pro.ui.view.MyPagerSnapHelper;
import info.zalbebex.pro.ui.view.RotateLoading;
import info.zalbebex.pro.ui.view.ZoomableRecyclerView;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.JsoupUtils;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.WebJsEvents;
import info.zalbebex.pro.util.WebJsListener;
import info.zalbebex.pro.util.network.MyRetryWithDelay;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Also receives WebJsListener callbacks, each passed with this activity to a WebJsEvents helper.
 */
public class ImageListActivity extends DiBaseActivity implements WebJsListener {

    @BindView(R.id.recyclerView)
    ZoomableRecyclerView mRecyclerView;
    @BindView(R.id.fl_parent)
    FrameLayout fl_parent;
    /**
     * Holds every row in display order: image rows, chapter title rows and text-only hint rows;
     * built with no initial list.
     */
    ComicsReaderAdapter readerAdapter = new ComicsReaderAdapter(null);
    /**
     * Every chapter parsed so far, in arrival order; only ever appended to.
     */
    List<PlayDetail> detailList = new ArrayList<>();
    /**
     * The chapter first put on screen; its next link drives fetching until a prefetched chapter is
     * held.
     */
    PlayDetail currentDetail;
    @BindView(R.id.rl_bottom)
    RelativeLayout rl_bottom;
    LinearLayoutManager layoutManager;
    /**
     * First visible adapter position, refreshed on every scroll callback.
     */
    private int currentPosition = 0;
    @BindView(R.id.rl_top)
    RelativeLayout rl_top;
    @BindView(R.id.iv_view_mode)
    ImageView iv_view_mode;
    @BindView(R.id.tv_view_mode)
    TextView tv_view_mode;
    MyPagerSnapHelper snapHelper;
    @BindView(R.id.rotateloading)
    RotateLoading rotateloading;
    @BindView(R.id.tv_hint)
    TextView tv_hint;
    @BindView(R.id.iv_fail)
    ImageView iv_fail;
    @BindView(R.id.ll_view_mode)
    LinearLayout ll_view_mode;
    /**
     * Latest chapter fetched ahead of the reader; while non-null its next link, not
     * currentDetail's, is followed. Set back to null when a fetched chapter is promoted to
     * currentDetail.
     */
    private PlayDetail prefetchDetail;
    // 处理预加载
    RequestListener prefetchListener = new RequestListener() {
        // Failure and success both advance prefetchIndex and preload the next image, so one broken
        // link never stalls the chain; returning false leaves Glide's own handling in place.
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
            LogUtils.print("prefetchImage onRequestFailure", model.toString());
            ++prefetchIndex;
            preloadCurrentImage();
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, DataSource dataSource, boolean isFirstResource) {
            LogUtils.print("prefetchImage onRequestSuccess", model.toString());
            ++prefetchIndex;
            preloadCurrentImage();
            return false;
        }
    };
    /**
     * Index into prefetchEpisodes of the image being preloaded; reaching the list size ends the
     * chain.
     */
    int prefetchIndex = 0;
    List<Episode> prefetchEpisodes;
    /**
     * Target of the most recent preload, read by onEpisodeSelected to tell whether preloading is
     * finished and cleared by the manual retry.
     */
    private Target preloadTarget = null;
    /**
     * True while a chapter fetch is in flight, so a second request returns early; reset in both
     * subscriber callbacks.
     */
    private boolean isPrefetching = false;
    /**
     * Chapters requested ahead and not yet reached by the reader; requestNextChapter refuses at 3.
     */
    private int prefetchAttempts = 0;
    @OnClick(R.id.iv_close)
    void onClick(View view) {
        finish();
    }

    // 供 ChapterLoadObserver 调用私有方法
    static void addNextChapterHint(ImageListActivity activity, PlayDetail detail) {
        activity.appendNextChapterHint(detail);
    }

    static void startPrefetch(ImageListActivity activity, List<Episode> episodes, int index) {
        activity.resetPrefetch(episodes, index);
    }

    static void selectEpisode(ImageListActivity activity, int position) {
        activity.onEpisodeSelected(position);
    }

    /**
     * Adds one text-only row at the end: a loading hint when the chapter has a next link,
     * otherwise an end-of-chapters notice. The retry handler in initData only acts on rows whose
     * name contains 加载, which only the loading hint does.
     */
    private void appendNextChapterHint(PlayDetail currentDetail) {
        if (EmptyUtil.isNotEmpty(currentDetail.getComics().getNextLink())) {
            Episode episode = new Episode();
            episode.setName("正在加载下一章内容, 请稍后");
            readerAdapter.addData(episode);
        } else {
            Episode episode = new Episode();
            episode.setName("已阅读到最后章节!");
            readerAdapter.addData(episode);
        }
    }

    /**
     * Appends prefetchDetail after what is on screen: a title row with its number, then the images
     * of its first episode group, then a fresh trailing hint. No-op when nothing is held.
     */
    private void appendPrefetchedDetail(boolean scrollToLatest) {
        if (prefetchDetail == null) {
            return;
        }
        // Precondition: the adapter holds at least one row, since the result is used without a
        // null check.
        final Episode lastChapterItem = readerAdapter.getItemOrNull(readerAdapter.getItemCount() - 1);
        // A last row with no link is renamed in place to become the title; otherwise a separate
        // title row is added.
        if (EmptyUtil.isEmpty(lastChapterItem.getLink())) {
            lastChapterItem.setName(prefetchDetail.getNumber());
            readerAdapter.notifyItemChanged(readerAdapter.getItemCount() - 1);
        } else {
            Episode episode = new Episode();
            episode.setName(prefetchDetail.getNumber());
            readerAdapter.addData(episode);
        }
        // Scrolling happens before the images are added, so it lands on the new title row;
        // subscribeToPrefetch passes false.
        if (scrollToLatest) {
            mRecyclerView.scrollToPosition(readerAdapter.getItemCount() - 1);
        }
        readerAdapter.addData(prefetchDetail.getEpisodes().get(0));
        appendNextChapterHint(prefetchDetail);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    private static void onViewModeClick(View view) {
    }

    /**
     * Null mRecyclerView means the views were unbound, so nothing is touched. The list stays
     * visible behind the retry hint and failure icon.
     */
    private void showLoadFailed() {
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.setVisibility(View.VISIBLE);
        rotateloading.stop(null);
        rotateloading.setVisibility(View.GONE);
        tv_hint.setVisibility(View.VISIBLE);
        tv_hint.setText("加载失败, 可点击重试");
        iv_fail.setVisibility(View.VISIBLE);
    }

    /**
     * Besides hiding the spinner, hint and icon, this makes the list VISIBLE, the state
     * subscribeToPrefetch reads to choose between replacing and appending.
     */
    private void showContent() {
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.setVisibility(View.VISIBLE);
        rotateloading.stop(null);
        rotateloading.setVisibility(View.GONE);
        tv_hint.setVisibility(View.GONE);
        iv_fail.setVisibility(View.GONE);
    }

    /**
     * Wraps the parsed chapter in a one-item Observable for flatMap; an exception thrown by the
     * parser ends the stream through onError.
     */
    private static ObservableSource parseNextChapter(String nextLink, Document document) throws Throwable {
        return Observable.just(WebParse.getInstance(nextLink).playData(document));
    }

    /**
     * Ties the subscription to the activity through bindToLifecycle and resubscribes via
     * MyRetryWithDelay before any error reaches onError.
     */
    private void subscribeToPrefetch(Observable<PlayDetail> observable) {
        observable
                .compose(bindToLifecycle())
                .retryWhen(new MyRetryWithDelay(1, 1))
                .subscribe(new BaseObserve<PlayDetail>() {
                    @Override
                    public void onNext(PlayDetail playDetail) {
                        LogUtils.log("prefetchImage parsePrefetchData into");
                        // Clearing the flag first lets the chain started by resetPrefetch below
                        // issue the following request when its images finish.
                        isPrefetching = false;
                        prefetchDetail = playDetail;
                        detailList.add(playDetail);
                        resetPrefetch(prefetchDetail.getEpisodes().get(0), 0);
                        // A list that is not yet visible means the loading view is still up, so
                        // the fetched chapter becomes current and replaces the list; otherwise it
                        // is appended after what the reader already has.
                        if (mRecyclerView.getVisibility() != View.VISIBLE) {
                            currentDetail = prefetchDetail;
                            // With prefetchDetail null, the next fetch follows currentDetail's
                            // next link, which is now this chapter's.
                            prefetchDetail = null;
                            readerAdapter.replaceData(currentDetail.getEpisodes().get(0));
                            onEpisodeSelected(0);
                            showContentDelayed();
                        } else {
                            appendPrefetchedDetail(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isPrefetching = false;
                        // Only an error before anything is shown becomes the failure view; while
                        // reading, the screen is left alone and the loading hint can be
                        // double-tapped to retry.
                        if (mRecyclerView.getVisibility() != View.VISIBLE) {
                            postLoadFailed();
                        }
                    }
                });
    }

    /**
     * Fetches and parses the next chapter, with at most one fetch in flight and at most 3 not yet
     * reached. Example: current chapter A with chapter B already prefetched requests B's next
     * link. The attempt is counted only after every guard passes.
     */
    private void requestNextChapter() {
        if (currentDetail == null || prefetchAttempts >= 3) {
            return;
        }

        String nextLink = currentDetail.getComics().getNextLink();
        if (prefetchDetail != null) {
            nextLink = prefetchDetail.getComics().getNextLink();
        }
        if (EmptyUtil.isEmpty(nextLink)) {
            return;
        }
        if (isPrefetching) {
            return;
        }
        prefetchAttempts++;
        isPrefetching = true;
        final String fetchUrl = nextLink;
        Observable<PlayDetail> observable = JsoupUtils.fetchDocument(fetchUrl)
                .flatMap(document -> parseNextChapter(fetchUrl, document));
        subscribeToPrefetch(observable);
    }

    /**
     * Preloads one image per call; the listener calls back in after each result, so images load
     * strictly in order. The chain ends and the next chapter is requested when the index passes
     * the list or the adapter row at that same index has item type 1.
     */
    private void preloadCurrentImage() {
        if (prefetchIndex >= prefetchEpisodes.size()) {
            LogUtils.print("prefetchImage finish = ", "" + prefetchEpisodes.size());
            requestNextChapter();
            return;
        }
        if (readerAdapter != null && readerAdapter.getItemOrNull(prefetchIndex) != null && readerAdapter.getItemOrNull(prefetchIndex).getItemType() == 1) {
            LogUtils.print("prefetchImage finish = ", "" + prefetchEpisodes.size());
            requestNextChapter();
            return;
        }
        // Glide.with rejects a destroyed activity, so the chain stops here once the activity is
        // going away and no further chapter is requested.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        // Sends the adapter's Referer, when it has one, with each image request.
        if (EmptyUtil.isNotEmpty(readerAdapter.getReferer())) {
            builder.addHeader("Referer", readerAdapter.getReferer());
        }
        GlideUrl glideUrl = new GlideUrl(prefetchEpisodes.get(prefetchIndex).getLink(), builder.build());
        RequestOptions requestOptions = new RequestOptions();
        // DATA stores the downloaded source bytes on disk, so a later display load of the same URL
        // can read them from disk.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
        // preload() loads without a view; its target is kept for the completion check in
        // onEpisodeSelected and for the retry's clear.
        preloadTarget = Glide.with(this).load(glideUrl).apply(requestOptions).listener(prefetchListener).preload();
    }

    /**
     * Points the chain at a new image list and starts it; an index already past the end requests
     * the next chapter at once.
     */
    private void resetPrefetch(List<Episode> episodes, int index) {
        prefetchIndex = index;
        prefetchEpisodes = episodes;
        preloadCurrentImage();
    }

    /**
     * Switches the list to horizontal paging. The snap helper is attached only on the first call;
     * later calls clear the fling listener and re-register its callbacks instead.
     */
    private void setupPageSnapping() {
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        layoutManager.setReverseLayout(false);
        if (snapHelper == null) {
            snapHelper = new MyPagerSnapHelper();
            snapHelper.attachToRecyclerView(mRecyclerView);
        } else {
            mRecyclerView.setOnFlingListener(null);
            snapHelper.setupCallbacks();
        }
        iv_view_mode.setImageResource(R.drawable.icon_left_);
        tv_view_mode.setText("左滑翻页");
        readerAdapter.setReaderMode(1);
    }

    private void onEpisodeSelected(int position) {
        if (currentDetail == null) {
            return;
        }
        Episode episode = readerAdapter.getItemOrNull(position);
        if (episode == null) {
            return;
        }
        // Only an unread row numbered 1 counts; marking it read makes scrolling back over it a
        // no-op.
        if (episode.getNumber() == null || episode.getNumber() != 1 || episode.isRead()) {
            return;
        }
        episode.setRead(true);

        // Each such row gives back one attempt: with 3 used, reaching one drops the count to 2 and
        // allows one more fetch. With 0 used, nothing happens.
        if (prefetchAttempts > 0) {
            prefetchAttempts--;
            // 图片预加载已结束时才请求下一章
            if (preloadTarget == null || preloadTarget.getRequest() == null || preloadTarget.getRequest().isComplete()) {
                requestNextChapter();
            }
        }
    }

    /**
     * Each WebJsListener callback hands this activity and its string argument straight to a
     * WebJsEvents method.
     */
    @Override
    public void onPageLoaded() {
        WebJsEvents.onInit(this);
    }

    @Override
    public void onDataReceived(String s) {
        WebJsEvents.onHtml(this, s);
    }

    /**
     * Acts only while the top bar is shown. Each bar slides by its own height over 300 ms;
     * visibility is set to INVISIBLE right after the start, so the bars keep their layout space,
     * and the window goes fullscreen.
     */
    protected void hideControls() {
        // 用补间动画(移动动画)
        if (rl_top.isShown()) {
            // 顶栏向上移出
            Animation animation1 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            animation1.setDuration(300);
            // 底栏向下移出
            Animation animation2 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            animation2.setDuration(300);
            rl_top.startAnimation(animation1);
            rl_top.setVisibility(View.INVISIBLE);
            rl_bottom.startAnimation(animation2);
            rl_bottom.setVisibility(View.INVISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onLinkLoaded(String s) {
        WebJsEvents.onTitle(this, s);
    }

    @Override
    public void onMessageReceived(String s) {
        WebJsEvents.onMessage(this, s);
    }

    /**
     * Reveals the list 500 ms later through the list's message queue; returns early once views are
     * unbound.
     */
    public void showContentDelayed() {
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.postDelayed(() -> showContent(), 500);
    }

    /**
     * Reverse of hideControls with no isShown guard, so a call while the bars are visible replays
     * the slide-in.
     */
    protected void showControls() {
        Animation animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation1.setDuration(300);
        Animation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        animation2.setDuration(300);

        rl_bottom.startAnimation(animation1);
        rl_bottom.setVisibility(View.VISIBLE);
        rl_top.startAnimation(animation2);
        rl_top.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Hides the list and starts the spinner; the list stays GONE until showContent, which
     * subscribeToPrefetch reads as the signal that nothing is shown yet.
     */
    public void showLoading() {
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.setVisibility(View.GONE);
        rotateloading.setVisibility(View.VISIBLE);
        tv_hint.setVisibility(View.VISIBLE);
        tv_hint.setText("加载中, 请稍后...");
        rotateloading.setStart(true);
        rotateloading.start();
        iv_fail.setVisibility(View.GONE);
    }

    protected void toggleControls() {
        if (rl_top.isShown()) {
            hideControls();
        } else {
            showControls();
        }
    }

    @Override
    public void onTitleChanged(String oldTitle) {
        WebJsEvents.onHtml(this, oldTitle);
    }

    @Override
    public void onCoverChanged(String newCover) {
        WebJsEvents.onScroll(this, newCover);
    }

    /**
     * Before handing back the layout, ORs immersive sticky and hidden navigation onto the decor
     * view's flags and sets fullscreen, so the reader opens without system bars.
     */
    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        int newOption = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        newOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(newOption);
        getWindow().addFlags(flag);
        return R.layout.activity_image_list;
    }

    /**
     * Time and position of the last ACTION_DOWN, read on ACTION_UP to tell taps from drags.
     */
    long touchDownTime;
    float touchDownX;
    float touchDownY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownTime = System.currentTimeMillis();
                touchDownX = ev.getX();
                touchDownY = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A tap lasts at most 200 ms and moves under 100 px on each axis.
                boolean isMonoclick = (System.currentTimeMillis() - touchDownTime) <= 200;
                boolean isLittleMove = Math.abs(ev.getX() - touchDownX) < 100;
                if (isMonoclick & isLittleMove) {
                    if (Math.abs(y - touchDownY) < 100) {
                        // Holds one third of the screen height. Example: 1920 px gives 640; a tap
                        // at y=300 scrolls back, y=1000 toggles the bars, y=1500 scrolls forward.
                        // A tap at exactly y=640 matches no branch.
                        int screenHeight = ScreenUtils.getScreenHeight() / 3;
                        if (y > screenHeight && y < (screenHeight * 2)) {
                            toggleControls();
                        } else if (y < screenHeight) {
                            Point size = new Point();
                            getWindowManager().getDefaultDisplay().getSize(size);
                            // Scrolls by four fifths of the display height: 1920 gives -1920 + 384
                            // = -1536 px.
                            mRecyclerView.smoothScrollBy(0, -size.y + size.y / 5);
                        } else if (y >= (screenHeight * 2)) {
                            Point size = new Point();
                            getWindowManager().getDefaultDisplay().getSize(size);
                            mRecyclerView.smoothScrollBy(0, size.y - size.y / 5);
                        }
                    }
                }
                break;
            }
        }
        // Always passes the event on, so taps handled above still reach the list and its rows.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onErrorReported(String s) {
        WebJsEvents.onError(this, s);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // The layout manager must exist before setupPageSnapping, which sets its orientation.
        layoutManager = new LinearLayoutManager(this);
        setupPageSnapping();
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(readerAdapter);
        // Resets currentDetail and shows the loading view before any chapter arrives.
        afterCreate();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastFirstVisible = 0;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // A drag hides the bars.
                        hideControls();
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onEpisodeSelected runs only when the first visible row changes, not on every
                // scrolled pixel.
                currentPosition = layoutManager.findFirstVisibleItemPosition();
                if (currentPosition != lastFirstVisible) {
                    lastFirstVisible = currentPosition;
                    onEpisodeSelected(lastFirstVisible);
                }
            }
        });

        ll_view_mode.setOnClickListener(v -> onViewModeClick(v));

        // A second tap on a title within 200 ms counts as a double tap. Resetting lastClickTime to
        // 0 stops a third tap from counting again. A retry is ignored while a fetch is in flight;
        // otherwise it clears the preload, but the attempt cap still applies.
        readerAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            long lastClickTime = 0;
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.tv_title) {
                    if (System.currentTimeMillis() - lastClickTime < 200) {
                        Episode hintChapter = (Episode) adapter.getItem(position);
                        if (hintChapter == null) {
                            return;
                        }
                        if (hintChapter.getName().contains("加载") && !isPrefetching) {
                            ToastComponent.showSuccess("正在尝试重新加载, 请稍后!");
                            if (preloadTarget != null) {
                                Glide.with(ImageListActivity.this).clear(preloadTarget);
                            }
                            isPrefetching = false;
                            requestNextChapter();
                        }
                        lastClickTime = 0;
                    } else {
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            }
        });
    }
    @Override
    public void onImageLoaded(String s) {
        WebJsEvents.onCallback(this, s);
    }

    @Override
    public void afterCreate() {
        currentDetail = null;
        showLoading();
    }

    @Override
    public void onOpenRequested(String s) {
        WebJsEvents.onRedirect(this, s);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    /**
     * Posts to the list's queue so the view swap runs on the main thread even when called from a
     * stream callback.
     */
    public void postLoadFailed() {
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.post(() -> showLoadFailed());
    }

    @Override
    public void onSubmitted(String domain) {
        WebJsEvents.onVideo(this, domain);
    }

}
