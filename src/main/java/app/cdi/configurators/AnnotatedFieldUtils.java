/*
 * Strips every annotation from a CDI field configurator by removing with a predicate that always
 * matches.
 */
package app.cdi.configurators;

import javax.enterprise.inject.spi.configurator.AnnotatedFieldConfigurator;

public final class AnnotatedFieldUtils {
    public static AnnotatedFieldConfigurator removeAllAnnotations(AnnotatedFieldConfigurator afc) {
        return afc.remove(x -> true);
    }
}
