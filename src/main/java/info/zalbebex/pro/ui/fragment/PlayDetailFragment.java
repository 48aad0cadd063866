/*
 * Shows the detail panel beside a video player: it loads an anime's detail through a model with a
 * cache fallback, then renders title, intro, per-line episode tabs and an episode list inside a
 * header above a recommendation grid. The fetch pipeline loads the user first, then marks the
 * episode whose link equals playLink, then binds the views and checks the collect state, so
 * userInfo and currentPosition are set before the UI uses them. Episode switches travel over the
 * event bus under the SWITCH_PLAY_EPISODE tag: they are posted here on taps or line changes and
 * handled in switchDataSource, which keeps the adapter selection, the selected tab and
 * currentPosition in step. Collecting, source switching and recommendation taps start network
 * calls or other activities, and every Rx subscription is bound to the fragment lifecycle.
 */
package info.zalbebex.pro.ui.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.layout.QMUIPriorityLinearLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.privenix.core.base.BaseFragment;
import com.privenix.core.eventbus.EventBus;
import com.privenix.core.eventbus.Subscriber;
import com.privenix.core.eventbus.ThreadMode;
import com.privenix.core.http.cases.base.UseCase;
import com.privenix.core.utils.LogUtils;
import com.privenix.core.utils.ReleaseUtils;
import com.privenix.core.utils.StringUtils;
import com.afollestad.materialdialogs.MaterialDialog;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.AnimeService;
import info.zalbebex.pro.http.api.service.DataCacheService;
import info.zalbebex.pro.http.api.service.UserService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.model.AnimeDetailModel;
import info.zalbebex.pro.mvp.model.entity.Anime;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.AnimeDetailCache;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.CollectResult;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.mvp.model.entity.UserInfo;
import info.zalbebex.pro.mvp.model.webs.Mangabz;
import info.zalbebex.pro.ui.activity.LoginActivity;
import info.zalbebex.pro.ui.activity.SearchActivity;
import info.zalbebex.pro.tools.activity.AgentWebActivity2;
import info.zalbebex.pro.ui.adapter.EpisodeAdapter;
import info.zalbebex.pro.ui.adapter.HomeAnimeAdapter;
import info.zalbebex.pro.ui.view.MarqueeTextView;
import info.zalbebex.pro.ui.view.MyGridLayoutManager;
import info.zalbebex.pro.util.AnimationUtils;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.EpisodeComparator;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.cache.SettingCache;
import info.zalbebex.pro.util.cache.SourceCache;
import info.zalbebex.pro.util.cache.ThemeCache;
import info.zalbebex.pro.util.cache.UserCache;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

/**
 * 播放界面番剧详情简介
 */
public class PlayDetailFragment extends BaseFragment {

    /**
     * Built lazily on the first open by showDetailSheet and reused afterwards, so its contents
     * reflect the detail that was loaded when it was first shown.
     */
    QMUIBottomSheet bottomSheet;
    /**
     * Filled from the arguments in getLayoutId. detailLink keys loading, caching, collecting and
     * the source search, and playLink is the link of the episode that should start selected.
     */
    String detailLink;
    String playLink;
    /**
     * Starts as the argument value and is replaced by the loaded title in bindDetail, so later
     * collect and search calls use the loaded title.
     */
    String animeTitle;
    /**
     * Holds every detail widget and is added as the header of recommendAdapter, so details and
     * recommendations scroll together as one list.
     */
    View headerView;

    /**
     * Null until the first successful load; several handlers return early while it is null.
     */
    AnimeDetail animeDetail;
    private NativeUnifiedADData nativeAd;
    TTFeedAd feedAd;
    TextView collectText;
    ImageView collectIcon;
    LinearLayout collectLayout;
    LinearLayout episodeLayout;
    LinearLayout sourceLayout;
    TextView sourceText;
    TextView titleText;
    TextView recommendText;
    RecyclerView episodeRecycler;
    EpisodeAdapter episodeAdapter;
    /**
     * Drives the outer recyclerView: recommendation items laid out in 3 columns, with headerView
     * as the first row.
     */
    HomeAnimeAdapter recommendAdapter = new HomeAnimeAdapter(null);
    /**
     * Single horizontal row used for the collapsed episode list.
     */
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    /**
     * Created in loadAnimeDetail with 3 columns in portrait or 5 otherwise; toggleLayout swaps the
     * episode list between this grid and the horizontal row.
     */
    GridLayoutManager gridLayoutManager;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    ImageView expandIcon;
    QMUITabSegment tabSegment;
    MaterialDialog detailDialog;
    TextView introText;
    TextView episodeCountText;
    LinearLayout sortLayout;
    TextView sortText;
    ImageView sortIcon;

