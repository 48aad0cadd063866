/*
 * Builds and drives one floating window from a FloatConfig. The constructor picks a FloatView
 * implementation, sizes and places it, attaches the configured view, and binds a FloatLifecycle
 * whose onShow callback calls show(). show() runs the FloatView's init on the first call; after
 * that it only makes the view visible again. dismiss() releases a FloatingPlayer content view,
 * removes the window and unregisters the lifecycle. When the move type allows dragging, a touch
 * listener moves the window by the finger's raw delta and, on release, may animate it to the
 * nearer screen edge or back to its configured offsets.
 */
package info.zalbebex.pro.ui.view.floatUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class IFloatWindowImpl extends IFloatWindow {


	/**
	 * Created in the constructor and unregistered in dismiss(). Within this class, its onShow
	 * callback is the only caller of show().
	 */
	private FloatLifecycle lifecycle;

	private FloatWindow.FloatConfig config;

	private FloatView floatView;

	/**
	 * The edge-snap or return animation in flight. It is cancelled on a new touch down and set
	 * back to null when it ends.
	 */
	private ValueAnimator animator;

	/**
	 * A lazily created DecelerateInterpolator, used only when the config supplies no interpolator.
	 */
	private TimeInterpolator interpolator;

	/**
	 * Makes a repeated show() return early. dismiss() clears it.
	 */
	private boolean shown;

	/**
	 * Stays true until the first show(), which runs floatView.init() exactly once.
	 */
	private boolean firstShow = true;

	private IFloatWindowImpl() {

	}

	@Override
	public void dismiss() {
		// Only a FloatingPlayer content view has its player released before the window is removed.
		if (null != getView() && getView() instanceof FloatingPlayer) {
			((FloatingPlayer)getView()).release();
		}
		floatView.remove();
		lifecycle.unregister();
		shown = false;
	}

	@Override
	public FloatView getFloatView() {
		return floatView;
	}

	@Override
	public void show() {
		if (firstShow) {
			floatView.init();
			firstShow = false;
			shown = true;
		} else {
			if (shown) {
				return;
			}
			// After the first show, init is not run again; showing again only sets the content
			// view visible.
			getView().setVisibility(View.VISIBLE);
			shown = true;
		}
	}

	public View getView() {
		return config.view;
	}

	/**
	 * Size and gravity are set before the view. The lifecycle's onShow calls show(), which is
	 * what makes the window visible.
	 */
	IFloatWindowImpl(FloatWindow.FloatConfig config) {
		this.config = config;

		// 移动类型为 0 时按系统版本选择实现，且不处理拖动
		if (config.moveType == 0) {
			// From API 25 on, this is the same FloatPhone as the draggable case, but no touch
			// listener is installed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
				floatView = new FloatPhone(config.context);
			} else {
				floatView = new FloatToast(config.context);
			}
		} else {
			floatView = new FloatPhone(config.context);
			// setupTouchListener reads config.view through getView(), so config must already be
			// assigned, as it is above.
			setupTouchListener();
		}
		floatView.setSize(this.config.width, this.config.height);
		floatView.setGravity(this.config.gravity, this.config.xOffset, this.config.yOffset);
		// 设置 View
		floatView.setView(this.config.view);
		// 绑定生命周期
		lifecycle = new FloatLifecycle(this.config.context, this.config.showFlag, this.config.filterTargets, new LifecycleListener() {
			@Override
			public void onShow() {
				show();
			}
		});
	}


	/**
	 * Called on every touch down so that a drag does not fight a running snap animation. A
	 * finished animation has already nulled the field, so the null check covers that case.
	 */
	private void cancelAnimation() {
		if (null != animator && animator.isRunning()) {
			animator.cancel();
		}
	}

	private void setupTouchListener() {
		// 移动类型为 1 时不处理触摸
		if (config.moveType != 1) {
			// Reached only for non-zero move types. Any type except 1 is draggable, and only types
			// 3 and 4 add a release animation.
			getView().setOnTouchListener(new View.OnTouchListener() {
				// The last raw screen coordinates seen, so that each MOVE applies only the
				// distance since the previous event.
				float lastRawX;
				float lastRawY;
				float deltaX;
				float deltaY;
				int newX;
				int newY;

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							lastRawX = event.getRawX();
							lastRawY = event.getRawY();
							// 手指按下的时候取消可能正在进行的动画
							cancelAnimation();
							break;
						case MotionEvent.ACTION_MOVE:

							deltaX = event.getRawX() - lastRawX;
							deltaY = event.getRawY() - lastRawY;
							// Example: the window is at x 100 and the finger moves from raw 500 to
							// 512.4, so newX = (int) 112.4 = 112. The int cast drops the fraction.
							newX = (int) (floatView.getX() + deltaX);
							newY = (int) (floatView.getY() + deltaY);
							floatView.updateXY(newX, newY);
							// Resetting the reference point on each step keeps the deltas
							// incremental rather than measured from the down point.
							lastRawX = event.getRawX();
							lastRawY = event.getRawY();

							break;

						case MotionEvent.ACTION_UP:
							switch (config.moveType) {
								case 3:
									// 只在水平方向运动，贴向较近的一侧
									int startX = floatView.getX();
									int endX = 0;
									// Snaps right when the window's centre lies right of the
									// screen centre. With a screen width of 1080 and a view width
									// of 200, x 500 gives 1200 > 1080, so endX = 880. x 400 gives
									// 1000, so endX stays 0.
									if (startX * 2 + view.getWidth() > Util.getScreenWidth(config.context)) {
										endX = Util.getScreenWidth(config.context) - view.getWidth();
									}
									animator = ValueAnimator.ofInt(startX, endX);
									animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										@Override
										public void onAnimationUpdate(ValueAnimator animation) {
											int x = (int) animation.getAnimatedValue();
											floatView.updateX(x);
										}
									});
									startMoveAnimation();
									break;
								case 4:
									// 松手后回到设定的位置
									PropertyValuesHolder pvhX = PropertyValuesHolder.ofInt("x", floatView.getX(), config.xOffset);
									PropertyValuesHolder pvhY = PropertyValuesHolder.ofInt("y", floatView.getY(), config.yOffset);
									animator = ValueAnimator.ofPropertyValuesHolder(pvhX, pvhY);
									animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										@Override
										public void onAnimationUpdate(ValueAnimator animation) {
											int x = (int) animation.getAnimatedValue("x");
											int y = (int) animation.getAnimatedValue("y");
											floatView.updateXY(x, y);
										}
									});
									startMoveAnimation();
									break;
							}
							break;
					}
					// Returning false passes each event on to the view's own onTouchEvent.
					return false;
				}
			});
		}
	}

	private void startMoveAnimation() {
		// When the config has no interpolator, it is given one shared DecelerateInterpolator,
		// written back into config so that later animations reuse it.
		if (null == config.interpolator) {
			if (null == interpolator) {
				interpolator = new DecelerateInterpolator();
			}
			config.interpolator = interpolator;
		}
		animator.setInterpolator(config.interpolator);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// ValueAnimator.cancel() also ends in onAnimationEnd, so both a cancelled and a
				// finished animation clear their listeners and the field. The next release then
				// builds a fresh animator.
				animator.removeAllUpdateListeners();
				animator.removeAllListeners();
				animator = null;
			}
		});
		animator.setDuration(config.duration).start();
	}

	/**
	 * A Runnable that hides the window's content view as INVISIBLE, which keeps its layout space.
	 * The window field must be set before run().
	 */
	private static class HideViewTask implements Runnable {
		IFloatWindowImpl window;

		@Override
		public void run() {
			window.getView().setVisibility(View.INVISIBLE);
		}
	}
}
