/*
 * Shows a reward prompt as a floating card at the bottom end of an activity's content frame, with
 * text chosen by the user's VIP state. The card slides in, then bobs up and down until it is
 * tapped, closed or removed. Tapping runs the caller's listener and shrinks the card away. Closing
 * slides the card out and runs the listener on about one close in four. Both taps record the time
 * through AdCache. Only one card is tracked at a time, because show() removes any previous card
 * first.
 */
package info.zalbebex.pro.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import info.zalbebex.pro.R;
import info.zalbebex.pro.util.cache.AdCache;
import info.zalbebex.pro.util.cache.UserCache;

import java.util.Random;

public class AnimeRewardFloatManager {

    public interface OnRewardClickListener {
        void onClick();
    }

    /**
     * The card currently tracked. Both exit methods clear it as soon as their animation starts, so
     * a later show() or remove() never touches the leaving view.
     */
    private View rewardView;
    private TextView titleView;
    private TextView descView;
    /**
     * An endless vertical bob started after the entry animation. It is cancelled before any exit
     * or removal.
     */
    private ValueAnimator bounceAnimator;

    public AnimeRewardFloatManager() {
    }

    public void show(Activity activity, OnRewardClickListener listener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        FrameLayout rootView = activity.findViewById(android.R.id.content);

        // Drops any card from an earlier show() at once, with no exit animation, so at most one
        // card is tracked.
        remove();

        // The content frame is passed only so the layout params can be resolved. attachToRoot is
        // false, so the card is added explicitly further down.
        rewardView = LayoutInflater.from(activity).inflate(R.layout.layout_anime_reward_float, rootView, false);
        titleView = rewardView.findViewById(R.id.tv_title);
        descView = rewardView.findViewById(R.id.tv_desc);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.BOTTOM;
        // Both margins go through dpToPx, so the card keeps the same physical distance from the
        // edges on any screen density.
        params.bottomMargin = dpToPx(activity, 120);
        params.rightMargin = dpToPx(activity, 16);
        rewardView.setLayoutParams(params);

        // Lifetime VIP is checked before active VIP, so a user for whom both are true gets the
        // first texts.
        if (UserCache.isLifetimeVip()) {
            titleView.setText("助力一下");
            descView.setText("得50积分");
        } else if (UserCache.isVipActive()) {
            titleView.setText("免广告得积分");
            descView.setText("看一次免全天");
        } else {
            titleView.setText("领取追番福利");
            descView.setText("免广告多倍速");
        }

        rewardView.setOnClickListener(v -> onConfirmClick(listener, v));
        rewardView.findViewById(R.id.fl_close_btn).setOnClickListener(v -> onCloseClick(listener, v));

        rootView.addView(rewardView);

        // The card starts 300 px to the right and fully transparent. The overshoot interpolator
        // carries it slightly past its place before it settles, and the bob starts only when this
        // slide-in ends.
        rewardView.setTranslationX(300);
        rewardView.setAlpha(0f);
        rewardView.animate()
            .translationX(0)
            .alpha(1f)
            .setDuration(600)
            .setInterpolator(new OvershootInterpolator(1.2f))
            .withEndAction(this::startBounce)
            .start();
    }

    private void onConfirmClick(OnRewardClickListener listener, View view) {
        AdCache.recordRewardFloatTime();
        if (listener != null) {
            listener.onClick();
        }
        scaleOut();
    }

    private void onCloseClick(OnRewardClickListener listener, View view) {
        AdCache.recordRewardFloatTime();
        // nextInt(4) returns 0 for one value in four, so about a quarter of close taps also run
        // the listener before the card slides out.
        Random random = new Random();
        if (random.nextInt(4) == 0) {
            if (listener != null) {
                listener.onClick();
            }
        }
        slideOut();
    }

    /**
     * The null check skips the bob when no card is tracked any more.
     */
    private void startBounce() {
        if (rewardView == null) {
            return;
        }
        // Keyframes of 0, -12, 0, 12 and 0 px make one 3.5 s cycle. With an INFINITE repeat count
        // it runs until cancelBounce() cancels it.
        bounceAnimator = ObjectAnimator.ofFloat(rewardView, View.TRANSLATION_Y, 0f, -12f, 0f, 12f, 0f);
        bounceAnimator.setDuration(3500);
        bounceAnimator.setInterpolator(new DecelerateInterpolator());
        bounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
        bounceAnimator.start();
    }

    private void cancelBounce() {
        // The isRunning check makes this do nothing when no bob was started or it was already
        // cancelled.
        if (bounceAnimator != null && bounceAnimator.isRunning()) {
            bounceAnimator.cancel();
        }
    }

    /**
     * Removes the card at once, with no exit animation. When no card is tracked, it only cancels
     * the bob.
     */
    public void remove() {
        cancelBounce();
        if (rewardView != null) {
            rewardView.animate().cancel();
            removeViewFromParent(rewardView);
            rewardView = null;
        }
    }

    public void slideOut() {
        cancelBounce();
        if (rewardView != null) {
            // The local copy lets the end listener detach this exact view even after rewardView
            // has been cleared or reassigned by a new show().
            final View view = rewardView;
            rewardView = null;

            view.animate()
                .translationX(300)
                .alpha(0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeViewFromParent(view);
                    }
                })
                .start();
        }
    }

    private void scaleOut() {
        cancelBounce();
        if (rewardView != null) {
            final View view = rewardView;
            rewardView = null;

            // Shrinks both scales to zero while fading out over 250 ms, then detaches the view
            // when the animation ends.
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f)
            );
            anim.setDuration(250);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeViewFromParent(view);
                }
            });
            anim.start();
        }
    }

    private void removeViewFromParent(View view) {
        // A view that is already detached has no ViewGroup parent and is left alone.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private int dpToPx(Activity activity, float dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.33, 120 dp
        // gives 159.6 + 0.5 = 160.1, which becomes 160.
        return (int) (dp * density + 0.5f);
    }
}
