/*
 * A settings panel for danmu display: it inflates a layout of switches, sliders, seek bars and
 * icon rows, and binds each one to a single DanmuSetting object. Every control change updates that
 * object in place, refreshes its own label or icon, and forwards the new value to an optional
 * OnDanmuSettingListener. showAnimated slides the panel in from the right edge or from the bottom
 * and fades the mask in. animateDismiss saves the setting to PlayerCache, then slides the panel
 * out along the same axis. The view fields come from createContentView, so bindSetting needs it to
 * have run first, and every handler reads the setting that bindSetting stores.
 */
package info.zalbebex.pro.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.qmuiteam.qmui.widget.QMUISeekBar;
import com.qmuiteam.qmui.widget.QMUISlider;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.setting.DanmuSetting;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.cache.PlayerCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup whose entry points are bindSetting to load values, showAnimated to open or toggle it, and
 * animateDismiss to save and close it.
 */
public class DanmuPopupWindow extends BasePopupWindow {

    /**
     * Callbacks fired only after the shared setting has been updated; rows are reported 1-based,
     * as stored, not as the seek bar's 0-based progress.
     */
    public interface OnDanmuSettingListener {
        void onEnableChanged(boolean enable);
        void onSizeChanged(int size);
        void onTransparencyChanged(int transparency);
        void onRowsChanged(int rows);
        void onMergeChanged(boolean enable);
        void onDanmuTypeToggled(String type, boolean isVisible);
        void onSpeedChanged(int progress);
    }

    /**
     * May be null; every notification checks it first.
     */
    OnDanmuSettingListener listener;
    /**
     * Chosen on each show and read again by animateDismiss, so the panel leaves along the same
     * axis it entered on.
     */
    boolean fromRight = false;

    /**
     * The sliding panel; showAnimated rewrites its size, gravity and background on every show.
     */
    ScrollView parentScroll;
    SwitchCompat danmuSwitch;
    QMUISlider sizeSlider;
    QMUISlider transparencySlider;
    TextView sizeText;
    TextView transparencyText;
    QMUISeekBar rowsSeekBar;
    TextView rowsText;
    SwitchCompat mergeSwitch;
    LinearLayout topLayout;
    LinearLayout bottomLayout;
    LinearLayout runLayout;
    LinearLayout speLayout;
    ImageView topIcon;
    ImageView bottomIcon;
    ImageView runIcon;
    ImageView speIcon;
    /**
     * Null until bindSetting runs; every control mutates this same instance, and animateDismiss
     * persists it.
     */
    DanmuSetting setting;
    QMUISeekBar speedSeekBar;
    TextView speedText;

