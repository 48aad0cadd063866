/*
 * Checks whether a CDI Instance resolves to a single bean and exposes its contents as a stream.
 */
package app.cdi.instance;

import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.enterprise.inject.Instance;

public final class InstanceUtils {
    /**
     * Resolvable means exactly one bean matches: not zero, which is unsatisfied, and not several,
     * which is ambiguous.
     */
    public static boolean isResolvable(Instance instance) {
        return !instance.isUnsatisfied() && !instance.isAmbiguous();
    }

    // Sequential stream over the instance's iterable contents.
    @SuppressWarnings("unchecked")
    public static Stream toStream(Instance instance) {
        // Instance extends Iterable, so no cast is needed.
        Iterable iterable = instance;
        return StreamSupport.stream(iterable.spliterator(), false);
    }
}
