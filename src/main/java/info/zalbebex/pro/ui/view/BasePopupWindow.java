/*
 * Base for full-screen popups that show content over a tappable mask and animate both in and out.
 * The constructor wraps the subclass's content with a mask view at the back and installs a touch
 * interceptor. showAtOffset places the window at the right and plays the subclass's show animators
 * plus a mask fade-in; if the popup is already showing, it hides it through animateDismiss
 * instead. animateDismiss plays the hide animators plus a mask fade-out and calls dismiss only
 * when they finish, with the animating flag blocking overlapping hides. showListener hears true
 * before the window appears and false after the hide animation ends.
 */
package info.zalbebex.pro.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import info.zalbebex.pro.R;
import info.zalbebex.pro.util.EmptyUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePopupWindow extends PopupWindow {
    protected AnimatorSet showAnimator;
    protected AnimatorSet hideAnimator;
    protected View maskView;
    protected Context context;
    protected boolean animating = false;
    protected OnShowListener showListener;  //弹窗显示与隐藏监听

    /**
     * touchRects is read by the same index as touchViews, so the two lists must match in order and
     * length.
     */
    private List<View> touchViews = null; //需要响应事件的view
    private List<RectF> touchRects = new ArrayList<>(); //需要响应事件的view的Rect

    private boolean showing = false;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
        //内容
        ViewGroup mPopupView = (ViewGroup) createContentView(LayoutInflater.from(context));
        //添加背景遮罩
        maskView = new View(this.context);
        maskView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        maskView.setBackgroundResource(R.drawable.video_bottom_bg);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateDismiss();
            }
        });
        // Index 0 puts the mask behind the content, so taps that miss the content land on the mask
        // and start the hide animation.
        mPopupView.addView(maskView, 0);
        setContentView(mPopupView);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(false);
        //去掉系统的自带动画
        setAnimationStyle(R.style.anim_null);
        // 拦截弹窗外的触摸事件：点中登记的view时触发其点击，否则点击后关闭弹窗
        setTouchInterceptor(new View.OnTouchListener() {

            float downX = 0, downY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events with positive x and y pass through untouched; only the rest are handled
                // below.
                if (event.getX() > 0 &&
                        event.getY() > 0) {
                    return false;
                }
                if (EmptyUtil.isEmpty(touchViews)) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release counts as a tap only if it moved less than 20 px from the down
                        // point on both axes. For example, a down at (100, 100) and an up at (112,
                        // 95) is a tap, while an up at (125, 100) is not. A tap inside a
                        // registered rect clicks that view; a tap anywhere else starts the hide.
                        for (int i = 0; i < touchViews.size(); i++) {
                            if (touchRects.get(i).contains(event.getRawX(), event.getRawY())
                                    && Math.abs(event.getRawX() - downX) < 20 && Math.abs(event.getRawY() - downY) < 20) {
                                touchViews.get(i).performClick();
                                return true;
                            }
                        }
                        //点击外部区域
                        if (Math.abs(event.getRawX() - downX) < 20 && Math.abs(event.getRawY() - downY) < 20) {
                            animateDismiss();
                        }
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                }
                // Every event that reaches this point is consumed, including moves and drags that
                // end in no tap.
                return true;
            }
        });
    }

    public abstract View createContentView(LayoutInflater inflater);

    /**
     * 显示动画
     */
    public abstract List<Animator> createShowAnimators();


    /**
     * 隐藏动画
     */
    public abstract List<Animator> createHideAnimators();


    /**
     * 播放隐藏动画
     */
    public void animateDismiss() {
        if (animating) {
            return;
        }
        // The hide set is built once and reused. createHideAnimators must return a modifiable,
        // non-null list, because the mask fade is appended to it.
        if (hideAnimator == null) {
            hideAnimator = new AnimatorSet();
            List<Animator> aminators = createHideAnimators();
            aminators.add(ObjectAnimator.ofFloat(maskView, "alpha", 1, 0));
            hideAnimator.playTogether(aminators);
            hideAnimator.setInterpolator(new FastOutSlowInInterpolator());
            hideAnimator.setDuration(300);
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
                    // dismiss runs only after the animation ends, and the listener hears false
                    // after that. A cancel only clears the flag and leaves the window open.
                    dismiss();
                    if (showListener != null) {
                        showListener.onVisibilityChanged(false);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Set on start, so a second animateDismiss during the 300 ms run returns
                    // early.
                    animating = true;
                }
            });
        }
        hideAnimator.start();
    }

    @Override
    public void dismiss() {
        showing = false;
        super.dismiss();
    }

    public interface OnShowListener {
        void onVisibilityChanged(boolean showing);
    }

    protected void setMaskBackground(int resourceId) {
        if (maskView == null) {
            return;
        }
        maskView.setBackgroundResource(resourceId);
    }


    /**
     * 靠右显示
     */
    public void show(View parent) {
        showAtOffset(parent, 0, 0);
    }

    /**
     * 按偏移量靠右显示，已显示时播放隐藏动画
     *
     * @param xOff   水平偏移量
     * @param yOff   垂直偏移量
     */
    public void showAtOffset(View parent, int xOff, int yOff) {
        if (!isShowing()) {
            if (showListener != null) {
                showListener.onVisibilityChanged(true);
            }
            // The listener hears true before the window is placed; Gravity.RIGHT anchors it to the
            // right side of the parent's window.
            showAtLocation(parent, Gravity.RIGHT, xOff, yOff);
            if (showAnimator == null) {
                showAnimator = new AnimatorSet();
                List<Animator> animators = createShowAnimators();
                // With no show animators, the method returns with an empty set stored, so this
                // show and every later one runs no entrance animation and no mask fade-in.
                if (EmptyUtil.isEmpty(animators)) {
                    return;
                }
                animators.add(ObjectAnimator.ofFloat(maskView, "alpha", 0, 1));
                showAnimator.playTogether(animators);
                showAnimator.setInterpolator(new FastOutSlowInInterpolator());
                showAnimator.setDuration(300);
            }
            showAnimator.start();
        } else {
            // Calling show while the popup is already showing hides it instead.
            animateDismiss();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        showing = true;
    }
}
