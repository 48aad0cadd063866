/*
 * Static helpers for reading a matrix's scale, measuring a view's size without padding, and
 * running code on the next animation frame.
 */
package info.zalbebex.pro.ui.view;

import android.graphics.Matrix;
import android.view.View;

public class ViewUtils {
    public static float getScale(Matrix matrix) {
        float[] m = new float[9];
        matrix.getValues(m);
        // Takes the length of the transformed x unit vector, so rotation does not change the
        // result. For example, a 2x scale rotated 90° has MSCALE_X 0 and MSKEW_Y 2, giving 2.
        return (float) Math.sqrt((float) Math.pow(m[Matrix.MSCALE_X], 2) + (float) Math.pow(m[Matrix.MSKEW_Y], 2));
    }

    public static int getContentHeight(View view) {
        return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    }

    public static int getContentWidth(View view) {
        return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }
    
    public static void postNextFrame(View view, Runnable closure) {
        view.postOnAnimation(closure);
    }
}
