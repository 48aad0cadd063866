/*
 * Shows one native ad in a full-screen dialog and destroys the ad whenever the dialog closes. The
 * nativeAd field must hold an ad before the view is created. onViewCreated sizes the card and
 * calls bindAd, which either binds the ad to the views or dismisses at once when there is no ad or
 * the views are already unbound. The back key and the skip area do nothing until the event bus
 * delivers CLICK_AD to clickAd, while the close icon dismisses at any time. Every close path goes
 * through the dismiss override, which destroys the ad.
 */
package info.zalbebex.pro.ui.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.privenix.core.base.BaseDialogFragment;
import com.privenix.core.eventbus.Subscriber;
import com.privenix.core.eventbus.ThreadMode;

import info.zalbebex.pro.R;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ScreenUtils;

import java.util.ArrayList;

public class SignAdDialogFragment extends BaseDialogFragment {
    @BindView(R.id.iv_ad)
    ImageView iv_ad;
    @BindView(R.id.iv_ad2)
    ImageView iv_ad2;
    @BindView(R.id.iv_ad3)
    ImageView iv_ad3;
    @BindView(R.id.tv_button)
    TextView tv_button;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.mMediaView)
    MediaView mMediaView;
    @BindView(R.id.fl_skip)
    FrameLayout fl_skip;

    @BindView(R.id.iv_close)
    ImageView iv_close;

    @BindView(R.id.nativeAdContainer)
    NativeAdContainer nativeAdContainer;

    @BindView(R.id.cardview)
    CardView cardview;


    /**
     * Ad shown by this dialog. It is never assigned in this class, so it has to be set before
     * onViewCreated runs bindAd, and the dismiss override destroys it.
     */
    NativeUnifiedADData nativeAd;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ad_dialog;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void initListeners(@Nullable Bundle savedInstanceState) {
        iv_close.setOnClickListener(this::onCloseClick);
    }

    @Override
    protected void setupWindow(View contentView) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        // Zero decor padding plus MATCH_PARENT width and height let the dialog cover the whole
        // screen, and the empty ColorDrawable gives the window a transparent background so only
        // the card shows.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attrs.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attrs.gravity = Gravity.CENTER;
        attrs.windowAnimations = R.style.DialogAnimation;
        window.setAttributes(attrs);
        window.setBackgroundDrawable(new ColorDrawable());
        // Routes key events to onDialogKey, which holds back the back key until the ad has been
        // clicked.
        getDialog().setOnKeyListener(this::onDialogKey);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cardview.getLayoutParams();
        // Card width as a fraction of its constraint width. On a 1000 px wide parent it is 950 px
        // in portrait or 750 px in landscape.
        layoutParams.matchConstraintPercentWidth = ScreenUtils.isPortrait() ? 0.95f : 0.75f;
        cardview.setLayoutParams(layoutParams);

        // bindAd runs after the card is sized; if nativeAd is still null at this point, the dialog
        // closes right away.
        bindAd();
    }

    // 将广告绑定到视图，无法展示时关闭弹窗
    public SignAdDialogFragment bindAd() {
        // fl_skip is null once the view binding has been cleared. In that case, or with no ad, the
        // ad is destroyed if present and the dialog closes, still returning this so calls can
        // chain.
        if (fl_skip == null || (nativeAd == null)) {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            dismiss();
            return this;
        }
        fl_skip.setVisibility(View.VISIBLE);
        tv_button.setText(nativeAd.getButtonText());
        tv_button.setVisibility(View.VISIBLE);
        // Reports a win to the ad, using the ad's own ECPM value, before any view is bound.
        nativeAd.sendWinNotification(nativeAd.getECPM());

        // All seven views, including fl_skip and the media view, are registered with the SDK as
        // the ad's views inside nativeAdContainer.
        nativeAd.bindAdToView(getContext(), nativeAdContainer, null,
                new ArrayList<View>() {{
                    add(iv_ad);
                    add(iv_ad2);
                    add(iv_ad3);
                    add(tv_button);
                    add(tv_title);
                    add(fl_skip);
                    add(mMediaView);
                }});

        // Pattern type 2 takes the media path: the title is hidden and the ad goes into
        // mMediaView, set to auto-play muted. Every media callback is left empty.
        if (nativeAd.getAdPatternType() == 2) {
            tv_title.setVisibility(View.GONE);
            nativeAd.bindMediaView(mMediaView, new VideoOption.Builder().setAutoPlayMuted(true).setAutoPlayPolicy(1).build(), new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                }

                @Override
                public void onVideoLoading() {
                }

                @Override
                public void onVideoReady() {
                }

                @Override
                public void onVideoLoaded(int videoDuration) {

                }

                @Override
                public void onVideoStart() {
                }

                @Override
                public void onVideoPause() {
                }

                @Override
                public void onVideoResume() {
                }

                @Override
                public void onVideoCompleted() {
                }

                @Override
                public void onVideoError(AdError error) {
                }

                @Override
                public void onVideoStop() {
                }

                @Override
                public void onVideoClicked() {
                }
            });

        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(nativeAd.getTitle());
            // Only exactly three images fill all three image views. Any other count, including an
            // empty or null list, falls to the single-image layout.
            if (EmptyUtil.isNotEmpty(nativeAd.getImgList()) && nativeAd.getImgList().size() == 3) {
                nativeAd.bindImageViews(new ArrayList<ImageView>() {{
                    add(iv_ad);
                    add(iv_ad2);
                    add(iv_ad3);
                }}, 0);
            } else {
                // With one image, iv_ad's weight is raised to 3 and the other two views are gone,
                // so the lone image takes the whole row.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_ad.getLayoutParams();
                layoutParams.weight = 3;
                iv_ad.setLayoutParams(layoutParams);
                iv_ad2.setVisibility(View.GONE);
                iv_ad3.setVisibility(View.GONE);
                nativeAd.bindImageViews(new ArrayList<ImageView>() {{
                    add(iv_ad);
                }}, 0);
            }
        }
        return this;
    }

    /**
     * Back is consumed until the ad has been clicked. After that, releasing back closes the dialog
     * through dismiss(). Every other key is handled normally by the dialog.
     */
    private boolean onDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only ACTION_UP closes the dialog, so one press cannot dismiss twice; the down event
            // is still consumed.
            if (clicked && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return false;
    }

    /**
     * Set only by clickAd. While it is false, back does nothing and fl_skip has no click listener
     * of its own.
     */
    boolean clicked = false;

    /**
     * Runs on the main thread when an event tagged CLICK_AD is posted; the string payload is
     * ignored.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "CLICK_AD")
    public void clickAd(String param) {
        // 点击了广告
        clicked = true;
        // Because the listener is attached here, the skip area only starts closing the dialog
        // after the ad has been clicked.
        fl_skip.setOnClickListener(this::onSkipClick);
    }

    private void onSkipClick(View view) {
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    public void dismiss() {
        // The ad is destroyed before the base dismiss, so every close path releases it: close
        // icon, skip, back and failed bind.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.dismiss();
    }
}
