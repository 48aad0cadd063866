/*
 * Shows a full-screen input dialog whose container slides up from below the screen while the
 * keyboard opens. Tapping the dimmed background or the done button slides the container out before
 * the dialog is dismissed. The inputType chosen at construction picks between a plain comment
 * layout and a danmu layout, which adds a color palette and a foldable row of display types gated
 * on lifetime VIP status. Text changes drive a length counter and the done button's enabled look,
 * and done hands the trimmed text to the CommentListener. Showing the dialog pauses
 * GSYVideoManager playback and destroying it resumes it, while the entrance waits for a posted
 * layout pass that measures containerOffset.
 */
package info.zalbebex.pro.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.privenix.core.base.BaseDialogFragment;

import info.zalbebex.pro.DanmuConfig;
import info.zalbebex.pro.R;
import info.zalbebex.pro.ui.adapter.SelectDanmuColorAdapter;
import info.zalbebex.pro.ui.view.FoldAnimationUtil;
import info.zalbebex.pro.util.CommentUtils;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.cache.UserCache;

import java.util.ArrayList;

public class InputDialogFragment extends BaseDialogFragment {
    public static int normalType = 0;
    public static int danmuType = 1;
    @BindView(R.id.background_dim)
    View backgroundDim;
    @BindView(R.id.input_container)
    ConstraintLayout inputContainer;
    @BindView(R.id.edit_text)
    EditText editText;
    @BindView(R.id.btn_done)
    TextView btnDone;
    @BindView(R.id.root_container)
    FrameLayout rootContainer;
    @BindView(R.id.tv_count)
    TextView tv_count;
    @BindView(R.id.tv_title)
    TextView tv_title;
    QMUIRoundLinearLayout typeSelectLayout;
    QMUIRoundLinearLayout type1Layout;
    QMUIRoundLinearLayout type2Layout;
    LinearLayout otherTypeLayout;
    RecyclerView colorRecyclerView;
    CommentListener commentListener;
    /**
     * Compared against normalType and danmuType; 0 matches normalType, and any other value loads
     * the danmu layout in getLayoutId.
     */
    int inputType = 0;
    /**
     * Used only in the counter text; initView resets it to 35 for danmuType and to 100 otherwise.
     */
    int maxLength = 100;
    String title;
    /**
     * Set when the exit animation starts, so repeated taps on the background or done button start
     * no second exit; showDialog clears it when the same instance is shown again.
     */
    private boolean dismissing = false;
    /**
     * Distance in pixels that the container starts below its laid-out position; it stays 0 until
     * initContainerOffset runs after the first layout pass.
     */
    private int containerOffset = 0;

    public InputDialogFragment() {
    }

    /**
     * The listener may be null, as with the no-argument constructor; onDoneClick then only
     * dismisses.
     */
    public InputDialogFragment(CommentListener listener) {
        this.commentListener = listener;
    }

    public InputDialogFragment(String title, CommentListener listener) {
        this.commentListener = listener;
        this.title = title;
    }

    public InputDialogFragment(int inputType, CommentListener listener) {
        this.commentListener = listener;
        this.inputType = inputType;
    }

    static void showInputFromStatic(InputDialogFragment fragment) {
        fragment.showSoftInput();
    }