    AnimeDetailModel detailModel = new AnimeDetailModel();

    /**
     * Set from UserCache when a detail with a title arrives or when the fallback path runs; null
     * makes loadCollectState skip the request and makes ensureLoggedIn open the login screen.
     */
    UserInfo userInfo;

    /**
     * Turns the expand icon from 90 back to 0 degrees around its centre when the grid collapses.
     * rotate1 runs from -90 to 0 on an icon already set to 90, so the icon appears to turn from 0
     * to 90.
     */
    Animation rotate0 = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    Animation rotate1 = new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Index of the playing episode within its line's list, found by markDefaultEpisode and updated
     * by switchDataSource. It is 0 both for the first episode and when nothing matched, and the
     * scroll helpers skip 0.
     */
    int currentPosition = 0;
    boolean isLoaded = false;
    boolean isFirstLoad = false;
    long lastUpdateTime = 0;
    /**
     * Mirrors the server's collect state; updateCollectButton renders it, and toggleCollect uses
     * it to choose between the add request and the delete request.
     */
    boolean isCollected = false;

    @Override
    protected int getLayoutId() {
        // Reads the three keys put by newInstance; a fragment created without arguments fails here
        // because getArguments returns null.
        detailLink = getArguments().getString("detailLink");
        playLink = getArguments().getString("playLink");
        animeTitle = getArguments().getString("animeTitle");
        return R.layout.fragment_play_detail;
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        recommendAdapter.setOnItemClickListener((adapter, view, position) -> onRecommendClick(adapter, view, position));
    }

