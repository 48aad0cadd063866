/*
 * Hosts a tabbed pager of short-video lists and handles downloading a video from them. initViews
 * builds one tab and one ShortVideoChildFragment per entry of the "apiAddress" extra, and animates
 * the selected tab. A download request arrives as an event carrying the video URL, and
 * downloadVideo shows a dialog. The dialog's actions call back through the static helpers here,
 * either to spend score and download or to save the file after a rewarded ad. The dialog
 * controller is shared state: it is set when the dialog is shown and is dismissed by each action
 * and on destroy.
 */
package info.zalbebex.pro.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.privenix.core.base.BaseObserve;
import com.privenix.core.eventbus.Subscriber;
import com.privenix.core.eventbus.ThreadMode;
import com.privenix.core.http.cases.base.UseCase;
import com.privenix.core.utils.ReleaseUtils;
import com.afollestad.materialdialogs.MaterialDialog;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.http.api.service.UserService;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.UserInfo;
import info.zalbebex.pro.ui.adapter.ContentPagerAdapter2;
import info.zalbebex.pro.ui.compose.DownloadDialogBridge;
import info.zalbebex.pro.ui.compose.DownloadDialogState;
import info.zalbebex.pro.ui.fragment.ShortVideoChildFragment;
import info.zalbebex.pro.util.DownloadUtils;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.FileUtils;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.cache.ThemeCache;
import info.zalbebex.pro.util.cache.UserCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShortVideoHomeActivity extends DiBaseActivity {

    @BindView(R.id.mMediaView)
    MediaView mMediaView;
    @BindView(R.id.fl_close)
    FrameLayout fl_close;
    @BindView(R.id.adContainer)
    FrameLayout adContainer;
    @BindView(R.id.nativeAdContainer)
    NativeAdContainer nativeAdContainer;
    @BindView(R.id.iv_ad)
    ImageView iv_ad;
    @BindView(R.id.tv_ad_title)
    TextView tv_ad_title;
    @BindView(R.id.viewPager)
    ViewPager2 viewPager;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.ll_top)
    LinearLayout ll_top;

    /**
     * Created at the end of initViews; downloadVideo treats null as not yet set up.
     */
    ContentPagerAdapter2 pagerAdapter;
    //分页fragment集合
    List<ShortVideoChildFragment> fragments = new ArrayList<>();
    /**
     * Each entry has the form "apiAddress#title", for example "a#Hot".
     */
    List<String> tabInfos = new ArrayList<>();
    File downloadedFile;
    MaterialDialog loadingDialog;
    /**
     * Loaded in downloadVideo and used later by deductLocalScore, so the local deduction applies
     * to the user seen when the dialog opened.
     */
    UserInfo userInfo;
    DownloadDialogState dialogState;
    /**
     * Set in downloadVideo; the dialog actions reach it through getDialogController.
     */
    private DownloadDialogBridge.DialogController dialogController;

    /**
     * 保存视频到本地
     */
    private void saveVideo(String url) {
        // Glide fetches the URL into a file of its own; onResourceReady then copies that file into
        // the download folder.
        Glide.with(this)
                .asFile()
                .load(url)
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        // The name is the current time in milliseconds, so a value of 123 gives
                        // DOWNLOAD_DIR + "123.mp4"; any file already at that path is deleted
                        // first.
                        String targetPath = Api.DOWNLOAD_DIR + System.currentTimeMillis() + ".mp4";
                        downloadedFile = new File(targetPath);
                        if (downloadedFile.exists()) {
                            downloadedFile.delete();
                        }
                        FileUtils.copyFile(resource, downloadedFile);
                        UIHelper.scanMediaFile(ShortVideoHomeActivity.this, targetPath);
                        ToastComponent.showSuccess("已保存: " + targetPath);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        ToastComponent.showError("保存失败, 请重试");
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        ToastComponent.showInfoMessage("下载中, 请稍后");
                    }
                });
    }

    /**
     * Package-level accessors let ShortVideoDownloadActions and ShortVideoAdListener reach these
     * private members.
     */
    static DownloadDialogBridge.DialogController getDialogController(ShortVideoHomeActivity activity) {
        return activity.dialogController;
    }

    static void startDownloadWithScore(ShortVideoHomeActivity activity, int score, String type, String url) {
        activity.downloadWithScore(score, type, url);
    }

    /**
     * Called after a verified reward; it saves the video without spending score.
     */
    static void showAd(ShortVideoHomeActivity activity, String url) {
        activity.saveVideo(url);
    }

    // Spends score on the server, then downloads the video
    private void downloadWithScore(int score, String type, String url) {
        // The local deduction in doOnNext runs before onNext starts the download. If the request
        // fails, neither runs, and bindToLifecycle drops a reply that arrives after the activity
        // ends.
        UseCase.get(UserService.class).exchangeScore(type)
                .doOnNext(resp -> deductLocalScore(score, resp))
                .compose(bindToLifecycle())
                .subscribeWith(new BaseObserve<BaseResp>() {
                    @Override
                    public void onNext(@io.reactivex.rxjava3.annotations.NonNull BaseResp resp) {
                        DownloadUtils.download(url);
                    }
                });
    }

    // Keeps the cached user's score in step with the server
    private void deductLocalScore(int score, BaseResp resp) throws Throwable {
        // With no cached user nothing is deducted; otherwise a score of 50 and a cost of 20 saves
        // 30.
        if (userInfo != null) {
            userInfo.setScore(userInfo.getScore() - score);
            UserCache.saveUser(userInfo);
        }
    }

    @Override
    protected int getLayoutId(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_short_video_home;
    }

    /**
     * Runs on the main thread for events posted with this tag and a video URL.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "DOWNLOAD_SHORT_VIDEO_POSITION")
    public void downloadVideo(String url) {
        // pagerAdapter is set at the end of initViews, so null means the screen was never built.
        if (pagerAdapter == null) {
            ToastComponent.showError("遇到错误, 请重启APP!");
            return;
        }
        // 校验是否符合条件
        if (EmptyUtil.isEmpty(url)) return;

        // 获取用户信息
        userInfo = UserCache.loadCurrentUser();
        if (userInfo == null) {
            // Without a cached user the dialog gets the NotLoggedIn state; otherwise it gets the
            // user's score and a cost of 20, the same amount onPayDownload spends.
            dialogState = DownloadDialogState.NotLoggedIn.INSTANCE;
        } else {
            dialogState = new DownloadDialogState.LoggedIn(userInfo.getScore(), 20);
        }

        // 展示选择框
        dialogController = DownloadDialogBridge.showAwesomeDialog(
                ShortVideoHomeActivity.this,
                dialogState,
                new ShortVideoDownloadActions(this, url)
        );
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Adjust top bar padding
        ll_top.post(this::adjustTopBarPadding);

        // Setup tabs
        tabInfos = Arrays.asList(getIntent().getStringExtra("apiAddress").split(","));
        // The extra must be non-null and every comma-separated entry must contain "#", or split or
        // parts[1] throws; "a#Hot,b#New" gives tabs Hot and New with fragments for a and b.
        for (String tabInfo : tabInfos) {
            String[] parts = tabInfo.split("#"); // apiAddress, title
            // Add tabs
            tabLayout.addTab(tabLayout.newTab().setText(parts[1]));
            // Add fragments
            fragments.add(ShortVideoChildFragment.newInstance(parts[0]));
        }

        // Configure tab layout
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Selected tabs grow to 1.2 times their size and take the theme toolbar color; unselected
        // tabs return to 1.0 and white.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                animateTab(tab, 1.2f, ResUtil.getColor(ThemeCache.getToolbarColor()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                animateTab(tab, 1.0f, ResUtil.getColor(R.color.white));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            private void animateTab(TabLayout.Tab tab, float scale, int textColor) {
                if (tab == null) return;
                TextView textView = findTextView(tab);
                if (textView == null) return;

                // Both animators start from the tab's current scale and color, so a switch during
                // a running animation carries on from where it is.
                ValueAnimator scaleAnimator = ValueAnimator.ofFloat(tab.view.getScaleX(), scale);
                scaleAnimator.addUpdateListener(animation -> applyScale(tab, animation));

                ValueAnimator colorAnimator = ValueAnimator.ofArgb(textView.getCurrentTextColor(), textColor);
                colorAnimator.addUpdateListener(animation -> applyTextColor(textView, animation));

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleAnimator, colorAnimator);
                animatorSet.setDuration(500);
                animatorSet.setInterpolator(new FastOutSlowInInterpolator());
                animatorSet.start();
            }

            // Returns the first TextView child of the tab view, or null, in which case animateTab
            // does nothing.
            private TextView findTextView(TabLayout.Tab tab) {
                ViewGroup tabView = tab.view;
                for (int i = 0; i < tabView.getChildCount(); i++) {
                    View child = tabView.getChildAt(i);
                    if (child instanceof TextView) {
                        return (TextView) child;
                    }
                }
                return null;
            }

            private void applyScale(TabLayout.Tab tab, ValueAnimator animation) {
                if (tab == null || tab.view == null) return;
                float animatedValue = (float) animation.getAnimatedValue();
                tab.view.setScaleX(animatedValue);
                tab.view.setScaleY(animatedValue);
            }

            private void applyTextColor(TextView textView, ValueAnimator animation) {
                if (textView == null) return;
                int animatedColor = (int) animation.getAnimatedValue();
                textView.setTextColor(animatedColor);
            }
        });

        // Setup pager
        pagerAdapter = new ContentPagerAdapter2<>(this, fragments);
        viewPager.setAdapter(pagerAdapter);
        // The mediator creates one tab per page and names it with setTabTitle, so tabInfos and
        // fragments must stay in the same order.
        new TabLayoutMediator(tabLayout, viewPager, this::setTabTitle).attach();
    }

    // Adjust top bar padding
    private void adjustTopBarPadding() {
        // Runs posted from initViews, so ll_top has been measured. The tag set at the end makes it
        // run at most once, and only when UIHelper.applyDeviceWorkaround returns true.
        if (ll_top != null && ll_top.getTag() == null && UIHelper.applyDeviceWorkaround()) {
            int statusBarHeight = UIHelper.getStatusBarHeight();
            ViewGroup.LayoutParams layoutParams = ll_top.getLayoutParams();
            // Height and top padding both grow by the status bar height; a measured height of 100
            // and a status bar of 60 give a height of 160 with 60 more top padding.
            layoutParams.height = ll_top.getMeasuredHeight() + statusBarHeight;
            ll_top.setLayoutParams(layoutParams);
            ll_top.setPadding(ll_top.getPaddingLeft(), ll_top.getPaddingTop() + statusBarHeight, ll_top.getPaddingRight(), ll_top.getPaddingBottom());
            ll_top.setTag(1);
        }
    }

    private void setTabTitle(TabLayout.Tab tab, int position) {
        // Takes the title part after "#", as the tab loop in initViews does.
        tab.setText(tabInfos.get(position).split("#")[1]);
    }

    @Override
    protected void afterCreate() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放弹窗资源
        if (dialogController != null) {
            // Dismisses a dialog still open when the activity ends, then releases the loading
            // dialog.
            dialogController.dismiss();
        }
        ReleaseUtils.release(loadingDialog);
    }

}
