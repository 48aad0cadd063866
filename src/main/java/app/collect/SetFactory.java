package app.collect;

import android.util.ArraySet;

/**
 * ArraySet 是 Android 特有的数据结构。
 */
public final class SetFactory {
    /**
     * Returns a new, empty raw ArraySet on every call, so instances are never shared.
     */
    public static ArraySet newSet() {
        return new ArraySet();
    }
}
