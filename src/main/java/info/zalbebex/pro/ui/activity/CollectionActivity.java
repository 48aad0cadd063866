/*
 * Shows a user's anime or comic collection, chosen by the isComics intent extra, as three tabs in
 * a ViewPager2. Each tab is backed by a CollectionFragment for one status code. A toolbar
 * SearchView swaps the tabs for a CollectionSearchFragment shown in contentFrame, and both the
 * back button and the search close button reverse that swap. Menu actions re-sort every tab,
 * toggle the saved layout mode, or, after confirmation, delete all collections on the server while
 * each tab shows its refresh state. A floating button opens PosterActivity for logged-in users,
 * and it hides or shows with the scroll deltas passed to updateFabVisibility.
 */
package info.zalbebex.pro.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.privenix.core.http.cases.base.UseCase;
import com.privenix.core.utils.ReleaseUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.UserService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.ui.adapter.ContentPagerAdapter2;
import info.zalbebex.pro.ui.fragment.CollectionFragment;
import info.zalbebex.pro.ui.fragment.CollectionSearchFragment;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.TabLayoutUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.cache.SettingCache;
import info.zalbebex.pro.util.cache.UserCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends DiBaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.frame_content)
    FrameLayout contentFrame;

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager2 mViewPage;
    @BindView(R.id.view_space)
    View view_space;
    @BindView(R.id.fab_share)
    FloatingActionButton fab_share;
    /**
     * Handed to ReleaseUtils.release in onDestroy, together with progressDialog.
     */
    QMUIBottomSheet bottomSheet;

    ContentPagerAdapter2 pagerAdapter;
    /**
     * Holds one fragment per tabTitles entry in the same order, so fragments.get(i) belongs to tab
     * i.
     */
    List<CollectionFragment> fragments = new ArrayList<>();

    /**
     * Created on the first search and then reused. While it is non-null and contentFrame is
     * VISIBLE, search results are showing.
     */
    CollectionSearchFragment searchFragment;
    SearchView searchView;
    boolean isComics = false;
    MaterialDialog deleteDialog;
    MaterialDialog progressDialog;
    /**
     * Both stay null unless the user was logged in when initData ran, and onSharePosterClick
     * relies on that.
     */
    String shareCode;
    String shareText;
    /**
     * Each entry is a tab label and a status code joined by '#'; "在看#0" gives the label 在看 and
     * status 0. The order here fixes the tab order.
     */
    List<String> tabTitles = new ArrayList<String>() {
        {
            add("想看#1");
            add("在看#0");
            add("已看完#2");
        }
    };


    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_ranking;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        fab_share.setVisibility(View.VISIBLE);
        fab_share.setOnClickListener(this::onSharePosterClick);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Read first, because the title, the share text and every fragment depend on it.
        isComics = getIntent().getBooleanExtra("isComics", false);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(isComics ? "漫画收藏" : "动画收藏");
        toolbar.setNavigationOnClickListener(this::exitWithAnimation);
        if (UserCache.isLoggedIn()) {
            if (isComics) {
                shareCode = "CYKC&" + UserCache.getUserId() + "&CYKC";
                shareText = shareCode + "复制这段文本后打开「次元库」APP即可查看我的漫画列表!";
            } else {
                shareCode = "CYKA&" + UserCache.getUserId() + "&CYKA";
                shareText = shareCode + "复制这段文本后打开「次元库」APP即可查看我的动漫列表!";
            }
        }

        // When applyDeviceWorkaround returns true, view_space becomes a spacer with the status
        // bar's height; otherwise it takes no space.
        if (UIHelper.applyDeviceWorkaround()) {
            int height = UIHelper.getStatusBarHeight();
            view_space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            view_space.setVisibility(View.GONE);
        }

        for (String str : tabTitles) {
            String[] split = str.split("#");
            tabLayout.addTab(tabLayout.newTab().setText(split[0]));
            // split[1] must be an integer, or Integer.parseInt throws and the screen fails to
            // start.
            fragments.add(CollectionFragment.newInstance(Integer.parseInt(split[1]), isComics));
        }
        pagerAdapter = new ContentPagerAdapter2(this, fragments);
        mViewPage.setAdapter(pagerAdapter);
        TabLayoutUtils.setupTabLayout(tabLayout, mViewPage,1,
                R.color.bar_divider,
                R.color.white, this::setTabTitle);
        // Opens on the second tab, whose status code is 0.
        tabLayout.getTabAt(1).select();
    }

    @Override
    protected void afterCreate() {

    }

    /**
     * Label callback for TabLayoutUtils. It takes the text before '#' in the entry at position, so
     * position must be within tabTitles.
     */
    private void setTabTitle(TabLayout.Tab tab, int position) {
        if (tabTitles == null) {
            return;
        }
        String str = tabTitles.get(position);
        tab.setText(str.split("#")[0]);
    }

    private void exitWithAnimation(View v) {
        finish();
        overridePendingTransition(R.anim.anim_keep, R.anim.pop_fade_out);
    }

    @Override
    public void onBackPressed() {
        // Back only exits when no search result is showing. Otherwise it undoes showSearchResult:
        // it collapses the SearchView, hides the search fragment and brings back the tabs.
        if (searchFragment == null || contentFrame.getVisibility() != View.VISIBLE) {
            exitWithAnimation(null);
            return;
        }
        searchView.onActionViewCollapsed();
        getSupportFragmentManager()
                .beginTransaction()
                .hide(searchFragment)
                .commit();
        contentFrame.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_coll, menu);
        MenuItem itemSearch = menu.findItem(R.id.action_search);
        searchView = (SearchView) itemSearch.getActionView();
        // The styling of the SearchView's inner views sits in a try block, so a failed lookup,
        // cast or reflective access is only printed. The close and query listeners below are still
        // installed.
        try {
            AutoCompleteTextView textView = searchView.findViewById(com.chad.library.R.id.search_src_text);
            textView.setTextColor(ResUtil.getColor(R.color.white));
            textView.setHintTextColor(Color.parseColor("#80ffffff"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                textView.setTextCursorDrawable(R.drawable.search_view_cursor);
            } else {
                // below API 29 the cursor drawable can only be set through reflection
                Field cursor = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursor.setAccessible(true);
                cursor.set(textView, R.drawable.search_view_cursor);
            }

            // Removing the edit frame's left margin and lifting the width cap let the expanded
            // search field span the toolbar.
            LinearLayout view = searchView.findViewById(com.chad.library.R.id.search_edit_frame);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.leftMargin = 0;
            view.setLayoutParams(lp);
            searchView.setMaxWidth(Integer.MAX_VALUE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        searchView.setOnCloseListener(this::closeSearch);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query is rejected with a toast. Returning false in both callbacks
                // leaves the SearchView's default handling in place.
                if (EmptyUtil.isEmpty(query)) {
                    ToastComponent.showInfo("搜索内容不可为空");
                    return false;
                }
                runSearch(CollectionActivity.this, query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Does the same undo as the search branch of onBackPressed, but only while results are
     * showing. Returning false lets the SearchView carry on with its default close behaviour.
     */
    private boolean closeSearch() {
        if (searchFragment != null && contentFrame.getVisibility() == View.VISIBLE) {
            searchView.onActionViewCollapsed();
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(searchFragment)
                    .commit();
            contentFrame.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bottom sheet and the progress dialog after the base class has finished its
        // own teardown.
        ReleaseUtils.release(bottomSheet, progressDialog);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_sort_name:
                // Sort choices are applied to all three fragments, not only to the visible tab.
                for (CollectionFragment fragment : fragments) {
                    fragment.setSortOrder("TITLE");
                }
                break;
            case R.id.item_sort_time:
                for (CollectionFragment fragment : fragments) {
                    fragment.setSortOrder("TIME");
                }
                break;
            case R.id.item_sort_time_desc:
                for (CollectionFragment fragment : fragments) {
                    fragment.setSortOrder("TIME_DESC");
                }
                break;
            case R.id.action_switch:
                // The saved flag is flipped, and the new value, the inverse of the one read, is
                // pushed to every fragment, so the setting and the tabs stay in step.
                boolean b = SettingCache.getCollectionLayoutList();
                SettingCache.setCollectionLayoutList(!b);
                for (CollectionFragment fragment : fragments) {
                    fragment.switchLayoutMode(!b);
                }
                break;

            case R.id.action_del:
                // Built once and reused; deletion only starts from its positive button, through
                // onDeleteConfirm.
                if (deleteDialog == null) {
                    deleteDialog = new MaterialDialog.Builder(this)
                            .content("是否删除所有收藏数据, 请谨慎操作，删除后不可恢复")
                            .positiveText("确认删除")
                            .onPositive(this::onDeleteConfirm)
                            .neutralText("取消")
                            .build();
                }
                deleteDialog.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onDeleteConfirm(MaterialDialog dialog, DialogAction action) {
        deleteAllCollections();
    }

    /**
     * Static entry point that the query listener uses to reach showSearchResult on the given
     * activity.
     */
    static void runSearch(CollectionActivity activity, String text) {
        activity.showSearchResult(text);
    }

    private void showSearchResult(String text) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // The first query creates the fragment with the text. Later queries show the existing
        // fragment and reload it with the new text.
        if (searchFragment == null) {
            searchFragment = CollectionSearchFragment.newInstance(text, isComics);
            transaction.add(R.id.frame_content, searchFragment);
        } else {
            transaction.show(searchFragment);
            searchFragment.loadCollections(text);
        }
        transaction.commit();
        // Showing contentFrame and hiding the tabs produces the state that onBackPressed and
        // closeSearch check for.
        contentFrame.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.GONE);
    }


    /**
     * Takes a vertical scroll delta. Above 10 hides a visible button, below -10 shows a hidden
     * one, and anything from -10 to 10 changes nothing, so small jitters don't toggle it. With dy
     * = 15 and the button shown, the button hides.
     */
    public void updateFabVisibility(int dy) {
        if (fab_share == null) {
            return;
        }
        if (dy > 10 && fab_share.isShown()) {
            fab_share.hide();
        } else if (dy < -10 && !fab_share.isShown()) {
            fab_share.show();
        }
    }

    private void onSharePosterClick(View v) {
        // An empty shareCode means no user was logged in when the screen was set up.
        if (EmptyUtil.isEmpty(shareCode)) {
            ToastComponent.showInfo("请先登录!");
            return;
        }
        startActivity(new Intent(this, PosterActivity.class));
    }

    private void deleteAllCollections() {
        // Every tab shows its refresh indicator until the request ends, and bindToLifecycle ties
        // the request to this activity's lifecycle.
        for (CollectionFragment fragment : fragments) {
            fragment.showRefreshing();
        }
        UseCase.get(UserService.class)
                .deleteAllCollections(isComics)
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<BaseResp>() {
                    @Override
                    public void doError(Throwable e, final int code) {
                        super.doError(e, code);
                        // A toast appears only for error code 0. On error every fragment stops
                        // refreshing with true; on success they stop with false.
                        if (code == 0) {
                            ToastComponent.showInfo("操作失败，请稍后重试！");
                        }
                        for (CollectionFragment fragment : fragments) {
                            fragment.stopRefreshing(true);
                        }
                    }

                    @Override
                    public void onNext(BaseResp response) {
                        for (CollectionFragment fragment : fragments) {
                            fragment.stopRefreshing(false);
                        }
                    }
                });
    }

}
