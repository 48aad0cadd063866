/*
 * Shows the detail screen for one anime or comic entry, identified by the "link" intent extra. The
 * whole view tree is built in code. Its header comes from an inflated layout, and the entry's data
 * arrives from AnimeDetailPresenter through the AnimeDetailContract.View callbacks, mainly
 * showDetail. showDetail fills the header. It then calls loadEpisodes, which runs
 * resolveStartEpisode to choose selectedLine and selectedEpisode before it builds the episode list
 * and its click handling. A ViewPager2 below holds comment and search fragments, driven by two
 * TabLayouts that share it. Scrolling the collapsing app bar swaps between two toolbars and
 * reveals the second tab row. The collected flag is reapplied to the menu after each swap. isComic
 * must be set in initData before setupTabs runs, because the tab titles and the fragment list are
 * both chosen from it.
 */
package info.zalbebex.pro.ui.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.privenix.core.base.BaseFragment;
import com.privenix.core.eventbus.EventBus;
import com.privenix.core.eventbus.Subscriber;
import com.privenix.core.eventbus.ThreadMode;
import com.privenix.core.utils.LogUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import info.zalbebex.pro.AnimeConfig;
import info.zalbebex.pro.Constants;
import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.contract.AnimeDetailContract;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.ComicReadRecord;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.mvp.model.entity.ImageData;
import info.zalbebex.pro.mvp.model.entity.IsError;
import info.zalbebex.pro.mvp.model.entity.PlayDetail;
import info.zalbebex.pro.mvp.model.entity.SearchRule;
import info.zalbebex.pro.mvp.model.entity.ShareInfo;
import info.zalbebex.pro.mvp.model.entity.UserInfo;
import info.zalbebex.pro.mvp.model.entity.WatchRecord;
import info.zalbebex.pro.mvp.model.webs.Mangabz;
import info.zalbebex.pro.mvp.presenter.AnimeDetailPresenter;
import info.zalbebex.pro.tools.activity.AgentWebActivity2;
import info.zalbebex.pro.ui.adapter.ContentPagerAdapter2;
import info.zalbebex.pro.ui.adapter.EpisodeAdapter;
import info.zalbebex.pro.ui.fragment.CommentFragment;
import info.zalbebex.pro.ui.fragment.DiskSearchFragment2;
import info.zalbebex.pro.ui.fragment.PanSearchFragment;
import info.zalbebex.pro.ui.fragment.PreviewImageFragment;
import info.zalbebex.pro.ui.fragment.SearchFragment;
import info.zalbebex.pro.ui.view.FixAppBarLayoutBehavior;
import info.zalbebex.pro.ui.view.MyGridLayoutManager;
import info.zalbebex.pro.ui.view.RotateLoading;
import info.zalbebex.pro.ui.view.SharePosterDialog;
import info.zalbebex.pro.util.AnimationUtils;
import info.zalbebex.pro.util.ButtonScrollHideBehavior;
import info.zalbebex.pro.util.DialogUtil;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.EpisodeComparator;
import info.zalbebex.pro.util.MyNativeADMediaListener;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.Spanny;
import info.zalbebex.pro.util.TabLayoutUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.TxAdUtils;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.Utils;
import info.zalbebex.pro.util.cache.FirstCache;
import info.zalbebex.pro.util.cache.SourceCache;
import info.zalbebex.pro.util.cache.ThemeCache;
import info.zalbebex.pro.util.cache.UserCache;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Implements the contract view so the presenter can push results back: detail, collect state, ads,
 * play errors and the loading state.
 */
public class AnimeDetailActivity extends DiBaseActivity implements AnimeDetailContract.View {

    /**
     * Receives nativeAdContainer as its only child the first time showAd runs; showEmpty clears it
     * and hides it again.
     */
    @BindView(R.id.adContainer)
    FrameLayout adContainer;
    /**
     * Close area of the native ad. It is passed to bindAdToView as one of the ad's clickable
     * views, and bindCloseAd gives it the listener that hides the ad.
     */
    @BindView(R.id.fl_close)
    FrameLayout fl_close;

    /**
     * The AppBarLayout given the id R.id.parent in createContentView; initData attaches the offset
     * listener that drives onAppBarOffset.
     */
    @BindView(R.id.parent)
    AppBarLayout parent;

    /**
     * Card that frames the cover image; initData replaces the 80dp top margin set in
     * createContentView with one based on toolbar height.
     */
    @BindView(R.id.cardview)
    CardView cardview;

    @BindView(R.id.iv_cover)
    ImageView iv_cover;