    public DanmuPopupWindow(Context context, OnDanmuSettingListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void animateDismiss() {
        // The flag is set on hide start and cleared on end or cancel, so a repeated dismiss during
        // the hide animation is ignored.
        if (animating) {
            return;
        }

        // Saved before animating, so slider and type changes are kept even if the hide animation
        // is cancelled.
        PlayerCache.setDanmuSetting(setting);// 保存设置到缓存
        hideAnimator = new AnimatorSet();
        List<Animator> animators = createHideAnimators();
        // Moves the panel a full screen width or height off-screen, matching the direction chosen
        // in showAnimated.
        if (fromRight) {
            animators.add(ObjectAnimator.ofFloat(parentScroll, "translationX", 0, ScreenUtils.getScreenWidth()));
        } else {
            animators.add(ObjectAnimator.ofFloat(parentScroll, "translationY", 0, ScreenUtils.getScreenHeight()));
        }
        animators.add(ObjectAnimator.ofFloat(maskView, "alpha", 1.0f, 0.0f));
        hideAnimator.playTogether(animators);
        hideAnimator.setInterpolator(new FastOutSlowInInterpolator());
        hideAnimator.setDuration(300);
        // Only a normal end dismisses the window; a cancel just clears the flag and leaves the
        // popup showing.
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                // Visibility is reported after the window is gone, whereas showAnimated reports it
                // before showing.
                dismiss();
                if (showListener != null) {
                    showListener.onVisibilityChanged(false);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
            }
        });
        hideAnimator.start();
    }

    /**
     * Returns a new mutable list each call, because animateDismiss appends its own animators to
     * it.
     */
    @Override
    public List<Animator> createHideAnimators() {
        return new ArrayList<Animator>() {{
        }};
    }

    /**
     * Empty; showAnimated builds its own animator list and does not call this.
     */
    @Override
    public List<Animator> createShowAnimators() {
        return new ArrayList<Animator>() {{
        }};
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        // parentScroll's layout params are later cast to FrameLayout.LayoutParams, so sv_parent
        // must sit inside a FrameLayout in this layout.
        View contentView = inflater.inflate(R.layout.popup_danmu, null);
        this.parentScroll = contentView.findViewById(R.id.sv_parent);
        this.danmuSwitch = contentView.findViewById(R.id.sc_danmu);
        this.sizeSlider = contentView.findViewById(R.id.sb_size);
        this.transparencySlider = contentView.findViewById(R.id.sb_tran);
        this.sizeText = contentView.findViewById(R.id.tv_size);
        this.transparencyText = contentView.findViewById(R.id.tv_tran);
        this.rowsSeekBar = contentView.findViewById(R.id.sb_rows);
        this.rowsText = contentView.findViewById(R.id.tv_rows);
        this.mergeSwitch = contentView.findViewById(R.id.sc_merge);
        this.topLayout = contentView.findViewById(R.id.ll_danmu_top);
        this.bottomLayout = contentView.findViewById(R.id.ll_danmu_bottom);
        this.runLayout = contentView.findViewById(R.id.ll_danmu_run);
        this.speLayout = contentView.findViewById(R.id.ll_danmu_spe);
        this.topIcon = contentView.findViewById(R.id.iv_danmu_top);
        this.bottomIcon = contentView.findViewById(R.id.iv_danmu_bottom);
        this.runIcon = contentView.findViewById(R.id.iv_danmu_run);
        this.speIcon = contentView.findViewById(R.id.iv_danmu_spe);
        this.speedSeekBar = contentView.findViewById(R.id.sb_speed);
        this.speedText = contentView.findViewById(R.id.tv_speed);
        return contentView;
    }

    /**
     * A null argument falls back to the cached setting. The chosen object is kept, not copied, so
     * changes made here are visible to whoever passed it in.
     */
    public void bindSetting(DanmuSetting setting) {
        if (setting == null) {
            setting = PlayerCache.getDanmuSetting();
        }
        // An effectively final copy that the anonymous slider callbacks can capture.
        final DanmuSetting finalSetting = setting;
        this.setting = finalSetting;
        // Each control gets its value before its listener is attached, so on the first bind,
        // loading the initial values does not fire change callbacks.
        danmuSwitch.setChecked(finalSetting.isEnable());
        danmuSwitch.setOnCheckedChangeListener(this::onEnableCheckedChanged);

        mergeSwitch.setChecked(finalSetting.ismDuplicateMergingEnable());
        mergeSwitch.setOnCheckedChangeListener(this::onMergeCheckedChanged);

        // Sizes are turned into display text by DanmuSetting.getSizeText, both at bind time and on
        // every drag.
        sizeSlider.setCurrentProgress(finalSetting.getSize());
        sizeText.setText(DanmuSetting.getSizeText(finalSetting.getSize()));
        sizeSlider.setCallback(new QMUISlider.DefaultCallback() {
            @Override
            public void onProgressChange(QMUISlider seekBar, int current, int delta, boolean topOutOfRange) {
                super.onProgressChange(seekBar, current, delta, topOutOfRange);
                finalSetting.setSize(current);
                sizeText.setText(DanmuSetting.getSizeText(current));
                if (listener != null) {
                    listener.onSizeChanged(current);
                }
            }
        });

        transparencySlider.setCurrentProgress(finalSetting.getTransparency());
        // Transparency is shown as a raw percentage, for example 60 becomes "60%".
        transparencyText.setText(finalSetting.getTransparency() + "%");
        transparencySlider.setCallback(new QMUISlider.DefaultCallback() {
            @Override
            public void onProgressChange(QMUISlider seekBar, int current, int delta, boolean topOutOfRange) {
                super.onProgressChange(seekBar, current, delta, topOutOfRange);
                finalSetting.setTransparency(current);
                transparencyText.setText(finalSetting.getTransparency() + "%");
                if (listener != null) {
                    listener.onTransparencyChanged(current);
                }
            }
        });

        // The seek bar is 0-based and rows are 1-based: 3 rows shows progress 2. Dragging to
        // progress 4 stores and reports 5 and displays "5行".
        rowsSeekBar.setCurrentProgress(finalSetting.getRows() - 1);
        rowsText.setText(finalSetting.getRows() + "行");
        rowsSeekBar.setCallback(new QMUISlider.DefaultCallback() {
            @Override
            public void onProgressChange(QMUISlider seekBar, int current, int delta, boolean topOutOfRange) {
                super.onProgressChange(seekBar, current, delta, topOutOfRange);
                finalSetting.setRows(current + 1);
                rowsText.setText(finalSetting.getRows() + "行");
                if (listener != null) {
                    listener.onRowsChanged(current + 1);
                }
            }
        });

        // Speed is stored as the raw progress value, and its label comes from the setting rather
        // than from the progress.
        speedSeekBar.setCurrentProgress(finalSetting.getSpeed());
        speedText.setText(finalSetting.getSpeedText());
        speedSeekBar.setCallback(new QMUISlider.DefaultCallback() {
            @Override
            public void onProgressChange(QMUISlider seekBar, int current, int delta, boolean topOutOfRange) {
                super.onProgressChange(seekBar, current, delta, topOutOfRange);
                finalSetting.setSpeed(current);
                speedText.setText(finalSetting.getSpeedText());
                if (listener != null) {
                    listener.onSpeedChanged(current);
                }
            }
        });

        // Each type icon shows its on or off drawable according to the matching show flag.
        topIcon.setImageResource(finalSetting.isShowTopDanmu() ? R.drawable.icon_danmu_top_on : R.drawable.icon_danmu_top_off);
        bottomIcon.setImageResource(finalSetting.isShowBottomDanmu() ? R.drawable.icon_danmu_buttom_on : R.drawable.icon_danmu_buttom_off);
        runIcon.setImageResource(finalSetting.isShowRunDanmu() ? R.drawable.icon_danmu_run_on : R.drawable.icon_danmu_run_off);
        speIcon.setImageResource(finalSetting.isShowSpecialDanmu() ? R.drawable.icon_danmu_spe_on : R.drawable.icon_danmu_spe_off);

        // Tapping anywhere in a row flips that danmu type.
        topLayout.setOnClickListener(this::toggleTopDanmu);
        bottomLayout.setOnClickListener(this::toggleBottomDanmu);
        runLayout.setOnClickListener(this::toggleRunDanmu);
        speLayout.setOnClickListener(this::toggleSpecialDanmu);
    }

    /**
     * Enable and merge changes are written to PlayerCache at once, while slider and type changes
     * are persisted only by animateDismiss.
     */
    private void onEnableCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setting.setEnable(isChecked);
        PlayerCache.setDanmuSetting(setting);
        if (listener != null) {
            listener.onEnableChanged(isChecked);
        }
    }

    private void onMergeCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setting.setmDuplicateMergingEnable(isChecked);
        PlayerCache.setDanmuSetting(setting);
        if (listener != null) {
            listener.onMergeChanged(isChecked);
        }
    }

    /**
     * Flips the flag, redraws the icon from the new value, and reports it under the key "TOP". The
     * other toggles use "BOTTOM", "RUN" and "SPE", which a listener must match.
     */
    private void toggleTopDanmu(View v) {
        setting.setShowTopDanmu(!setting.isShowTopDanmu());
        topIcon.setImageResource(setting.isShowTopDanmu() ? R.drawable.icon_danmu_top_on : R.drawable.icon_danmu_top_off);
        if (listener != null) {
            listener.onDanmuTypeToggled("TOP", setting.isShowTopDanmu());
        }
    }

    private void toggleBottomDanmu(View v) {
        setting.setShowBottomDanmu(!setting.isShowBottomDanmu());
        bottomIcon.setImageResource(setting.isShowBottomDanmu() ? R.drawable.icon_danmu_buttom_on : R.drawable.icon_danmu_buttom_off);
        if (listener != null) {
            listener.onDanmuTypeToggled("BOTTOM", setting.isShowBottomDanmu());
        }
    }

    private void toggleRunDanmu(View v) {
        setting.setShowRunDanmu(!setting.isShowRunDanmu());
        runIcon.setImageResource(setting.isShowRunDanmu() ? R.drawable.icon_danmu_run_on : R.drawable.icon_danmu_run_off);
        if (listener != null) {
            listener.onDanmuTypeToggled("RUN", setting.isShowRunDanmu());
        }
    }

    private void toggleSpecialDanmu(View v) {
        setting.setShowSpecialDanmu(!setting.isShowSpecialDanmu());
        speIcon.setImageResource(setting.isShowSpecialDanmu() ? R.drawable.icon_danmu_spe_on : R.drawable.icon_danmu_spe_off);
        if (listener != null) {
            listener.onDanmuTypeToggled("SPE", setting.isShowSpecialDanmu());
        }
    }

    /**
     * Acts as a toggle: called while the popup is showing, it starts the hide animation instead of
     * showing it.
     */
    public void showAnimated(View parent, int x, int y, boolean fromRight) {
        if (!isShowing()) {
            this.fromRight = fromRight;
            if (this.showListener != null) {
                this.showListener.onVisibilityChanged(true);
            }
            // Placed with Gravity.RIGHT, with x and y as offsets from that edge.
            super.showAtLocation(parent, Gravity.RIGHT, x, y);
            // 重置动画集合，确保每次显示都是新的动画
            showAnimator = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();

            // 设置 parentScroll 的大小和重力
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) parentScroll.getLayoutParams();
            // Right mode makes a 350dp-wide, full-height side panel; bottom mode makes a
            // full-width, 350dp-tall sheet.
            lp.width = fromRight ? SizeUtils.dp2px(350) : LinearLayout.LayoutParams.MATCH_PARENT;
            lp.gravity = fromRight ? Gravity.RIGHT : Gravity.BOTTOM;
            lp.height = fromRight ? LinearLayout.LayoutParams.MATCH_PARENT : SizeUtils.dp2px(350);
            parentScroll.setLayoutParams(lp);

            // 设置 parentScroll 的背景颜色
            parentScroll.setBackgroundColor(fromRight ? Color.parseColor("#80000000") : ResUtil.getColor(R.color.black));

            // 设置 maskView 的背景资源
            setMaskBackground(fromRight ? R.drawable.video_bottom_bg : R.drawable.video_bottom_bg2);

            // 添加动画
            if (fromRight) {
                // The 0-to-0 animator on the unused axis resets an offset left by a hide in the
                // other mode, such as translationY at screen height after a bottom dismiss.
                animators.add(ObjectAnimator.ofFloat(parentScroll, "translationY", 0, 0));
                animators.add(ObjectAnimator.ofFloat(parentScroll, "translationX", ScreenUtils.getScreenWidth(), 0));
            } else {
                animators.add(ObjectAnimator.ofFloat(parentScroll, "translationX", 0, 0));
                animators.add(ObjectAnimator.ofFloat(parentScroll, "translationY", ScreenUtils.getScreenHeight(), 0));
            }
            // The mask fades in as the panel slides, taking the same 300 ms.
            animators.add(ObjectAnimator.ofFloat(maskView, "alpha", 0.0f, 1.0f));

            // 设置动画集合
            showAnimator.playTogether(animators);
            showAnimator.setInterpolator(new FastOutSlowInInterpolator());
            showAnimator.setDuration(300);
            // The show animation has no listener and never sets the animating flag, so
            // animateDismiss can start while it is still running.
            showAnimator.start();
        } else {
            animateDismiss();
        }
    }

    /**
     * Shows or toggles the panel with zero offsets from the right-gravity anchor.
     */
    public void showAtDefaultLocation(View view, boolean fromRight) {
        showAnimated(view, 0, 0, fromRight);
    }
}
