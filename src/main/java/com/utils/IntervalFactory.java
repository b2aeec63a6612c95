/*
 * Steps a value by its smallest unit and builds intervals of that value type.
 */
package com.utils;

import javax.annotation.Nonnull;

public interface IntervalFactory<E extends Comparable<E>> {
    @Nonnull
    public E minusEps(E value);

    @Nonnull
    public E plusEps(E value);

    @Nonnull
    public Interval<E> create(E begin, E end);
}
