/*
 * Holds a memberless Status annotation with source retention, so it is not kept in compiled
 * classes.
 */
package info.zalbebex.pro.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StatusLayoutHelper {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Status{

    }
}
