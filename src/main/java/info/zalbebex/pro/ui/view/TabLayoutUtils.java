/*
 * Connects a TabLayout to a ViewPager2 and animates tab changes. The selected tab grows to 1.2x
 * while its label fades toward the theme's toolbar color. The deselected tab shrinks back to 1.0x
 * and its label returns to the color recorded the first time any tab was animated. The listener is
 * registered before TabLayoutMediator attaches, so it is in place when the mediator creates the
 * tabs. setupTabs is the shortcut for scrollable mode.
 */
package info.zalbebex.pro.ui.view;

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

import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.cache.ThemeCache;

public class TabLayoutUtils {
    
    public static void setupTabsWithMode(
            TabLayout tabLayout, 
            int mode,
            @NonNull ViewPager2 viewPager, 
            @NonNull TabLayoutMediator.TabConfigurationStrategy strategy) {
        
        // 设置Tab模式
        tabLayout.setTabMode(mode);
        
        // 添加Tab选择监听器
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            // Shared by every tab that passes through this one listener. 0 means not yet recorded,
            // and findTextView fills it from the first label it finds.
            private int originalTextColor = 0;
            
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The toolbar color is looked up through ThemeCache on each selection, so a
                // changed theme color shows up on the next tab change.
                animateTab(tab, 1.2f, ResUtil.getColor(ThemeCache.getToolbarColor()));
            }
            
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                animateTab(tab, 1.0f, originalTextColor);
            }
            
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // 重复选择时不做处理
            }

            // Both animations start from the tab's current scale and text color. An interrupted
            // animation therefore continues from where it stopped instead of jumping. Scale and
            // color run together over 500ms. A null tab or a tab without a direct TextView child
            // is skipped.
            private void animateTab(TabLayout.Tab tab, float scale, int textColor) {
                if (tab == null) {
                    return;
                }

                // 获取TabView中的TextView
                TextView textView = findTextView(tab);
                if (null == textView) {
                    return;
                }

                ValueAnimator scaleAnimator = ValueAnimator.ofFloat(tab.view.getScaleX(), scale);
                scaleAnimator.addUpdateListener(animator -> updateTabScale(tab, animator));

                ValueAnimator colorAnimator = ValueAnimator.ofArgb(textView.getCurrentTextColor(), textColor);
                colorAnimator.addUpdateListener(animator -> updateTextColor(textView, animator));

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleAnimator, colorAnimator);
                animatorSet.setDuration(500);
                animatorSet.setInterpolator(new FastOutSlowInInterpolator());
                animatorSet.start();
            }

            // Searches only the direct children of the tab view and returns the first TextView
            // found. A label nested deeper yields null, and the tab is then not animated.
            private TextView findTextView(TabLayout.Tab tab) {
                ViewGroup tabView = tab.view;
                for (int i = 0; i < tabView.getChildCount(); i++) {
                    View child = tabView.getChildAt(i);
                    if (child instanceof TextView textView) {
                        if (0 == originalTextColor) {
                            originalTextColor = textView.getCurrentTextColor();
                        }
                        return textView;
                    }
                }
                return null;
            }

            private static void updateTextColor(TextView textView, ValueAnimator animator) {
                if (null == textView) {
                    return;
                }
                int newColor = (int) animator.getAnimatedValue();
                textView.setTextColor(newColor);
            }

            private static void updateTabScale(TabLayout.Tab tab, ValueAnimator animator) {
                // The tab or its view may be gone by the time an animation frame fires.
                if (null == tab || null == tab.view) {
                    return;
                }
                float newScale = (float) animator.getAnimatedValue();
                tab.view.setScaleX(newScale);
                tab.view.setScaleY(newScale);
            }
        });
        
        // 创建TabLayoutMediator
        new TabLayoutMediator(tabLayout, viewPager, strategy).attach();
    }


    public static void setupTabs(
            TabLayout tabLayout,
            @NonNull ViewPager2 viewPager,
            @NonNull TabLayoutMediator.TabConfigurationStrategy strategy) {
        // Scrollable mode lets tabs keep their natural width and scroll when they overflow the
        // strip.
        setupTabsWithMode(tabLayout, TabLayout.MODE_SCROLLABLE, viewPager, strategy);
    }
}
