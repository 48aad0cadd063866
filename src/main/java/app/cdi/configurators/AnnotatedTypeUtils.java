/*
 * Static helpers over a CDI type configurator that filter its field, method or constructor
 * configurators by testing a predicate against each member's annotated view, or strip every
 * annotation declared on the type itself.
 */
package app.cdi.configurators;

import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.enterprise.inject.spi.configurator.AnnotatedConstructorConfigurator;
import javax.enterprise.inject.spi.configurator.AnnotatedFieldConfigurator;
import javax.enterprise.inject.spi.configurator.AnnotatedMethodConfigurator;
import javax.enterprise.inject.spi.configurator.AnnotatedTypeConfigurator;

public final class AnnotatedTypeUtils {

    /**
     * Raw types force a cast per element, and a predicate of the wrong type fails with
     * ClassCastException only when the stream is consumed.
     */
    public static Stream filterFields(AnnotatedTypeConfigurator atc, Predicate predicate) {
        return atc.fields().stream()
                .filter(x -> predicate.test(((AnnotatedFieldConfigurator) x).getAnnotated()));
    }

    public static Stream filterMethods(AnnotatedTypeConfigurator atc, Predicate predicate) {
        return atc.methods().stream()
                .filter(x -> predicate.test(((AnnotatedMethodConfigurator) x).getAnnotated()));
    }

    public static Stream filterConstructors(AnnotatedTypeConfigurator atc, Predicate predicate) {
        return atc.constructors().stream()
                .filter(x -> predicate.test(((AnnotatedConstructorConfigurator) x).getAnnotated()));
    }

    /**
     * Only annotations on the type are removed; members keep theirs unless their own configurators
     * are cleared.
     */
    public static AnnotatedTypeConfigurator removeAllAnnotations(AnnotatedTypeConfigurator atc) {
        return atc.remove(x -> true);
    }
}
