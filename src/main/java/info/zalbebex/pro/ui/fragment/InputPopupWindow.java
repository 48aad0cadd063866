/*
 * Runs a bottom popup in which the user types either a comment or a danmu, and hands the trimmed
 * text to a CommentListener. createContentView reads type to choose the layout and the length
 * shown in the counter. In danmu mode it also wires a colour picker and a position selector, which
 * share state through the static DanmuConfig.enabledValue. showAtLocation resets the dismissing
 * flag and shows the window. It then posts initTranslation to push the input container below the
 * screen, and 100 ms later focuses the editor, opens the keyboard and slides the container up.
 * Tapping done or the dimmed background runs dismissWithAnimation, which hides the keyboard, plays
 * the reverse animation and only then calls dismiss.
 */
package info.zalbebex.pro.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.textfield.TextInputEditText;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;

import info.zalbebex.pro.DanmuConfig;
import info.zalbebex.pro.R;
import info.zalbebex.pro.ui.adapter.SelectDanmuColorAdapter;
import info.zalbebex.pro.ui.view.BasePopupWindow;
import info.zalbebex.pro.ui.view.FoldAnimationUtil;
import info.zalbebex.pro.util.CommentUtils;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.cache.ThemeCache;
import info.zalbebex.pro.util.cache.UserCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @Description 评论输入面板
 */
public class InputPopupWindow extends BasePopupWindow {
  /**
   * Constants compared against type to choose the layout, the counter limit and whether the danmu
   * pickers are set up.
   */
  public static int typeComment = 0;
  public static int typeDanmu = 1;
  /**
   * Read in createContentView, so it must be set before the content view is created; any value
   * other than typeComment inflates the danmu layout.
   */
  int type;
  @BindView(R.id.background_dim)
  View backgroundDim;
  @BindView(R.id.input_container)
  ConstraintLayout inputContainer;
  @BindView(R.id.edit_text)
  TextInputEditText editText;
  @BindView(R.id.btn_done)
  TextView btnDone;
  @BindView(R.id.root_container)
  FrameLayout rootContainer;
  @BindView(R.id.tv_count)
  TextView tv_count;
  @BindView(R.id.tv_title)
  TextView tv_title;
  String title;
  int maxCount;
  LinearLayout otherTypeLayout;
  RecyclerView colorList;
  QMUIRoundLinearLayout type1Layout;
  QMUIRoundLinearLayout type2Layout;
  QMUIRoundLinearLayout typeSelectLayout;
  /**
   * Set by the first dismissWithAnimation call and cleared in showAtLocation, so repeated taps on
   * done or the background start only one exit animation and one dismiss.
   */
  private boolean dismissing;
  /**
   * Off-screen offset computed in initTranslation and used as the starting point of the enter
   * slide.
   */
  private int translationHeight;
  CommentListener listener;

  /**
   * No animators are supplied here; the slide and the dim fade are driven by hand in
   * startEnterAnimation and dismissWithAnimation.
   */
  @Override
  public List<Animator> createShowAnimators() {
    return Collections.emptyList();
  }

  @Override
  public List<Animator> createHideAnimators() {
    return Collections.emptyList();
  }

