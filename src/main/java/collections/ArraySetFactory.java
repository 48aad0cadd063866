/*
 * Wraps construction of an Android ArraySet sized to a given initial capacity.
 */
package collections;

import android.util.ArraySet;

public final class ArraySetFactory {

  public static <T> ArraySet<T> create(int capacity) {
    return new ArraySet<>(capacity);
  }
}
