package app.cdi.configurators;

import javax.enterprise.inject.spi.configurator.AnnotatedParameterConfigurator;

/**
 * Clears a parameter configurator's annotations with a remove predicate that accepts every
 * annotation.
 */
public final class AnnotatedParameterUtils {

    public static AnnotatedParameterConfigurator removeAllAnnotations(AnnotatedParameterConfigurator apc) {
        return apc.remove(x -> true);
    }
}
