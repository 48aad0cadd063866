/*
 * Static helpers over a CDI method configurator that filter its parameter configurators by a
 * predicate on the annotated parameter, or clear all of the method's annotations.
 */
package app.cdi.configurators;

import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.enterprise.inject.spi.configurator.AnnotatedMethodConfigurator;
import javax.enterprise.inject.spi.configurator.AnnotatedParameterConfigurator;

public final class AnnotatedMethodUtils {

    /**
     * Each element is cast to a parameter configurator, and the predicate is tested against that
     * parameter's annotated view.
     */
    public static Stream filterParams(AnnotatedMethodConfigurator amc, Predicate predicate) {
        return amc.params().stream()
                .filter(c -> predicate.test(((AnnotatedParameterConfigurator) c).getAnnotated()));
    }

    public static AnnotatedMethodConfigurator removeAllAnnotations(AnnotatedMethodConfigurator amc) {
        return amc.remove((x) -> true);
    }
}
