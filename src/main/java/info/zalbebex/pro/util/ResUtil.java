/*
 * Reads colours and theme attribute values through the application context held by Utils.
 */
package info.zalbebex.pro.util;

import android.content.res.Resources;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public class ResUtil {
    public static int resolveThemeAttribute(int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = Utils.getContext().getTheme();
        // With resolveRefs set to true, references are followed, so data holds the final value,
        // such as a colour integer.
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    @ColorInt
    public static int getColor(@ColorRes int id) {
        return ContextCompat.getColor(Utils.getContext(), id);
    }
}