  @Override
  public View createContentView(LayoutInflater inflater) {
    View rootView = inflater.inflate(type == typeComment ? R.layout.fragment_input_dialog : R.layout.fragment_input_danmu_dialog, null);
    // The limit is used only in the counter text, so a fresh danmu popup shows "0/35" and a fresh
    // comment popup shows "0/100".
    maxCount = (type == typeDanmu) ? 35 : 100;
    // The views are looked up directly from the inflated root here, rather than through the
    // binding class.
    tv_count = rootView.findViewById(R.id.tv_count);
    editText = rootView.findViewById(R.id.edit_text);
    inputContainer = rootView.findViewById(R.id.input_container);
    backgroundDim = rootView.findViewById(R.id.background_dim);
    btnDone = rootView.findViewById(R.id.btn_done);
    rootContainer = rootView.findViewById(R.id.root_container);
    tv_title = rootView.findViewById(R.id.tv_title);
    tv_count.setText("0/" + maxCount);
    if (type == typeDanmu) {
      colorList = rootView.findViewById(R.id.rv_color);
      otherTypeLayout = rootView.findViewById(R.id.ll_other_type);
      typeSelectLayout = rootView.findViewById(R.id.ll_type_select);
      type1Layout = rootView.findViewById(R.id.ll_type1);
      type2Layout = rootView.findViewById(R.id.ll_type2);
      LinearLayoutManager layoutManager = new LinearLayoutManager(context);
      layoutManager.setOrientation(RecyclerView.HORIZONTAL);
      colorList.setLayoutManager(layoutManager);
      // Eight colours, with white first; onColorItemClick lets users who are not lifetime VIPs
      // keep only white.
      SelectDanmuColorAdapter selectDanmuColorAdapter = new SelectDanmuColorAdapter(new ArrayList<Integer>() {
        {
          add(Color.WHITE);
          add(Color.RED);
          add(Color.GREEN);
          add(Color.BLUE);
          add(Color.YELLOW);
          add(Color.CYAN);
          add(Color.MAGENTA);
          add(Color.LTGRAY);
        }
      });
      selectDanmuColorAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> onColorItemClick(selectDanmuColorAdapter, baseQuickAdapter, view, position));
      colorList.setAdapter(selectDanmuColorAdapter);

      typeSelectLayout.setOnClickListener(view -> InputPopupWindow.this.onTypeSelectClick(view));
      // Posted so the layout is measured first; hideOtherType then stores the real width in a tag
      // before collapsing the view to GONE.
      otherTypeLayout.post(() -> hideOtherType());

      type1Layout.setOnClickListener(view -> selectType1(view));
      type2Layout.setOnClickListener(view -> selectType2(view));

      // Shows the position currently held in DanmuConfig.enabledValue on the selector before the
      // user touches it.
      refreshTypeLayout(typeSelectLayout);
    } else {
      editText.setHint(CommentUtils.getHint());
    }
    if (EmptyUtil.isNotEmpty(title)) {
      tv_title.setText(title);
    }
    backgroundDim.setOnClickListener(view -> InputPopupWindow.this.onBackgroundClick(view));
    btnDone.setOnClickListener(view -> InputPopupWindow.this.onDoneClick(view));
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Any non-empty text enables the button and updates the counter: typing "abc" in danmu
        // mode shows "3/35". Clearing the text disables the button and restores the
        // theme-dependent grey style.
        if (charSequence.length() > 0) {

          btnDone.setBackgroundResource(R.drawable.un_collect_bg);
          btnDone.setTextColor(ResUtil.getColor(R.color.white));
          btnDone.setEnabled(true);
          tv_count.setText(charSequence.length() + "/" + maxCount);


        } else {
          // 输入为空时禁用按钮
          btnDone.setEnabled(false);
          btnDone.setBackgroundResource(R.drawable.collected_bg);
          if (ThemeCache.isDarkMode()) {
            btnDone.setTextColor(ResUtil.getColor(R.color.text_description_dark));
          } else {
            btnDone.setTextColor(ResUtil.getColor(R.color.text_description));
          }
          tv_count.setText("0/" + maxCount);

        }

      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });
    return rootView;

  }

  @Override
  public void showAtLocation(View parent, int gravity, int x, int y) {
    dismissing = false;
    super.showAtLocation(parent, gravity, x, y);
    // Posted so inputContainer has a measured height; the container is moved off-screen before
    // showInput runs 100 ms later.
    parent.post(() -> InputPopupWindow.this.initTranslation());
    parent.postDelayed(() -> showInput(), 100);
  }

  private void onTypeSelectClick(View view) {
    // Only lifetime VIPs may open the position choices; everyone else gets an error toast and the
    // panel stays folded.
    if (!UserCache.isLifetimeVip()) {
      ToastComponent.showError("抱歉, 永久会员才能切换弹幕类型!");
      return;
    }
    FoldAnimationUtil.toggle(otherTypeLayout, 500, FoldAnimationUtil.Direction.HORIZONTAL);
  }

  /**
   * Swaps the tapped option with the current position. The tapped layout is first redrawn and
   * re-tagged with the old enabledValue, then enabledValue takes the tapped tag and the selector
   * shows it. For example, with enabledValue 4 and a tag of "5", type1Layout becomes bottom with
   * tag "4", and the selector becomes top with tag "5". The tag must parse as an int.
   */
  private void selectType1(View view) {
    refreshTypeLayout(type1Layout);
    int tag = Integer.parseInt(view.getTag().toString());
    type1Layout.setTag(DanmuConfig.enabledValue + "");
    DanmuConfig.enabledValue = tag;
    refreshTypeLayout(typeSelectLayout);
    typeSelectLayout.setTag(DanmuConfig.enabledValue + "");
    FoldAnimationUtil.toggle(otherTypeLayout, 500, FoldAnimationUtil.Direction.HORIZONTAL);
  }

  /**
   * Mirrors selectType1 for the second option, swapping its tag with the current enabledValue and
   * folding the panel closed again.
   */
  private void selectType2(View view) {
    refreshTypeLayout(type2Layout);
    int tag = Integer.parseInt(view.getTag().toString());
    type2Layout.setTag(DanmuConfig.enabledValue + "");
    DanmuConfig.enabledValue = tag;
    refreshTypeLayout(typeSelectLayout);
    typeSelectLayout.setTag(DanmuConfig.enabledValue + "");
    FoldAnimationUtil.toggle(otherTypeLayout, 500, FoldAnimationUtil.Direction.HORIZONTAL);
  }

  /**
   * Expects an ImageView as child 0 and a TextView as child 1. Only 4 and 5 have their own icon
   * and label; every other value falls to the scrolling default.
   */
  private void refreshTypeLayout(LinearLayout linearLayout) {
    ImageView imageView = (ImageView) linearLayout.getChildAt(0);
    TextView textView = (TextView) linearLayout.getChildAt(1);
    switch (DanmuConfig.enabledValue) {
      case 4:
        imageView.setImageResource(R.drawable.icon_danmu_buttom_on);
        textView.setText("底部");
        break;
      case 5:
        imageView.setImageResource(R.drawable.icon_danmu_top_on);
        textView.setText("顶部");
        break;
      default:
        imageView.setImageResource(R.drawable.icon_danmu_run_on);
        textView.setText("滚动");
        break;
    }
  }

  /**
   * Returns early when the danmu views were never set up.
   */
  private void hideOtherType() {
    if (otherTypeLayout == null) {
      return;
    }
    otherTypeLayout.setTag(R.id.tag_view_size, otherTypeLayout.getWidth());
    otherTypeLayout.setVisibility(View.GONE);
  }

  private static void onColorItemClick(SelectDanmuColorAdapter selectDanmuColorAdapter, BaseQuickAdapter baseQuickAdapter, View view, int position) {
    Integer item = selectDanmuColorAdapter.getItem(position);
    // A non-VIP tap on white passes and reselects white; any other colour is refused with a toast.
    if (!UserCache.isLifetimeVip() && item != Color.WHITE) {
      ToastComponent.showError("抱歉, 永久会员才能切换弹幕颜色!");
      return;
    }
    selectDanmuColorAdapter.setSelectedColor(selectDanmuColorAdapter.getItem(position));
  }

  private void onDoneClick(View view) {
    if (listener != null) {
      // The listener is optional; the popup closes whether or not one is set.
      listener.onCommentSubmit(editText.getText().toString().trim());
    }
    dismissWithAnimation();
  }

  private void onBackgroundClick(View view) {
    dismissWithAnimation();
  }

  private void initTranslation() {
    // Pushes the container fully below its resting place plus a 50 dp margin. For example, a 200
    // px container with 50 dp at 100 px gives 300 px.
    translationHeight = inputContainer.getMeasuredHeight() + SizeUtils.dp2px(50.0F);
    inputContainer.setTranslationY(translationHeight);
  }

  private void showInput() {
    showKeyboard();
    startEnterAnimation();
  }

  private void showKeyboard() {
    editText.requestFocus();
    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputManager != null) {
      inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  private void startEnterAnimation() {
    // Both animators start together, so the dim rises from 0 to 0.1 alpha in 300 ms while the
    // slide takes 350 ms.
    ValueAnimator dimAnimator = ValueAnimator.ofFloat(0f, 0.1f);
    dimAnimator.setDuration(300);
    dimAnimator.addUpdateListener(this::updateEnterDim);

    ValueAnimator translationAnimator = ValueAnimator.ofFloat(1f, 0f);
    translationAnimator.setDuration(350);
    translationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    translationAnimator.addUpdateListener(this::updateEnterTranslation);

    dimAnimator.start();
    translationAnimator.start();
  }

  private void updateEnterDim(ValueAnimator animation) {
    float value = (float) animation.getAnimatedValue();
    backgroundDim.setAlpha(value);
  }

  private void updateEnterTranslation(ValueAnimator animation) {
    float ratio = (float) animation.getAnimatedValue();
    // Ratio runs from 1 to 0: with a 300 px offset, a ratio of 0.5 places the container 150 px
    // down, and the end value 0 leaves it at rest.
    inputContainer.setTranslationY(translationHeight * ratio);
  }

  private void dismissWithAnimation() {
    if (dismissing) {
      return;
    }
    dismissing = true;
    hideKeyboard();

    // Exit mirrors the entry with shorter times: 250 ms for the dim and 300 ms for the slide.
    ValueAnimator dimAnimator = ValueAnimator.ofFloat(0.1f, 0f);
    dimAnimator.setDuration(250);
    dimAnimator.addUpdateListener(this::updateExitDim);

    ValueAnimator translationAnimator = ValueAnimator.ofFloat(0f, 1f);
    translationAnimator.setDuration(300);
    translationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    translationAnimator.addUpdateListener(this::updateExitTranslation);

    dimAnimator.start();
    translationAnimator.start();

    // Tied to the longer slide animator, so dismiss runs only after the container has fully left
    // the screen.
    translationAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        dismiss();
      }
    });
  }

  private void hideKeyboard() {
    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // editText is checked because unbind sets it to null.
    if (inputManager != null && editText != null) {
      inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
  }

  private void updateExitDim(ValueAnimator animation) {
    float value = (float) animation.getAnimatedValue();
    backgroundDim.setAlpha(value);
  }

  private void updateExitTranslation(ValueAnimator animation) {
    float ratio = (float) animation.getAnimatedValue();
    // Uses the live height rather than translationHeight, so the exit slide moves by exactly the
    // container height, without the 50 dp margin.
    inputContainer.setTranslationY(inputContainer.getHeight() * ratio);
  }

  protected InputPopupWindow() {
    super(null);
  }

  /**
   * Receives the trimmed editor text when done is tapped.
   */
  public interface CommentListener {
    void onCommentSubmit(String comment);
  }
}
