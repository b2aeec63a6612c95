package com.lorrevan.java;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * An immutable pair of two values, either of which may be null. Two pairs are equal when both
 * values are equal, so a pair can serve as a map or cache key.
 */
@Immutable
public final class Pair<A, B> {

    @Nullable
    private final A first;
    @Nullable
    private final B second;

    private Pair(@Nullable A first, @Nullable B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> of(@Nullable A first, @Nullable B second) {
        return new Pair<>(first, second);
    }

    @Nullable
    public A getFirst() {
        return first;
    }

    @Nullable
    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
