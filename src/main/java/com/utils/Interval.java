package com.utils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface Interval<E extends Comparable<E>>
			extends IntervalFactory<E> {
    @Nonnull
    public E getBegin();

    @Nonnull
    public E getEnd();

    /**
     * Determines the intersection of this <code>Interval</code> with another
     * <code>Interval</code>:
     * <pre>
     *      this \intersect other.
     * </pre>
     * The parameter <code>other</code> does not have to be a subset, superset,
     * or a proper subset.  An empty intersection returned as <code>null</code>.
     *
     * @param other   another interval
     * @return        the intersection
     */
    @Nullable
    public Interval<E> intersect(Interval<E> other);

    /**
     * Like intersect, but touching endpoints count as common: [0,1] and [1,2] give [1,1]. Returns
     * null when there is no common point.
     */
    @Nullable
    public Interval<E> intersectInclusive(Interval<E> other);

    /**
     * IntegerInterval and LongInterval return end minus begin, so a one-point interval has length
     * zero.
     */
    @Nonnull
    public E getLength();
}
