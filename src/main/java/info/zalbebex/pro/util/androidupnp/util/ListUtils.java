/*
 * Null-safe emptiness check: null and a size-zero collection both count as empty.
 */
package info.zalbebex.pro.util.androidupnp.util;

import java.util.Collection;

public class ListUtils {

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.size() == 0;
    }

}
