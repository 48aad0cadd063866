/*
 * Holds a single static method whose body does nothing.
 */
package app.net.tls;

public final class Noop {
    public static void doNothing() {

    }
}
