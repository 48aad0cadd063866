/*
 * Shows a full-height, centred dialog holding one feed ad next to a prompt to watch a reward
 * video. showAd stores the ad and shows the dialog; onViewCreated then lays the content out for
 * the current orientation and renderAd binds the stored ad, which registers a dislike callback
 * and, when a mediation manager exists, renders the ad and places its view in adContainer. Prompt
 * texts and close controls follow the user's VIP tier from UserCache, and the back key is
 * swallowed, so the dialog closes only through its controls or the ad's dislike flow. dismiss
 * releases the ad before closing.
 */
package info.zalbebex.pro.ui.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.privenix.core.base.BaseDialogFragment;
import com.privenix.core.utils.ScreenUtil;

import info.zalbebex.pro.R;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.ui.activity.PlayDetailActivity;
import info.zalbebex.pro.util.CsjUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.cache.UserCache;

public class AdDialogFragment2 extends BaseDialogFragment {

    /**
     * Set in showAd before the dialog is shown; read by renderAd and the render listener, and
     * destroyed in dismiss.
     */
    TTFeedAd feedAd;

    @BindView(R.id.iv_close)
    ImageView iv_close;

    @BindView(R.id.cardview)
    CardView cardview;

    @BindView(R.id.adContainer)
    FrameLayout adContainer;

    @BindView(R.id.ll_parent)
    LinearLayout ll_parent;

    @BindView(R.id.btn_get_vip)
    CardView btn_get_vip;

    @BindView(R.id.tv_top)
    TextView tv_top;

    @BindView(R.id.tv_vip_desc)
    TextView tv_vip_desc;

    @BindView(R.id.tv_close)
    TextView tv_close;

