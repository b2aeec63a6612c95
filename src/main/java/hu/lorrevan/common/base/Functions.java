/*
 * Composes small lambdas. It chains two getters, passes a getter's result to a setter, wraps a
 * function so that null input yields null, and memoizes a two-argument function. The
 * Preconditions2 checks run when each lambda is built, not when it is applied.
 */
package hu.lorrevan.common.base;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.lorrevan.java.Pair;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Functions {

    @Nonnull
    public static <A, B, C> Function<A, C> nullSafeJoin(@Nonnull Function<A, B> getter1, @Nonnull Function<B, C> getter2) {
        Preconditions2.checkNotNullWithDefaultMessage(getter1, "getter1");
        Preconditions2.checkNotNullWithDefaultMessage(getter2, "getter2");
        // A null from getter1 short-circuits to null, so getter2 never sees null.
        return a -> {
            B b = getter1.apply(a);
            return (b == null) ? null : getter2.apply(b);
        };
    }

    @Nonnull
    public static <A, B, C> BiConsumer<A, C> join(@Nonnull Function<A, B> getter, @Nonnull BiConsumer<B, C> setter) {
        Preconditions2.checkNotNullWithDefaultMessage(getter, "getter");
        Preconditions2.checkNotNullWithDefaultMessage(setter, "setter");
        // There is no null guard here: the setter receives whatever the getter returns, null
        // included.
        return (a, c) -> setter.accept(getter.apply(a), c);
    }

    /**
     * Returns null if {@code setter == null}; otherwise a consumer that skips the call when the getter returns null.
     */
    @Nullable
    public static <A, B, C> BiConsumer<A, C> nullSafeJoin(@Nonnull Function<A, B> getter, @Nullable BiConsumer<B, C> setter) {
        Preconditions2.checkNotNullWithDefaultMessage(getter, "getter");
        if (setter == null)
            return null;
        else
            return (a, c) -> {
                B b = getter.apply(a);
                if (b != null) {
                    setter.accept(b, c);
                }
            };
    }

    /**
     * Makes a function's argument type @Nullable.
     */
    @Nonnull
    public static <A, B> Function<A, B> nullSafe(@Nonnull Function<A, B> function) {
        Preconditions2.checkNotNullWithDefaultMessage(function, "function");
        return a -> {
            if (a == null) {
                return null;
            } else {
                return function.apply(a);
            }
        };
    }

    /**
     * Caches the function's result for each pair of arguments.
     */
    @Nonnull
    public static <T, U, R> BiFunction<T, U, R> memoizing(@Nonnull BiFunction<T, U, R> function) {
        Preconditions2.checkNotNullWithDefaultMessage(function, "function");
        // The cache has no size or expiry limit, so every distinct argument pair stays cached. A
        // null result from the function makes Guava's loader throw an exception instead of storing
        // it.
        LoadingCache<Pair<T, U>, R> cache = CacheBuilder.newBuilder()
                .build(CacheLoader.<Pair<T, U>, R>from(pair -> function.apply(pair.getFirst(), pair.getSecond())));
        return (T t, U u) -> cache.getUnchecked(Pair.of(t, u));
    }
}
