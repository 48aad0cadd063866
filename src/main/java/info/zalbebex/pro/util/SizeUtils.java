package info.zalbebex.pro.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Unit conversions with the system display metrics.
 */
public final class SizeUtils {

    private SizeUtils() {
    }

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dp2px(float dpValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * sp to px, rounded to the nearest pixel; follows the user's font scale.
     */
    public static int sp2px(float spValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * A dimension resource expressed in sp, for TextView.setTextSize(COMPLEX_UNIT_SP, ...).
     */
    public static float getDimen(int dimenRes) {
        float px = Utils.getContext().getResources().getDimension(dimenRes);
        return px / Utils.getContext().getResources().getDisplayMetrics().scaledDensity;
    }
}
