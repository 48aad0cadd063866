/*
 * Fades a view in from fully transparent to opaque over 800 ms at a constant rate, using a view
 * animation rather than an animator.
 */
package info.zalbebex.pro.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class AnimationUtils {
	
	public static void fadeIn(View view) {
		Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(800);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		view.startAnimation(alphaAnimation);
	}
}
