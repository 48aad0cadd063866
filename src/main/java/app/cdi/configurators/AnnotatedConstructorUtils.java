/*
 * Static helpers over a CDI constructor configurator that stream the parameter configurators whose
 * annotated parameter passes a predicate, or strip all annotations.
 */
package app.cdi.configurators;

import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.enterprise.inject.spi.configurator.AnnotatedConstructorConfigurator;
import javax.enterprise.inject.spi.configurator.AnnotatedParameterConfigurator;

public final class AnnotatedConstructorUtils {
    /**
     * The raw elements are cast to parameter configurators, and the stream is lazy, so the
     * predicate runs only at a terminal operation.
     */
    public static Stream filterParams(AnnotatedConstructorConfigurator acc, Predicate predicate) {
        return acc.params().stream()
                .filter(c -> predicate.test(((AnnotatedParameterConfigurator) c).getAnnotated()));
    }

    public static AnnotatedConstructorConfigurator removeAllAnnotations(AnnotatedConstructorConfigurator acc) {
        // The always-true predicate matches every annotation, so all are removed.
        return acc.remove(x -> true);
    }
}
