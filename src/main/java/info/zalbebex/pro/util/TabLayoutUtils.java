/*
 * Wires a TabLayout to a ViewPager2 and animates tab selection. setupTabLayout sets the tab mode
 * and registers a listener that animates over 500 ms. The newly selected tab grows to 1.2 times
 * its size while its text fades to the selected colour, and the deselected tab shrinks back to 1
 * with the unselected colour. It then attaches a TabLayoutMediator, which builds the tabs through
 * the caller's strategy. setupTabLayoutDefaultMode makes the same call with scrollable mode fixed.
 */
package info.zalbebex.pro.util;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class TabLayoutUtils {

    /**
     * 初始化 TabLayout（带选中缩放动画）
     */
    public static void setupTabLayout(
            TabLayout tabLayout,
            @NonNull ViewPager2 viewPager,
            int mode,
            int unselectedColorRes,
            int selectedColorRes,
            @NonNull TabLayoutMediator.TabConfigurationStrategy strategy
    ) {
        tabLayout.setTabMode(mode);

        // 监听选中/取消选中状态，添加缩放和颜色动画
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The colour arguments are resource ids, resolved through ResUtil.getColor on
                // every selection change.
                animateTab(tab, 1.2f, ResUtil.getColor(selectedColorRes));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                animateTab(tab, 1f, ResUtil.getColor(unselectedColorRes));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // 不需要处理
            }

            // The scale and colour animators run together. Both start from the tab's current scale
            // and text colour, so a change that arrives mid-animation continues from wherever the
            // previous one stopped.
            private void animateTab(TabLayout.Tab tab, float scale, int textColor) {
                if (tab == null) return;

                TextView tabTextView = findTabTextView(tab);
                // A tab with no direct TextView child gets no animation at all, not even the
                // scaling.
                if (tabTextView == null) return;

                // applyScaleUpdate applies the scale to the whole tab view, in both axes.
                ValueAnimator animatorScale = ValueAnimator.ofFloat(tab.view.getScaleX(), scale);
                animatorScale.addUpdateListener(animation -> applyScaleUpdate(tab, animation));

                // ofArgb interpolates each colour channel, so the text passes through intermediate
                // colours instead of jumping.
                ValueAnimator animatorColor = ValueAnimator.ofArgb(tabTextView.getCurrentTextColor(), textColor);
                animatorColor.addUpdateListener(animation -> applyColorUpdate(tabTextView, animation));

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorScale, animatorColor);
                animatorSet.setDuration(500);
                animatorSet.setInterpolator(new FastOutSlowInInterpolator());

                animatorSet.start();
            }

            // 查找 Tab 中的 TextView
            private TextView findTabTextView(TabLayout.Tab tab) {
                // Only direct children of the tab view are searched, and the first TextView found
                // wins; text nested deeper in a custom tab view is not found.
                ViewGroup vg = tab.view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    if (child instanceof TextView) {
                        return (TextView) child;
                    }
                }
                return null;
            }

            private static void applyScaleUpdate(TabLayout.Tab tab, ValueAnimator animation) {
                if (tab == null || tab.view == null) return;
                Float scale = (Float) animation.getAnimatedValue();
                tab.view.setScaleX(scale);
                tab.view.setScaleY(scale);
            }

            private static void applyColorUpdate(TextView textView, ValueAnimator animation) {
                if (textView == null) return;
                Integer color = (Integer) animation.getAnimatedValue();
                textView.setTextColor(color);
            }
        });

        // 绑定 ViewPager2 和 TabLayout
        new TabLayoutMediator(tabLayout, viewPager, strategy).attach();
    }

    /**
     * 默认可滑动的 TabLayout
     */
    public static void setupTabLayoutDefaultMode(
            TabLayout tabLayout, @NonNull ViewPager2 viewPager,
            int unselectedColorRes, int selectedColorRes,
            @NonNull TabLayoutMediator.TabConfigurationStrategy strategy) {
        setupTabLayout(tabLayout, viewPager, TabLayout.MODE_SCROLLABLE, unselectedColorRes, selectedColorRes, strategy);
    }
}
