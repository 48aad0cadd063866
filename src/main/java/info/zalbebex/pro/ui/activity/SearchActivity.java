/*
 * Runs a search screen whose whole view tree is built in code. It picks a list of search rules
 * from the intent flags, shows saved history chips and server hot-search chips, and offers keyword
 * suggestions while the user types. The first submitted query creates one result page per shown
 * rule inside a ViewPager2 with matching tabs; later queries go to those same pages. State shared
 * across callbacks includes historyList (loaded at start, edited by searches and long-presses,
 * written back in onPause), the fragments list (filled once on first submit), and lastQuery.
 * lastQuery keeps text set by code from starting a suggestion request.
 */
package info.zalbebex.pro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privenix.core.base.BaseLazyFragment;
import com.privenix.core.eventbus.Subscriber;
import com.privenix.core.eventbus.ThreadMode;
import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.http.api.service.SearchService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.MineItemType;
import info.zalbebex.pro.mvp.model.entity.SearchRule;
import info.zalbebex.pro.tools.activity.AgentWebActivity2;
import info.zalbebex.pro.ui.adapter.ContentPagerAdapter2;
import info.zalbebex.pro.ui.adapter.SearchAssociateAdapter;
import info.zalbebex.pro.ui.fragment.DiskSearchFragment2;
import info.zalbebex.pro.ui.fragment.LocalSearchFragment;
import info.zalbebex.pro.ui.fragment.PanSearchFragment;
import info.zalbebex.pro.ui.fragment.SearchFragment;
import info.zalbebex.pro.ui.fragment.ShortTvFragment2;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.HttpParamUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.SearchKeyUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.TabLayoutUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.ad.AdHelper;
import info.zalbebex.pro.util.cache.SearchCache;
import info.zalbebex.pro.util.cache.SearchRuleCache;
import info.zalbebex.pro.util.cache.UserCache;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchActivity extends DiBaseActivity {

    /**
     * ButterKnife fills these fields by view id, so each id assigned in provideContentView must
     * stay in place or its field is left unbound.
     */
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    @BindView(R.id.viewPager)
    ViewPager2 mViewPage;

    @BindView(R.id.ll_list)
    LinearLayout ll_list;

    @BindView(R.id.view_space)
    View view_space;

    @BindView(R.id.ll_record)
    LinearLayout ll_record;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.tv_his)
    TextView tv_his;

    @BindView(R.id.tv_hot)
    TextView tv_hot;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.qfl_his)
    QMUIFloatLayout qfl_his;

    @BindView(R.id.qfl_hot)
    QMUIFloatLayout qfl_hot;

    @BindView(R.id.iv_lock)
    ImageView iv_lock;

    /**
     * searchView is assigned only in onCreateOptionsMenu, which is why setQueryText checks it for
     * null.
     */
    SearchView searchView;
    ContentPagerAdapter2 pagerAdapter;
    SearchAssociateAdapter associateAdapter;

    /**
     * In-memory search history, newest first and capped at ten entries by saveAndSearch; loaded
     * from the cache for the current searchType and saved back in onPause.
     */
    List<String> historyList = new ArrayList<>();
    /**
     * Stays empty until the first submit, then holds one page per shown rule, in the same order as
     * the tab titles.
     */
    List<BaseLazyFragment> fragments = new ArrayList<>();
    List<SearchRule> searchRules;

    String keyword;
    /**
     * Rule type to leave out of the tabs and pages, derived from the excludeLink extra; null when
     * that extra is empty.
     */
    String excludeType;
    boolean downloadMode = false, comicsMode = false;
    /**
     * Key passed to the history cache, hot search, suggestions and search logging; initData
     * switches it to RESOURCE or COMICS for those modes.
     */
    String searchType = "ANIME";

    /**
     * No layout resource id is given here; the views are built in code by provideContentView.
     */
    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return 0;
    }

    /**
     * Builds a vertical column: a status-bar spacer, then a CoordinatorLayout holding the app bar
     * (toolbar plus tab row), the result pager, the history/hot panel and the suggestion list. The
     * last three share ScrollingViewBehavior, so they sit below the app bar and overlap one
     * another; children added later are drawn over earlier ones.
     */
    @Override
    protected View provideContentView() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        {
            View view = new View(this);
            view.setId(R.id.view_space);
            // Default height is 25dp; initData later resizes it to the real status bar height or
            // hides it. A width of -2 means WRAP_CONTENT and -1 means MATCH_PARENT throughout.
            linearLayout.addView(view, new LinearLayout.LayoutParams(-2, SizeUtils.dp2px(25)));
            TypedValue typedValue = new TypedValue();
            // Only resourceId is used, so the theme attribute has to point at a resource; a
            // literal color value would leave resourceId at 0 and no background would be set.
            this.getTheme().resolveAttribute(R.attr.top_background, typedValue, true);
            int res = typedValue.resourceId;
            view.setBackgroundResource(res);
        }{
            CoordinatorLayout coordinatorLayout = new CoordinatorLayout(this);
            linearLayout.addView(coordinatorLayout, new LinearLayout.LayoutParams(-1, -1));{
                AppBarLayout appBarLayout = new AppBarLayout(this);
                appBarLayout.setId(R.id.appBarLayout);
                coordinatorLayout.addView(appBarLayout, new CoordinatorLayout.LayoutParams(-1, -2));{
                    // The dark action-bar overlay makes the toolbar's navigation icon and search
                    // text render light on the themed background.
                    Context toolbarContext =
                            new ContextThemeWrapper(
                                    this, com.chad.library.R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
                    Toolbar toolbar = new Toolbar(toolbarContext);
                    toolbar.setId(R.id.toolbar);
                    AppBarLayout.LayoutParams toolbarLayoutParams = new AppBarLayout.LayoutParams(-1, SizeUtils.dp2px(56));
                    TypedValue typedValue = new TypedValue();
                    this.getTheme().resolveAttribute(R.attr.top_background, typedValue, true);
                    int res = typedValue.resourceId;
                    toolbar.setBackgroundResource(res);
                    toolbar.setContentInsetStartWithNavigation(0);
                    // The toolbar gets scroll flags and the tab row below gets 0, so the tab row
                    // does not scroll away with the content.
                    toolbarLayoutParams.setScrollFlags(5);
                    appBarLayout.addView(toolbar, toolbarLayoutParams);
                }

                {
                    LinearLayout ll_list = new LinearLayout(this);
                    ll_list.setId(R.id.ll_list);
                    AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(-1, -2);
                    layoutParams.setScrollFlags(0);
                    TypedValue typedValue = new TypedValue();
                    this.getTheme().resolveAttribute(R.attr.top_background, typedValue, true);
                    int res = typedValue.resourceId;
                    ll_list.setBackgroundResource(res);
                    ll_list.setOrientation(LinearLayout.HORIZONTAL);
                    // The tab row stays hidden until a submit creates more than one page.
                    ll_list.setVisibility(View.GONE);
                    appBarLayout.addView(ll_list, layoutParams);
                    // The tab layout is inflated from its own layout and given weight 1 with width
                    // 0, so it fills the row to the left of the lock icon.
                    TabLayout tabLayout = (TabLayout) getLayoutInflater().inflate(R.layout.tablayout2, null);
                    tabLayout.setId(R.id.tabLayout);
                    tabLayout.setLayoutParams(new LinearLayout.LayoutParams(0, SizeUtils.dp2px(40), 1));
                    tabLayout.setTabIndicatorFullWidth(false);
                    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
                    ll_list.addView(tabLayout);
                    ImageView iv_lock = new ImageView(this);
                    iv_lock.setId(R.id.iv_lock);
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, SizeUtils.dp2px(40));
                    int p = SizeUtils.dp2px(10);
                    iv_lock.setPadding(p, p, p, p);
                    iv_lock.setImageResource(R.drawable.lock1);
                    // Hidden here; initData sets its real visibility from the VIP state.
                    iv_lock.setVisibility(View.GONE);
                    ll_list.addView(iv_lock, layoutParams2);
                }
            }

            {
                ViewPager2 viewPager2 = new ViewPager2(this);
                viewPager2.setId(R.id.viewPager);
                CoordinatorLayout.LayoutParams layoutParams =
                        new CoordinatorLayout.LayoutParams(-1, -1);
                // ScrollingViewBehavior places the pager below the app bar and ties its scrolling
                // to the app bar's collapse and expand.
                layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
                coordinatorLayout.addView(viewPager2, layoutParams);
            }

            {
                {
                    LinearLayout ll_record = new LinearLayout(this);
                    ll_record.setId(R.id.ll_record);
                    CoordinatorLayout.LayoutParams layoutParams =
                            new CoordinatorLayout.LayoutParams(-1, -1);
                    TypedValue typedValue = new TypedValue();
                    this.getTheme().resolveAttribute(R.attr.backgroundMain, typedValue, true);
                    int res = typedValue.resourceId;
                    ll_record.setBackgroundResource(res);
                    // Clickable with nested scrolling off, this panel takes taps over the pager
                    // beneath it and does not move the app bar.
                    ll_record.setClickable(true);
                    ll_record.setNestedScrollingEnabled(false);
                    ll_record.setOrientation(LinearLayout.VERTICAL);
                    layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
                    coordinatorLayout.addView(ll_record, layoutParams);
                    {
                        TextView textView = new TextView(this);
                        textView.setId(R.id.tv_his);
                        LinearLayout.LayoutParams textViewLayoutParams =
                                new LinearLayout.LayoutParams(-2, -2);
                        textViewLayoutParams.setMargins(SizeUtils.dp2px(15), SizeUtils.dp2px(15), SizeUtils.dp2px(15),
                                SizeUtils.dp2px(10));
                        textView.setLayoutParams(textViewLayoutParams);
                        textView.setText("搜索历史");
                        textView.setTextColor(getResources().getColor(R.color.text_hint));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        // The history header stays hidden until loadHistoryTags finds at least one
                        // saved entry.
                        textView.setVisibility(View.GONE);
                        ll_record.addView(textView);
                    }
                    {
                        // History chips are added here by loadHistoryTags and removed by
                        // long-press.
                        QMUIFloatLayout qfl_history = new QMUIFloatLayout(this);
                        qfl_history.setId(R.id.qfl_his);
                        LinearLayout.LayoutParams floatLayoutParams =
                                new LinearLayout.LayoutParams(-1, -2);
                        floatLayoutParams.setMargins(SizeUtils.dp2px(15), 0, SizeUtils.dp2px(15), 0);
                        qfl_history.setChildHorizontalSpacing(SizeUtils.dp2px(15));
                        qfl_history.setChildVerticalSpacing(SizeUtils.dp2px(10));
                        qfl_history.setGravity(Gravity.LEFT);
                        ll_record.addView(qfl_history, floatLayoutParams);
                    }
                    {
                        TextView textView1 = new TextView(this);
                        textView1.setId(R.id.tv_hot);
                        LinearLayout.LayoutParams layoutParams1 =
                                new LinearLayout.LayoutParams(-2, -2);
                        layoutParams1.setMargins(SizeUtils.dp2px(15), SizeUtils.dp2px(15), SizeUtils.dp2px(15),
                                SizeUtils.dp2px(10));
                        textView1.setLayoutParams(layoutParams1);
                        textView1.setText("热门搜索");
                        textView1.setTextColor(getResources().getColor(R.color.text_hint));
                        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        textView1.setTypeface(Typeface.DEFAULT_BOLD);
                        // The hot header stays hidden until the hot-search request returns a
                        // non-empty list.
                        textView1.setVisibility(View.GONE);
                        ll_record.addView(textView1);
                    }
                    {
                        QMUIFloatLayout qfl_hot = new QMUIFloatLayout(this);
                        qfl_hot.setId(R.id.qfl_hot);
                        LinearLayout.LayoutParams floatLayoutParams = new LinearLayout.LayoutParams(-1, -2);
                        floatLayoutParams.setMargins(SizeUtils.dp2px(15), 0, SizeUtils.dp2px(15), 0);
                        qfl_hot.setChildHorizontalSpacing(SizeUtils.dp2px(15));
                        qfl_hot.setChildVerticalSpacing(SizeUtils.dp2px(10));
                        qfl_hot.setGravity(Gravity.LEFT);
                        ll_record.addView(qfl_hot, floatLayoutParams);
                    }
                }
                // The suggestion list is added last, so when visible it covers both the panel and
                // the pager.
                RecyclerView recyclerView = new RecyclerView(this);
                recyclerView.setId(R.id.recyclerView);
                CoordinatorLayout.LayoutParams layoutParams =
                        new CoordinatorLayout.LayoutParams(-1, -1);
                TypedValue typedValue = new TypedValue();
                this.getTheme().resolveAttribute(R.attr.backgroundMain, typedValue, true);
                int res = typedValue.resourceId;
                recyclerView.setBackgroundResource(res);
                recyclerView.setClickable(true);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setVisibility(View.GONE);
                layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
                coordinatorLayout.addView(recyclerView, layoutParams);
            }
        }
        return linearLayout;
    }


    /**
     * Cancels the pending or running suggestion request. It runs before each new request, on
     * submit, and when the text is cleared or matches lastQuery, so late results cannot reopen the
     * list.
     */
    public void disposeAssociate() {
        if (associateObserve != null && !associateObserve.isDisposed()) {
            associateObserve.dispose();
        }
    }


    /**
     * Maps a source link to a rule type by host prefix. For example, a link starting with
     * Api.AGE_HOST gives "AGE", so a rule of type AGE gets no tab. An empty link gives null, and
     * any other non-empty link falls to "DILIDILI".
     */
    private static String resolveSourceType(String sourceLink) {
        if (EmptyUtil.isEmpty(sourceLink)) return null;

        if (sourceLink.startsWith(Api.AGE_HOST)) {
            return "AGE";
        }
        if (sourceLink.startsWith(Api.LMM_HOST)) {
            return "LMM";
        }
        return "DILIDILI";
    }

    /**
     * Hides only the suggestion list and leaves the tab row and panel as they are.
     */
    private void hideResultList() {
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The current suggestion subscription; each requestAssociate call replaces it after disposing
     * the previous one.
     */
    private BaseObserve<List<String>> associateObserve = null;
    /**
     * Holds text set by code through setQueryText. onQueryTextChange treats a match as "no
     * suggestions needed", which covers chips, suggestion taps and the initial keyword.
     */
    String lastQuery = "";

    /**
     * Reads the intent extras, picks the rule list and searchType, loads history and hot chips for
     * that type, then adds the initial tabs and configures the remaining views.
     */
    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        keyword = getIntent().getStringExtra("searchKey");
        excludeType = resolveSourceType(getIntent().getStringExtra("excludeLink"));
        downloadMode = getIntent().getBooleanExtra("isDownload", false);
        comicsMode = getIntent().getBooleanExtra("isComics", false);
        // The keyword is normalized here and later submitted as the initial query by
        // onCreateOptionsMenu.
        keyword = SearchKeyUtils.format(keyword);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        // The download flag is checked first, so when both flags are set, download mode wins.
        if (downloadMode) {
            searchRules = new ArrayList<>();
            SearchRule searchRule0 = new SearchRule();
            searchRule0.setName("直连");
            searchRule0.setType("DOWNLOAD");
            SearchRule searchRule1 = new SearchRule();
            searchRule1.setName("磁力");
            searchRule1.setType("MAGNET");
            SearchRule searchRule2 = new SearchRule();
            searchRule2.setName("云盘");
            searchRule2.setType("CLOUD");
            SearchRule searchRule3 = new SearchRule();
            searchRule3.setName("盘搜");
            searchRule3.setType("DISK");
            searchType = "RESOURCE";
            // Tabs follow the order of addition: DISK first, then DOWNLOAD, CLOUD and MAGNET,
            // which gives four pages.
            searchRules.add(searchRule3);
            searchRules.add(searchRule0);
            searchRules.add(searchRule2);
            searchRules.add(searchRule1);
        } else if (comicsMode) {
            searchType = "COMICS";
            searchRules = new ArrayList<>();
            SearchRule searchRule0 = new SearchRule();
            searchRule0.setName("漫画");
            searchRule0.setType("COMICS");
            searchRules.add(searchRule0);
        } else {
            // The normal mode uses the cached rules with the local repository rule appended, so
            // that rule becomes the last tab.
            searchRules = SearchRuleCache.getSearchRules();
            SearchRule searchRule0 = new SearchRule();
            searchRule0.setName("本地仓库");
            searchRule0.setType("LOCAL_ANIME");
            searchRules.add(searchRule0);
        }
        // These loads run after searchType has been chosen, so history and hot searches come from
        // the matching mode.
        loadHistoryTags();
        loadHotTags();
        // With no rules, a toast is shown and the method stops here, before the tabs, spacer, lock
        // icon, layout manager and offscreen limit are set.
        if (EmptyUtil.isEmpty(searchRules)) {
            ToastComponent.showInfo("出现异常，请稍后重启软件再试~");
            return;
        }
        for (SearchRule searchRule : searchRules) {
            // This is the same exclusion test used on submit, so the initial tab count equals the
            // later page count.
            if (EmptyUtil.isNotEmpty(excludeType) && excludeType.equals(searchRule.getType())) {
                continue;
            }
            tabLayout.addTab(tabLayout.newTab().setText(searchRule.getName()));
        }

        // When the device workaround applies, the spacer takes the real status bar height;
        // otherwise it is removed from layout.
        if (UIHelper.applyDeviceWorkaround()) {
            view_space.setLayoutParams(new LinearLayout.LayoutParams(-1, UIHelper.getStatusBarHeight()));
        } else {
            view_space.setVisibility(View.GONE);
        }
        // The lock icon shows only for users without an active VIP state; tapping it opens the pay
        // page.
        iv_lock.setVisibility(UserCache.isVipActive() ? View.GONE : View.VISIBLE);
        iv_lock.setOnClickListener(this::onLockClick);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Keeps up to four pages on each side of the current one alive; with download mode's four
        // pages, every page stays created while switching tabs.
        mViewPage.setOffscreenPageLimit(4);

    }

    private void onLockClick(View view) {
        UIHelper.openPayPage(this);
    }

    /**
     * The toolbar navigation button always closes the screen after hiding the keyboard, unlike
     * onBackPressed, which steps back through states first.
     */
    private void onBackClick(View view) {
        try {
            QMUIKeyboardHelper.hideKeyboard(searchView);
            finish();
            overridePendingTransition(R.anim.anim_keep, R.anim.pop_fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void afterCreate() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 110 matches the launch in webVerify; after a successful result, only the
        // page currently shown is reloaded.
        if (resultCode == RESULT_OK && requestCode == 110 && !EmptyUtil.isEmpty(fragments) && mViewPage != null) {
            // 验证回调
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) != null && i == mViewPage.getCurrentItem()) {
                    fragments.get(i).reload();
                    break;
                }
            }
        }
    }


    /**
     * Back works in three steps: an open suggestion list is hidden first, restoring the tab row if
     * results are showing. Results reached without an initial keyword return to the history/hot
     * panel. Any other case closes the screen with the fade animation.
     */
    @Override
    public void onBackPressed() {
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
            if (ll_record.getVisibility() == View.GONE) {
                ll_list.setVisibility(View.VISIBLE);
            }
        } else if (ll_record.getVisibility() == View.GONE && EmptyUtil.isEmpty(keyword)) {
            ll_list.setVisibility(View.GONE);
            ll_record.setVisibility(View.VISIBLE);
            // The app bar is expanded after 800 ms so the toolbar is fully shown again over the
            // returned panel.
            appBarLayout.postDelayed(() -> expandAppBar(), 800);
        } else {
            finish();
            overridePendingTransition(R.anim.anim_keep, R.anim.pop_fade_out);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toobar_search, menu);
        // Styles the search field, installs the query listener and finally submits any initial
        // keyword. That submit needs the listener, so it must stay after setOnQueryTextListener.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        try {
            // These are SearchView's internal child ids. Any failure while styling is caught, so
            // the listener setup below still runs.
            final AutoCompleteTextView searchTextView = searchView.findViewById(com.chad.library.R.id.search_src_text);
            searchTextView.setTextColor(ResUtil.getColor(R.color.white));
            if (comicsMode) {
                searchTextView.setHint("搜索漫画...");
            } else if (downloadMode) {
                searchTextView.setHint("搜索资源...");
            }
            searchTextView.setHintTextColor(Color.parseColor("#80ffffff"));
            // Android Q and later offer a public cursor-drawable setter; older versions set
            // TextView's private field by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                searchTextView.setTextCursorDrawable(R.drawable.search_view_cursor);
            } else {
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchTextView, R.drawable.search_view_cursor);
            }

            LinearLayout fLayout = searchView.findViewById(com.chad.library.R.id.search_edit_frame);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fLayout.getLayoutParams();
            // Removing the edit frame's left margin and lifting the width cap lets the field
            // stretch to the navigation icon.
            params.leftMargin = 0;
            fLayout.setLayoutParams(params);
            //移除searchView布局中的空隙
            searchView.setMaxWidth(Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Opens the search field expanded, so the user can type at once.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Empty text, or text equal to lastQuery, cancels suggestions and hides
                        // their list; the tab row comes back only when results are showing (panel
                        // gone). Any other text starts a delayed suggestion request.
                        if (recyclerView == null) return false;
                        if (EmptyUtil.isEmpty(newText) || newText.equals(lastQuery)) {
                            disposeAssociate();
                            recyclerView.setVisibility(View.GONE);
                            if (ll_record.getVisibility() == View.GONE) {
                                ll_list.setVisibility(View.VISIBLE);
                            }
                            return false;
                        }
                        requestAssociate(newText);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // A submit records the query, closes suggestions, then either builds the
                        // pages (first submit) or forwards the query, and finally hides the panel.
                        if (EmptyUtil.isEmpty(query)) return false;
                        disposeAssociate();
                        saveAndSearch(query);
                        hideResultList();
                        if (EmptyUtil.isEmpty(fragments)) {
                            if (mViewPage == null) {
                                finish();
                            }
                            // The rules that get a page, so tab titles match pages when a type is left out.
                            List<SearchRule> shownRules = new ArrayList<>();
                            for (SearchRule searchRule : searchRules) {
                                if ((EmptyUtil.isNotEmpty(excludeType) && excludeType.equals(searchRule.getType()))) {
                                    continue;
                                }
                                shownRules.add(searchRule);
                                // Each rule type picks its page class: the fq_comics type, DISK,
                                // LOCAL_ANIME and CLOUD get dedicated fragments, and every other
                                // type gets a generic SearchFragment built from the rule.
                                if (searchRule.getType().equals(MineItemType.fq_comics.name())) {
                                    fragments.add(ShortTvFragment2.newInstance(query, searchRule.getType(), ""));
                                } else if (searchRule.getType().equals("DISK")) {
                                    fragments.add(PanSearchFragment.newInstance(query));
                                } else if (searchRule.getType().equals("LOCAL_ANIME")) {
                                    fragments.add(LocalSearchFragment.newInstance(0, query));
                                } else if (searchRule.getType().equals("CLOUD")) {
                                    fragments.add(DiskSearchFragment2.newInstance(query));
                                } else {
                                    fragments.add(SearchFragment.newInstance(searchRule, query));
                                }
                            }
                            pagerAdapter = new ContentPagerAdapter2(SearchActivity.this, fragments);
                            if (mViewPage == null) {
                                finish();
                            }
                            mViewPage.setAdapter(pagerAdapter);
                            // The callback names each tab from shownRules at the same position;
                            // fragments and shownRules are filled in one loop, so titles line up
                            // with pages.
                            TabLayoutUtils.setupTabLayoutDefaultMode(
                                    tabLayout, mViewPage, R.color.bar_divider, R.color.white, (tab, position) -> {
                                        if (EmptyUtil.isEmpty(searchRules)) return;
                                        tab.setText(shownRules.get(position).getName());
                                    });
                        } else {
                            // On later submits, only the visible page searches at once; the other
                            // pages just store the keyword.
                            for (int i = 0; i < fragments.size(); i++) {
                                if (fragments.get(i) != null) {
                                    if (i == mViewPage.getCurrentItem()) {
                                        fragments.get(i).search(query);
                                    } else {
                                        fragments.get(i).setKeyword(query);
                                    }
                                }
                            }
                        }
                        ll_record.setVisibility(View.GONE);
                        // The tab row is shown only when there is more than one page, so comics
                        // mode's single page never shows it.
                        if (fragments.size() > 1) {
                            ll_list.setVisibility(View.VISIBLE);
                        }
                        searchView.clearFocus();
                        return false;
                    }
                });
        // A pre-filled keyword is submitted through setQueryText, which fires onQueryTextSubmit.
        if (EmptyUtil.isNotEmpty(keyword) && mViewPage != null) {
            setQueryText(keyword);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * lastQuery is set before setQuery, so the change callback that setQuery triggers sees a match
     * and starts no suggestions; passing true also submits the query.
     */
    public void setQueryText(String query) {
        lastQuery = query;
        if (searchView == null) return;
        searchView.setQuery(query, true);
    }


    /**
     * Waits 100 ms before asking for suggestions, and each call disposes the previous one. For
     * example, typing "a" and then "ab" within 100 ms sends only "ab". The subscription is bound
     * to the activity lifecycle.
     */
    private void requestAssociate(String keyword) {
        disposeAssociate();
        associateObserve = Observable.timer(100, TimeUnit.MILLISECONDS)
                .flatMap((Function<Long, ObservableSource<List<String>>>) aLong -> {
                    return UseCase.get(SearchService.class).getAssociateKeywords(keyword, searchType);
                }).compose(bindToLifecycle())
                .subscribeWith(new BaseObserve<List<String>>() {

                    @Override
                    public void onNext(List<String> keys) {
                        if (recyclerView == null) return;
                        // The adapter and its click handler are made once; later results only
                        // replace its data. A tapped suggestion is submitted through setQueryText.
                        if (associateAdapter == null) {
                            associateAdapter = new SearchAssociateAdapter(keys);
                            associateAdapter.setOnItemClickListener((adapter, view, position) -> {
                                SearchActivity.this.hideResultList();
                                setQueryText((String) adapter.getItem(position));
                            });
                        } else {
                            associateAdapter.setNewData(keys);
                        }
                        recyclerView.setAdapter(associateAdapter);
                        if (EmptyUtil.isEmpty(keys)) {
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            // While suggestions cover the screen, the tab row is hidden;
                            // onQueryTextChange and onBackPressed bring it back.
                            if (ll_list != null && ll_list.getVisibility() == View.VISIBLE) {
                                ll_list.setVisibility(View.GONE);
                            }
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Suggestion errors are ignored, so the list keeps whatever state it had.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Moves the query to the front without duplicates, then caps the list at ten. For example, [b,
     * a, c] plus "a" gives [a, b, c]; an eleventh entry drops the oldest, at index 10.
     */
    private void saveAndSearch(String query) {
        try {
            historyList.remove(query);
            historyList.add(0, query);
            if (historyList.size() > 10) {
                historyList.remove(10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The query is also reported to the server; the response and any error are ignored.
        UseCase.get(SearchService.class)
                .logSearch(query, searchType)
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<BaseResp>() {
                    @Override
                    public void onNext(BaseResp searchResultItem) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Reads saved history for the current searchType through a lifecycle-bound Observable, then
     * builds one chip per entry. The chips are built only here, so searches saved later show no
     * new chips until the screen opens again.
     */
    private void loadHistoryTags() {
        Observable.just("")
                .map((Function<String, List<String>>) s -> loadSearchHistory(s))
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<List<String>>() {

                    @Override
                    public void onNext(List<String> list) {
                        if (EmptyUtil.isEmpty(list) || tv_his == null) {
                            return;
                        }
                        // Cached entries become the starting list that saveAndSearch and
                        // long-press edit, and that onPause writes back.
                        SearchActivity.this.historyList.addAll(list);
                        tv_his.setVisibility(View.VISIBLE);
                        for (String his : list) {
                            QMUIRoundButton mRoundButton =
                                    (QMUIRoundButton)
                                            LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_episode, null);
                            mRoundButton.setText(his);
                            mRoundButton.setTag(his);
                            mRoundButton.setOnClickListener(v -> onHistoryTagClick(v));
                            mRoundButton.setOnLongClickListener(v -> onHistoryTagLongClick(v));
                            qfl_his.addView(mRoundButton);
                        }
                    }

                    // Tapping a history chip submits its text as a query.
                    private void onHistoryTagClick(View v) {
                        SearchActivity.this.setQueryText(v.getTag().toString());
                    }

                    // A long press removes the entry from memory and its chip, and hides the
                    // header once no chips are left; the change reaches the cache in onPause.
                    private boolean onHistoryTagLongClick(View v) {
                        String tag = v.getTag().toString();
                        SearchActivity.this.historyList.remove(tag);
                        qfl_his.removeView(v);
                        if (qfl_his.getChildCount() == 0) {
                            tv_his.setVisibility(View.GONE);
                        }
                        return true;
                    }
                });
    }


    /**
     * Returns the cached history list for the current searchType.
     */
    private List loadSearchHistory(String s) throws Throwable {
        return SearchCache.getHistory(searchType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ad resources are released after the activity's own teardown.
        AdHelper.destroy();
    }

    /**
     * Fetches the server's hot searches for the current searchType and adds one chip per entry;
     * tapping a chip submits it, and unlike history chips they cannot be removed.
     */
    private void loadHotTags() {
        UseCase.get(SearchService.class).getHotSearch(searchType)
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<List<String>>() {

                    @Override
                    public void onNext(List<String> lists) {
                        if (EmptyUtil.isEmpty(lists) || tv_hot == null) {
                            return;
                        }
                        tv_hot.setVisibility(View.VISIBLE);
                        for (String hot : lists) {
                            QMUIRoundButton mRoundButton =
                                    (QMUIRoundButton)
                                            getLayoutInflater().inflate(R.layout.item_episode, null);
                            mRoundButton.setText(hot);
                            mRoundButton.setTag(hot);
                            mRoundButton.setOnClickListener(v -> onHotTagClick(v));
                            qfl_hot.addView(mRoundButton);
                        }
                    }

                    private void onHotTagClick(View v) {
                        SearchActivity.this.setQueryText(v.getTag().toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are left to BaseObserve's default handling.
                        super.onError(e);
                    }

                });
    }

    private void expandAppBar() {
        // This runs from a delayed post in onBackPressed, so the app bar field is checked before
        // use.
        if (appBarLayout == null) {
            return;
        }
        appBarLayout.setExpanded(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An empty list clears the stored history for this searchType instead of saving an empty
        // string.
        if (EmptyUtil.isEmpty(historyList)) {
            SearchCache.clearHistory(searchType);
            return;
        }
        // Entries are joined with "@#@" between them, with none after the last; for example, [a,
        // b] is saved as "a@#@b".
        StringBuilder history = new StringBuilder();
        for (int i = 0; i < historyList.size(); i++) {
            history.append(historyList.get(i));
            if (i != historyList.size() - 1) {
                history.append("@#@");
            }
        }
        SearchCache.saveHistory(history.toString(), searchType);
    }

    /**
     * Receives WEB_VERIFY events on the main thread and opens the verification web page, after
     * preparing it with parameters parsed from the URL. It starts with request code 110, so a
     * successful return reloads the current page in onActivityResult.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "WEB_VERIFY")
    public void webVerify(String url) {
        try {
            AgentWebActivity2.prepare(this, HttpParamUtil.parseParams(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, AgentWebActivity2.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "验证");
        startActivityForResult(intent, 110);
    }
}
