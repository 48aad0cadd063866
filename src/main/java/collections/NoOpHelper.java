/*
 * Holds a single static method whose body does nothing when called.
 */
package collections;

public final class NoOpHelper {

    public static void noOp() {
    }
}
