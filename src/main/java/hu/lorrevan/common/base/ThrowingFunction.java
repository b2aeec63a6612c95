/*
 * A single-method function type whose apply may throw the checked exception type E.
 */
package hu.lorrevan.common.base;

@FunctionalInterface
public interface ThrowingFunction<T, R, E extends Throwable> {

    R apply(T t) throws E;

}