    @Override
    protected void initView(View rootView) {
        // Inflated without a parent because the adapter attaches it as a header row rather than as
        // part of the fragment layout.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_play_detail_header, null);
        tabSegment = headerView.findViewById(R.id.tabSegment);
        introText = headerView.findViewById(R.id.tv_intro);
        sourceText = headerView.findViewById(R.id.tv_source);
        sourceLayout = headerView.findViewById(R.id.ll_source);
        titleText = headerView.findViewById(R.id.tv_title);
        episodeLayout = headerView.findViewById(R.id.ll_episode);
        recommendText = headerView.findViewById(R.id.tv_recommend);
        collectLayout = headerView.findViewById(R.id.ll_collect);
        collectText = headerView.findViewById(R.id.tv_collect);
        collectIcon = headerView.findViewById(R.id.iv_collect);
        expandIcon = headerView.findViewById(R.id.iv_into);
        sortLayout = headerView.findViewById(R.id.ll_sort);
        sortText = headerView.findViewById(R.id.tv_sort);
        sortIcon = headerView.findViewById(R.id.iv_sort);
        episodeRecycler = headerView.findViewById(R.id.rv_episode);
        episodeCountText = headerView.findViewById(R.id.tv_sum);
        View tvDetailSlow = headerView.findViewById(R.id.ll_detail);

        // The detail row and the intro text both open the same bottom sheet.
        tvDetailSlow.setOnClickListener((v) -> onEpisodeLayoutClick(v));

        introText.setOnClickListener((v) -> onIntroClick(v));

        recommendAdapter.addHeaderView(headerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(recommendAdapter);
        episodeRecycler.setLayoutManager(linearLayoutManager);
        episodeAdapter = new EpisodeAdapter(null, playLink);
        // A tap on an episode goes through onEpisodeClick, which selects the episode and posts the
        // switch event.
        episodeAdapter.setOnItemClickListener((adapter, view, position) -> onEpisodeClick(adapter, view, position));
        episodeRecycler.setAdapter(episodeAdapter);
        sortLayout.setOnClickListener((v) -> onSortClick(v));
        episodeLayout.setOnClickListener(v -> toggleLayout(v));
        collectLayout.setOnClickListener(v -> onCollectClick(v));
        // The source name is derived from detailLink alone, so it shows before the detail loads.
        sourceText.setText(SourceCache.getSourceName(detailLink));
        sourceLayout.setOnClickListener(v -> onSourceClick(v));
        // The title argument is shown immediately and is overwritten by the loaded title in
        // bindDetail.
        if (EmptyUtil.isNotEmpty(animeTitle)){
            titleText.setText(animeTitle);
        }
    }

    @Override
    protected void initData() {
        // Detail and recommendations load independently; neither waits for the other.
        loadAnimeDetail();
        loadRecommend();
        resetPlayer();
    }

    public void resetPlayer() {
    }

    private void loadAnimeDetail() {
        // When the cached load fails, fallbackToCache either reads a forced cache entry or passes
        // the error on to doError.
        Observable<AnimeDetail> observable = detailLink.startsWith("") ? detailModel.loadDetailWithCache(detailLink).onErrorResumeNext(throwable -> {
            return fallbackToCache(throwable);
        }) : detailModel.fetchDetail(detailLink);
        // The order of steps matters. loadUserInfo runs before onNext so that loadCollectState can
        // see userInfo. markDefaultEpisode sets currentPosition and the default line before
        // bindDetail builds the tabs from them.
        observable.doOnNext(animeDetail1 -> loadUserInfo(animeDetail1)).map(animeDetail2 -> markDefaultEpisode(animeDetail2)).compose(bindToLifecycle()).subscribe(new BaseObserve<AnimeDetail>() {

            @Override
            public void doError(Throwable throwable, int type) {
                super.doError(throwable, type);
                // Only errors that the observer reports with type 0 raise a toast here; the super
                // call handles the rest.
                if (type == 0) {
                    ToastComponent.showError("\u6570\u636e\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
                }
            }

            @Override
            public void onNext(AnimeDetail animeDetail) {
                PlayDetailFragment.this.animeDetail = animeDetail;

                // Other subscribers receive the detail under BIND_ANIME_DETAIL before this
                // fragment binds it to its own views.
                EventBus.getDefault().post(PlayDetailFragment.this.animeDetail, "BIND_ANIME_DETAIL");
                bindDetail(PlayDetailFragment.this.animeDetail);

                loadCollectState();
            }


        });
        gridLayoutManager = new MyGridLayoutManager(getContext(), ScreenUtils.isPortrait() ? 3 : 5);
    }

    /**
     * Creates the fragment with exactly the three argument keys that getLayoutId reads.
     */
    public static PlayDetailFragment newInstance(String detailLink, String playLink, String animeTitle) {
        PlayDetailFragment f = new PlayDetailFragment();
        Bundle b = new Bundle();
        b.putString("detailLink", detailLink);
        b.putString("playLink", playLink);
        b.putString("animeTitle", animeTitle);
        f.setArguments(b);
        return f;
    }


    private void updateCollectButton() {
        // Guards calls from network callbacks when the header views are not bound.
        if (collectText == null) {
            return;
        }
        collectLayout.setVisibility(View.VISIBLE);
        // The collected state shows the collected background, the collect icon and the theme
        // description colour; the other state shows the un-collected background with white tint
        // and text.
        collectLayout.setBackgroundResource(isCollected ? R.drawable.collected_bg : R.drawable.un_collect_bg);
        collectIcon.setBackgroundResource(isCollected ? R.drawable.collect : R.drawable.un_collect);
        collectIcon.setBackgroundTintList((ColorStateList.valueOf(isCollected ? ResUtil.resolveThemeAttribute(R.attr.text_description) : ResUtil.getColor(R.color.white))));

        collectText.setText(isCollected ? "\u5df2\u6536\u85cf" : "\u6536\u85cf");
        collectText.setTextColor(isCollected ? ResUtil.resolveThemeAttribute(R.attr.text_description) : ResUtil.getColor(R.color.white));
    }

    private void showDetailSheet() {
        // Nothing to show until a detail has loaded.
        if (animeDetail == null) {
            return;
        }
        if (bottomSheet == null) {
            bottomSheet = new QMUIBottomSheet(getContext());
            View detailView = LayoutInflater.from(getContext()).inflate(R.layout.layout_anime_detail_bottom, null);
            ImageView ivCover = detailView.findViewById(R.id.iv_cover);
            TextView tvTitle = detailView.findViewById(R.id.tv_title);
            TextView tvTag = detailView.findViewById(R.id.tv_tags);
            TextView tvDesc = detailView.findViewById(R.id.tv_desc);
            MarqueeTextView tvHint = detailView.findViewById(R.id.tv_hint);
            tvTitle.setText(animeTitle);
            tvHint.setText(animeDetail.getPlayHint());
            GlideUtils.loadImage(GlideImageConfig.newBuilder().setUrl(animeDetail.getCover())
                    .setImageView(ivCover).setCrossFade(true).build());
            tvDesc.setText(animeDetail.getIntro());
            tvTag.setText(animeDetail.getOtherInfo());
            // The height fills the screen below a 16:9 player and the status bar. Example: on a
            // 1080x2340 screen with a 60 px status bar, 2340 - (int)(1080*0.5625 = 607.5) = 607 -
            // 60 gives 1673 px.
            QMUIPriorityLinearLayout.LayoutParams layoutParams = new QMUIPriorityLinearLayout.LayoutParams(QMUIPriorityLinearLayout.LayoutParams.MATCH_PARENT,
                    ScreenUtils.getScreenHeight() - (int) (ScreenUtils.getScreenWidth() * (9.0 / 16.0)) - UIHelper.getStatusBarHeight());
            layoutParams.setPriority(1);
            bottomSheet.addContentView(detailView, layoutParams);
        }
        // Dragging is enabled on every show, not only when the sheet is first built.
        bottomSheet.getBehavior().setAllowDrag(true);
        bottomSheet.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReleaseUtils.release(detailDialog);
        // Ad objects are destroyed inside a catch that only prints the exception, so a failing
        // destroy cannot interrupt teardown.
        try {
            if (null != nativeAd) {
                nativeAd.destroy();
                nativeAd = null;
            }
            if (null != feedAd) {
                feedAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds one line tab with the given label and with length as its count badge; normal and
     * selected text use the hint colour and the toolbar colour.
     */
    private void addLineTab(String intro, int length) {
        QMUITabBuilder builder = tabSegment.tabBuilder();
        tabSegment.addTab(builder.setText(intro).setTypeface(Typeface.DEFAULT, Typeface.DEFAULT_BOLD)
                .setTextSize(SizeUtils.sp2px(16), SizeUtils.sp2px(16))
                .setColor(ResUtil.getColor(R.color.text_hint), ResUtil.getColor(ThemeCache.getToolbarColor()))
                .setGravity(3).setSignCount(length)
                .setSignCountMarginInfo(3, SizeUtils.dp2px(1), 0).build(getContext()));
    }

    /**
     * An empty intro hides the intro view instead of showing blank text.
     */
    private void bindDetail(AnimeDetail animeDetail) {
        this.animeTitle = animeDetail.getTitle();
        titleText.setText(this.animeTitle);
        if (EmptyUtil.isNotEmpty(animeDetail.getIntro())) {
            introText.setText(StringUtils.formatText(animeDetail.getIntro()));
        } else {
            introText.setVisibility(View.GONE);
        }
        buildEpisodeTabs();
    }

    private void buildEpisodeTabs() {
        // bindDetail calls this on every detail emission, so the tab bar is reset and rebuilt from
        // scratch each time.
        tabSegment.reset();
        tabSegment.setVisibility(View.VISIBLE);
        tabSegment.setMode(0);
        tabSegment.setPadding(SizeUtils.dp2px(10), 0, 0, 0);
        tabSegment.setIndicator(new QMUITabIndicator(SizeUtils.dp2px(2), false, true));

        // With no episodes, a single placeholder tab is shown, and the method returns before
        // filling the list or attaching the tab listener.
        if (EmptyUtil.isEmpty(animeDetail.getEpisodes())) {
            QMUITabBuilder builder = tabSegment.tabBuilder();
            tabSegment.addTab(builder.setText("\u6682\u65e0\u66f4\u65b0!").setTypeface(Typeface.DEFAULT, Typeface.DEFAULT_BOLD)
                    .setTextSize(SizeUtils.sp2px(16), SizeUtils.sp2px(16))
                    .setColor(ResUtil.getColor(R.color.text_hint), ResUtil.getColor(ThemeCache.getToolbarColor()))
                    .setGravity(3)
                    .build(getContext()));
            tabSegment.notifyDataChanged();
            return;
        } else {
            // A single line needs no switcher, so the bar is hidden. Line names are used only when
            // there is one name per episode list, for example 2 names for 2 lists. Any mismatch
            // falls back to numbered tabs 1, 2, 3 built from a fixed prefix.
            if (animeDetail.getEpisodes().size() == 1) {
                tabSegment.setVisibility(View.GONE);
            } else if (EmptyUtil.isNotEmpty(animeDetail.getLines()) && animeDetail.getLines().size() == animeDetail.getEpisodes().size()) {
                for (int lineSize = 0; lineSize < animeDetail.getLines().size(); lineSize++) {
                    addLineTab(animeDetail.getLines().get(lineSize), animeDetail.getEpisodes().get(lineSize).size());
                }
            } else {
                for (int lineSize = 0; lineSize < animeDetail.getEpisodes().size(); lineSize++) {
                    addLineTab("\u7ebf\u8def" + (lineSize + 1), animeDetail.getEpisodes().get(lineSize).size());
                }
            }
        }
        tabSegment.notifyDataChanged();
        tabSegment.selectTab(animeDetail.getDefaultLine());
        episodeAdapter.setList(animeDetail.getEpisodes().get(animeDetail.getDefaultLine()));
        episodeCountText.setText("\u5f53\u524d\u5171" + animeDetail.getEpisodes().get(animeDetail.getDefaultLine()).size() + "\u8bdd");
        // Positions past 30 take the immediate call; a position outside the current list is not
        // scrolled to. Nearer positions get a centered scroll after 500 ms.
        if (currentPosition > 30) {
            if (currentPosition < episodeAdapter.getItemCount()) {
                episodeRecycler.scrollToPosition(currentPosition);
            }
        } else {
            episodeRecycler.postDelayed(() -> scrollToPlayingEpisode(), 500);
        }
        // Registered after the default tab is selected above, so that initial selection does not
        // run this handler.
        tabSegment.addOnTabSelectedListener(new QMUIBasicTabSegment.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(int i) {

            }

            @Override
            public void onTabSelected(int index) {
                if (animeDetail == null || episodeAdapter == null) {
                    return;
                }
                // A newly shown line is in loaded order, so the sort label and icon go back to the
                // state that onSortClick treats as not reversed.
                sortText.setText("\u5012\u5e8f");
                sortIcon.setImageResource(R.drawable.icon_sort_down);
                if (EmptyUtil.isEmpty(animeDetail.getEpisodes())) {
                } else {
                    AnimationUtils.fadeIn(episodeRecycler);
                    episodeCountText.setText("\u5f53\u524d\u5171" + animeDetail.getEpisodes().get(index).size() + "\u8bdd");
                    for (int i = 0; i < animeDetail.getEpisodes().get(index).size(); ++i) {
                        Episode episode = animeDetail.getEpisodes().get(index).get(i);
                        if (EpisodeComparator.isSameEpisode(episode.getName(),
                                episodeAdapter.getSelectedName())) {
                            // A matching episode with the same link needs no player switch, so the
                            // loop continues and the list is just replaced below.
                            if (!episodeAdapter.getLink().equals(episode.getLink())) {
                                episodeAdapter.setSelectedName(episode.getName());
                                episodeAdapter.setLinkQuietly(episode.getLink());
                                episodeAdapter.setNewInstance(animeDetail.getEpisodes().get(index));
                                episode.setNumber(i);
                                episode.setSelectLinePosition(tabSegment.getSelectedIndex());
                                episodeAdapter.scrollToPositionCenter(i);
                                EventBus.getDefault().post(episode, "SWITCH_PLAY_EPISODE");
                                return;
                            }
                        }
                    }
                    // Reached when no episode matched or no link changed: only the visible list
                    // changes and playback is untouched.
                    episodeAdapter.setNewInstance(animeDetail.getEpisodes().get(index));
                }
            }

            @Override
            public void onTabReselected(int i) {

            }

            @Override
            public void onDoubleTap(int i) {

            }
        });
    }

    private void loadRecommend() {
        // Recommendations are skipped entirely when the setting is off.
        if (!SettingCache.getShowRecommend()) {
            return;
        }
        UseCase.get(AnimeService.class).fetchRecommendations().compose(bindToLifecycle()).subscribe(new BaseObserve<List<Anime>>() {
            @Override
            public void onError(Throwable t) {
                // Failures only print the stack trace, so the grid stays empty.
                t.printStackTrace();
            }

            @Override
            public void onNext(List<Anime> animes) {
                if (recommendText == null) {
                    return;
                }
                recommendText.setVisibility(View.VISIBLE);
                recommendAdapter.setList(animes);
            }
        });
    }

    private void loadCollectState() {
        // Without a user, the button shows the not-collected state and no request is sent.
        if (userInfo == null) {
            isCollected = false;
            updateCollectButton();
            return;
        }
        UseCase.get(UserService.class).checkCollected(detailLink, UIHelper.isSupportedUrl(detailLink)).compose(bindToLifecycle()).subscribe(new BaseObserve<CollectResult>() {
            @Override
            public void onNext(CollectResult t) {
                isCollected = t.getCollect();
                updateCollectButton();
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed check still renders the button, showing it as not collected.
                isCollected = false;
                updateCollectButton();
            }
        });
    }

    private void scrollToPlayingEpisode() {
        if (episodeRecycler == null) {
            return;
        }
        // Position 0 is the start of the list and also the no-match value, so no scroll is done
        // for it.
        if (currentPosition == 0) {
            return;
        }
        episodeAdapter.scrollToPositionCenter(currentPosition);
    }

    private ObservableSource cancelCollectRequest(UserInfo userInfo) throws Throwable {
        // Deletes the collect entry keyed by detailLink and by the isSupportedUrl flag for that
        // link.
        return UseCase.get(UserService.class).deleteCollect(detailLink, UIHelper.isSupportedUrl(detailLink));
    }

    private ObservableSource collectRequest(UserInfo userInfo) throws Throwable {
        // Sends the current title and cover, so animeDetail must already be loaded; toggleCollect
        // checks this first.
        return UseCase.get(UserService.class).addCollection(animeTitle, animeDetail.getCover(), detailLink, UIHelper.isSupportedUrl(detailLink));
    }

    private void onRecommendClick(BaseQuickAdapter adapter, View view, int position) {
        final Anime anime = (Anime) adapter.getItem(position);
        if (anime == null) {
            return;
        }

        // Links accepted by Mangabz.isTureAddress open in the web activity with url and title
        // extras instead of the detail screen.
        if (Mangabz.isTureAddress(anime.getLink())) {
            Intent intent = new Intent(getActivity(), AgentWebActivity2.class);
            intent.putExtra("url", anime.getLink());
            intent.putExtra("title", anime.getTitle());
            startActivity(intent);
            return;
        }
        UIHelper.openAnimeDetail(getActivity(), anime.getTitle(), anime.getLink());
    }

    private void onEpisodeLayoutClick(View v) {
        showDetailSheet();
    }

    private void onIntroClick(View v) {
        showDetailSheet();
    }

    private void onEpisodeClick(BaseQuickAdapter adapter, View view, int position) {
        // Selects the tapped episode in the adapter and stores its index and current line on the
        // episode before centring it and posting SWITCH_PLAY_EPISODE.
        if (episodeRecycler != null && episodeAdapter.getItem(position) != null) {
            Episode episode = episodeAdapter.getItem(position);
            episodeAdapter.setSelectedName(episode.getName());
            episodeAdapter.setLinkAndRefresh(episode.getLink());
            episode.setNumber(position);
            episode.setSelectLinePosition(tabSegment.getSelectedIndex());
            episodeAdapter.scrollToPositionCenter(position);
            EventBus.getDefault().post(episode, "SWITCH_PLAY_EPISODE");
        }
    }

    private void onSortClick(View v) {
        // Toggles between two labels with matching icons. The label alone records whether the
        // current line is reversed.
        if (sortText.getText().equals("\u5012\u5e8f")) {
            sortText.setText("\u6b63\u5e8f");
            sortIcon.setImageResource(R.drawable.icon_sort_up);
        } else {
            sortText.setText("\u5012\u5e8f");
            sortIcon.setImageResource(R.drawable.icon_sort_down);
        }
        // Reverses the adapter's data in place; notifyDataSetChanged redraws every row because
        // every position moves.
        Collections.reverse(episodeAdapter.getData());
        episodeAdapter.notifyDataSetChanged();
    }

    private void showListLayout() {
        episodeRecycler.setLayoutManager(linearLayoutManager);
    }

    private void showGridLayout() {
        episodeRecycler.setLayoutManager(gridLayoutManager);
    }

    private void toggleLayout(View v) {
        // Clearing the item animator stops item animations while the layout manager is swapped.
        episodeRecycler.setItemAnimator(null);
        // A grid layout means the list is expanded, so it collapses to the row and the icon turns
        // back to 0. Otherwise the list expands to the grid and the icon turns to 90.
        if (episodeRecycler.getLayoutManager() instanceof GridLayoutManager) {
            rotate0.setDuration(300);
            expandIcon.setRotation(0);
            expandIcon.startAnimation(rotate0);
            // The swap is posted so it runs after the current click handling and the animation
            // start.
            new Handler().post(() -> showListLayout());
        } else {
            rotate1.setDuration(300);
            expandIcon.setRotation(90);
            expandIcon.startAnimation(rotate1);
            new Handler().post(() -> showGridLayout());
        }

    }

    private void onCollectClick(View v) {
        toggleCollect();
    }

    private void onSourceClick(View v) {
        // Runs the same source search that the SWITCH_VIDEO_SOURCE event triggers.
        switchPlaySource("");
    }

    private ObservableSource fetchForcedCache(AnimeDetailCache animeDetailCache) throws Throwable {
        // A cache entry without a detail becomes an error, so the subscriber's doError runs as if
        // the fetch had failed.
        if (animeDetailCache.getDetail() == null) {
            LogUtils.debug("\u5f3a\u5236\u83b7\u53d6\u7f13\u5b58\u5931\u8d25");
            return Observable.error(new Exception());
        }
        LogUtils.debug("\u6210\u529f\u83b7\u53d6\u5230\u5f3a\u5236\u7f13\u5b58");
        // Relative URLs in the cached detail are resolved against detailLink before use.
        return Observable.just(detailModel.resolveRelativeUrls(animeDetailCache.getDetail(), detailLink));
    }

    //数据获取失败则尝试获取缓存数据
    private ObservableSource fallbackToCache(Throwable throwable) throws Throwable {
        throwable.printStackTrace();
        LogUtils.debug("Model\u63a5\u53e3\u8bf7\u6c42\u5931\u8d25");

        // The user is loaded on this path regardless of the cached detail's title.
        userInfo = UserCache.loadCurrentUser();
        // The forced cache is tried when the model is missing or its cache has expired; otherwise
        // the original error is rethrown and reaches doError.
        if (detailModel == null || detailModel.isCacheExpired()) {
            LogUtils.debug("\u5f3a\u5236\u83b7\u53d6\u7f13\u5b58\u63a5\u53e3");
            return UseCase.get(DataCacheService.class).getCachedDetail(detailLink, 1)
                    .flatMap(entity -> fetchForcedCache(entity));
        }
        LogUtils.debug("\u4e0d\u5b58\u5728\u8fc7\u671f\u7f13\u5b58\u6570\u636e\u5219\u76f4\u63a5\u629b\u51fa\u5f02\u5e38");
        throw throwable;
    }

    //尝试获取用户信息
    private void loadUserInfo(AnimeDetail animeDetail) throws Throwable {
        // Only a detail with a non-empty title triggers the user load; otherwise userInfo keeps
        // its previous value.
        if (animeDetail != null && !EmptyUtil.isEmpty(animeDetail.getTitle())) {
            userInfo = UserCache.loadCurrentUser();
        }
    }

    //获取默认播放线路和选集位置
    private AnimeDetail markDefaultEpisode(AnimeDetail detail) throws Throwable {
        int line = 0;
        for (List<Episode> episodeList : detail.getEpisodes()) {
            currentPosition = 0;
            for (Episode episode : episodeList) {
                if (playLink.equals(episode.getLink())) {
                    detail.setDefaultLine(line);
                    detail.setDefaultPlayEpisodeName(episode.getName());
                    episode.setSelect(true);
                    return detail;
                }
                currentPosition++;
            }
            line++;
        }
        // With no match, the position is 0 and the default line stays as the detail already had
        // it.
        currentPosition = 0;
        return detail;
    }

    private void scrollToCurrentEpisode() {
        if (episodeRecycler == null) {
            return;
        }
        episodeAdapter.scrollToPositionCenter(currentPosition);
    }

    /**
     * 恢复选集滚动位置
     */
    public void restoreScrollPosition() {
        // Skipped for position 0 or before the adapter exists; otherwise the centring scroll is
        // posted on the episode list with a 100 ms delay.
        if (currentPosition == 0 || episodeAdapter == null) {
            return;
        }
        episodeRecycler.postDelayed(() -> scrollToCurrentEpisode(), 100);
    }

    void toggleCollect() {
        if (animeDetail == null) {
            return;
        }
        if (!ensureLoggedIn()) {
            return;
        }
        // The button stays disabled until the request answers, and both result paths enable it
        // again when the view still exists.
        collectLayout.setEnabled(false);
        if (isCollected) {
            // Already collected: the request deletes the entry, running on an IO thread and
            // delivering results on the main thread.
            UserCache.loadUser().flatMap(userInfo -> cancelCollectRequest(userInfo)).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserve<BaseResp>() {

                @Override
                public void doError(Throwable throwable, int type) {
                    super.doError(throwable, type);
                    if (collectLayout == null) {
                        return;
                    }
                    collectLayout.setEnabled(true);
                    if (type == 0) {
                        ToastComponent.showInfo("\u64cd\u4f5c\u5931\u8d25!");
                    }
                }

                @Override
                public void onNext(BaseResp baseResp) {
                    if (collectLayout == null) {
                        return;
                    }
                    collectLayout.setEnabled(true);
                    isCollected = false;
                    updateCollectButton();
                    ToastComponent.showInfo("\u5df2\u53d6\u6d88\u6536\u85cf");
                }
            });
            return;
        }
        // Not collected yet: the request adds the entry.
        UserCache.loadUser().flatMap(userInfo -> collectRequest(userInfo)).compose(bindToLifecycle()).subscribe(new BaseObserve<BaseResp>() {

            @Override
            public void doError(Throwable throwable, int type) {
                super.doError(throwable, type);
                if (collectLayout == null) {
                    return;
                }
                collectLayout.setEnabled(true);
                if (type == 0) {
                    ToastComponent.showInfo("\u64cd\u4f5c\u5931\u8d25!");
                }
            }

            @Override
            public void onNext(BaseResp baseResp) {
                if (collectLayout == null) {
                    return;
                }
                collectLayout.setEnabled(true);
                isCollected = true;
                updateCollectButton();
                ToastComponent.showSuccess("\u6536\u85cf\u6210\u529f");
            }
        });
    }

    public String getCurrentEpisodeName() {
        try {
            if (episodeAdapter == null) {
                return "";
            }
            // Prefers the adapter's selected name and otherwise falls back to the item at
            // currentPosition; any exception yields an empty string.
            if (EmptyUtil.isEmpty(episodeAdapter.getSelectedName())) {
                return episodeAdapter.getItem(currentPosition).getName();
            } else {
                return episodeAdapter.getSelectedName();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //未登录跳转登录页
    public boolean ensureLoggedIn() {
        // Opens the login screen and returns false when no user is known; userInfo is not
        // refreshed here after a login.
        if (userInfo == null) {
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
        return userInfo != null;
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "SWITCH_PLAY_EPISODE")
    public void switchDataSource(Episode episode) {
        // Ignores events once the list is gone or the activity is destroyed or finishing.
        if (episodeRecycler == null || getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }

        // resetPlayer is called only when the player is not in full screen.
        if (!GSYVideoManager.isFullState(getActivity())) {
            resetPlayer();
        }
        // An episode whose link the adapter already holds needs no change.
        if (episode.getLink().equals(episodeAdapter.getLink())) {
            return;
        }
        // Selecting the episode's line first makes the visible list that line, so the number set
        // below indexes into the right list.
        if (episode.getSelectLinePosition() != tabSegment.getSelectedIndex()) {
            tabSegment.selectTab(episode.getSelectLinePosition());
        }
        episodeAdapter.setSelectedName(episode.getName());
        episodeAdapter.setLinkAndRefresh(episode.getLink());
        // currentPosition follows the episode number, so restoreScrollPosition and
        // getCurrentEpisodeName then use the new episode.
        currentPosition = episode.getNumber();
        episodeAdapter.scrollToPositionCenter(currentPosition);

    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "SWITCH_VIDEO_SOURCE")
    public void switchPlaySource(String msg) {
        Intent searchIntent = new Intent(getContext(), SearchActivity.class);
        // The search key is animeTitle, otherwise the loaded title, otherwise an empty string;
        // detailLink is passed as excludeLink.
        searchIntent.putExtra("searchKey", animeTitle == null ? (animeDetail == null ? "" : animeDetail.getTitle()) : animeTitle);
        searchIntent.putExtra("excludeLink", detailLink);
        startActivity(searchIntent);
    }

}
