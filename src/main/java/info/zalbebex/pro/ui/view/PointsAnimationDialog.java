/*
 * Shows a score change when the dialog opens. show() writes the start value and a "+delta" label,
 * then runs a count-up on the score text alongside a pop-in of the bonus label. Both text views
 * are used directly, so they must be set before show() is called.
 */
package info.zalbebex.pro.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

public class PointsAnimationDialog extends Dialog {
    private int startValue;
    private int endValue;
    private TextView scoreView;
    private TextView bonusView;

    public static class Builder {

    }

    protected PointsAnimationDialog(Context context) {
        super(context);
    }

    private void prepareAnimation() {
    }

    private void startCountAnimation() {
        ValueAnimator countAnimator = ValueAnimator.ofInt(startValue, endValue);
        countAnimator.setDuration(1500);
        // The overshoot interpolator pushes the animated fraction past 1, so the count briefly
        // shows numbers beyond endValue before settling on it.
        countAnimator.setInterpolator(new OvershootInterpolator());
        countAnimator.addUpdateListener(animation -> updateScoreText(animation));
        countAnimator.start();
    }

    private void updateScoreText(ValueAnimator animation) {
        scoreView.setText(animation.getAnimatedValue().toString());
    }

    private void playBounceAnimation() {
        AnimatorSet bounceSet = new AnimatorSet();

        // 缩放动画组
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(bonusView, "scaleX", 0f, 1.2f, 1f);
        // Scale runs from 0 to 1.2 and back to 1 over 800 ms while alpha fades in, which produces
        // a bounce.
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(bonusView, "scaleY", 0f, 1.2f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(bonusView, "alpha", 0f, 1f);

        bounceSet.playTogether(scaleX, scaleY, alpha);
        bounceSet.setDuration(800);
        bounceSet.start();
    }

    public void animateScore() {
        int score = endValue;
        // For example, start 100 and end 150 show 100 and +50.
        int deltaScore = score - startValue;
        scoreView.setText(String.valueOf(startValue));
        bonusView.setText("+" + deltaScore);

        prepareAnimation();
        startCountAnimation();
        playBounceAnimation();
    }

    @Override
    public void show() {
        super.show();
        animateScore();
    }
}