    /**
     * Full-width header background; showDetail loads a blurred copy of the downloaded cover into
     * it.
     */
    @BindView(R.id.iv_cover_bg)
    ImageView iv_cover_bg;
    /**
     * Title inside the pinned toolbar; tv_title2 is the same title inside the overlay toolbar
     * shown after collapse.
     */
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_title2)
    TextView tv_title2;
    @BindView(R.id.tv_info)
    TextView tv_info;
    @BindView(R.id.tv_source)
    TextView tv_source;
    @BindView(R.id.tv_ad_title)
    TextView tv_ad_title;

    @BindView(R.id.iv_ad)
    ImageView iv_ad;
    @BindView(R.id.iv_ad3)
    ImageView iv_ad3;
    @BindView(R.id.iv_ad2)
    ImageView iv_ad2;

    /**
     * Toolbar pinned inside the collapsing layout; it is the support action bar while the header
     * is mostly expanded.
     */
    @BindView(R.id.toolbar)
    Toolbar mToolBar;

    @BindView(R.id.mMediaView)
    MediaView mMediaView;

    /**
     * Overlay toolbar that sits above the CoordinatorLayout. It starts GONE and becomes the
     * support action bar once onAppBarOffset finds the pinned one scrolled away.
     */
    @BindView(R.id.toolbar2)
    Toolbar mToolBar2;
    /**
     * Header label that shows the "hisTitle" extra in parentheses; it stays hidden when the extra
     * is empty.
     */
    TextView tvHis;

    /**
     * Comment button that calls replyToPost on fragments.get(0). The page callback hides it on
     * every page except the first.
     */
    @BindView(R.id.fab_comment)
    FloatingActionButton fab_comment;
    ContentPagerAdapter2 pagerAdapter;

    /**
     * tabLayout lives inside the app bar and scrolls with it; tabLayout2 is its overlay copy,
     * shown by onAppBarOffset once tabLayout is scrolled out. Both get the same titles and drive
     * the same viewPager.
     */
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    @BindView(R.id.tabLayout2)
    TabLayout tabLayout2;

    @BindView(R.id.viewPager)
    ViewPager2 viewPager;

    @BindView(R.id.cl_ad_parent)
    ConstraintLayout cl_ad_parent;

    @BindView(R.id.rotateloading)
    RotateLoading rotateloading;
    @BindView(R.id.collapsingToolbarLayout)
    CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * These header views come from R.layout.header_anime_detail and are looked up by id in
     * initData, so they stay null until initData has run.
     */
    private ExpandableTextView introText;
    private TextView episodeHint;
    private TextView commentSwitch;
    private TextView summaryText;
    /**
     * The label text itself holds the sort state: onSortClick and the line-tab listener compare it
     * against "倒序" and "正序" to decide whether the list is currently reversed.
     */
    private TextView sortText;
    private ImageView sortIcon;
    private ImageView listIcon;
    private LinearLayout sortLayout;
    private LinearLayout episodeLayout;
    private FrameLayout commentLayout;
    /**
     * One tab per episode line, with the line's episode count shown as a sign count; it is only
     * filled when the detail has more than one line.
     */
    private QMUITabSegment lineTabs;
    private RecyclerView episodeList;
    /**
     * Set by showDetail; null until the presenter delivers data, which is why share and the tab
     * listener check it.
     */
    AnimeDetail detail;
    /**
     * Taken from the "link" extra in initData and replaced by onNewIntent; it chooses the web-view
     * path, the own-source path and the source label.
     */
    String link;
    /**
     * Recreated in every loadEpisodes run over the selected line. onSortClick and the line-tab
     * listener dereference it, so they rely on loadEpisodes having run first.
     */
    EpisodeAdapter episodeAdapter;
    AnimeDetailPresenter presenter;
    /**
     * Null until onCreateOptionsMenu runs, and reassigned each time the menu is rebuilt;
     * setLoadingMore returns early while it is null.
     */
    MenuItem collectItem;
    /**
     * Each dialog is built on its first use and then reused, so later calls show the content from
     * the first build.
     */
    MaterialDialog progressDialog, noticeDialog, errorDialog, reportDialog, loadFailDialog;
    /**
     * Absolute path of the cover file downloaded by Glide; a non-empty value tells onShareOption
     * that the cover is available to put first in the poster list.
     */
    private String coverPath;
    /**
     * Grid used for short episode lists: 3 columns in portrait and 5 in landscape, with its own
     * scrolling disabled by the callers before it is attached.
     */
    MyGridLayoutManager gridLayoutManager;

    /**
     * Single horizontal row used for lists longer than 12 episodes, or when the user toggles away
     * from the grid.
     */
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    /**
     * Both animations rotate about the icon's centre and are played on top of a setRotation call.
     * rotateDownAnim runs from -90 to 0 after setRotation(90), so the icon visibly turns from 0 to
     * 90 degrees. rotateUpAnim runs from 90 to 0 after setRotation(0), so it turns back from 90 to
     * 0.
     */
    Animation rotateUpAnim = new RotateAnimation(90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    Animation rotateDownAnim = new RotateAnimation(-90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    /**
     * Set in initData from UIHelper.isSupportedUrl(link). It switches the header labels, the tab
     * and fragment set, and which history table resolveStartEpisode reads.
     */
    boolean isComic = false;
    /**
     * Index of the episode to highlight within the selected line; -1 means none.
     * resolveStartEpisode sets it and loadEpisodes passes it to the adapter.
     */
    int selectedEpisode = -1;
    /**
     * Index into detail.getEpisodes() for the line shown first. loadEpisodes reads episodes at
     * this index, so it must be below the number of lines.
     */
    int selectedLine = 0;

    /**
     * Last collect state passed to setLoadingMore. It is kept because each setSupportActionBar
     * call in onAppBarOffset rebuilds the menu, and the new item must get the right icon again.
     */
    boolean collected = false;
    /**
     * Page fragments in the same order as the titles in setupTabs; index 0 is always the
     * CommentFragment, which clickComment casts to.
     */
    List<BaseFragment> fragments = new ArrayList<>();
    /**
     * History records loaded by title in resolveStartEpisode; only the one matching isComic is
     * filled.
     */
    WatchRecord watchRecord;

    ComicReadRecord comicRecord;

    QMUIBottomSheet shareSheet;
    /**
     * Built on the first poster share with the post list and title of that moment, reused
     * afterwards, and released in onDestroy.
     */
    SharePosterDialog posterDialog;
    /**
     * Refreshed from the current user each time share is chosen; it stays as the last known value
     * when no user is cached.
     */
    String shareCode = "";

    /**
     * The sign count pos shows the episode count next to the line name. The selected text colour
     * follows the theme's toolbar colour, and the unselected colour uses text_hint.
     */
    private void addLineTab(String title, int pos) {
        QMUITabBuilder builder = lineTabs.tabBuilder();
        lineTabs.addTab(builder
                .setText(title)
                .setTypeface(Typeface.DEFAULT, Typeface.DEFAULT_BOLD)
                .setTextSize(SizeUtils.sp2px(16), SizeUtils.sp2px(16))
                .setColor(ResUtil.getColor(R.color.text_hint), ResUtil.getColor(ThemeCache.getToolbarColor()))
                .setGravity(3)
                .setSignCount(pos)
                .setSignCountMarginInfo(3, SizeUtils.dp2px(1), 0)
                .build(this));
    }


    /**
     * Subscribes to presenter.checkLogin(). When an emitted IsError has its flag set, the method
     * shows a non-cancelable dialog whose text, button labels and button actions all come from
     * that object. Errors are ignored. The dialog is built once, so later emissions re-show the
     * first content.
     */
    private void observeErrorNotice() {
        presenter.checkLogin().subscribe(new BaseObserve<IsError>() {
            @Override
            public void onComplete() {
                super.onComplete();
                LogUtils.debug("isError");
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(IsError isError) {
                if (isError.isError()) {
                    if (errorDialog == null) {
                        errorDialog =
                                new MaterialDialog
                                        .Builder(AnimeDetailActivity.this)
                                        .content(isError.getContent())
                                        .positiveText(isError.getBtn1())
                                        .neutralText(isError.getBtn2())
                                        .negativeText(isError.getBtn3())
                                        .cancelable(false)
                                        .onPositive((dialog, which) -> {
                                            // Positive copies getWxPublicName to the clipboard,
                                            // launches the app through UIHelper and toasts
                                            // prompt1; negative does the same with getWxCode and
                                            // prompt2.
                                            UIHelper.copyToClipboard(isError.getWxPublicName());
                                            UIHelper.openWeChat(AnimeDetailActivity.this);
                                            ToastComponent.showInfo(isError.getPrompt1());
                                        })
                                        .onNegative((dialog, which) -> {
                                            UIHelper.copyToClipboard(isError.getWxCode());
                                            UIHelper.openWeChat(AnimeDetailActivity.this);
                                            ToastComponent.showInfo(isError.getPrompt2());
                                        })
                                        .onNeutral((dialog, which) -> {
                                            UIHelper.openFileWithMimeType(isError.getAddress(), "打开失败, 请关注公众号或者联系客服");
                                        })
                                        .build();
                    }
                    errorDialog.show();

                }
            }
        });
    }

    /**
     * Wraps resolveStartEpisode in a one-item Observable bound to the activity lifecycle, so a
     * failing history lookup ends in the empty onError and the list is not built. Otherwise onNext
     * selects the line tab, picks a layout, builds the adapter and its click handling, and finally
     * runs doLines.
     */
    private void loadEpisodes(AnimeDetail detail, Runnable doLines) {

        Observable.just(1).doOnNext(i -> resolveStartEpisode(detail, i)).compose(bindToLifecycle())
                .subscribe(new BaseObserve<Integer>() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // The header views may already be gone when the emission arrives, so
                        // nothing is built.
                        if (lineTabs == null) return;
                        lineTabs.selectTab(selectedLine);
                        // Lines with 12 or fewer episodes use the non-scrolling grid, with the
                        // toggle icon set to its 90 degree state. For example, 10 episodes in
                        // portrait fill 3 columns and 4 rows. Longer lines use the horizontal row.
                        if (EmptyUtil.isNotEmpty(detail.getEpisodes()) && detail.getEpisodes().get(selectedLine).size() <= 12) {
                            rotateDownAnim.setDuration(50);
                            listIcon.setRotation(90);
                            listIcon.startAnimation(rotateDownAnim);
                            gridLayoutManager.setScrollEnabled(false);
                            episodeList.setLayoutManager(gridLayoutManager);
                        } else {
                            episodeList.setLayoutManager(linearLayoutManager);
                        }
                        episodeAdapter = new EpisodeAdapter(detail.getEpisodes().get(selectedLine));
                        // Marks the resolved episode in the adapter; -1 marks none.
                        episodeAdapter.setMode(selectedEpisode);
                        episodeAdapter.setOnItemClickListener((adapter, view, pos) -> {
                            if (episodeList == null || detail == null
                                    || episodeAdapter.getItem(pos) == null) return;
                            // For addresses Mangabz accepts, the chapter opens as a web page in
                            // AgentWebActivity2 instead of going to the player or reader.
                            if (Mangabz.isTureAddress(link)) {
                                Intent intent = new Intent(getActivity(), AgentWebActivity2.class);
                                intent.putExtra("url", episodeAdapter.getItem(pos).getLink());
                                intent.putExtra("title", detail.getTitle());
                                startActivity(intent);
                            } else {
                                PlayDetail playDetail = null;
                                // For the app's own source, builds a PlayDetail from copies of
                                // every episode in every line. Each copy whose link equals the
                                // clicked episode's link is flagged selected, and that copy sets
                                // the number and its line index as the default line. If a link
                                // occurs in several lines, each copy is flagged and the last one
                                // found sets the default line.
                                if (link.startsWith(Api.OWN_SOURCE_HOST)) {
                                    playDetail = new PlayDetail();
                                    List<List<Episode>> allEp = new ArrayList<>();
                                    int i = 0;
                                    for (List<Episode> episodes : detail.getEpisodes()) {
                                        List<Episode> eps = new ArrayList<>();
                                        for (Episode episode : episodes) {
                                            Episode episode1 = new Episode();
                                            episode1.setName(episode.getName());
                                            episode1.setLink(episode.getLink());
                                            episode1.setVideoUrl(episode.getVideoUrl());
                                            if (episode.getLink().equals(episodeAdapter.getItem(pos).getLink())) {
                                                episode1.setSelect(true);
                                                playDetail.setNumber(episode.getName());
                                                playDetail.setDefaultLine(i);
                                            }
                                            eps.add(episode1);
                                        }
                                        i++;
                                        allEp.add(eps);
                                    }
                                    playDetail.setEpisodes(allEp);
                                    playDetail.setTitle(detail.getTitle());
                                    playDetail.setAnimeLink(link);
                                    playDetail.setCover(detail.getCover());
                                    playDetail.setCacheVideoUrl(episodeAdapter.getItem(pos).getVideoUrl());
                                    playDetail.setPlayLink(episodeAdapter.getItem(pos).getLink());

                                }
                                // The detail gets the current link and is stored through
                                // AnimeConfig before the player starts; for other sources
                                // playDetail stays null.
                                detail.setLink(link);
                                AnimeConfig.putDetail(detail);
                                UIHelper.startPlayOrReadActivity(getActivity(), detail.getTitle(), detail.getCover(),
                                        AnimeDetailActivity.this.link, episodeAdapter.getItem(pos).getLink(), false, playDetail);
                            }

                        });
                        episodeList.setAdapter(episodeAdapter);
                        // Long lists scroll to the resolved episode after 100ms so the adapter has
                        // been attached. The target is one past the selected item when that
                        // exists. For example, with 30 episodes, 20 scrolls to 21 and 29 scrolls
                        // to 29. With -1 the target is 0.
                        if (detail.getEpisodes().get(selectedLine).size() > 12) {
                            episodeList.postDelayed(() -> {
                                if (selectedEpisode + 1 < detail.getEpisodes().get(selectedLine).size()) {
                                    episodeList.scrollToPosition(selectedEpisode + 1);
                                } else {
                                    episodeList.scrollToPosition(selectedEpisode);
                                }
                            }, 100);
                        }
                        // Runs only after selectTab above, so a tab listener added by doLines does
                        // not fire for this initial selection.
                        if (doLines != null) doLines.run();
                    }
                });
    }

    /**
     * The title list is an anonymous subclass whose initializer reads isComic at construction.
     * With isComic false it has 4 titles, and with isComic true 3. They must stay in the same
     * order as the fragments added in initData.
     */
    private void setupTabs(TabLayout tabLayout3) {
        List<String> titles = new ArrayList<String>() {
            {
                if (!isComic) {
                    add("评论");
                    add("漫画");
                    add("盘搜");
                    add("云盘");
                } else {
                    add("评论");
                    add("盘搜");
                    add("云盘");
                }

            }
        };
        for (String title : titles) {
            tabLayout3.addTab(tabLayout3.newTab().setText(title));
        }
        // Links the tab row to viewPager; the callback names each tab from titles by position.
        TabLayoutUtils.setupTabLayoutDefaultMode(tabLayout3, viewPager, R.color.textNormalColor,
                ThemeCache.getToolbarColor(), (tab, position) -> selectTabTitle(titles, tab, position));
    }

    /**
     * Hides the comment button while the spinner runs; hideLoading restores both.
     */
    @Override
    public void showLoading() {
        fab_comment.setVisibility(View.GONE);
        rotateloading.setVisibility(View.VISIBLE);
        rotateloading.setStart(true);
        rotateloading.start();
    }

    /**
     * Returns when the ad container is not bound; otherwise it drops any ad view and hides the
     * area.
     */
    @Override
    public void showEmpty() {
        if (adContainer == null) return;
        adContainer.removeAllViews();
        adContainer.setVisibility(View.GONE);
    }

    @Override
    protected View createContentView() {
        FrameLayout rootView = new FrameLayout(this);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        CoordinatorLayout coordinatorLayout = new CoordinatorLayout(this);
        coordinatorLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.addView(coordinatorLayout);

        AppBarLayout appBarLayout = new AppBarLayout(this);
        appBarLayout.setId(R.id.parent);
        CoordinatorLayout.LayoutParams params =
                new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TypedValue typedValue = new TypedValue();
        // The resolveAttribute call fills typedValue from the theme; only its resourceId is used
        // as the app bar background.
        getTheme().resolveAttribute(R.attr.backgroundMain, typedValue, true);
        appBarLayout.setBackgroundResource(typedValue.resourceId);
        params.setBehavior(new FixAppBarLayoutBehavior());
        coordinatorLayout.addView(appBarLayout, params);

        CollapsingToolbarLayout collapsingToolbarLayout = new CollapsingToolbarLayout(this);
        collapsingToolbarLayout.setId(R.id.collapsingToolbarLayout);
        AppBarLayout.LayoutParams collapsingParams =
                new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only SCROLL is set, so the whole collapsing area, pinned toolbar included, can scroll
        // out. This is why onAppBarOffset brings in toolbar2 from the overlay.
        collapsingParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsingToolbarLayoutCollapsedTheme);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.CollapsingToolbarLayoutExpandedTheme);
        TypedValue topBackground = new TypedValue();
        getTheme().resolveAttribute(R.attr.top_background, topBackground, true);
        // topBackground is reused for the cover background and for toolbar2, so all three share the
        // themed top_background.
        collapsingToolbarLayout.setContentScrimResource(topBackground.resourceId);
        appBarLayout.addView(collapsingToolbarLayout, collapsingParams);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        CollapsingToolbarLayout.LayoutParams headerParams =
                new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        // The header image part moves at 0.6 of the scroll speed while the bar collapses.
        headerParams.setParallaxMultiplier(0.6f);
        collapsingToolbarLayout.addView(relativeLayout, headerParams);

        ImageView coverBackground = new ImageView(this);
        coverBackground.setId(R.id.iv_cover_bg);
        RelativeLayout.LayoutParams coverBackgroundParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(200));
        coverBackground.setBackgroundResource(topBackground.resourceId);
        coverBackground.setScaleType(ImageView.ScaleType.CENTER);
        relativeLayout.addView(coverBackground, coverBackgroundParams);

        CardView cardView = new CardView(this);
        cardView.setId(R.id.cardview);
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 15dp left and 80dp top; initData overwrites the top margin.
        cardParams.setMargins(SizeUtils.dp2px(15), SizeUtils.dp2px(80), 0, 0);
        TypedValue hintBackground = new TypedValue();
        getTheme().resolveAttribute(R.attr.hint_background, hintBackground, true);
        // setCardBackgroundColor needs a colour value, so the resolved data is used here instead
        // of a resource id.
        cardView.setCardBackgroundColor(hintBackground.data);
        cardView.setRadius(SizeUtils.dp2px(3));
        cardView.setPreventCornerOverlap(false);
        cardView.setUseCompatPadding(true);
        ImageView imageView = new ImageView(this);
        imageView.setId(R.id.iv_cover);
        // Cover is 100 by 132 dp and is centre-cropped into that box.
        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(SizeUtils.dp2px(100), SizeUtils.dp2px(132));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cardView.addView(imageView, coverParams);
        relativeLayout.addView(cardView, cardParams);

        TextView textView = new TextView(this);
        textView.setId(R.id.tv_info);
        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params7.addRule(RelativeLayout.ALIGN_TOP, cardView.getId());
        params7.addRule(RelativeLayout.RIGHT_OF, cardView.getId());
        params7.setMargins(SizeUtils.dp2px(15), SizeUtils.dp2px(5), SizeUtils.dp2px(15), 0);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Other info is capped at 5 lines, with an ellipsis at the end.
        textView.setMaxLines(5);
        textView.setLineSpacing(SizeUtils.dp2px(4), 1);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setShadowLayer(SizeUtils.dp2px(5), SizeUtils.dp2px(5), SizeUtils.dp2px(5), 0xFF262522);
        relativeLayout.addView(textView, params7);

        // The dark action bar overlay gives the toolbar light navigation and menu icons.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
        Toolbar toolbar = new Toolbar(contextThemeWrapper);
        toolbar.setId(R.id.toolbar);
        CollapsingToolbarLayout.LayoutParams params4 = new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(56));
        // PIN keeps this toolbar fixed while the collapsing layout shrinks, until the layout
        // itself scrolls out.
        params4.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        toolbar.setElevation(SizeUtils.dp2px(3));
        collapsingToolbarLayout.addView(toolbar, params4);

        TextView textView3 = new TextView(this);
        textView3.setId(R.id.tv_title);
        Toolbar.LayoutParams params4a = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textView3.setEllipsize(TextUtils.TruncateAt.END);
        textView3.setGravity(Gravity.CENTER_VERTICAL);
        textView3.setLines(1);
        textView3.setTextColor(getResources().getColor(R.color.white));
        textView3.setShadowLayer(SizeUtils.dp2px(5), SizeUtils.dp2px(5), SizeUtils.dp2px(5), 0xFF262522);
        params4a.rightMargin = SizeUtils.dp2px(15);
        // Size is given in pixels from dp2px(20), so it does not follow the user's font scale.
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dp2px(20));
        textView3.setTextColor(ResUtil.getColor(R.color.white));
        toolbar.addView(textView3, params4a);

        // Inflated with a null parent, so the root's XML layout params are not applied and addView
        // gives it the AppBarLayout defaults; initData finds its views by id.
        View headerAnimeDetail =
                (View) getLayoutInflater()
                        .inflate(R.layout.header_anime_detail, null);
        appBarLayout.addView(headerAnimeDetail);

        TabLayout tabLayout = (TabLayout) getLayoutInflater()
                .inflate(R.layout.tablayout, null);
        tabLayout.setId(R.id.tabLayout);
        // -1 is MATCH_PARENT. The 40dp height matches the 40dp used in the tabLayout2 threshold in
        // onAppBarOffset.
        tabLayout.setLayoutParams(new AppBarLayout.LayoutParams(-1, SizeUtils.dp2px(40)));
        TypedValue typedValue2a = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorMain, typedValue2a, true);
        // The resolved colorMain value is reused for both tab indicators and the comment button
        // tint.
        tabLayout.setSelectedTabIndicatorColor(typedValue2a.data);
        appBarLayout.addView(tabLayout);


        FloatingActionButton floatingActionButton = new FloatingActionButton(this);
        floatingActionButton.setId(R.id.fab_comment);
        CoordinatorLayout.LayoutParams params8 =
                new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params8.setMargins(SizeUtils.dp2px(20), SizeUtils.dp2px(20), SizeUtils.dp2px(20), SizeUtils.dp2px(20));

        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(typedValue2a.data));
        floatingActionButton.setElevation(SizeUtils.dp2px(5));
        floatingActionButton.setSize(FloatingActionButton.SIZE_NORMAL);
        floatingActionButton.setImageResource(R.drawable.comment);
        floatingActionButton.setClickable(true);
        // Anchored to the pager's bottom end; ButtonScrollHideBehavior handles its hiding on
        // scroll.
        params8.setAnchorId(R.id.viewPager);
        params8.anchorGravity = Gravity.CENTER | Gravity.BOTTOM | Gravity.END;
        params8.setBehavior(new ButtonScrollHideBehavior());
        coordinatorLayout.addView(floatingActionButton, params8);

        ViewPager2 viewPager = new ViewPager2(this);
        viewPager.setId(R.id.viewPager);
        CoordinatorLayout.LayoutParams params9 =
                new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // ScrollingViewBehavior places the pager below the app bar and links its scrolling to the
        // bar's collapse.
        params9.setBehavior(new AppBarLayout.ScrollingViewBehavior());


        coordinatorLayout.addView(viewPager, params9);


        // Added after the CoordinatorLayout, so the overlay toolbar and tabs draw above the
        // scrolling content.
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        rootView.addView(layout);

        ContextThemeWrapper contextThemeWrapper1 = new ContextThemeWrapper(this, androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
        Toolbar toolbar2 = new Toolbar(contextThemeWrapper1);
        toolbar2.setId(R.id.toolbar2);
        toolbar2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(56)));
        toolbar2.setElevation(SizeUtils.dp2px(5));
        toolbar2.setVisibility(View.GONE);
        toolbar2.setBackgroundResource(topBackground.resourceId);
        layout.addView(toolbar2);


        TextView textView2 = new TextView(this);
        textView2.setId(R.id.tv_title2);
        Toolbar.LayoutParams params4a2 = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textView2.setEllipsize(TextUtils.TruncateAt.END);
        textView2.setGravity(Gravity.CENTER_VERTICAL);
        textView2.setLines(1);
        textView2.setTextColor(getResources().getColor(R.color.white));
        textView2.setShadowLayer(SizeUtils.dp2px(5), SizeUtils.dp2px(5), SizeUtils.dp2px(5), 0xFF262522);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dp2px(20));
        textView2.setTextColor(ResUtil.getColor(R.color.white));
        toolbar2.addView(textView2, params4a2);


        // Overlay copy of the tab row; setupTabs gives it the same titles and pager.
        TabLayout tabLayout2 = (TabLayout) getLayoutInflater().inflate(R.layout.tablayout, null);
        tabLayout2.setId(R.id.tabLayout2);
        tabLayout2.setLayoutParams(new LinearLayout.LayoutParams(-1, SizeUtils.dp2px(40)));
        tabLayout2.setVisibility(View.GONE);
        tabLayout2.setTabIndicatorFullWidth(false);
        tabLayout2.setSelectedTabIndicatorColor(typedValue2a.data);
        layout.addView(tabLayout2);


        return rootView;
    }

    /**
     * Event posted on the main thread under "BANNER_AD_CLICK"; it binds the ad close listener.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "BANNER_AD_CLICK")
    public void adClick(String reason) {
        bindCloseAd();
    }

    @Override
    protected int initView(Bundle savedInstanceState) {
        // Sticky registration delivers an "APP_ERROR" posted before this screen opened to update.
        EventBus.getDefault().registerSticky(this);
        return 0;
    }

    @OnClick(R.id.fab_comment)
    void clickComment() {
        // Nothing happens before initData has filled the fragment list.
        if (EmptyUtil.isEmpty(fragments)) return;
        CommentFragment commentFragment = (CommentFragment) fragments.get(0);
        commentFragment.replyToPost();
    }

    @Override
    public void setFavorite(boolean enable) {
        // Depends on onCreateOptionsMenu having set collectItem.
        collectItem.setEnabled(enable);
    }

    /**
     * Runs in order. It creates the presenter and grid, hooks the app bar offset and finds the
     * header views. It reads link and sets isComic, which setupTabs later depends on. Then it
     * installs the toolbar, fills the titles and source row, creates fragments and tabs, and ends
     * with the error notice and the elapsed-time dialog.
     */
    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        presenter = new AnimeDetailPresenter(this);
        initHook();
        gridLayoutManager = new MyGridLayoutManager(this, ScreenUtils.isPortrait() ? 3 : 5);
        if (parent != null)
            parent.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
                onAppBarOffset(appBarLayout, verticalOffset);
            });
        introText = findViewById(R.id.tv_intro_description);
        episodeHint = findViewById(R.id.tv_episode);
        lineTabs = findViewById(R.id.tabSegment);
        episodeList = findViewById(R.id.rv_episode);
        summaryText = findViewById(R.id.tv_sum);
        sortText = findViewById(R.id.tv_sort);
        commentSwitch = findViewById(R.id.tv_comment_switch);
        tvHis = findViewById(R.id.tv_his);
        listIcon = findViewById(R.id.iv_into);
        sortLayout = findViewById(R.id.ll_sort);
        sortText = findViewById(R.id.tv_sort);
        sortIcon = findViewById(R.id.iv_sort);
        commentLayout = findViewById(R.id.fl_comment);
        episodeLayout = findViewById(R.id.ll_episode);
        sortLayout.setOnClickListener(this::onSortClick);
        episodeLayout.setOnClickListener(this::onListToggleClick);
        if(cardview != null){
            RelativeLayout.LayoutParams cardviewLayoutParams = (RelativeLayout.LayoutParams) cardview.getLayoutParams();
            // The header card is placed below the 56dp toolbar. When applyDeviceWorkaround returns
            // true, the status bar height is added, so a 24dp status bar gives 80dp in total.
            cardviewLayoutParams.topMargin = UIHelper.applyDeviceWorkaround() ? UIHelper.getStatusBarHeight() + SizeUtils.dp2px(56) : SizeUtils.dp2px(56);
            cardview.setLayoutParams(cardviewLayoutParams);
        }


        link = getIntent().getStringExtra("link");

        // Comic entries relabel two header captions to source and chapter wording.
        isComic = UIHelper.isSupportedUrl(link);
        if (isComic) {
            TextView textView = findViewById(R.id.tv_source_label);
            textView.setText("漫画源");
            TextView textView1 = findViewById(R.id.tv_switch_label);
            textView1.setText("章节");
        }

        // The title is drawn by tv_title, so the action bar's own title is turned off.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle(null);
        mToolBar.setNavigationOnClickListener(this::onBackClick);


        // For addresses Mangabz accepts, the source row is hidden. Otherwise it shows the cached
        // source name and opens a search for another source.
        if (Mangabz.isTureAddress(link)) {
            findViewById(R.id.ll_source).setVisibility(View.GONE);
        } else {
            tv_source.setText(SourceCache.getSourceName(link));
            findViewById(R.id.ll_source).setOnClickListener(this::onSourceClick);
        }
        tv_title.setText(getIntent().getStringExtra("title"));
        tv_title2.setText(getIntent().getStringExtra("title"));
        String hisTitle = getIntent().getStringExtra("hisTitle");
        if (EmptyUtil.isNotEmpty(hisTitle)) {
            tvHis.setVisibility(View.VISIBLE);
            tvHis.setText("(" + hisTitle + ")");
        }
        // Keeps up to four pages alive, which covers every page of both the 4 page and 3 page
        // sets.
        viewPager.setOffscreenPageLimit(4);
        // The comment page is always first. Non-comic entries get four pages and comic entries
        // three, matching setupTabs.
        fragments.add(CommentFragment.newInstance(link, getIntent().getStringExtra("title")));
        if (!isComic) {
            fragments.add(SearchFragment.newInstance(new SearchRule("COMICS"), getIntent().getStringExtra("title")));
            fragments.add(PanSearchFragment.newInstance(getIntent().getStringExtra("title")));
            fragments.add(DiskSearchFragment2.newInstance(getIntent().getStringExtra("title")));
        } else {
            fragments.add(PanSearchFragment.newInstance(getIntent().getStringExtra("title")));
            fragments.add(DiskSearchFragment2.newInstance(getIntent().getStringExtra("title")));
        }

        pagerAdapter = new ContentPagerAdapter2(this, fragments);
        viewPager.setAdapter(pagerAdapter);
        setupTabs(tabLayout);
        setupTabs(tabLayout2);

        // Only the comment page, position 0, shows the comment button.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (fab_comment == null) return;
                if (position != 0) {
                    fab_comment.hide();
                } else {
                    fab_comment.show();
                }
            }
        });

        observeErrorNotice();
        // 48 * 60 * 60 * 1000 is 172,800,000 ms, two days, and fits in an int. Once more time than
        // that has passed since FirstCache.getRegisterTime(), a non-cancelable dialog is shown
        // whose close button finishes the activity.
        if (System.currentTimeMillis() - FirstCache.getRegisterTime() > 48 * 60 * 60 * 1000) {
            new MaterialDialog.Builder(this)
                    .title("提示")
                    .content("当前软件版本太低，已停止维护。请卸载后重新下载安装\n最新下载地址: [" + Constants.userToken + "]\n如果提示安装失败请先卸载老版本")
                    .positiveText("打开下载地址")
                    .autoDismiss(false)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .onPositive((dialog, which) -> {
                        // autoDismiss is false, so the dialog stays open after the positive button
                        // copies Constants.userToken and passes it to openFileWithMimeType.
                        UIHelper.copyToClipboard(Constants.userToken);
                        UIHelper.openFileWithMimeType(Constants.userToken, "地址已复制，请到浏览器下载");
                    })
                    .negativeText("关闭")
                    .onNegative((dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    }).build().show();
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
    }

    @Override
    protected void initListener() {
    }

    @Override
    public DiBaseActivity getActivity() {
        return this;
    }

    @Override
    public void showToast(@NonNull String message) {
        ToastComponent.showInfo(message);
    }

    /**
     * Returns early when the views are unbound. It stores the detail and fills the header, then
     * branches: a banned entry or an empty episode list shows a hint and stops there. One line
     * shows its count without tabs; several lines get named tabs and a listener that swaps the
     * adapter's data.
     */
    @Override
    public void showDetail(AnimeDetail detail) {
        if (iv_cover == null || tv_title == null) return;
        this.detail = detail;

        // Glide first downloads the cover to a file. Both the sharp cover and the blurred
        // background (blur 20) are then loaded from that file path, and coverPath is recorded for
        // poster sharing.
        Glide.with(this).downloadOnly().load(detail.getCover()).into(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                if (iv_cover == null) return;
                coverPath = resource.getAbsolutePath();
                GlideUtils.loadImage(GlideImageConfig.newBuilder().setImageView(iv_cover)
                        .setPriority(Priority.HIGH)
                        .setUrl(resource.getAbsolutePath())
                        .build());
                GlideUtils.loadImage(GlideImageConfig.newBuilder().setImageView(iv_cover_bg).setBlurValue(20)
                        .setPlaceholderResId(0)
                        .setPriority(Priority.IMMEDIATE)
                        .setErrorResId(0)
                        .setCrossFade(true)
                        .setUrl(coverPath).build());
            }
        });


        // Tapping the cover opens a full preview of the cover URL.
        iv_cover.setOnClickListener((view) -> {
            ImageData imageData = new ImageData();
            imageData.setUrl(detail.getCover());
            PreviewImageFragment.newInstance(imageData).showIn(this);
        });
        tv_title.setText(detail.getTitle());
        tv_info.setText(detail.getOtherInfo());

        introText.setContent(detail.getIntro());

        // Banned entries hide the comment button, the tabs and the list, and return before any
        // episode loading.
        if (detail.isBan()) {
            episodeHint.setVisibility(View.VISIBLE);
            episodeHint.setText("抱歉, 该动漫已被举报下架!");
            episodeHint.setTextColor(ResUtil.getColor(R.color.text_hint));
            fab_comment.setVisibility(View.GONE);
            lineTabs.setVisibility(View.GONE);
            episodeLayout.setVisibility(View.GONE);
            return;
        }

        if (EmptyUtil.isEmpty(detail.getEpisodes())) {
            episodeHint.setVisibility(View.VISIBLE);
            episodeHint.setText("暂无更新!");
            episodeLayout.setVisibility(View.GONE);
            lineTabs.setVisibility(View.GONE);
            episodeHint.setTextColor(ResUtil.getColor(R.color.text_hint));
            return;
        }


        if (detail.getEpisodes().size() == 1) {
            episodeLayout.setVisibility(View.VISIBLE);
            lineTabs.setVisibility(View.GONE);
            summaryText.setText("当前共" + detail.getEpisodes().get(0).size() + "话");
            loadEpisodes(detail, null);
        } else {
            episodeLayout.setVisibility(View.VISIBLE);
            episodeHint.setVisibility(View.GONE);
            episodeHint.setText("剧集");
            episodeHint.setTextColor(ResUtil.getColor(R.color.black));
            lineTabs.setVisibility(View.VISIBLE);
            lineTabs.setMode(0);
            lineTabs.setPadding(SizeUtils.dp2px(15), 0, 0, 0);
            lineTabs.setIndicator(new QMUITabIndicator(SizeUtils.dp2px(2), false, true));
            if (detail.getEpisodes().size() == 1) {
                QMUITabBuilder builder = lineTabs.tabBuilder();
                lineTabs.addTab(builder
                        .setText("剧集")
                        .setTypeface(Typeface.DEFAULT, Typeface.DEFAULT_BOLD)
                        .setTextSize(SizeUtils.sp2px(16), SizeUtils.sp2px(16))
                        .setColor(ResUtil.getColor(R.color.text_hint), ResUtil.getColor(ThemeCache.getToolbarColor()))
                        .setGravity(3)
                        .setSignCount(detail.getEpisodes().get(0).size())
                        .setSignCountMarginInfo(3, SizeUtils.dp2px(1), 0)
                        .build(this));
            } else if (EmptyUtil.isNotEmpty(detail.getLines()) && detail.getLines().size() == detail.getEpisodes().size()) {
                for (int i = 0; i < detail.getLines().size(); i++) {
                    addLineTab(detail.getLines().get(i), detail.getEpisodes().get(i).size());
                }
            } else {
                for (int i = 0; i < detail.getEpisodes().size(); i++) {
                    addLineTab("线路" + (i + 1), detail.getEpisodes().get(i).size());
                }
            }
            lineTabs.notifyDataChanged();
            summaryText.setText("当前共" + detail.getEpisodes().get(0).size() + "话");
            // The tab listener is attached only after loadEpisodes has made its initial selectTab
            // call.
            loadEpisodes(detail, new Runnable() {
                @Override
                public void run() {
                    lineTabs.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
                        @Override
                        public void onTabUnselected(int index) {

                        }

                        @Override
                        public void onTabSelected(int index) {
                            if (detail == null) return;
                            // "正序" on the label means onSortClick has reversed the list. It is
                            // reversed back and marked ascending, so the new line starts in its
                            // stored order with the label reset to "倒序".
                            if (sortText.getText().equals("正序")) {
                                Collections.reverse(episodeAdapter.getData());
                                detail.setAscending(true);
                            }
                            sortText.setText("倒序");
                            sortIcon.setImageResource(R.drawable.icon_sort_down);
                            AnimationUtils.fadeIn(episodeList);
                            summaryText.setText("当前共" + detail.getEpisodes().get(index).size() + "话");
                            // Shows the chosen line's episodes in the existing adapter instead of
                            // rebuilding it.
                            episodeAdapter.setNewData(detail.getEpisodes().get(index));
                        }

                        @Override
                        public void onTabReselected(int index) {

                        }

                        @Override
                        public void onDoubleTap(int index) {

                        }
                    });
                }
            });

        }


    }

    @Override
    public void startActivity2(@NonNull Intent intent) {
        startActivity(intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.anime_detail, menu);
        // Kept so setLoadingMore can switch the icon later.
        collectItem = menu.findItem(R.id.action_collect);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        // Releases the poster, the banner ad and the open dialogs, and the presenter last, all
        // before super.onDestroy.
        if (posterDialog != null) posterDialog.releasePoster();
        TxAdUtils.destroyBanner(adContainer);
        DialogUtil.dismiss(progressDialog, noticeDialog, loadFailDialog, errorDialog);
        if (presenter != null) presenter.release();
        super.onDestroy();
    }

    /**
     * Only the toolbar title, the link field and the presenter see the new extras. The tabs and
     * fragments keep the values from the first intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        link = intent.getStringExtra("link");
        mToolBar.setTitle(intent.getStringExtra("title"));
        presenter.reload(intent.getStringExtra("link"));
    }

    /**
     * Collect and un-collect both go through presenter.toggleCollect. Search starts SearchActivity
     * with the current title. Share needs a loaded detail; before one exists it opens
     * ShareActivity and returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_collect:
            case R.id.action_un_collect:
                presenter.toggleCollect();
                break;
            case R.id.action_search:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("searchKey", tv_title.getText().toString());
                startActivity(intent);
                break;

            case R.id.action_share:
                if (detail == null) {
                    startActivity(new Intent(this, ShareActivity.class));
                    return false;
                }
                UserInfo userInfo = UserCache.loadCurrentUser();
                // The share code is taken from the cached user each time, so a later login is
                // picked up.
                if (userInfo != null) shareCode = userInfo.getShareCode();
                // Built once. Item tags 0 and 1 are what onShareOption reads to pick poster or
                // text sharing.
                if (shareSheet == null)
                    shareSheet = new QMUIBottomSheet.BottomGridSheetBuilder(getActivity())
                            .addItem(R.drawable.icon_share_post, "分享海报", 0, 0)
                            .addItem(R.drawable.icon_more_operation_share_moment, "系统分享", 1, 0)
                            .setOnSheetItemClickListener(this::onShareOption)
                            .build();

                shareSheet.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Built once and reused. Its positive button goes to onSearchConfirm and its neutral button to
     * onLoadFailClose; cancelable is off, so one of the two must be chosen.
     */
    @Override
    public void showPlayError() {
        if (loadFailDialog == null) {
            loadFailDialog = new MaterialDialog.Builder(this)
                    .title("加载失败!")
                    .content("1.可以尝试切换网络后重试。\n2.部分地区网络封锁严重请打开梯子后再试。" +
                            "\n3.该视频源可能正在维护，一般24小时内恢复" +
                            "\n4.如果是收藏的内容，可能是缓存地址已过期, 请重新搜索" +
                            "\n\n是否搜索切换视频源？")
                    .positiveText("切换")
                    .neutralText("关闭")
                    .onPositive(this::onSearchConfirm)
                    .onNeutral(this::onLoadFailClose)
                    .cancelable(false).build();
        }
        loadFailDialog.show();
    }

    /**
     * The dialog is built on the first report and re-shown for later ones; reportId is not read.
     */
    public void showReportSuccess(long reportId) {
        if (reportDialog == null) {
            reportDialog = new MaterialDialog.Builder(this)
                    .title("已收到您的举报")
                    .content("多人举报后将会隐藏该评论并对该用户做出处罚!")
                    .positiveText("确认")
                    .build();
        }
        reportDialog.show();
    }


    /**
     * verticalOffset is 0 when expanded and grows negative while scrolling. For a 300px collapsing
     * area and a 168px toolbar, the swap to toolbar2 happens at -132 or lower, and the swap back
     * happens above -132. The visibility checks make each swap run once per crossing. Each swap
     * makes the other toolbar the action bar, resets its navigation click, and reapplies the
     * collect icon 50ms later once the menu has been rebuilt.
     */
    private void onAppBarOffset(AppBarLayout appBarLayout, int verticalOffset) {
        if (collapsingToolbarLayout == null || mToolBar == null || mToolBar2 == null) return;
        if (verticalOffset <= -collapsingToolbarLayout.getHeight() + mToolBar.getHeight()
                && mToolBar2.getVisibility() == View.GONE) {
            mToolBar.setVisibility(View.GONE);
            mToolBar2.setVisibility(View.VISIBLE);
            setSupportActionBar(mToolBar2);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setTitle(null);
            mToolBar2.setNavigationOnClickListener(this::onToolbar2Back);
            mToolBar2.postDelayed(() -> restoreCollectState(), 50);
        } else if (verticalOffset > -collapsingToolbarLayout.getHeight() + mToolBar.getHeight()
                && mToolBar.getVisibility() == View.GONE) {
            mToolBar2.setVisibility(View.GONE);
            mToolBar.setVisibility(View.VISIBLE);
            setSupportActionBar(mToolBar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setTitle(null);
            mToolBar.setNavigationOnClickListener(this::onToolbarBack);
            mToolBar.postDelayed(() -> restoreCollectState2(), 50);
        }
        // tabLayout2 appears once the offset reaches the point where only 40dp plus the toolbar2
        // height of the app bar would remain. For example, a 900px bar with 40dp equal to 120px
        // and toolbar2 at 168px gives a threshold of -612.
        if (verticalOffset <= -parent.getHeight() + SizeUtils.dp2px(40) + mToolBar2.getHeight()
                && tabLayout2.getVisibility() == View.GONE) {
            tabLayout2.setVisibility(View.VISIBLE);
        } else if (verticalOffset > -parent.getHeight() + SizeUtils.dp2px(40) + mToolBar2.getHeight()
                && tabLayout2.getVisibility() == View.VISIBLE) {
            tabLayout2.setVisibility(View.GONE);
        }
    }

    private void onToolbar2Back(View view) {
        finish();
    }

    private void onToolbarBack(View view) {
        finish();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Flips the label between "倒序" and "正序". "正序" is paired with ascending false and "倒序" with
     * ascending true. Both paths reverse the adapter's data in place and refresh the list.
     */
    private void onSortClick(View view) {
        if (sortText.getText().equals("倒序")) {
            sortText.setText("正序");
            sortIcon.setImageResource(R.drawable.icon_sort_up);
            if (detail != null) detail.setAscending(false);

        } else {
            if (detail != null) detail.setAscending(true);
            sortText.setText("倒序");
            sortIcon.setImageResource(R.drawable.icon_sort_down);
        }
        Collections.reverse(episodeAdapter.getData());
        episodeAdapter.notifyDataSetChanged();
    }

    /**
     * Swaps between the grid and the horizontal row, animating the icon over 300ms to 0 degrees
     * for the row and to 90 degrees for the grid.
     */
    private void onListToggleClick(View view) {
        if (episodeList.getLayoutManager() instanceof GridLayoutManager) {
            rotateUpAnim.setDuration(300);
            listIcon.setRotation(0);
            listIcon.startAnimation(rotateUpAnim);
            episodeList.setLayoutManager(linearLayoutManager);
        } else {
            rotateDownAnim.setDuration(300);
            listIcon.setRotation(90);
            listIcon.startAnimation(rotateDownAnim);

            gridLayoutManager.setScrollEnabled(false);
            episodeList.setLayoutManager(gridLayoutManager);
        }
    }

    /**
     * Starts a search with the current title and passes isComic as "isComics".
     */
    private void onSourceClick(View v) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("searchKey", tv_title.getText().toString());
        intent.putExtra("isComics", isComic);
        startActivity(intent);

    }

    // Picks the line and episode to highlight: an exact link match wins,
    // otherwise the first episode whose name matches the history record.
    private void resolveStartEpisode(AnimeDetail detail, Integer i) throws Throwable {
        // Without a title, no history is read and the selection keeps its initial values.
        if (EmptyUtil.isEmpty(detail.getTitle())) return;
        if (isComic) {
            // History is keyed by the title with all whitespace removed, so "One Piece" is looked
            // up as "OnePiece".
            comicRecord = Utils.getDaoSession().getComicReadRecordDao().load(detail.getTitle().replaceAll("\\s", ""));
        } else {
            watchRecord = Utils.getDaoSession().getWatchRecordDao().load(detail.getTitle().replaceAll("\\s", ""));
        }
        // The detail's default line is used unless a last-played link is found below.
        selectedLine = detail.getDefaultLine();
        // A "lastPlayUrl" extra is preferred; the stored record's episode link is only used when
        // the extra is empty.
        String lastPlayUrl = getIntent().getStringExtra("lastPlayUrl");
        if (isComic) {
            if (EmptyUtil.isEmpty(lastPlayUrl) && comicRecord != null) {
                lastPlayUrl = comicRecord.getEpisodeLink();
            }
        } else {
            if (EmptyUtil.isEmpty(lastPlayUrl) && watchRecord != null) {
                lastPlayUrl = watchRecord.getEpisodeLink();
            }
        }
        if (EmptyUtil.isNotEmpty(lastPlayUrl)) {
            int foundChapterLine = -1,
                    vaguePosition = -1, vagueChapterLine = -1;
            // Scans every line in order. An exact link match records the position and ends both
            // loops. The first episode whose name EpisodeComparator finds the same as the record's
            // title is kept as the fallback; later fuzzy matches are skipped once vagueChapterLine
            // is set.
            for (int lineIndex = 0; lineIndex < detail.getEpisodes().size(); lineIndex++) {
                for (int episodeIndex = 0; episodeIndex < detail.getEpisodes().get(lineIndex).size(); episodeIndex++) {
                    String link = detail.getEpisodes().get(lineIndex).get(episodeIndex).getLink();
                    String title = detail.getEpisodes().get(lineIndex).get(episodeIndex).getName();
                    if (link.equals(lastPlayUrl)) {
                        vaguePosition = episodeIndex;
                        vagueChapterLine = lineIndex;
                        foundChapterLine = lineIndex;
                        break;
                    }
                    if (isComic) {
                        if (vagueChapterLine == -1 && comicRecord != null && EpisodeComparator.isSameEpisode(comicRecord.getEpisodeTitle(), title)) {
                            vaguePosition = episodeIndex;
                            vagueChapterLine = lineIndex;
                        }
                    } else {
                        if (vagueChapterLine != -1) continue;
                        if (watchRecord != null && EpisodeComparator.isSameEpisode(watchRecord.getEpisodeTitle(), title)) {
                            vaguePosition = episodeIndex;
                            vagueChapterLine = lineIndex;
                        }
                    }

                }
                if (foundChapterLine != -1) break;
            }

            if (foundChapterLine != -1) {
                selectedLine = foundChapterLine;
                selectedEpisode = vaguePosition;
            } else if (vagueChapterLine != -1) {
                selectedLine = vagueChapterLine;
                selectedEpisode = vaguePosition;
            } else {
                selectedLine = 0;
                selectedEpisode = -1;
            }
            // Guards the numbering loop against a line index outside the list.
            if (selectedLine < 0 || selectedLine >= detail.getEpisodes().size()) return;
            // Numbers episodes of the selected line from 0 up to the selected one. For example,
            // selectedEpisode 3 numbers 0 to 3 and stops. With -1 the break never fires, so every
            // episode is numbered.
            for (int j = 0; j < detail.getEpisodes().get(selectedLine).size(); j++) {
                detail.getEpisodes().get(selectedLine).get(j).setNumber(j);
                if (j == selectedEpisode) break;
            }
        }
    }

    private static void selectTabTitle(List list, TabLayout.Tab tab, int position) {
        if (EmptyUtil.isEmpty(list)) return;
        // Names the tab at position from the raw list; an empty list leaves the tab text
        // unchanged.
        tab.setText((String) list.get(position));
    }


    /**
     * Opens a search for the current title and closes this screen.
     */
    private void onSearchConfirm(MaterialDialog dialog, DialogAction which) {
        Intent intent1 = new Intent(this, SearchActivity.class);
        intent1.putExtra("searchKey", tv_title.getText().toString());
        startActivity(intent1);
        finish();
    }

    /**
     * Dismisses the dialog and leaves through the normal back handling.
     */
    private void onLoadFailClose(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        onBackPressed();
    }

    private void onShareOption(QMUIBottomSheet bottomSheet, View itemView) {
        bottomSheet.dismiss();
        // The tag is the value given in addItem when the sheet was built: 0 for poster, 1 for
        // system share.
        int tag = (int) itemView.getTag();
        if (tag == 0) {
            //分享海报
            List<String> posts = new ShareInfo().getPosts();
            // When the cover has been downloaded, its URL goes first among the poster images.
            if (EmptyUtil.isNotEmpty(coverPath)) posts.add(0, detail.getCover());
            if (posterDialog == null)
                posterDialog = new SharePosterDialog(this, posts, shareCode, UserCache.getShareUrl(), detail.getTitle());
            posterDialog.show();
        } else {
            // Plain-text share containing the title, the intro and the share URL from UserCache.
            UIHelper.shareText(this, "来一起看 『" + detail.getTitle() + "』吧! \n简介: " + detail.getIntro() + "\n下载app：" + UserCache.getShareUrl());
        }
    }

    private void hideNativeAd(View view) {
        if (nativeAdContainer != null) nativeAdContainer.setVisibility(View.GONE);
    }

    @BindView(R.id.nativeAdContainer)
    NativeAdContainer nativeAdContainer;

    /**
     * Makes the close area hide the native ad container; it returns when fl_close is not bound.
     */
    private void bindCloseAd() {

        LogUtils.debug("setCloseAd");
        if (fl_close == null) return;

        fl_close.setOnClickListener(this::hideNativeAd);

    }

    /**
     * Copies Constants.userToken and passes it to openFileWithMimeType with a message to open it
     * in a browser.
     */
    private static void openInBrowser(MaterialDialog dialog, DialogAction which) {
        UIHelper.copyToClipboard(Constants.userToken);
        UIHelper.openFileWithMimeType(Constants.userToken, "请到浏览器打开");
    }

    /**
     * Shows a non-closing dialog for the sticky "APP_ERROR" event, then removes the sticky event
     * so the next registration does not receive it again.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "APP_ERROR")
    public void update(String message) {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("APP异常, 请卸载后重新到官网下载安装")
                .positiveText("官网下载")
                .onPositive((dialog, which) -> {
                    openInBrowser(dialog, which);
                })
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .cancelable(false).build().show();
        EventBus.getDefault().removeStickyEvent(String.class, "APP_ERROR");
    }

    private void initHook() {

    }


    /**
     * Both restore methods reapply the stored collect flag once the menu has been rebuilt after a
     * toolbar swap.
     */
    void restoreCollectState() {
        setLoadingMore(collected);
    }

    void restoreCollectState2() {
        setLoadingMore(collected);
    }


    /**
     * Records the state first, so a later restoreCollectState still has it when the menu does not
     * exist yet, then picks the collect or un_collect icon.
     */
    @Override
    public void setLoadingMore(boolean collected) {
        AnimeDetailActivity.this.collected = collected;
        if (collectItem == null) {
            return;
        }
        if (collected) {
            collectItem.setIcon(R.drawable.collect);
        } else {
            collectItem.setIcon(R.drawable.un_collect);
        }
    }

    /**
     * Makes the ad area visible and adds nativeAdContainer to it only while adContainer is empty.
     * It sets the ad text, binds the ad and its clickable views, then sets up either the video
     * view or the image views depending on the pattern type.
     */
    @Override
    public void showAd(NativeUnifiedADData ad) {
        adContainer.setVisibility(View.VISIBLE);
        nativeAdContainer.setVisibility(View.VISIBLE);
        if (adContainer.getChildCount() == 0) adContainer.addView(nativeAdContainer);


        // Builds the ad text as the title at 1.2x size in bold, a line break, then the description
        // in the theme's text_description colour.
        tv_ad_title.setText(new Spanny(ad.getTitle(), new RelativeSizeSpan(1.2f), new StyleSpan(Typeface.BOLD))
                .append("\n")
                .appendWithSpan(ad.getDesc(), new ForegroundColorSpan(ResUtil.resolveThemeAttribute(R.attr.text_description))));

        ad.bindAdToView(this, nativeAdContainer, null, new ArrayList<View>() {{
            add(iv_ad);
            add(iv_ad3);
            add(iv_ad2);
            add(tv_ad_title);
            add(mMediaView);
            add(fl_close);
        }});
        // pattern type 2 is a video ad
        if (ad.getAdPatternType() == 2)
            mMediaView.setVisibility(View.VISIBLE);
        if (ad.getAdPatternType() == 2) {
            // Video ads start muted and get the close listener right away.
            ad.bindMediaView(mMediaView, new VideoOption.Builder()
                    .setAutoPlayMuted(true)
                    .setAutoPlayPolicy(1)
                    .build(), new MyNativeADMediaListener());
            bindCloseAd();
        } else {
            // nextInt(2) returns 0 or 1. The close listener is bound here only on 0; otherwise
            // only a "BANNER_AD_CLICK" event binds it.
            int nextInt = (new Random()).nextInt(2);
            if (nextInt == 0) bindCloseAd();
            mMediaView.setVisibility(View.GONE);
            // Exactly three images fill all three image views; any other count shows only the
            // first view.
            if (EmptyUtil.isNotEmpty(ad.getImgList()) && ad.getImgList().size() == 3) {
                iv_ad2.setVisibility(View.VISIBLE);
                iv_ad3.setVisibility(View.VISIBLE);
                ad.bindImageViews(new ArrayList<ImageView>() {{
                    add(iv_ad);
                    add(iv_ad2);
                    add(iv_ad3);
                }}, 0);
            } else {
                iv_ad2.setVisibility(View.GONE);
                iv_ad3.setVisibility(View.GONE);
                ad.bindImageViews(new ArrayList<ImageView>() {{
                    add(iv_ad);
                }}, 0);
            }
        }
    }

    @Override
    public void hideLoading() {
        // Returns when the views are unbound; otherwise it shows the comment button again and
        // stops and hides the spinner.
        if (fab_comment == null) return;
        fab_comment.setVisibility(View.VISIBLE);
        rotateloading.stop(null);
        rotateloading.setVisibility(View.GONE);
    }


}