    /**
     * Hides the keyboard, fades the dim from 0.1 to 0 over 250 ms and slides the container down by
     * its own height over 300 ms. The dismiss call waits for the slide to end, so the dialog does
     * not vanish mid-animation.
     */
    private void animateOutAndDismiss() {
        if (this.dismissing) {
            return;
        }
        this.dismissing = true;
        hideSoftInput();
        ValueAnimator dimAnimator = ValueAnimator.ofFloat(0.1F, 0.0F);
        dimAnimator.setDuration(250L);
        dimAnimator.addUpdateListener(this::updateDimAlpha);
        ValueAnimator containerAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        containerAnimator.setDuration(300L);
        containerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        containerAnimator.addUpdateListener(this::updateContainerTranslation);
        dimAnimator.start();
        containerAnimator.start();
        containerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                InputDialogFragment.this.dismiss();
            }
        });
    }

    /**
     * Uses the edit text's window token because hideSoftInputFromWindow acts on the window holding
     * the keyboard; it does nothing once the binding has cleared editText.
     */
    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if ((inputMethodManager != null) && (this.editText != null)) {
            inputMethodManager.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
        }
    }

    private void updateDimAlpha(ValueAnimator animator) {
        if (this.backgroundDim == null) {
            return;
        }
        this.backgroundDim.setAlpha((Float) animator.getAnimatedValue());
    }

    /**
     * The animated fraction, running from 0 to 1, scales the container's current height; for
     * example, at 0.5 a 240 px container sits 120 px lower.
     */
    private void updateContainerTranslation(ValueAnimator animator) {
        if (this.inputContainer == null) {
            return;
        }
        float f = (Float) animator.getAnimatedValue();
        this.inputContainer.setTranslationY(f * this.inputContainer.getHeight());
    }

    @Override
    protected int getLayoutId() {
        // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens, which
        // leaves the container's position to the translation animations.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
        int layoutId;
        if (this.inputType == normalType) {
            layoutId = R.layout.fragment_input_dialog;
        } else {
            layoutId = R.layout.fragment_input_danmu_dialog;
        }


        return layoutId;
    }

    @Override
    protected void initListener() {

    }

    /**
     * On a first show containerOffset is still 0, so the keyboard and entrance animation are left
     * to the callbacks posted in onViewCreated; once an offset has been measured, they start
     * straight away here.
     */
    public void showDialog(@NonNull FragmentManager manager) {
        this.dismissing = false;
        show(manager, getClass().getSimpleName());
        if (this.containerOffset != 0) {
            showSoftInput();
            startEntranceAnimation();
        }
        // Pauses the video player; onDestroy resumes it.
        GSYVideoManager.onPause();
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected void initView(View view) {
        // Danmu text is counted against 35 characters and comments against 100, so five typed
        // characters show 5/35 in the danmu layout.
        if (this.inputType == danmuType) {
            maxLength = 35;
        } else {
            maxLength = 100;
        }
        tv_count.setText("0" + "/" + maxLength);
        if (this.inputType == danmuType) {
            // These views exist only for the danmu layout, so they are not among the required
            // bindings and are looked up here instead.
            colorRecyclerView = view.findViewById(R.id.rv_color);
            otherTypeLayout = view.findViewById(R.id.ll_other_type);
            typeSelectLayout = view.findViewById(R.id.ll_type_select);
            type1Layout = (QMUIRoundLinearLayout) view.findViewById(R.id.ll_type1);
            type2Layout = (QMUIRoundLinearLayout) view.findViewById(R.id.ll_type2);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            colorRecyclerView.setLayoutManager(linearLayoutManager);
            // The palette holds color ints; onColorItemClick compares each pick against the first
            // entry.
            SelectDanmuColorAdapter selectDanmuColorAdapter = new SelectDanmuColorAdapter(new ArrayList<Integer>() {{
                add(0xFFFFFFFF);
                add(0xFFFF0000);
                add(0xFF00FF00);
                add(0xFF0000FF);
                add(0xFFFFFF00);
                add(0xFF00FFFF);
                add(0xFFFF00FF);
                add(0xFFCCCCCC);
                add(0xFF888888);
            }});
            selectDanmuColorAdapter.setOnItemClickListener(this::onColorItemClick);
            colorRecyclerView.setAdapter(selectDanmuColorAdapter);
            typeSelectLayout.setOnClickListener(this::onTypeSelectClick);

            // Posted so the row has been measured first: its width is recorded before it is
            // hidden, and the row starts folded.
            otherTypeLayout.post(this::hideOtherTypeLayout);

            type1Layout.setOnClickListener(this::onType1Click);
            type2Layout.setOnClickListener(this::onType2Click);

            // Shows the icon and label of the currently enabled type on the selector.
            updateTypeLayoutIcon(typeSelectLayout);

        } else {
            editText.setHint(CommentUtils.getHint());
        }
        if (EmptyUtil.isNotEmpty(title)) {
            tv_title.setText(title);
        }

        backgroundDim.setOnClickListener(this::onBackgroundClick);
        btnDone.setOnClickListener(this::onDoneClick);

        // Tapping anywhere on the container refocuses the field and asks for the keyboard again.
        inputContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                InputDialogFragment.showInputFromStatic(InputDialogFragment.this);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            // Toggles done between a disabled, greyed state for empty text and an enabled one
            // otherwise, and refreshes the counter; for example, 12 characters in a comment read
            // 12/100. Text made only of spaces still enables done, and onDoneClick then passes an
            // empty string after trimming.
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (text.length() <= 0) {
                    InputDialogFragment.this.btnDone.setEnabled(false);
                    InputDialogFragment.this.btnDone.setBackgroundResource(R.drawable.collected_bg);
                    InputDialogFragment.this.btnDone.setTextColor(ResUtil.resolveThemeAttribute(R.attr.text_description));
                    tv_count.setText("0/" + maxLength);
                } else {
                    InputDialogFragment.this.btnDone.setBackgroundResource(R.drawable.un_collect_bg);
                    InputDialogFragment.this.btnDone.setTextColor(ResUtil.getColor(R.color.white));
                    InputDialogFragment.this.btnDone.setEnabled(true);
                    tv_count.setText(text.length() + "/" + maxLength);
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GSYVideoManager.onResume(false);
    }

    /**
     * Users without lifetime VIP may only select the value equal to the first palette entry; any
     * other pick shows a notice and leaves the selection unchanged.
     */
    private void onColorItemClick(BaseQuickAdapter adapter, View view, int position) {
        Integer selectedColor = ((SelectDanmuColorAdapter) adapter).getItem(position);
        if (!UserCache.isLifetimeVip() && selectedColor != 0xFFFFFFFF) {
            ToastComponent.showInfo("抱歉, 永久会员才能切换弹幕颜色!");
            return;
        }
        ((SelectDanmuColorAdapter) adapter).setSelectedColor(((SelectDanmuColorAdapter) adapter).getItem(position));
    }

    /**
     * Only lifetime VIP users can open the type row; it folds or unfolds horizontally over 500 ms.
     */
    private void onTypeSelectClick(View view) {
        if (!UserCache.isLifetimeVip()) {
            ToastComponent.showInfo("抱歉, 永久会员才能切换弹幕类型!");
            return;
        }
        FoldAnimationUtil.toggle(otherTypeLayout, 500, FoldAnimationUtil.Direction.HORIZONTAL);
    }

    private void hideOtherTypeLayout() {
        if (otherTypeLayout == null) {
            return;
        }
        // The width is saved under tag_view_size while the view is still laid out, because once it
        // is GONE it no longer takes part in layout.
        otherTypeLayout.setTag(R.id.tag_view_size, otherTypeLayout.getWidth());
        otherTypeLayout.setVisibility(View.GONE);
    }

    // Swaps the clicked type option with the currently selected one
    private void onType1Click(View view) {
        // Runs before enabledValue changes, so this option now shows the previously selected type.
        // For example, with enabledValue 5 and this option tagged "4", the option takes the type-5
        // icon and tag "5", enabledValue becomes 4 and the selector shows type 4.
        updateTypeLayoutIcon(type1Layout);
        // The tag must hold a decimal integer string, otherwise parseInt throws
        // NumberFormatException.
        int j = Integer.parseInt(view.getTag().toString());
        type1Layout.setTag(DanmuConfig.enabledValue + "");
        DanmuConfig.enabledValue = j;
        updateTypeLayoutIcon(typeSelectLayout);
        typeSelectLayout.setTag(DanmuConfig.enabledValue + "");
        // Folds the option row closed after the swap.
        FoldAnimationUtil.toggle(otherTypeLayout, 500, FoldAnimationUtil.Direction.HORIZONTAL);
    }

    private void onType2Click(View view) {
        // Same swap as onType1Click, applied to the second option.
        updateTypeLayoutIcon(type2Layout);
        int j = Integer.parseInt(view.getTag().toString());
        type2Layout.setTag(DanmuConfig.enabledValue + "");
        DanmuConfig.enabledValue = j;
        updateTypeLayoutIcon(typeSelectLayout);
        typeSelectLayout.setTag(DanmuConfig.enabledValue + "");
        FoldAnimationUtil.toggle(otherTypeLayout, 500, FoldAnimationUtil.Direction.HORIZONTAL);
    }

    private void onBackgroundClick(View view) {
        animateOutAndDismiss();
    }

    private void onDoneClick(View view) {
        if (this.commentListener != null) {
            // The text is trimmed before it reaches the listener, which runs before the exit
            // animation starts.
            this.commentListener.onCommentSubmit(this.editText.getText().toString().trim());
        }
        animateOutAndDismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is checked because getDialog can return null when the fragment shows no
        // dialog.
        if ((getDialog() != null) && (getDialog().getWindow() != null)) {
            WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            // -1 is MATCH_PARENT, so the dialog fills the screen, and the transparent background
            // leaves the shading to backgroundDim.
            layoutParams.width = -1;
            layoutParams.height = -1;
            getDialog().getWindow().setAttributes(layoutParams);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The first post runs after layout, so the container's measured height is known; the call
        // delayed by 200 ms then opens the keyboard and animates the container up from that
        // offset.
        view.post(this::initContainerOffset);
        view.postDelayed(this::showInputAndAnimate, 200L);
    }

    private void initContainerOffset() {
        if (this.inputContainer == null) {
            return;
        }
        // For example, a 240 px container on a screen where 50 dp is 100 px gives an offset of 340
        // px, which places it fully below its resting place plus a margin.
        this.containerOffset = (this.inputContainer.getMeasuredHeight() + SizeUtils.dp2px(50.0F));
        this.inputContainer.setTranslationY(this.containerOffset);
    }

    private void showInputAndAnimate() {
        showSoftInput();
        startEntranceAnimation();
    }

    /**
     * The fraction runs from 1 to 0 and scales containerOffset, so the container ends at
     * translation 0, its laid-out position.
     */
    private void updateContainerSlide(ValueAnimator animator) {
        if (this.inputContainer == null) {
            return;
        }
        float f = (Float) animator.getAnimatedValue();
        this.inputContainer.setTranslationY(f * this.containerOffset);
    }

    private void updateDimFade(ValueAnimator animator) {
        if (this.backgroundDim == null) {
            return;
        }
        this.backgroundDim.setAlpha((Float) animator.getAnimatedValue());
    }

    /**
     * Expects the layout's first child to be an ImageView and its second a TextView. enabledValue
     * 5 and 4 each pick their own icon and label, and every other value falls back to the third
     * pair.
     */
    private void updateTypeLayoutIcon(LinearLayout layout) {
        ImageView imageView = (ImageView) layout.getChildAt(0);
        TextView textView = (TextView) layout.getChildAt(1);
        switch (DanmuConfig.enabledValue) {
            case 5:
                imageView.setImageResource(R.drawable.icon_danmu_top_on);
                textView.setText("顶部");
                break;
            case 4:
                imageView.setImageResource(R.drawable.icon_danmu_buttom_on);
                textView.setText("底部");
                break;
            default:
                imageView.setImageResource(R.drawable.icon_danmu_run_on);
                textView.setText("滚动");
                break;
        }
    }

    /**
     * Focus is requested first because the input method service shows the keyboard for the focused
     * view.
     */
    private void showSoftInput() {
        if (this.editText == null) {
            return;
        }
        this.editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(this.editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Fades the dim from 0 to 0.1 over 300 ms and slides the container from containerOffset to 0
     * over 350 ms; 0.1 is also the value the exit fade starts from.
     */
    private void startEntranceAnimation() {
        ValueAnimator dimAnimator = ValueAnimator.ofFloat(0.0F, 0.1F);
        dimAnimator.setDuration(300L);
        dimAnimator.addUpdateListener(this::updateDimFade);
        ValueAnimator containerAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
        containerAnimator.setDuration(350L);
        containerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        containerAnimator.addUpdateListener(this::updateContainerSlide);
        dimAnimator.start();
        containerAnimator.start();
    }

    /**
     * Receives the trimmed text when done is tapped.
     */
    public interface CommentListener {
        void onCommentSubmit(String comment);
    }
}
