/*
 * Shows a comic chapter's pages in a zoomable RecyclerView and keeps appending the following
 * chapters as the reader nears the end. The presenter delivers the catalog through showDetail,
 * which puts it in ascending order and calls loadCurrentChapter. That method picks a fetcher by
 * URL prefix or origin; script-rendered pages go to a hidden AgentWeb view instead, whose
 * extracted HTML returns through onTitleChanged. subscribeDetail fills the adapter and resumes
 * from the stored read record, while the preload manager's callback drives loadNextChapter,
 * subscribePrefetch and appendPrefetchedChapter. loadedDetails, currentDetail, prefetchedDetail
 * and the imagesLoading and loadingNext flags are shared by all of these, and every fresh load
 * clears or resets them first.
 */
package info.zalbebex.pro.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.google.android.material.slider.Slider;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.privenix.core.http.cases.base.UseCase;
import com.privenix.core.utils.LogUtils;

import info.zalbebex.pro.AnimeConfig;
import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.http.api.ApiComic;
import info.zalbebex.pro.http.api.service.MwaiService;
import info.zalbebex.pro.http.api.service.OtherService;
import info.zalbebex.pro.http.api.service.UserService;
import info.zalbebex.pro.http.api.service.ZMHService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.contract.AnimeDetailContract;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.ComicReadRecord;
import info.zalbebex.pro.mvp.model.entity.ComicSetting;
import info.zalbebex.pro.mvp.model.entity.DomainInfo;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.mvp.model.entity.PlayDetail;
import info.zalbebex.pro.mvp.model.entity.mwai.BaseData;
import info.zalbebex.pro.mvp.model.entity.mwai.ImageResult;
import info.zalbebex.pro.mvp.model.entity.zmh.BaseBean;
import info.zalbebex.pro.mvp.model.entity.zmh.ComicInfo;
import info.zalbebex.pro.mvp.model.webs.Mwai;
import info.zalbebex.pro.mvp.model.webs.WebParse;
import info.zalbebex.pro.mvp.presenter.AnimeDetailPresenter;
import info.zalbebex.pro.ui.adapter.ComicsReaderAdapter;
import info.zalbebex.pro.ui.adapter.SwitchComicItemAdapter;
import info.zalbebex.pro.ui.fragment.CommentSheetDialog;
import info.zalbebex.pro.ui.adapter.DomainAdapter;
import info.zalbebex.pro.ui.view.DomainSwitchBottomSheet;
import info.zalbebex.pro.ui.view.MyPagerSnapHelper;
import info.zalbebex.pro.ui.view.RotateLoading;
import info.zalbebex.pro.ui.view.ZoomableRecyclerView;
import info.zalbebex.pro.util.AssetsBase64Reader;
import info.zalbebex.pro.util.BarUtils;
import info.zalbebex.pro.util.ComicDownloadManager;
import info.zalbebex.pro.util.ComicPreloadManager2;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.EpisodeComparator;
import info.zalbebex.pro.util.HandleRequestError;
import info.zalbebex.pro.util.HttpParamUtil;
import info.zalbebex.pro.util.JsInterface;
import info.zalbebex.pro.util.JsoupUtils;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.Utils;
import info.zalbebex.pro.util.WebJsListener;
import info.zalbebex.pro.util.cache.ComicSettingCache;
import info.zalbebex.pro.util.cache.SourceCache;
import info.zalbebex.pro.util.network.MyRetryWithDelay;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComicsReadActivity extends DiBaseActivity implements AnimeDetailContract.View, WebJsListener {

    ComicsReaderAdapter readerAdapter;
    /**
     * Every chapter whose pages are in the adapter, in the order they were appended; getDetailAt
     * and findDetailIndex map an adapter row back to one of these, searching from the newest.
     */
    List<PlayDetail> loadedDetails;
    LinearLayoutManager layoutManager;
    AgentWeb agentWeb;
    TextView sourceButton;
    TextView switchSourceButton;
    @BindView(R.id.fl_parent)
    FrameLayout fl_parent;
    @BindView(R.id.iv_close)
    ImageView iv_close;
    @BindView(R.id.iv_fail)
    ImageView iv_fail;
    @BindView(R.id.recyclerView)
    ZoomableRecyclerView mRecyclerView;
    @BindView(R.id.rotateloading)
    RotateLoading rotateloading;
    @BindView(R.id.tv_hint)
    TextView tv_hint;
    /**
     * 底部
     */
    @BindView(R.id.slider)
    Slider slider;
    @BindView(R.id.tv_info)
    TextView tv_info;
    @BindView(R.id.tv_sub_title)
    TextView tv_sub_title;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.rl_bottom)
    RelativeLayout rl_bottom;
    @BindView(R.id.rl_top)
    RelativeLayout rl_top;
    @BindView(R.id.ll_menu)
    LinearLayout ll_menu;
    @BindView(R.id.ll_setting)
    LinearLayout ll_setting;
    @BindView(R.id.ll_comment)
    LinearLayout ll_comment;
    @BindView(R.id.ll_collect)
    LinearLayout ll_collect;
    @BindView(R.id.tv_collect)
    TextView tv_collect;
    @BindView(R.id.iv_collect)
    ImageView iv_collect;
    @BindView(R.id.ll_previous)
    ImageView ll_previous;
    @BindView(R.id.ll_next)
    ImageView ll_next;
    @BindView(R.id.ll_status)
    LinearLayout ll_status;
    @BindView(R.id.ll_switch)
    LinearLayout ll_switch;
    LinearLayout readModeLayout1;
    LinearLayout readModeLayout2;
    LinearLayout readModeLayout3;
    AnimeDetail animeDetail = null;
    /**
     * The chapter of the latest fresh load. It is null while loadCurrentChapter is loading, and
     * the next and previous buttons and loadNextChapter return early until it is set.
     */
    PlayDetail currentDetail;
    DomainSwitchBottomSheet domainSwitchSheet;
    ComicSetting comicSetting;
    QMUIBottomSheet menuSheet;
    QMUIBottomSheet settingSheet;
    SwitchComicItemAdapter switchAdapter;
    RecyclerView menuRecyclerView;
    CommentSheetDialog commentDialog;
    String comicTitle;
    String animeLink;
    String cover;
    String currentUrl;
    @BindView(R.id.view_mask)
    View view_mask;
    boolean collected = false;
    /**
     * Slider value most recently set by code. onSliderChange moves by the difference between the
     * dragged value and this one, measured from currentPosition.
     */
    float sliderValue = 0f;
    /**
     * Created lazily by saveReadRecord and reused for every later save, so each save updates one
     * row rather than building a new record.
     */
    ComicReadRecord readRecord;
    private ComicPreloadManager2 preloadManager;
    /**
     * The latest chapter appended after the first one. getNextLink prefers its next link, so
     * successive prefetches walk forward through the chapters one at a time.
     */
    private PlayDetail prefetchedDetail;
    /**
     * Holds the background database saves and the download lookups started by long clicks;
     * onDestroy clears it.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * First visible adapter row, updated on every scroll; the slider, the page buttons and the
     * read record all work from it.
     */
    private int currentPosition = 0;
    /**
     * True from the start of a next-chapter load until 500 ms after its result or failure;
     * onHtmlReceived also reads it to send web-view results to subscribePrefetch rather than
     * subscribeDetail.
     */
    private boolean loadingNext = false;
    /**
     * Set while a finger is down on one of the bar controls, so dispatchTouchEvent does not also
     * read that press as a tap on the page area.
     */
    private boolean touchLocked = false;
    /**
     * Down time and coordinates of the current gesture, compared on ACTION_UP to tell a short tap
     * from a drag.
     */
    private long touchDownTime;
    private float touchDownX;
    private float touchDownY;
    /**
     * System touch slop in pixels, filled in initData; a tap must move less than this on both
     * axes.
     */
    private int touchSlop;
    /**
     * Runs script in the hidden web view and ignores its result; it does nothing until
     * initAgentWeb has created the view.
     */
    private void executeJs(String jsCode) {
        if (agentWeb == null) return;
        agentWeb.getJsAccessEntrace().callJs(jsCode, ComicsReadActivity::onJsResult);
    }

    private static void onJsResult(String value) {
    }

    /**
     * Brightness is simulated by the alpha of the dark overlay: 0 leaves the pages as they are and
     * larger values dim them more.
     */
    private void setMaskAlpha(@FloatRange float value) {
        if (view_mask == null) return;

        view_mask.setAlpha(value);
    }

    /**
     * Turns the image API response into a chapter: one page per image, page names and numbers, and
     * previous and next links taken from the catalog.
     */
    private PlayDetail buildMwaiDetail(String link, String fd, String path, BaseData mwaiVideo) throws Throwable {
        PlayDetail detail = new PlayDetail();
        // The page_size query added by fetchMwai is stripped, so the stored play link is the
        // chapter link itself, which the read record and catalog lookups compare against.
        if (link.endsWith("?page_size=1000")) {
            detail.setPlayLink(link.replace("?page_size=1000", ""));
        } else detail.setPlayLink(link);
        List<Episode> episodeList = new ArrayList<>();
        for (ImageResult.Item item1 : ((ImageResult) mwaiVideo.getData()).getImages()) {
            Episode episode = new Episode();
            // When a line URL is configured, each image's origin is swapped for it while the path
            // is kept, e.g. origin A plus path /x/1.jpg becomes line origin plus /x/1.jpg; with no
            // line URL the page is added without a link.
            String lineUrl = fd;
            if (EmptyUtil.isNotEmpty(lineUrl)) {
                String origin = HttpParamUtil.getOrigin(item1.getUrl());
                String u = item1.getUrl().replace(origin, lineUrl);
                episode.setLink(u);
            }
            episodeList.add(episode);
        }
        // The chapter is located in the catalog by checking whether its request path contains the
        // catalog entry's path. With no match the index stays 0, so there is no previous link and
        // the next link points at the catalog's second entry.
        int index = 0;
        List<Episode> episodes = animeDetail.getEpisodes().get(0);
        if (EmptyUtil.isNotEmpty(episodes)) {
            for (int i = 0; i < episodes.size(); i++) {
                String episodeUrl = HttpParamUtil.getRequestPath(episodes.get(i).getLink());
                if (path.contains(episodeUrl)) {
                    index = i;
                    // The chapter number is the first space-separated word of the catalog name,
                    // e.g. a name "12 Title" gives "12".
                    detail.setNumber(episodes.get(i).getName().split(" ")[0]);
                    break;
                }
            }
        }
        // Pages are named "number page/total" and numbered from 1; for page 3 of 20 in chapter
        // "12" the name is "12 3/20". The slider and the page buttons rely on these numbers and
        // totals.
        if (episodeList.size() > 0) {
            for (int i = 0; i < episodeList.size(); i++) {
                episodeList.get(i).setName(detail.getNumber() + " " + (i + 1) + "/" + episodeList.size());
                episodeList.get(i).setNumber(i + 1);
                episodeList.get(i).setTotal(episodeList.size());
            }
        }
        detail.setEpisode(episodeList);
        PlayDetail.Comics comics = new PlayDetail.Comics();
        // Neighbours come from the catalog, which showDetail has already put in ascending order,
        // so the previous link is the earlier chapter.
        if (index > 0) comics.setPreviousLink(episodes.get(index - 1).getLink());
        if (index < episodes.size() - 1) comics.setNextLink(episodes.get(index + 1).getLink());
        detail.setComics(comics);
        return detail;
    }

    /**
     * Consumes one fresh chapter load. A failed request is retried through MyRetryWithDelay before
     * onError shows the error panel.
     */
    private void subscribeDetail(Observable<PlayDetail> observable) {
        observable.compose(bindToLifecycle()).retryWhen(new MyRetryWithDelay(1, 1)).subscribe(new BaseObserve<PlayDetail>() {
            @Override
            public void onNext(PlayDetail s) {
                // Results are dropped when they have no pages, when a chapter has already been
                // accepted for this load (web-view progress can report completion more than once),
                // or when the view is gone. The error toast appears only when no chapter was
                // accepted yet.
                if (EmptyUtil.isEmpty(s.getEpisodes()) || imagesLoading || mRecyclerView == null) {
                    if(!imagesLoading)
                    ToastComponent.showError("漫画资源不存在!");
                    return;
                }
                // Set before any other work, so a duplicate result arriving later is ignored.
                imagesLoading = true;
                LogUtils.debug("prefetchImage parseData into");
                loadedDetails.add(s);
                currentDetail = s;
                int posi = 0;
                try {
                    // The record key is the title with all whitespace removed, the same key
                    // saveReadRecord writes.
                    ComicReadRecord readRecord = Utils.getDaoSession().getComicReadRecordDao().load(comicTitle.replaceAll("\\s", ""));
                    // Resumes only when the stored record is for this chapter: either the same
                    // play link, or the same chapter title with a page count within 5. A record of
                    // 30 pages still matches a 33-page load. The stored page (from 1) is used only if
                    // it is not above the new page count; otherwise reading starts at 0.
                    if (readRecord != null && (readRecord.getEpisodeLink().equals(currentDetail.getPlayLink()) || (EpisodeComparator.isSameEpisode(readRecord.getEpisodeTitle(), currentDetail.getNumber()) && Math.abs(readRecord.getTotalPage() - currentDetail.getEpisodes().get(0).size()) <= 5))) {
                        if (readRecord.getPage() <= currentDetail.getEpisodes().get(0).size()) posi = readRecord.getPage() - 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // replaceData drops every earlier row; callers that start a fresh chapter clear
                // loadedDetails first, so the list and the adapter both hold this one chapter.
                readerAdapter.replaceData(currentDetail.getEpisodes().get(0));
                mRecyclerView.scrollToPosition(posi);
                // A row with no link follows the pages, either the loading-next placeholder or the
                // end-of-comic notice; appendPrefetchedChapter later renames it into the next
                // chapter's header.
                appendPlaceholder(currentDetail);
                updateSlider(posi);
                // Tells the history service which chapter is now open.
                reportCollect(currentDetail.getNumber());
                scheduleHideLoading();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                showPlayError();
            }
        });
    }

    /**
     * Posted to the recycler's queue so the error panel is changed on the main thread; once the
     * views are unbound it does nothing.
     */
    @Override
    public void showPlayError() {
        if (mRecyclerView == null) return;
        mRecyclerView.post(this::showLoadError);
    }

    /**
     * Stores the collect state and switches the collect button's label and icon to match; the
     * views are updated only while they are bound.
     */
    @Override
    public void setLoadingMore(boolean value) {
        collected = value;
        if (iv_collect == null) return;
        if (value) {
            tv_collect.setText("取消");
            iv_collect.setImageResource(R.drawable.collect);
        } else {
            tv_collect.setText("收藏");
            iv_collect.setImageResource(R.drawable.un_collect);
        }
    }

    @Override
    public void onSubmitted(@NonNull String html) {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * Expects the layout's child 0 to be the icon and child 1 to be a TextView; both are set back
     * to the description colour.
     */
    private void setReadModeUnselected(LinearLayout linearLayout) {
        linearLayout.setBackgroundResource(R.drawable.comic_readmode_unselect);
        linearLayout.getChildAt(0).setBackgroundTintList(ColorStateList.valueOf(ResUtil.getColor(R.color.text_description_dark)));
        TextView textView = (TextView) linearLayout.getChildAt(1);
        textView.setTextColor(ResUtil.getColor(R.color.text_description_dark));
    }

    /**
     * Clears all three read-mode options, highlights the tapped one in the theme's main colour,
     * applies the mode held in its tag (0, 1 or 2) and closes the settings sheet.
     */
    View.OnClickListener readModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setReadModeUnselected(readModeLayout1);
            setReadModeUnselected(readModeLayout2);
            setReadModeUnselected(readModeLayout3);
            LinearLayout linearLayout = (LinearLayout) v;
            linearLayout.setBackgroundResource(R.drawable.comic_readmode_select);
            linearLayout.getChildAt(0).setBackgroundTintList(ColorStateList.valueOf(ResUtil.resolveThemeAttribute(R.attr.colorMain)));
            TextView textView = (TextView) linearLayout.getChildAt(1);
            textView.setTextColor(ResUtil.resolveThemeAttribute(R.attr.colorMain));
            int tag = Integer.parseInt(v.getTag().toString());
            applyReadMode(tag);
            settingSheet.dismiss();
        }
    };

    /**
     * Mode 0 scrolls vertically with no snapping, mode 1 pages horizontally left to right, and
     * mode 2 pages horizontally with the layout reversed. Leaving paged mode detaches the snap
     * helper along with its scroll and fling listeners; any other mode value only reaches the
     * adapter.
     */
    private void applyReadMode(int mode) {
        switch (mode) {
            case 0:
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                layoutManager.setReverseLayout(false);
                if (pagerSnapHelper != null) {
                    mRecyclerView.removeOnScrollListener(pagerSnapHelper.getScrollListener());
                    mRecyclerView.setOnFlingListener(null);
                    pagerSnapHelper.attachToRecyclerView(null);
                }
                break;
            case 1:
                layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                layoutManager.setReverseLayout(false);
                if (pagerSnapHelper == null) pagerSnapHelper = new MyPagerSnapHelper();
                pagerSnapHelper.attachToRecyclerView(mRecyclerView);
                break;
            case 2:
                layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                layoutManager.setReverseLayout(true);
                if (pagerSnapHelper == null) pagerSnapHelper = new MyPagerSnapHelper();
                pagerSnapHelper.attachToRecyclerView(mRecyclerView);
                break;
        }
        // The adapter receives the mode in every case, so its page layout follows the orientation.
        readerAdapter.setReaderMode(mode);
    }

    AnimeDetailPresenter presenter;
    /**
     * sourceButton and switchSourceButton are created in provideContentView, so this relies on the
     * content view having been built already.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        sourceButton.setOnClickListener(this::onTitleSearchClick);
        switchSourceButton.setOnClickListener(this::onSearchButtonClick);
    }

    @Override
    protected void afterCreate() {
    }

    /**
     * Enters full screen as a side effect and returns 0; the view tree is built in code by
     * provideContentView.
     */
    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        setFullScreen(true);
        return 0;
    }

    @Override
    protected View provideContentView() {
        // ROOT
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.fl_parent);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        // ZoomableRecyclerView
        ZoomableRecyclerView recycler = new ZoomableRecyclerView(this);
        recycler.setId(R.id.recyclerView);

        FrameLayout.LayoutParams
                recyclerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        recycler.setDoubleTap(false);



        root.addView(recycler, recyclerParams);

        // TextView tv_info
        TextView tvInfo = new TextView(this);
        tvInfo.setId(R.id.tv_info);

        FrameLayout.LayoutParams
                infoParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        infoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        int dp3 = SizeUtils.dp2px(3);

        tvInfo.setPadding(
                SizeUtils.dp2px(15),
                dp3,
                SizeUtils.dp2px(25),
                dp3
        );
        // Translucent black behind the label keeps it readable over any page.
        tvInfo.setBackgroundColor(0x60000000);
        tvInfo.setEllipsize(TextUtils.TruncateAt.END);
        tvInfo.setMaxLines(2);
        tvInfo.setTextColor(getResources().getColor(R.color.white));
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        root.addView(tvInfo, infoParams);

        // mask overlay view
        View maskView = new View(this);
        maskView.setId(R.id.view_mask);

        FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // The mask colour is fixed; the strength of the dimming comes from the alpha set by
        // setMaskAlpha.
        maskView.setBackgroundColor(0x99000000);

        root.addView(maskView, maskParams);

        // TOP BAR - RelativeLayout
        RelativeLayout topBar = new RelativeLayout(this);
        topBar.setId(R.id.rl_top);

        FrameLayout.LayoutParams
                topParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                SizeUtils.dp2px(85)
        );
        topParams.gravity = Gravity.TOP;

        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.top_background, outValue, true);
        topBar.setBackgroundResource(outValue.resourceId);
        // The top bar starts hidden; showBars reveals it with a slide.
        topBar.setVisibility(View.GONE);

        root.addView(topBar, topParams);

        RelativeLayout topContent = new RelativeLayout(this);
        RelativeLayout.LayoutParams
                topContentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        topContentParams.topMargin = SizeUtils.dp2px(30);
        topContent.setLayoutParams(topContentParams);

        topBar.addView(topContent);

        // IV CLOSE
        ImageView ivClose = new ImageView(this);
        ivClose.setId(R.id.iv_close);

        RelativeLayout.LayoutParams
                closeParams = new RelativeLayout.LayoutParams(
                SizeUtils.dp2px(50),
                SizeUtils.dp2px(50)
        );
        int marginSmall = SizeUtils.dp2px(5);
        closeParams.setMargins(marginSmall, 0, marginSmall, 0);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);

        ivClose.setLayoutParams(closeParams);
        ivClose.setImageResource(R.drawable.back);

        int smallPadding = SizeUtils.dp2px(15);
        ivClose.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);

        topContent.addView(ivClose);

        // Switch source button
        sourceButton = new TextView(this);

        // A generated id is needed because the title block is placed LEFT_OF this button.
        int sourceButtonId = View.generateViewId();
        sourceButton.setId(sourceButtonId);

        RelativeLayout.LayoutParams
                sourceParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                SizeUtils.dp2px(28)
        );

        sourceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sourceParams.addRule(RelativeLayout.CENTER_VERTICAL);
        sourceParams.setMargins(0, 0, SizeUtils.dp2px(20), 0);

        sourceButton.setLayoutParams(sourceParams);

        sourceButton.setText("漫蛙源 ▾");
        sourceButton.setTextColor(getResources().getColor(R.color.white));
        sourceButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        sourceButton.setIncludeFontPadding(false);
        sourceButton.setGravity(Gravity.CENTER);

        sourceButton.setPadding(
                SizeUtils.dp2px(12),
                0,
                SizeUtils.dp2px(12),
                0
        );

        GradientDrawable sourceBg = new GradientDrawable();
        sourceBg.setShape(GradientDrawable.RECTANGLE);
        sourceBg.setCornerRadius(SizeUtils.dp2px(14));
        sourceBg.setColor(Color.parseColor("#33FFFFFF")); // 半透明

        sourceButton.setBackground(sourceBg);

        sourceButton.setFocusable(true);
        sourceButton.setClickable(true);

        topContent.addView(sourceButton);

        // TOP INFO CONTAINER - LinearLayout
        LinearLayout topInfo = new LinearLayout(this);

        RelativeLayout.LayoutParams
                topInfoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The title block sits between the close button and the source button and shrinks to fit,
        // with titles cut off at the end.
        topInfoParams.addRule(RelativeLayout.RIGHT_OF, ivClose.getId());
        topInfoParams.addRule(RelativeLayout.LEFT_OF, sourceButtonId);
        topInfoParams.addRule(RelativeLayout.CENTER_VERTICAL);

        topInfo.setLayoutParams(topInfoParams);
        topInfo.setGravity(Gravity.CENTER_VERTICAL);
        topInfo.setOrientation(LinearLayout.VERTICAL);

        topContent.addView(topInfo);

        // tv_title
        TextView topTitle = new TextView(this);
        topTitle.setId(R.id.tv_title);

        LinearLayout.LayoutParams
                titleParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, 0, SizeUtils.dp2px(15), 0);
        topTitle.setLayoutParams(titleParams);

        topTitle.setEllipsize(TextUtils.TruncateAt.END);
        topTitle.setMaxLines(1);
        topTitle.setSingleLine(true);
        // Placeholder text, replaced by the comic title in initData and by the chapter number in
        // updateSlider.
        topTitle.setText("晕斗罗");
        topTitle.setTextColor(getResources().getColor(R.color.white));
        topTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        topTitle.setTypeface(Typeface.DEFAULT_BOLD);

        topInfo.addView(topTitle);

        // tv_sub_title
        TextView topSubTitle = new TextView(this);
        topSubTitle.setId(R.id.tv_sub_title);

        LinearLayout.LayoutParams
                subTitleParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        subTitleParams.setMargins(0, 0, SizeUtils.dp2px(15), 0);
        topSubTitle.setLayoutParams(subTitleParams);

        topSubTitle.setEllipsize(TextUtils.TruncateAt.END);
        topSubTitle.setMaxLines(1);
        topSubTitle.setSingleLine(true);
        topSubTitle.setText("第一章");
        topSubTitle.setTextColor(getResources().getColor(R.color.white));
        topSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        topInfo.addView(topSubTitle);

        // BOTTOM BAR
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent and then added with the root's default layout params; the bottom
        // bar's controls are found later by their ids.
        View bottom = inflater.inflate(R.layout.layout_comic_read_bottom, null);

        root.addView(bottom);

        // STATUS CONTAINER
        LinearLayout failBtn = new LinearLayout(this);
        failBtn.setId(R.id.ll_status);

        FrameLayout.LayoutParams
                failParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        failParams.gravity = Gravity.CENTER;

        int smallDim = SizeUtils.dp2px(20);

        failBtn.setPadding(smallDim, smallDim, smallDim, smallDim);
        failBtn.setOrientation(LinearLayout.VERTICAL);

        root.addView(failBtn, failParams);

        RotateLoading loadingView = new RotateLoading(this);
        loadingView.setId(R.id.rotateloading);


        LinearLayout.LayoutParams
                rotateRotateLoading = new LinearLayout.LayoutParams(
                SizeUtils.dp2px(40),
                SizeUtils.dp2px(40)
        );
        rotateRotateLoading.gravity = Gravity.CENTER;

        TypedValue mainColorOutValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorMain, mainColorOutValue, true);
        loadingView.setLoadingColor(mainColorOutValue.data);
        loadingView.setLoadingWidth(SizeUtils.dp2px(3));
        // The spinner stays idle until showLoading2 starts it.
        loadingView.setStart(false);

        failBtn.addView(loadingView, rotateRotateLoading);

        ImageView failIcon = new ImageView(this);
        failIcon.setId(R.id.iv_fail);


        LinearLayout.LayoutParams
                failIconParams = new LinearLayout.LayoutParams(
                SizeUtils.dp2px(40),
                SizeUtils.dp2px(40)
        );
        failIconParams.gravity = Gravity.CENTER;
        failIcon.setLayoutParams(failIconParams);

        failIcon.setImageResource(com.shuyu.gsyvideoplayer.R.drawable.video_small_close);
        failIcon.setVisibility(View.GONE);

        failBtn.addView(failIcon);

        TextView failText = new TextView(this);
        failText.setId(R.id.tv_hint);

        LinearLayout.LayoutParams
                failTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        failTextParams.gravity = Gravity.CENTER;
        failTextParams.setMargins(0, SizeUtils.dp2px(10), 0, 0);

        failText.setLayoutParams(failTextParams);

        failText.setText("加载中, 请稍后...");
        failText.setTextColor(getResources().getColor(R.color.text_hint));
        failText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_16));
        failText.setTypeface(Typeface.DEFAULT_BOLD);

        failBtn.addView(failText);


        // SWITCH SOURCE BUTTON
        switchSourceButton = new TextView(this);

        switchSourceButton.setId(View.generateViewId());

        LinearLayout.LayoutParams
                switchBtnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                SizeUtils.dp2px(40)
        );

        switchBtnParams.gravity = Gravity.CENTER;
        switchBtnParams.setMargins(0, SizeUtils.dp2px(16), 0, 0);

        switchSourceButton.setLayoutParams(switchBtnParams);

        // 文字
        switchSourceButton.setText("切换漫画源");
        switchSourceButton.setTextColor(Color.WHITE);
        switchSourceButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        switchSourceButton.setIncludeFontPadding(false);
        switchSourceButton.setGravity(Gravity.CENTER);

        // 內距（按鈕寬度）
        switchSourceButton.setPadding(
                SizeUtils.dp2px(24),
                0,
                SizeUtils.dp2px(24),
                0
        );

        // 狀態
        switchSourceButton.setVisibility(View.VISIBLE);
        switchSourceButton.setClickable(true);

        // === 背景 ===
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(SizeUtils.dp2px(20)); // 圓角

        bg.setColor(Color.parseColor("#901296db"));

        bg.setStroke(SizeUtils.dp2px(1), Color.WHITE); // 描邊

        switchSourceButton.setBackground(bg);

        failBtn.addView(switchSourceButton);
        return root;
    }

    MyPagerSnapHelper pagerSnapHelper;

    /**
     * Order matters here: settings are read before the adapter is built, and the adapter and
     * layout manager must both exist before applyReadMode, which uses them. The starting mode and
     * size are kept so the settings switches can restore them.
     */
    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        ViewConfiguration vc = ViewConfiguration.get(this);
        touchSlop = vc.getScaledTouchSlop();
        loadedDetails = new ArrayList<>();
        comicSetting = ComicSettingCache.getComicSetting();
        originalReadMode = comicSetting.getReadMode();
        originalImageSize = comicSetting.getImageSizeFactor();
        readerAdapter = new ComicsReaderAdapter(null, readerAdapterClickListener);
        readerAdapter.setImageSizeFactor(comicSetting.getImageSizeFactor());
        layoutManager = new LinearLayoutManager(this);
        setMaskAlpha(comicSetting.getBrightnessFactor());
        applyReadMode(comicSetting.getReadMode());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemViewCacheSize(4);
        mRecyclerView.setAdapter(readerAdapter);
        // A URL saved before recreation wins over the intent's link, so the reader comes back to
        // the chapter that was on screen.
        if (savedInstanceState != null) {
            this.currentUrl = savedInstanceState.getString("currentUrl");
        }
        if (EmptyUtil.isEmpty(currentUrl)) {
            currentUrl = getIntent().getStringExtra("link");
        }
        this.comicTitle = getIntent().getStringExtra("title");
        this.animeLink = getIntent().getStringExtra("animeLink");
        this.cover = getIntent().getStringExtra("cover");

        // 当前源名称
        String sourceName = SourceCache.getSourceName(animeLink);
        sourceButton.setText(sourceName + " ▾");
        // Sources on the Mwai hosts get the domain switch button, and the preload manager is told
        // which kind of source it serves.
        boolean isMwai = Mwai.isTureAddress(this.currentUrl);
        preloadManager = new ComicPreloadManager2(animeLink, isMwai, this::onPreloadReady);

        if (isMwai) {
            ll_switch.setVisibility(View.VISIBLE);
            ll_switch.setOnClickListener(this::showDomainSwitch);
        } else {
            ll_switch.setVisibility(View.GONE);
        }
        presenter = new AnimeDetailPresenter(this, this.animeLink);

        // A referer from the comic's origin is set for pages loaded directly, but not for the two
        // web-view hosts.
        if (EmptyUtil.isNotEmpty(currentUrl) && EmptyUtil.isNotEmpty(animeLink) && !currentUrl.startsWith(Api.WEBVIEW_MIRROR_HOST) && !currentUrl.startsWith(Api.WEBVIEW_HOST)) {
            readerAdapter.setReferer(HttpParamUtil.getOrigin(animeLink));
        }
        tv_title.setText(comicTitle);
        tv_info.setText(comicTitle);
        // Dragging (state 1) hides the bars, and every stop saves the reading position in the
        // background.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastPosition = 0;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (1 == newState) {
                    hideBars(true);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    saveReadRecord(false);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll hands the preload manager the rows and the last visible one; it
                // answers through onPreloadReady, which loads the next chapter.
                currentPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                if (preloadManager != null && readerAdapter != null) {
                    preloadManager.setEpisodes(readerAdapter.getData(), lastVisiblePos);
                }
                // The slider is updated only when the first visible row changes, not on every
                // scrolled pixel.
                if (currentPosition != lastPosition) {
                    // 更新 slider
                    int currentPocs = currentPosition;
                    lastPosition = currentPocs;
                    updateSlider(currentPocs);
                }
            }
        });
        // The bar controls get both click handlers and touchListener, so pressing them never
        // counts as a tap on the page area.
        ll_previous.setOnClickListener(this::onPreviousClick);
        ll_next.setOnClickListener(this::onNextClick);
        ll_setting.setOnClickListener(this::onSettingClick);
        ll_collect.setOnClickListener(this::onCollectClick);
        ll_comment.setOnClickListener(this::onCommentClick);
        ll_collect.setOnTouchListener(touchListener);
        ll_comment.setOnTouchListener(touchListener);
        ll_setting.setOnTouchListener(touchListener);
        ll_next.setOnTouchListener(touchListener);
        ll_previous.setOnTouchListener(touchListener);
        ll_switch.setOnTouchListener(touchListener);
        iv_close.setOnTouchListener(touchListener);
        ll_menu.setOnTouchListener(touchListener);
        slider.addOnChangeListener((Slider.OnChangeListener) this::onSliderChange);
    }

    /**
     * Only tracks whether a bar control is pressed; returning false lets the view's own click
     * handling run as usual.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchLocked = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchLocked = false;
                    break;
            }
            return false;
        }
    };

    /**
     * Adds the comic and the given chapter to the user's history. Both the result and any error
     * are ignored.
     */
    public void reportCollect(String episode) {
        UseCase
                .get(UserService.class).addHistory(comicTitle,//作品名
                        cover,
                        animeLink,
                        episode, currentUrl, true)
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<BaseResp>() {
                    @Override
                    public void onNext(BaseResp s) {
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
    }

    /**
     * Moves by the slider's change from its last coded value. On page 3 at row 40 with sliderValue
     * 3, dragging to 7 scrolls to row 44. Rows without a page number of 1 or more, such as chapter
     * headers, are never a target.
     */
    private void onSliderChange(Slider slider, float value, boolean fromUser) {
        if (!fromUser) return;
        int newPosition = (int) (currentPosition + value - sliderValue);
        if (readerAdapter != null && newPosition >= 0 && newPosition < readerAdapter.getData().size()) {
            Episode item = readerAdapter.getItem(newPosition);
            if (item == null) return;
            if (item.getNumber() == null || item.getNumber() < 1) return;
            currentPosition = (int) (currentPosition + value - sliderValue);
            mRecyclerView.scrollToPosition(currentPosition);
            return;
        }
    }

    /**
     * Turning the switch on saves the adapter's current image size as the default; turning it off
     * saves back the size read at start-up.
     */
    private void onImageSizeChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            comicSetting.setImageSizeFactor(readerAdapter.getImageSizeFactor());
        } else {
            comicSetting.setImageSizeFactor(originalImageSize);
        }
        ComicSettingCache.saveComicSetting(comicSetting);
    }

    /**
     * The collect state comes back later through setLoadingMore.
     */
    private void onCollectClick(View v) {
        if (presenter == null) return;
        presenter.toggleCollect();
    }

    /**
     * Jumps to the row just after the current chapter's last page. At row 42 on page 3 of 20 this
     * gives 42 + 20 - 3 + 1 = 60, the placeholder or next header. Rows of type 1 are left alone.
     */
    private void onNextClick(View v) {
        if (currentDetail == null) return;
        toggleBars();
        Episode item = readerAdapter.getItemOrNull(currentPosition);
        if (item == null || item.getItemType() == 1) {
            return;
        }
        mRecyclerView.scrollToPosition(currentPosition + item.getTotal() - item.getNumber() + 1);
    }

    /**
     * Finds the previous chapter's last page, then that chapter's first page. At row 42 on page 3:
     * 42 - 3 - 1 = 38; if that chapter has 15 pages the target is 38 - 15 + 1 = 24. On a header
     * row, which has no number, the start is the row just above.
     */
    private void onPreviousClick(View v) {
        if (currentDetail == null) return;
        toggleBars();
        Episode item = readerAdapter.getItemOrNull(currentPosition);
        if (item == null) {
            return;
        }
        int position;
        if (item.getNumber() == null) {
            position = currentPosition - 1;
        } else {
            position = currentPosition - item.getNumber() - 1;
        }
        if (position >= 0 && position - readerAdapter.getItemOrNull(position).getTotal() + 1 >= 0) {
            mRecyclerView.scrollToPosition(position - readerAdapter.getItemOrNull(position).getTotal() + 1);
        } else {
            // When the jump would fall before row 0, the chapter before the first loaded one is
            // loaded fresh; without a previous link the reader is at the start.
            if (loadedDetails.get(0).getComics().getPreviousLink() == null) {
                ToastComponent.showInfo("已经到顶了！");
                return;
            }
            currentUrl = loadedDetails.get(0).getComics().getPreviousLink();
            // The pending prefetch is cancelled and all chapter state is reset, so the new load
            // starts from an empty list.
            if (requestDisposable != null) requestDisposable.dispose();
            loadingNext = false;
            prefetchedDetail = null;
            loadedDetails.clear();
            loadCurrentChapter();
        }
    }

    /**
     * Row 0 first forces the slider to 1. For a page row the range is 1 to its total, but at least
     * 2, because the slider needs a range. The value is clamped into that range, and the slider is
     * enabled only when there is more than one page. A single-page chapter shows 1 on a disabled 1
     * to 2 slider.
     */
    private void updateSlider(int position) {
        if (position == 0) {
            slider.setValue(1f);
            sliderValue = 1f;
        }
        if (currentDetail == null) return;
        Episode item = readerAdapter.getItemOrNull(position);
        if (item == null) return;
        if (item.getNumber() != null) {
            float to = item.getTotal() < 2 ? 2 : item.getTotal();
            slider.setValueFrom(1f);
            slider.setValueTo(to);
            float f = item.getNumber();
            if (f < 1f) f = 1f;
            if (f > to) f = to;
            slider.setValue(f);
            sliderValue = f;
            slider.setEnabled(item.getTotal() > 1);
        }
        tv_info.setText(item.getName());
        try {
            // The subtitle is the first word of the page name, which is the chapter number.
            tv_sub_title.setText(item.getName().split(" ")[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reaching page 1 of a chapter reports progress once; the page's read flag keeps scrolling
        // back and forth from reporting it again.
        if (item.getNumber() != null && item.getNumber() == 1 && !item.isRead()) {
            item.setRead(true);
            reportReadProgress();
        }
    }

    /**
     * Opens the comic search with the title, limited to comics.
     */
    private void onTitleSearchClick(View v) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("searchKey", comicTitle);
        intent.putExtra("isComics", true);
        startActivity(intent);
    }

    private void onSearchButtonClick(View v) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("searchKey", comicTitle);
        intent.putExtra("isComics", true);
        startActivity(intent);
    }

    /**
     * The status panel is clickable only in the error state; a tap reloads the current chapter.
     */
    private void onRetryClick(View v) {
        loadCurrentChapter();
    }

    private void onSettingClick(View v) {
        showSettingSheet();
    }

    private void onCommentClick(View v) {
        showCommentDialog();
    }

    /**
     * Called by the preload manager when the reader nears the loaded end.
     */
    private void onPreloadReady() {
        loadNextChapter();
    }

    /**
     * Adds or removes only the hide-navigation and immersive-sticky flags together with the
     * full-screen window flag; any other system UI flags are kept.
     */
    private void setFullScreen(boolean value) {
        int uiFlags = getWindow().getDecorView().getSystemUiVisibility();
        if (value) {
            getWindow().getDecorView().setSystemUiVisibility(uiFlags |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(uiFlags &
                    ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION &
                    ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The dialog is created once and reused. While it is open the bars are hidden and the status
     * bar is dark; closing it returns to full screen with the theme colour.
     */
    void showCommentDialog() {
        if (commentDialog == null) {
            commentDialog = CommentSheetDialog.newInstance(this.animeLink, this.comicTitle);
            commentDialog.setDismissListener(new CommentSheetDialog.OnCommentDialogListener() {
                @Override
                public void onDismissed() {
                    setFullScreen(true);
                    BarUtils.setStatusBarColor(ComicsReadActivity.this, QMUIResHelper.getAttrColor(Utils.getContext(), R.attr.top_background));
                }
            });
        }
        commentDialog.show(getSupportFragmentManager(), "comment");
        hideBars(false);
        BarUtils.setStatusBarColor(this, Color.parseColor("#17181F"));
    }

    /**
     * The sheet is built on first use only, so these listeners and the saved mode selection are
     * set up once.
     */
    void showSettingSheet() {
        if (settingSheet == null) {
            settingSheet = new QMUIBottomSheet(this);
            settingSheet.getBehavior().setAllowDrag(true);
            View layout = LayoutInflater.from(this).inflate(R.layout.layout_comic_setting, null);
            SwitchCompat scReadMode = layout.findViewById(R.id.sc_read_mode);
            SwitchCompat scImageSize = layout.findViewById(R.id.sc_image_size);
            SeekBar sbImageSize = layout.findViewById(R.id.sb_image_size);
            scReadMode.setOnCheckedChangeListener(this::onReadModeChecked);
            scImageSize.setOnCheckedChangeListener(this::onImageSizeChecked);
            sbImageSize.setProgress((int) (100f * comicSetting.getImageSizeFactor()));
            SeekBar seekbarBrightness = layout.findViewById(R.id.seekbar_brightness);
            seekbarBrightness.setProgress((int) (-100 * comicSetting.getBrightnessFactor()));
            readModeLayout1 = layout.findViewById(R.id.ll_read_mode_1);
            readModeLayout2 = layout.findViewById(R.id.ll_read_mode_2);
            readModeLayout3 = layout.findViewById(R.id.ll_read_mode_3);
            readModeLayout1.setOnClickListener(readModeClickListener);
            readModeLayout2.setOnClickListener(readModeClickListener);
            readModeLayout3.setOnClickListener(readModeClickListener);
            // performClick runs readModeClickListener, which highlights the saved mode and applies
            // it again.
            switch (comicSetting.getReadMode()) {
                default:
                    readModeLayout1.performClick();
                    break;
                case 1:
                    readModeLayout2.performClick();
                    break;
                case 2:
                    readModeLayout3.performClick();
                    break;
            }
            // Size changes apply at once but are saved only through the image size switch.
            sbImageSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        float factor = Math.abs(progress / 100f);
                        readerAdapter.setImageSizeFactor(factor);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Brightness applies while dragging; its sign is dropped, and it is saved when the
            // drag ends.
            seekbarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    if (b) {
                        float factor = Math.abs(i / 100f);
                        setMaskAlpha(factor);
                        comicSetting.setBrightnessFactor(factor);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    ComicSettingCache.saveComicSetting(comicSetting);
                }
            });
            settingSheet.addContentView(layout);
            settingSheet.setOnBottomSheetShowListener(this::resetBarsAfterSetting);
            settingSheet.setOnDismissListener(this::onSettingSheetDismissed);
        }
        // No dim behind the sheet, so brightness and size changes can be seen on the pages while
        // adjusting.
        settingSheet.getWindow().setDimAmount(0f);
        settingSheet.show();
    }

    /**
     * Placeholder rows have no link. appendPrefetchedChapter and markLoadFailed find them by that,
     * and readerAdapterClickListener retries from a tap on one.
     */
    private void appendPlaceholder(PlayDetail detail) {
        if (EmptyUtil.isNotEmpty(detail.getComics().getNextLink())) {
            Episode missLastEpi = new Episode();
            missLastEpi.setName("正在加载下一章内容, 请稍后");
            readerAdapter.addData(missLastEpi);
        } else {
            Episode lastEpi = new Episode();
            lastEpi.setName("已阅读到最后章节!");
            readerAdapter.addData(lastEpi);
        }
    }

    /**
     * Order of checks: web-rendered hosts, then the fan.qie prefix, the ZMH API prefix, Mwai
     * origins, and finally Jsoup with the site's WebParse. Web loads clear imagesLoading in
     * loadUrlInWeb, the others here, so the coming result is accepted.
     */
    public void loadCurrentChapter() {
        currentDetail = null;
        showLoading2();
        if (isDirectUrl(currentUrl)) {
            loadUrlOnUiThread(currentUrl, null);
            return;
        }
        imagesLoading = false;
        Observable observable;
        String origin = HttpParamUtil.getOrigin(currentUrl);
        if (currentUrl.startsWith("http://fan.qie/")) {
            observable = fetchFanQie(currentUrl);
        } else if (currentUrl.startsWith(ApiComic.ZMH_API)) {
            observable = fetchZmh(currentUrl);
        } else if (Api.MWAI_HOSTS.contains(origin)) {
            observable = fetchMwai(currentUrl);
        } else {
            observable = JsoupUtils.fetchDocument(currentUrl).flatMap(this::parseDocument);
        }
        subscribeDetail(observable);
    }

    protected void initLoadDataAgain() {
    }

    /**
     * Does nothing when there is no next link or one is already loading. A web-rendered next page
     * comes back through onHtmlReceived, which sends it to subscribePrefetch because loadingNext
     * is set.
     */
    private void loadNextChapter() {
        if (currentDetail == null) return;
        final String nextLink1 = getNextLink();
        if (EmptyUtil.isEmpty(nextLink1) || loadingNext)
            return; // 已经到达最后一章或正在加载下一章
        checkAndShowAdRewardDialog();
        loadingNext = true;
        if (isDirectUrl(nextLink1)) {
            loadUrlOnUiThread(nextLink1, null);
        } else {
            Observable observable;
            String origin = HttpParamUtil.getOrigin(nextLink1);
            if (nextLink1.startsWith("http://fan.qie/")) {
                observable = fetchFanQie(nextLink1);
            } else if (nextLink1.startsWith(ApiComic.ZMH_API)) {
                observable = fetchZmh(nextLink1);
            } else if (Api.MWAI_HOSTS.contains(origin)) {
                observable = fetchMwai(nextLink1);
            } else {
                observable = JsoupUtils.fetchDocument(nextLink1).flatMap(document -> parsePrefetchDocument(nextLink1, document));
            }
            subscribePrefetch(observable);
        }
    }

    /**
     * Saves the chapter and page under the first visible row; header rows map to no chapter and
     * save nothing. With obtainLock true the write runs on the calling thread, as onDestroy needs;
     * otherwise it runs on RxJava's single-thread scheduler, one save at a time.
     */
    private void saveReadRecord(boolean obtainLock) {
        int position = findDetailIndex(currentPosition);
        if (position < 0) return;
        PlayDetail detail = loadedDetails.get(position);
        if (detail == null) return;
        if (readRecord == null) {
            readRecord = new ComicReadRecord();
            readRecord.setComicName(comicTitle.replaceAll("\\s", ""));
            readRecord.setComicLink(animeLink);
        }
        if (readerAdapter != null) {
            Episode episode = readerAdapter.getItemOrNull(currentPosition);
            if (episode != null) {
                readRecord.setPage(episode.getNumber());
            }
        }
        readRecord.setEpisodeLink(detail.getPlayLink());
        readRecord.setEpisodeTitle(detail.getNumber());
        if (EmptyUtil.isNotEmpty(detail.getEpisodes()) && EmptyUtil.isNotEmpty(detail.getEpisodes().get(0))) {
            // The total page count is what the resume check in subscribeDetail compares against a
            // new load.
            readRecord.setTotalPage(detail.getEpisodes().get(0).size());
        }
        if (obtainLock) {
            try {
                Utils.getDaoSession().getComicReadRecordDao().insertOrReplace(readRecord);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Disposable disposable = Completable
                    .fromAction(this::saveRecordToDb).subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(ComicsReadActivity::onSaveSuccess, ComicsReadActivity::onSaveError);
            compositeDisposable.add(disposable);
        }
    }

    /**
     * A row belongs to a chapter when that chapter's page at the row's number has the same link.
     * Page 4 with link L matches the chapter whose list element 3 has link L. Rows without a
     * number belong to none.
     */
    private PlayDetail getDetailAt(int position) {
        if (readerAdapter == null) return null;
        Episode episode = readerAdapter.getItemOrNull(position);
        if (episode == null || episode.getNumber() == null) return null;
        for (int i = loadedDetails.size() - 1; i >= 0; i--) {
            List<Episode> episodes = loadedDetails.get(i).getEpisodes().get(0);
            if (episodes.size() >= episode.getNumber()) {
                Episode item = episodes.get(episode.getNumber() - 1);
                if (item != null && item.getNumber() != null && item.getLink().equals(episode.getLink())) {
                    return loadedDetails.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Same matching as getDetailAt but returns the index in loadedDetails, skipping pages with
     * empty links; -1 means no chapter.
     */
    private int findDetailIndex(int position) {
        if (readerAdapter == null) return -1;
        Episode episode = readerAdapter.getItemOrNull(position);
        if (episode == null || episode.getNumber() == null) return -1;
        for (int i = loadedDetails.size() - 1; i >= 0; i--) {
            List<Episode> episodes = loadedDetails.get(i).getEpisodes().get(0);
            if (episodes.size() >= episode.getNumber()) {
                Episode item = episodes.get(episode.getNumber() - 1);
                if (item != null && item.getNumber() != null && !EmptyUtil.isEmpty(item.getLink())) {
                    if (item.getLink().equals(episode.getLink())) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    private void resetBarsAfterMenu() {
        hideBars(false);
        BarUtils.setStatusBarColor(this, Color.parseColor("#17181F"));
    }

    private void onMenuSheetDismissed(DialogInterface dialog) {
        setFullScreen(true);
        BarUtils.setStatusBarColor(this, QMUIResHelper.getAttrColor(Utils.getContext(), R.attr.top_background));
    }

    /**
     * Reports the chapter under the first visible row; on success onReportSuccess flags the
     * history as changed.
     */
    private void reportReadProgress() {
        PlayDetail detail = getDetailAt(currentPosition);
        if (detail == null) return;
        UseCase.get(UserService.class).addHistory(comicTitle,//作品名
                cover,
                animeLink,
                detail.getNumber(), detail.getPlayLink(), true)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReportSuccess, Throwable::printStackTrace);
    }

    @Override
    public void startActivity2(@NonNull Intent intent) {
        startActivity(intent);
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    /**
     * The loading panel stays up for another 500 ms after the pages are set.
     */
    public void scheduleHideLoading() {
        if (mRecyclerView == null) return;
        mRecyclerView.postDelayed(this::hideLoading3, 500);
    }

    /**
     * Scrolls by four fifths of the display height, so a fifth of the old view stays visible: 2000
     * px gives 1600 px.
     */
    private void scrollPage(boolean up) {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        int height = point.y;
        height = height - height / 5;
        mRecyclerView.smoothScrollBy(0, up ? -height : height);
    }

    /**
     * Does nothing when the top bar is already hidden. The top slides up and the bottom slides
     * down by their own height and are left invisible; with loadLayout true full screen returns
     * 250 ms later.
     */
    protected void hideBars(boolean loadLayout) {
        if (!rl_top.isShown()) return;
        Animation hiddenActionBar = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1.0f);
        hiddenActionBar.setDuration(300);
        Animation hiddenActionBar2 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f);
        hiddenActionBar2.setDuration(300);
        rl_top.startAnimation(hiddenActionBar);
        rl_top.setVisibility(View.INVISIBLE);
        rl_bottom.startAnimation(hiddenActionBar2);
        rl_bottom.setVisibility(View.INVISIBLE);
        if (!loadLayout) return;
        rl_top.postDelayed(new Runnable() {
            @Override
            public void run() {
                setFullScreen(true);
            }
        }, 250);
    }

    /**
     * Slides both bars back in and leaves full screen so the system bars show with them.
     */
    protected void showBars() {
        Animation showActionBar = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        showActionBar.setDuration(300);
        Animation showActionBar2 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        showActionBar2.setDuration(300);
        rl_bottom.startAnimation(showActionBar);
        rl_bottom.setVisibility(View.VISIBLE);
        rl_top.startAnimation(showActionBar2);
        rl_top.setVisibility(View.VISIBLE);
        setFullScreen(false);
    }

    protected void toggleBars() {
        if (rl_top.isShown()) {
            hideBars(true);
        } else {
            showBars();
        }
    }

    /**
     * A web view that already exists is only resumed, since hideLoading3 pauses it. A new one is
     * 1x1 inside the root, blocks network images, cancels on SSL errors and runs an extraction
     * script once progress reaches 100. Scripts report back through the didi_control JsInterface
     * built around this activity.
     */
    private void initAgentWeb(boolean loadLayout) {
        if (agentWeb != null) {
            agentWeb.getWebCreator().getWebView().onResume();
            agentWeb.getWebCreator().getWebView().resumeTimers();
            return;
        }
        try {
            agentWeb = AgentWeb.with(this)
                    .setAgentWebParent(fl_parent, new FrameLayout.LayoutParams(1, 1))
                    .closeIndicator()
                    .setOpenOtherPageWays(DefaultWebClient
                            .OpenOtherPageWays.ASK)
                    .setAgentWebWebSettings(new AbsAgentWebSettings() {
                        @Override
                        protected void bindAgentWebSupport(AgentWeb agentWeb) {
                            mAgentWeb = agentWeb;
                        }

                        @Override
                        public IAgentWebSettings toSetting(WebView webView) {
                            IAgentWebSettings settings = super.toSetting(webView);
                            settings.getWebSettings().setBlockNetworkImage(true);
                            return settings;
                        }
                    })
                    .setWebViewClient(new WebViewClient() {

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            LogUtils.debug(description + "-- error code " + errorCode + " of " + failingUrl);
                        }

                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                            handler.cancel();
                        }

                        @Override
                        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                            String url = request.getUrl().toString();
                            LogUtils.debug("shouldOverrideUrlLoading:" + url);
                            try {
                                // One script from the LABI host is answered from a bundled asset
                                // rather than the network.
                                if (url.startsWith(ApiComic.LABI_HOST) && url.contains("cms.min.js")) {
                                    return new WebResourceResponse("text/js", "UTF-8", AssetsBase64Reader.readAsStream(Utils.getContext(), "labi/cms.png"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return super.shouldInterceptRequest(view, request);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            LogUtils.debug("shouldOverrideUrlLoading:" + url);
                            if (url.startsWith("intent") || url.startsWith("youku")) {
                                return false;
                            }
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    })
                    .setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                            return super.onJsAlert(view, url, message, result);
                        }

                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            super.onProgressChanged(view, newProgress);
                            LogUtils.debug("onProgressChanged:" + newProgress);
                            // The extraction script runs only while no chapter has been accepted
                            // for this load, since progress can reach 100 more than once.
                            if (newProgress >= 100) {
                                if (imagesLoading) return;
                                LogUtils.debug("执行html js了，newProgress:" + newProgress);
                                if (animeLink.startsWith(Api.MANHUAREN_HOST)) {
                                    // On MANHUAREN pages the script reports ERROR_PAY for a pay
                                    // wall, or "images joined by commas#previous href#next href",
                                    // which buildDetailFromHtml splits.
                                    executeJs("javascript: if(document.getElementsByClassName('win-pay-title').length>0){didi_control.getHtml('ERROR_PAY');};var btns = document.getElementsByClassName('view-bottom-bar-item');var prev = btns[0].href; var next = btns.length>=4?btns[3].href:btns[1].href; var data = newImgs.join() + '#' + prev + '#' + next; didi_control.getHtml(data);");
                                } else {
                                    executeJs("javascript:window.didi_control.getHtml(document.getElementsByTagName('html')[0].innerHTML);");
                                }
                            }
                        }
                    })
                    .addJavascriptInterface("didi_control", new JsInterface(this))
                    .createAgentWeb()
                    .ready()
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
            // When creating the web view fails with a message about webview, the user is told to
            // update the WebView and the reader closes.
            if (e.getMessage() != null && e.getMessage().contains("webview")) {
                Toast.makeText(this, "系统WebView组件异常, 请到google play或其他市场搜索WebView进行更新!", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Shows the failure state with the fail icon and switch-source button, and makes the panel a
     * retry button.
     */
    private void showLoadError() {
        if (mRecyclerView == null) {
            return;
        }
        ll_status.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        rotateloading.stop(null);
        rotateloading.setVisibility(View.GONE);
        tv_hint.setVisibility(View.VISIBLE);
        tv_hint.setText("加载失败, 可点击重试");
        iv_fail.setVisibility(View.VISIBLE);
        switchSourceButton.setVisibility(View.VISIBLE);
        ll_status.setOnClickListener(this::onRetryClick);
    }

    /**
     * Reveals the pages, hides the status panel and stops and pauses the web view, so it does no
     * work between loads.
     */
    private void hideLoading3() {
        if (mRecyclerView == null) return;
        mRecyclerView.setVisibility(View.VISIBLE);
        rotateloading.stop(null);
        rotateloading.setVisibility(View.GONE);
        tv_hint.setVisibility(View.GONE);
        iv_fail.setVisibility(View.GONE);
        ll_status.setOnClickListener(null);
        switchSourceButton.setVisibility(View.GONE);
        ll_status.setVisibility(View.GONE);
        if (agentWeb != null) {
            agentWeb.getWebCreator().getWebView().stopLoading();
            agentWeb.getWebCreator().getWebView().onPause();
        }
    }

    /**
     * Builds the API URL from the link's origin, a fixed path and the link's last path segment,
     * e.g. a link ending /123 gives origin + /api/comic/image/123?page_size=1000. On failure
     * fallbackOnError retries on another host.
     */
    private Observable<PlayDetail> fetchMwai(String link1) {
        String[] split = link1.split("/");
        String fd = ComicSettingCache.getLineUrl();
        String url = HttpParamUtil.getOrigin(link1) + "/api/comic/image/" + split[split.length - 1];
        if (!url.contains("?page_size")) {
            url = url + "?page_size=1000";
        }
        String path = HttpParamUtil.getRequestPath(link1);
        return UseCase.get(MwaiService.class).getImageResult(url).map(imageResult -> buildMwaiDetail(link1, fd, path, imageResult)).onErrorResumeNext(t -> fallbackOnError(link1, t));
    }

    /**
     * The response already holds the pages; fillDetailLinks adds names and neighbours.
     */
    private Observable<PlayDetail> fetchFanQie(String link1) {
        return UseCase.get(OtherService.class).getPlayDetail(link1).map(playDetail -> fillDetailLinks(link1, playDetail));
    }

    private Observable<PlayDetail> fetchZmh(String link1) {
        return UseCase.get(ZMHService.class).getZmhComicInfo(link1).flatMap(baseZMH -> buildZmhDetail(link1, baseZMH));
    }

    /**
     * The chapter number is the API's title, and neighbours come from an exact link match in the
     * catalog; with no match the index stays 0.
     */
    private Observable<PlayDetail> buildZmhDetail(String link1, BaseBean<ComicInfo> baseZMH) throws Throwable {
        PlayDetail detail = new PlayDetail();
        detail.setPlayLink(link1);
        List<Episode> episodeList = new ArrayList<>();
        detail.setNumber(baseZMH.getData().getData().getTitle());
        for (String pageUrl : baseZMH.getData().getData().getPage_url()) {
            Episode episode = new Episode();
            episode.setLink(pageUrl);
            episodeList.add(episode);
        }
        if (episodeList.size() > 0)
            for (int i = 0; i < episodeList.size(); i++) {
                episodeList.get(i).setName(detail.getNumber() + " " + (i + 1) + "/" + episodeList.size());
                episodeList.get(i).setNumber(i + 1);
                episodeList.get(i).setTotal(episodeList.size());
            }
        detail.setEpisode(episodeList);
        List<Episode> episodes = animeDetail.getEpisodes().get(0);
        int index = 0;
        if (EmptyUtil.isNotEmpty(episodes)) {
            for (int i = 0; i < episodes.size(); i++) {
                if (episodes.get(i).getLink().equals(link1)) {
                    index = i;
                    break;
                }
            }
        }
        PlayDetail.Comics comics = new PlayDetail.Comics();
        if (index > 0) comics.setPreviousLink(episodes.get(index - 1).getLink());
        if (index < episodes.size() - 1) comics.setNextLink(episodes.get(index + 1).getLink());
        detail.setComics(comics);
        return Observable.just(detail);
    }

    private void resetBarsAfterSetting() {
        hideBars(false);
        BarUtils.setStatusBarColor(this, Color.parseColor("#17181F"));
    }

    private void onSettingSheetDismissed(DialogInterface dialog) {
        setFullScreen(true);
        BarUtils.setStatusBarColor(this, QMUIResHelper.getAttrColor(Utils.getContext(), R.attr.top_background));
    }

    /**
     * ERROR_PAY marks a pay-walled chapter and stops here. The web view's current URL picks the
     * parser, and loadingNext decides whether the result is appended or replaces the list.
     */
    private void onHtmlReceived(String html) {
        if (html.equals("ERROR_PAY")) {
            ToastComponent.showError("遇到漫画人源付费章节,资源获取失败.请换源后阅读！");
            return;
        }
        if (agentWeb == null) return;
        String webUrl = agentWeb.getWebCreator().getWebView().getUrl();
        Observable observable;
        if (EmptyUtil.isNotEmpty(webUrl) && webUrl.startsWith(Api.MANHUAREN_HOST)) {
            String fWebUrl = webUrl;
            observable = Observable.just(html).flatMap(s -> buildDetailFromHtml(fWebUrl, s));
        } else {
            observable = Observable.just(html).flatMap(s -> parseWebDetail(webUrl, html, s));
        }
        if (loadingNext) {
            subscribePrefetch(observable);
        } else {
            subscribeDetail(observable);
        }
    }

    /**
     * Finds the parser from the page URL in s and parses the html; a missing URL or an unknown
     * site becomes an error.
     */
    private static ObservableSource parseWebDetail(String s, String html, String s1) throws Throwable {
        if (EmptyUtil.isEmpty(s)) {
            return Observable.error(new NullPointerException("地址异常！"));
        }
        WebParse parse = WebParse.getInstance(s);
        if (parse == null) {
            return Observable.error(new NullPointerException("地址异常: " + s));
        }
        Document document = Jsoup.parse(html);
        return Observable.just(parse.playData(document));
    }

    /**
     * The chapter number is the last digit run before the first "-" of the path: a path
     * "/m12345-p2/" gives 12345. Neighbour hrefs of the form javascript:pushHistory('...') become
     * host plus path; anything else, or one with "-end", means no neighbour.
     */
    private static ObservableSource buildDetailFromHtml(String webUrl, String html) throws Throwable {
        String[] split = html.split("#");
        PlayDetail detail2 = new PlayDetail();
        String[] pages = split[0].split(",");
        detail2.setPlayLink(webUrl);
        List<Episode> episodeList2 = new ArrayList<>();
        String num = webUrl.replace(Api.MANHUAREN_HOST, "").replace("/", "").split("-")[0];
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(num);
        while (matcher.find()) {
            detail2.setNumber("第" + matcher.group() + "话");
        }
        for (int j = 0; j < pages.length; j++) {
            Episode episode = new Episode();
            episode.setLink(pages[j]);
            episode.setName(detail2.getNumber() + " " + (j + 1) + "/" + pages.length);
            episode.setNumber(j + 1);
            episode.setTotal(pages.length);
            episodeList2.add(episode);
        }
        detail2.setEpisode(episodeList2);
        String previous = split[1];
        String next = split[2];
        if (previous.contains("pushH") && !previous.contains("-end")) {
            previous = Api.MANHUAREN_HOST + previous.replace("javascript:pushHistory('", "").replace("');", "");
        } else {
            previous = null;
        }
        if (next.contains("pushH") && !next.contains("-end")) {
            next = Api.MANHUAREN_HOST + next.replace("javascript:pushHistory('", "").replace("');", "");
        } else {
            next = null;
        }
        detail2.setComics(new PlayDetail.Comics(previous, next));
        return Observable.just(detail2);
    }

    /**
     * A long press on a catalog chapter loads its pages from the chapter's source and downloads
     * them through ComicDownloadService; pages that only a web view renders cannot be downloaded.
     */
    private boolean onSwitchItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        Episode chapter = (Episode) adapter.getItem(position);
        String link1 = chapter.getLink();
        if (isDirectUrl(link1)) {
            ToastComponent.showError("该漫画源不支持下载");
            return true;
        }
        Observable<PlayDetail> observable;
        if (link1.startsWith("http://fan.qie/")) {
            observable = fetchFanQie(link1);
        } else if (link1.startsWith(ApiComic.ZMH_API)) {
            observable = fetchZmh(link1);
        } else if (Api.MWAI_HOSTS.contains(HttpParamUtil.getOrigin(link1))) {
            observable = fetchMwai(link1);
        } else {
            observable = JsoupUtils.fetchDocument(link1).map(document -> WebParse.getInstance(link1).playData(document));
        }
        compositeDisposable.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(detail -> {
                    List<String> urls = new ArrayList<>();
                    for (Episode page : detail.getEpisodes().get(0)) {
                        urls.add(page.getLink());
                    }
                    ComicDownloadManager manager = ComicDownloadManager.getInstance(this);
                    // The downloader is set up with this activity each time before a chapter's
                    // page URLs are queued.
                    manager.init(this);
                    manager.startDownload(comicTitle, chapter.getName(), link1, urls);
                    ToastComponent.showInfo("已加入下载: " + chapter.getName());
                }, t -> ToastComponent.showError("下载失败, 章节加载失败")));
        return true;
    }

    /**
     * Loads the tapped catalog chapter from scratch, resetting the same chapter state as
     * onPreviousClick.
     */
    private void onSwitchItemClick(BaseQuickAdapter adapter, View view, int position) {
        Episode episode = switchAdapter.getItem(position);
        if (episode == null) return;
        menuSheet.dismiss();
        currentUrl = episode.getLink();
        if (requestDisposable != null) requestDisposable.dispose();
        loadingNext = false;
        prefetchedDetail = null;
        loadedDetails.clear();
        loadCurrentChapter();
    }

    /**
     * Web view calls must run on the main thread; this wraps loadUrlInWeb.
     */
    private void loadUrlOnUiThread(String link, @Nullable String scriptJs) {
        runOnUiThread(() -> loadUrlInWeb(link, scriptJs));
    }

    /**
     * Does nothing once the activity is finishing. It creates or resumes the web view and clears
     * imagesLoading so the coming HTML is accepted.
     */
    private void loadUrlInWeb(String link, @Nullable String scriptJs) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        initAgentWeb(true);
        if (agentWeb == null || EmptyUtil.isEmpty(link)) return;
        imagesLoading = false;
        if (EmptyUtil.isEmpty(scriptJs)) {
            agentWeb.getUrlLoader().loadUrl(link);
        } else {
            agentWeb.getUrlLoader().loadUrl(link, new Map<String, String>() {
                @Override
                public int size() {
                    return 0;
                }

                @Override
                public boolean isEmpty() {
                    return false;
                }

                @Override
                public boolean containsKey(@Nullable Object key) {
                    return false;
                }

                @Override
                public boolean containsValue(@Nullable Object value) {
                    return false;
                }

                @Nullable
                @Override
                public String get(@Nullable Object key) {
                    return scriptJs;
                }

                @Nullable
                @Override
                public String put(String key, String value) {
                    return null;
                }

                @Nullable
                @Override
                public String remove(@Nullable Object key) {
                    return null;
                }

                @Override
                public void putAll(@NonNull Map<? extends String, ? extends String> from) {

                }

                @Override
                public void clear() {

                }

                @NonNull
                @Override
                public Set<String> keySet() {
                    return new HashSet<>();
                }

                @NonNull
                @Override
                public Collection<String> values() {
                    return new ArrayList<>();
                }

                @NonNull
                @Override
                public Set<Entry<String, String>> entrySet() {
                    return new HashSet<>();
                }
            });
        }
    }

    /**
     * Choosing the current domain while pages are loaded just closes the sheet. Otherwise the
     * global domain and the preload manager are updated, and a current link on another origin is
     * rewritten to the new origin and reloaded.
     */
    private void showDomainSwitch(View v) {
        if (domainSwitchSheet == null) {
            domainSwitchSheet = new DomainSwitchBottomSheet(getActivity(), Api.MWAI_DOMAINS, new DomainAdapter.OnDomainClickListener() {
                @Override
                public void onDomainClick(DomainInfo domain, int position) {
                    String requestUrl = domain.getUrl();
                    if (Utils.DOMAIN.equals(requestUrl) && !loadedDetails.isEmpty()) {
                        ToastComponent.showInfo("已是该域名!");
                        domainSwitchSheet.dismiss();
                        return;
                    }
                    Utils.DOMAIN = requestUrl;
                    preloadManager.setBaseUrl(Utils.DOMAIN);

                    if (!currentUrl.startsWith(HttpParamUtil.getOrigin(Utils.DOMAIN))) {
                        currentUrl = currentUrl.replace(HttpParamUtil.getOrigin(currentUrl), HttpParamUtil.getOrigin(Utils.DOMAIN));
                        loadedDetails.clear();
                        // A next chapter still coming from the old line is dropped, or it would stand in for this chapter.
                        if (requestDisposable != null) requestDisposable.dispose();
                        loadingNext = false;
                        loadCurrentChapter();
                    } else {
                        loadedDetails.clear();
                        loadNextChapter();
                    }
                    domainSwitchSheet.dismiss();
                }
            });
            domainSwitchSheet.setOnBottomSheetShowListener(this::resetBarsAfterDomain);
            domainSwitchSheet.setOnDismissListener(this::onDomainSheetDismissed);
        }
        domainSwitchSheet.show();
    }

    private void onDomainSheetDismissed(DialogInterface dialog) {
        setFullScreen(true);
        BarUtils.setStatusBarColor(this, QMUIResHelper.getAttrColor(Utils.getContext(), R.attr.top_background));
    }

    private void resetBarsAfterDomain() {
        hideBars(false);
        BarUtils.setStatusBarColor(this, Color.parseColor("#17181F"));
    }

    /**
     * True once a chapter result has been accepted for the current load; each new load clears it,
     * so repeated web-view completions are not added twice.
     */
    private boolean imagesLoading = false;

    /**
     * Hides the pages and shows the spinning status panel; the panel is not clickable in this
     * state.
     */
    public void showLoading2() {
        if (mRecyclerView == null) return;
        mRecyclerView.setVisibility(View.GONE);
        rotateloading.setVisibility(View.VISIBLE);
        tv_hint.setVisibility(View.VISIBLE);
        tv_hint.setText("加载中, 请稍后...");
        rotateloading.setStart(true);
        rotateloading.start();
        iv_fail.setVisibility(View.GONE);
        switchSourceButton.setVisibility(View.GONE);
        ll_status.setOnClickListener(null);
        ll_status.setVisibility(View.VISIBLE);
    }

    /**
     * A full disk gets a message; every save error is also logged.
     */
    private static void onSaveError(Throwable t) throws Throwable {
        if (t instanceof SQLiteFullException) {
            ToastComponent.showError("手机存储空间已满, 无法保存阅读记录");
        }
        t.printStackTrace();
    }

    private static void onSaveSuccess() throws Throwable {
    }

    private void saveRecordToDb() throws Throwable {
        Utils.getDaoSession().getComicReadRecordDao().insertOrReplace(readRecord);
    }

    /**
     * Finds the chapter's position in the catalog by matching its request path as a link suffix;
     * used to scroll the catalog grid to it.
     */
    private int indexOfDetail(PlayDetail detail) {
        if (detail == null) return -1;
        String path = HttpParamUtil.getRequestPath(detail.getPlayLink());
        for (int i = 0; i < animeDetail.getEpisodes().get(0).size(); i++) {
            if (animeDetail.getEpisodes().get(0).get(i).getLink().endsWith(path)) return i;
        }
        return -1;
    }

    /**
     * Turning the switch on saves the adapter's current mode as the default; turning it off saves
     * the start-up mode back.
     */
    private void onReadModeChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            comicSetting.setReadMode(readerAdapter.getReaderMode());
        } else {
            comicSetting.setReadMode(originalReadMode);
        }
        ComicSettingCache.saveComicSetting(comicSetting);
    }

    private int originalReadMode = 0;
    private float originalImageSize = 1.0f;
    /**
     * Once a chapter has been prefetched, the next link comes from it instead of from the first
     * loaded chapter.
     */
    private String getNextLink() {
        String nextLink = currentDetail.getComics().getNextLink();

        if (prefetchedDetail != null) {
            nextLink = prefetchedDetail.getComics().getNextLink();
        }
        return nextLink;
    }

    /**
     * Renames the trailing placeholder into the new chapter's header, or adds a header when the
     * last row is a page. Then it appends the pages and a new placeholder, so each chapter is
     * preceded by a header row.
     */
    private void appendPrefetchedChapter(boolean jump) {
        if (prefetchedDetail == null) return;
        Episode lastEpi2 = readerAdapter.getItemOrNull(readerAdapter.getItemCount() - 1);
        if (EmptyUtil.isEmpty(lastEpi2.getLink())) {
            lastEpi2.setName(prefetchedDetail.getNumber());//设置成预取的章节的章节标题
            readerAdapter.notifyItemChanged(readerAdapter.getItemCount() - 1);
        } else {
            Episode episode = new Episode();
            episode.setName(prefetchedDetail.getNumber());//设置成预取的章节的章节标题
            readerAdapter.addData(episode);
        }
        if (jump) {
            mRecyclerView.scrollToPosition(readerAdapter.getItemCount() - 1);
        }
        readerAdapter.addData(prefetchedDetail.getEpisodes().get(0));
        appendPlaceholder(prefetchedDetail);
    }

    /**
     * Only one prefetch runs at a time: an unfinished one is cancelled, and the new subscription
     * is kept so chapter switches can cancel it.
     */
    private void subscribePrefetch(Observable observable) {
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
            LogUtils.debug("parsePrefetchData: 取消了上一次未完成的请求");
        }
        observable.compose(bindToLifecycle())
                .retryWhen(new MyRetryWithDelay(1, 1)).subscribe(new BaseObserve<PlayDetail>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        ComicsReadActivity.this.requestDisposable = disposable;
                    }

                    @Override
                    public void onNext(PlayDetail playDetail) {
                        if (mRecyclerView == null) return;
                        // For web-rendered sources a result is ignored once one has been accepted
                        // for this load.
                        if (EmptyUtil.isEmpty(playDetail.getEpisodes()) || (isDirectUrl(currentUrl) && imagesLoading))
                            return;
                        imagesLoading = true;
                        LogUtils.debug("prefetchImage parsePrefetchData into");
                        prefetchedDetail = playDetail;
                        loadedDetails.add(prefetchedDetail);
                        // When this is the only loaded chapter, such as after the domain switch
                        // cleared the list, it is shown like a fresh load instead of being
                        // appended.
                        if (loadedDetails.size() == 1) {
                            currentDetail = prefetchedDetail;
                            prefetchedDetail = null;
                            readerAdapter.replaceData(currentDetail.getEpisodes().get(0));
                            updateSlider(0);
                            scheduleHideLoading();
                        } else {
                            appendPrefetchedChapter(false);
                        }
                        // loadingNext stays set for 500 ms more, so scroll callbacks caused by the
                        // new rows do not start another load at once.
                        mRecyclerView.postDelayed(() -> loadingNext = false, 500);
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (mRecyclerView == null) return;
                        // While the pages are still hidden the full error panel is shown;
                        // otherwise the failure is shown on the placeholder row and loading may be
                        // tried again.
                        if (mRecyclerView.getVisibility() != View.VISIBLE) {
                            showPlayError();
                        } else {
                            mRecyclerView.postDelayed(() -> loadingNext = false, 500);
                            markLoadFailed();
                        }
                    }
                });
    }

    @Nullable
    private Disposable requestDisposable;

    /**
     * Changes only a trailing placeholder row, so the reader can tap it to retry.
     */
    private void markLoadFailed() {
        Episode lastEpi2 = readerAdapter.getItemOrNull(readerAdapter.getItemCount() - 1);
        if (lastEpi2 != null && EmptyUtil.isEmpty(lastEpi2.getLink())) {
            lastEpi2.setName("加载失败, 请点击重试!");
            readerAdapter.notifyItemChanged(readerAdapter.getItemCount() - 1);
        }
    }

    /**
     * Picks the parser from the next link itself, not from currentUrl.
     */
    private static ObservableSource parsePrefetchDocument(String nextLink1, Document doc) throws Throwable {
        return Observable.just(WebParse.getInstance(nextLink1).playData(doc));
    }

    /**
     * Picks the parser from currentUrl; an unknown site becomes an error that shows the error
     * panel.
     */
    private ObservableSource parseDocument(Document doc) throws Throwable {
        WebParse parse = WebParse.getInstance(currentUrl);
        if (parse == null) {
            return Observable.error(new Exception("加载失败!"));
        }
        PlayDetail detail = parse.playData(doc);
        return Observable.just(detail);
    }

    /**
     * JavaScript interface calls arrive off the main thread, so the HTML is handled on the UI
     * thread, and only while the web view exists.
     */
    @Override
    public void onTitleChanged(String newTitle) {
        LogUtils.debug("获取到html内容了" + newTitle);
        if (agentWeb == null) return;
        runOnUiThread(() -> onHtmlReceived(newTitle));
    }

    @Override
    public DiBaseActivity getActivity() {
        return this;
    }

    /**
     * Puts the catalog in ascending order before loading, since previous and next links are taken
     * from neighbouring entries.
     */
    @Override
    public void showDetail(AnimeDetail animeDetail) {
        this.animeDetail = animeDetail;
        if (EmptyUtil.isNotEmpty(animeDetail.getEpisodes()) && !animeDetail.isAscending()) {
            Collections.reverse(animeDetail.getEpisodes().get(0));
            // The detail is shared through AnimeConfig's cache: mark it, so the next reader does not reverse it back.
            animeDetail.setAscending(true);
        }
        loadCurrentChapter();
    }

    /**
     * Logs the failure and retries on the alternate host; once no alternate is left the error is
     * passed on.
     */
    private ObservableSource fallbackOnError(String link1, Throwable t) throws Throwable {
        t.printStackTrace();
        String switchUrl = HandleRequestError.switchToAlternateHost(link1);
        if (EmptyUtil.isNotEmpty(switchUrl)) {
            return fetchMwai(switchUrl);
        }
        return Observable.error(t);
    }

    /**
     * Closes the reader.
     */
    @OnClick(2131427900)
    void onClick(View view) {
        finish();
    }

    /**
     * Needs the catalog to be loaded. The sheet is built once; each opening highlights the chapter
     * on screen and scrolls the three-column grid to it.
     */
    @OnClick(2131428036)
    void openMenu() {
        if (animeDetail == null) {
            ToastComponent.showError("未获取到漫画信息！");
            return;
        }
        if (EmptyUtil.isEmpty(animeDetail.getEpisodes())) {
            ToastComponent.showError("未获取到章节信息！");
            return;
        }
        if (menuSheet == null) {
            menuSheet = new QMUIBottomSheet(this);
            menuSheet.getBehavior().setAllowDrag(true);
            View layout = LayoutInflater.from(this).inflate(R.layout.layout_bottom_grid, null);
            menuRecyclerView = layout.findViewById(R.id.recyclerView);
            TextView tvTitle = layout.findViewById(R.id.tv_title);
            ExpandableTextView tvType = layout.findViewById(R.id.tv_type);
            tvTitle.setText(comicTitle);
            tvType.setContent(animeDetail.getIntro());
            menuRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            switchAdapter = new SwitchComicItemAdapter(animeDetail.getEpisodes().get(0), "", comicTitle);
            switchAdapter.setOnItemClickListener(this::onSwitchItemClick);
            switchAdapter.setOnItemLongClickListener(this::onSwitchItemLongClick);
            menuRecyclerView.setAdapter(switchAdapter);
            menuSheet.addContentView(layout);
            menuSheet.setOnBottomSheetShowListener(this::resetBarsAfterMenu);
            menuSheet.setOnDismissListener(this::onMenuSheetDismissed);
        }
        PlayDetail detail = getDetailAt(currentPosition);
        if (detail != null) {
            switchAdapter.setCurrentLink(detail.getPlayLink());
        }
        int index = indexOfDetail(detail);
        GridLayoutManager gridLayoutManager = (GridLayoutManager) menuRecyclerView.getLayoutManager();
        if (gridLayoutManager != null && index >= 0) {
            gridLayoutManager.scrollToPositionWithOffset(index, 0);
        }
        menuSheet.show();
    }

    /**
     * A tap of at most 200 ms, moving less than the slop on both axes while the list is idle, is
     * read by screen thirds. On a 2400 px screen a third is 800: y 500 scrolls up, 1200 toggles
     * the bars and 2000 scrolls down. Events are always passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchLocked) {
            return super.dispatchTouchEvent(event);
        }
        float y = event.getY();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
            touchDownX = event.getX();
            touchDownY = y;
        } else if (action == MotionEvent.ACTION_UP) {
            long duration = System.currentTimeMillis() - touchDownTime;
            float dx = Math.abs(event.getX() - touchDownX);
            float dy = Math.abs(y - touchDownY);
            // a short tap: the middle third toggles the bars, the upper and lower thirds scroll a page
            if (duration <= 200 && dx < touchSlop && dy < touchSlop && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                int third = ScreenUtils.getScreenHeight() / 3;
                if (y > third && y < third * 2) {
                    toggleBars();
                } else if (y <= third) {
                    scrollPage(true);
                } else {
                    scrollPage(false);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * The read record is written on this thread before the pending disposables are cleared, so the
     * last position is stored before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (preloadManager != null) {
            preloadManager.release();
        }
        if (agentWeb != null) {
            agentWeb.destroy();
        }
        saveReadRecord(true);
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.clear();
        }
        ComicDownloadManager.getInstance(this).clearTaskIds();
        super.onDestroy();
    }

    /**
     * Preloading pauses and resumes with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (preloadManager != null) {
            preloadManager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (preloadManager != null) {
            preloadManager.resume();
        }
    }

    /**
     * Saves the link of the chapter under the first visible row; with no chapter there the failure
     * is caught and nothing is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putString("currentUrl", getDetailAt(currentPosition).getPlayLink());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports reading progress each time the reader leaves the screen; any failure is only logged.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            reportReadProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables the collect button only when the presenter allows it.
     */
    @Override
    public void setFavorite(boolean data) {
        if (ll_collect == null) return;
        ll_collect.setEnabled(data);
    }

    // The reader shows no native ad, so the ad callbacks have nothing to do.
    @Override
    public void showAd(NativeUnifiedADData adData) {
    }

    @Override
    public void showEmpty() {
    }

    /**
     * Tells other screens that the history has changed.
     */
    private void onReportSuccess(BaseResp baseResp) throws Throwable {
        AnimeConfig.historyUpdated = true;
    }

    /**
     * Hosts whose pages are read through the web view rather than fetched; an empty URL is not
     * one.
     */
    private boolean isDirectUrl(String finalUrl) {
        if (EmptyUtil.isEmpty(finalUrl)) return false;
        return finalUrl.startsWith(Api.WEBVIEW_HOST) || finalUrl.startsWith(Api.WEBVIEW_MIRROR_HOST)
                || finalUrl.startsWith(Api.SCRIPT_RENDERED_HOST) || finalUrl.startsWith(Api.MANHUAREN_HOST) || finalUrl.startsWith(Api.DYNAMIC_PAGE_HOST)
                || finalUrl.startsWith(Api.JS_PAGE_HOST) || finalUrl.startsWith(Api.LAZY_PAGE_HOST)
                ||finalUrl.startsWith(ApiComic.LABI_HOST);
    }

    /**
     * Needs a catalog of at least two chapters and an exact link match. The first chapter gets
     * only a next link, the last only a previous one, and with no match there are no neighbours.
     * Pages are then named "number j/total".
     */
    private PlayDetail fillDetailLinks(String link1, PlayDetail detail2) throws Throwable {
        PlayDetail.Comics comics = new PlayDetail.Comics();
        int index = -1;
        if (this.animeDetail != null && this.animeDetail.getEpisodes().get(0).size() > 1) {
            for (int i = 0; i < animeDetail.getEpisodes().get(0).size(); i++) {
                if (animeDetail.getEpisodes().get(0).get(i).getLink().equals(link1)) {
                    index = i;
                    detail2.setNumber(animeDetail.getEpisodes().get(0).get(i).getName());
                    break;
                }
            }

            if (index != -1) {
                if (index == 0) {
                    comics.setNextLink(animeDetail.getEpisodes().get(0).get(index + 1).getLink());
                } else if (index == animeDetail.getEpisodes().get(0).size() - 1) {
                    comics.setPreviousLink(animeDetail.getEpisodes().get(0).get(index - 1).getLink());
                } else {
                    comics.setNextLink(animeDetail.getEpisodes().get(0).get(index + 1).getLink());
                    comics.setPreviousLink(animeDetail.getEpisodes().get(0).get(index - 1).getLink());
                }
            }
        }
        int j = 0;
        for (Episode episode : detail2.getEpisodes().get(0)) {
            episode.setName(detail2.getNumber() + " " + (++j) + "/" + detail2.getEpisodes().get(0).size());
        }
        detail2.setComics(comics);
        return detail2;
    }

    /**
     * Time of the last accepted retry; further taps within 1500 ms are ignored.
     */
    long lastClickTime = 0;
    /**
     * Retries the next chapter from a tap on a placeholder whose text and row name both contain
     * the loading word. It resets loadingNext, restores the loading text and stops the web view
     * before loadNextChapter.
     */
    View.OnClickListener readerAdapterClickListener = v -> {

        if (System.currentTimeMillis() - lastClickTime < 1500) {
            return;
        }
        if (readerAdapter == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_title) {
            // reload the next chapter when its placeholder is tapped
            TextView textView = (TextView) v;

            if (!textView.getText().toString().contains("加载")) return;

            Episode last2 = readerAdapter.getItem(readerAdapter.getItemCount() - 1);
            if (last2 != null && !EmptyUtil.isEmpty(last2.getName()) && last2.getName().contains("加载")) {
                lastClickTime = System.currentTimeMillis();
                ToastComponent.showSuccess("正在尝试重新加载, 请稍后!");
                loadingNext = false;
                last2.setName("正在加载下一章内容, 请稍后");
                readerAdapter.notifyItemChanged(readerAdapter.getItemCount() - 1);
                if (agentWeb != null) {
                    agentWeb.getWebCreator().getWebView().stopLoading();
                    agentWeb.getWebCreator().getWebView().onPause();
                }
                loadNextChapter();
            }
        }
    };
}
