/*
 * Shows a toolbar and a tab strip over a ViewPager2, with one CommentManageFragment per tab. Each
 * tab's comment type is parsed from a tabTitles entry. initData builds the tabs and fragments
 * together in list order and may first drop the leading entry based on a setting. It then hands
 * the fragments to the pager adapter and selects the tab given by the "current" intent extra.
 * setTabText later reads the same list by position, so the list, the tabs and the fragments must
 * stay index-aligned.
 */
package info.zalbebex.pro.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;

import info.zalbebex.pro.R;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.ui.adapter.ContentPagerAdapter2;
import info.zalbebex.pro.ui.fragment.CommentManageFragment;
import info.zalbebex.pro.util.TabLayoutUtils;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.cache.SettingCache;

import java.util.ArrayList;
import java.util.List;

public class CommentManageActivity extends DiBaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolBar;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager2 mViewPage;
    @BindView(R.id.view_space)
    View view_space;

    ContentPagerAdapter2 pagerAdapter;
    List<CommentManageFragment> fragments = new ArrayList<>();
    // Each entry is "tab title#comment type"
    List<String> tabTitles = new ArrayList<String>() {
        {
            add("最新讨论#ALL");
            add("我的评论#SELF");
            add("我的消息#REPLY");
        }
    };

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_comment_m;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("评论管理");
        mToolBar.setNavigationOnClickListener(this::onNavigationClick);
        // When the device workaround applies, the spacer is sized to the status bar height.
        // Otherwise it is removed from layout entirely.
        if (UIHelper.applyDeviceWorkaround()) {
            view_space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIHelper.getStatusBarHeight()));
        } else {
            view_space.setVisibility(View.GONE);
        }

        if (!SettingCache.getShowNewComment()) {
            // Removing index 0 shifts every later entry down, leaving two tabs where position 0 is
            // SELF and position 1 is REPLY.
            tabTitles.remove(0);
        }

        for (String title : tabTitles) {
            String[] split = title.split("#");
            tabLayout.addTab(tabLayout.newTab().setText(split[0]));
            fragments.add(CommentManageFragment.newInstance(split[1]));
        }

        pagerAdapter = new ContentPagerAdapter2(this, fragments);
        mViewPage.setAdapter(pagerAdapter);
        TabLayoutUtils.setupTabLayout(tabLayout, mViewPage, TabLayout.MODE_FIXED,
                R.color.bar_divider, R.color.white,
                (tab, position) -> setTabText(tab, position));
        // "current" indexes the filtered list, so with the first entry dropped, a value of 2 makes
        // getTabAt return null and select() throws.
        int current = getIntent().getIntExtra("current", 0);
        tabLayout.getTabAt(current).select();
    }

    @Override
    protected void afterCreate() {
    }

    private void onNavigationClick(View v) {
        finish();
    }

    private void setTabText(TabLayout.Tab tab, int pos) {
        // Labels come from the same list that built the fragments, so the tab at pos always names
        // the fragment at pos.
        if (tabTitles == null) return;
        String title = tabTitles.get(pos);
        tab.setText(title.split("#")[0]);
    }
}
