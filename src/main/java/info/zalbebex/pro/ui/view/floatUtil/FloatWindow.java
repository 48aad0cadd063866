package info.zalbebex.pro.ui.view.floatUtil;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * Holds the app's one floating window. with(context) starts a FloatConfig; build() creates the
 * window and keeps it for get() until destroy() removes it.
 */
public class FloatWindow {

    private static IFloatWindow floatWindow;

    private FloatWindow() {
    }

    public static FloatConfig with(Context context) {
        return new FloatConfig(context);
    }

    public static IFloatWindow get() {
        return floatWindow;
    }

    /**
     * Removes the window, if any, and forgets it.
     */
    public static void destroy() {
        if (floatWindow != null) {
            floatWindow.dismiss();
            floatWindow = null;
        }
    }

    /**
     * Settings of a floating window; the fields are read by IFloatWindowImpl.
     */
    public static class FloatConfig {
        Context context;
        View view;
        int width = -2;
        int height = -2;
        int gravity = Gravity.TOP | Gravity.START;
        int xOffset;
        int yOffset;
        /** 0 fixed, 1 inactive, 2 active, 3 slide to the nearer side, 4 back to the start. */
        int moveType = 2;
        /** Desktop show: the window is shown at once, not only when an activity comes up. */
        boolean showFlag;
        /** Activities on which the window shows; null for all. */
        Class<?>[] filterTargets;
        TimeInterpolator interpolator;
        long duration = 300;

        FloatConfig(Context context) {
            this.context = context;
        }

        public FloatConfig setView(View view) {
            this.view = view;
            return this;
        }

        public FloatConfig setWidth(int width) {
            this.width = width;
            return this;
        }

        public FloatConfig setHeight(int height) {
            this.height = height;
            return this;
        }

        public FloatConfig setX(int x) {
            this.xOffset = x;
            return this;
        }

        /**
         * Y offset as a part of the screen: screenType 0 takes the screen width, 1 the height.
         * Example: setY(1, 0.3f) on a 2340 px high screen gives 702.
         */
        public FloatConfig setY(int screenType, float ratio) {
            int size = screenType == 0 ? Util.getScreenWidth(context) : Util.getScreenHeight(context);
            this.yOffset = (int) (size * ratio);
            return this;
        }

        public FloatConfig setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        public FloatConfig setDesktopShow(boolean show) {
            this.showFlag = show;
            return this;
        }

        public FloatConfig setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.duration = duration;
            this.interpolator = interpolator;
            return this;
        }

        /**
         * Creates the window and keeps it for get(); a window still kept is removed first.
         */
        public void build() {
            if (view == null) {
                throw new IllegalArgumentException("View has not been set!");
            }
            destroy();
            floatWindow = new IFloatWindowImpl(this);
        }
    }
}
