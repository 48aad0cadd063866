/*
 * A source-only annotation marker for screen type values; it declares no constants.
 */
package info.zalbebex.pro.ui.view.floatUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Screen {

    @Retention(RetentionPolicy.SOURCE)
    @interface screenType{}
}