    @BindView(R.id.ll_bottom_actions)
    LinearLayout ll_bottom_actions;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ad_dialog2;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Lifetime VIP is checked first and wins over an active VIP; only that tier gets the text
        // close button instead of the icon, while the other tiers leave the icon as the layout
        // sets it.
        if (UserCache.isLifetimeVip()) {
            tv_top.setText("✨ 助力小站稳定运行, 应援一下? ✨");
            tv_vip_desc.setText("看15s视频, 可获取40积分");
            tv_close.setVisibility(View.VISIBLE);
            iv_close.setVisibility(View.GONE);
        } else if (UserCache.isVipActive()) {
            tv_top.setText("✨ 免广告领积分 ✨");
            tv_vip_desc.setText("(看15s视频免2小时广告得20积分)");
            tv_close.setVisibility(View.GONE);
        } else {
            tv_top.setText("✨ 解锁高级功能 ✨");
            tv_vip_desc.setText("(看15s视频免2小时广告解锁倍速漫画功能)");
            tv_close.setVisibility(View.GONE);
        }
        // The text button closes and resumes playback, the icon only closes, and the card starts
        // the reward flow.
        tv_close.setOnClickListener(this::onContinueWatchClick);
        iv_close.setOnClickListener(this::onCloseClick);
        btn_get_vip.setOnClickListener(this::onGetVipClick);
    }

    private void onContinueWatchClick(View view) {
        dismiss();
        // Resumes the shared GSY player, matching the continue-watching label this button gets in
        // landscape.
        GSYVideoManager.onResume(false);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onGetVipClick(View view) {
        // A missing, destroyed or finishing host is ignored, so no reward flow starts on a dead
        // activity.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        // Only DiBaseActivity hosts can start the reward; other hosts ignore the tap.
        if (!(getActivity() instanceof DiBaseActivity)) {
            return;
        }
        ((DiBaseActivity) getActivity()).onWatchReward();
    }

    @Override
    protected void initView(View parent) {
        // No title, no decor padding, full height, centred, with the dialog animation style and a
        // transparent ColorDrawable, so only the fragment layout is drawn.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        lp.windowAnimations = R.style.DialogAnimation;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());

        getDialog().setOnKeyListener(AdDialogFragment2::onBackKey);
    }

    /**
     * Returns true only for the back key, consuming both its down and up events so back never
     * closes the dialog; other keys pass through.
     */
    private static boolean onBackKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // 不允许点击返回键
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setAttributes(wlp);
        // Re-lays out on rotation; the first layout is done in onViewCreated.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateLayout(true);
        } else {
            updateLayout(false);
        }
    }

    /**
     * Landscape puts the card beside the actions; portrait stacks them with the card full width
     * and wrapping its content.
     */
    private void updateLayout(boolean horizontal) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardview.getLayoutParams();
        LinearLayout.LayoutParams vipBtnLayoutParams = (LinearLayout.LayoutParams) btn_get_vip.getLayoutParams();
        if (horizontal) {
            ll_parent.setOrientation(LinearLayout.HORIZONTAL);
            // Only the playback screen swaps to the text close button in landscape; the portrait
            // branch does not undo this.
            if (getActivity() instanceof PlayDetailActivity) {
                tv_close.setVisibility(View.VISIBLE);
                tv_close.setText("继续观看");
                iv_close.setVisibility(View.GONE);
            }
            // For example, a 2340x1080 px landscape screen at density 3 gives a card 780 px wide
            // and 1080 - 150 = 930 px high.
            layoutParams.height = ScreenUtil.getScreenHeight() - SizeUtils.dp2px(50);
            layoutParams.width = ScreenUtil.getScreenWidth() / 3;
        } else {
            ll_parent.setOrientation(LinearLayout.VERTICAL);
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        cardview.setLayoutParams(layoutParams);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the starting layout here, since onConfigurationChanged fires only on later changes.
        updateLayout(!ScreenUtil.isPortrait(getContext()));

        // Rendered after the views are bound, so adContainer exists when the ad view arrives.
        renderAd();
    }

    @Override
    protected void loadData() {
        
    }

    public AdDialogFragment2 renderAd() {

        // Without a stored ad, nothing is bound and the container stays empty; returns this for
        // chaining.
        if (feedAd != null) {
            bindAd(feedAd);
        }

        return this;
    }

    public void showAd(TTFeedAd ttFeedAd, FragmentActivity activity) {
        try {
            // The ad is stored before show, so it is present when onViewCreated calls renderAd;
            // any exception from show is printed and the dialog stays hidden.
            this.feedAd = ttFeedAd;
            show(activity.getSupportFragmentManager(), "AdDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindAd(TTFeedAd ad) {
        if (ad == null) {
            return;
        }

        // Choosing a dislike reason or the dislike dialog appearing closes this dialog; cancelling
        // does nothing.
        ad.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                dismiss();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {
                dismiss();
            }
        });

        // Rendering happens only when a mediation manager is present; otherwise no ad view is
        // added.
        if (ad.getMediationManager() != null) {
            ad.setExpressRenderListener(new MediationExpressRenderListener() {
                @Override
                public void onAdShow() {
                    CsjUtils.recordAdShow(ad);
                }

                @Override
                public void onAdClick() {

                }

                @Override
                public void onRenderSuccess(View view, float width, float height, boolean isExpress) {

                    // Takes the view from the stored field rather than the parameter, and stops if
                    // that field is null.
                    TTNativeAd ttNativeAd = feedAd;
                    if (ttNativeAd == null) {
                        return;
                    }

                    View adView = ttNativeAd.getAdView();
                    // If the views are already unbound, the ad is destroyed instead of attached.
                    if (adContainer == null) {
                        feedAd.destroy();
                        return;
                    }
                    // Clears any earlier ad view so the container holds just one.
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {

                }
            });
            ad.render();
        }
    }

    @Override
    public void dismiss() {
        try {
            // The dislike state is reset and the ad destroyed first; any exception there is
            // printed, so dismissal still happens.
            if (feedAd != null) {
                feedAd.getDislikeDialog(getActivity()).resetDislikeStatus();
                feedAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Allowing state loss lets dismiss run after the host has saved its state.
        super.dismissAllowingStateLoss();
    }
}
