package com.utils;

import com.utils.clone.ImmutablyCopyable;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * An immutable class for an interval (begin, end) of two Integer objects.
 * Essentially this is a glorified <code>2-tuple</code>.
 * <p>
 * Notice that this is a closed interval.
 * <p>
 * Implementation notes:
 * Immutable and deeply shares the objects given as fields.
 */
@ImmutablyCopyable
@Immutable
public class IntegerInterval implements Interval<Integer>, Serializable {

    private static final long serialVersionUID = 1L;

    // //////////
    // Static fields
    // //////////

    /**
     * The interval which has zero for begin and also for end.
     */
    public static final IntegerInterval ZERO = new IntegerInterval(
                                                                    Integer.valueOf(0),
                                                                    Integer.valueOf(
                                                                                   0));

    // //////////
    // Fields
    // //////////

    /** Begin point, inclusive. */
    @Nonnull
    private final Integer beg;

    /** End point, inclusive. */
    @Nonnull
    private final Integer end;

    // //////////
    // Methods
    // //////////

    /**
     * Creates immutable interval, an exception is thrown if begin is greater than end.
     */
    public IntegerInterval(@Nonnull final Integer begin,
            @Nonnull final Integer end) {
        // Compares the unboxed values, so a null begin or end throws NullPointerException here.
        // begin equal to end is allowed and gives a one-point interval.
        if (begin.intValue() > end.intValue()) {
            throw new IllegalArgumentException("begin ("
                    + begin + ") must be less or equal than end ("
                    + end + ")");
        }

        // The Integer objects are kept as given. Integer is immutable, so sharing them cannot
        // change this interval.
        beg = begin;
        this.end = end;
    }

    /**
     * @see com.utils.Interval#getBegin()
     */
    @Override
    @Nonnull
    public Integer getBegin() {
        return beg;
    }

    /**
     * @see com.utils.Interval#getEnd()
     */
    @Override
    @Nonnull
    public Integer getEnd() {
        return end;
    }

    /**
     * @see com.utils.IntervalFactory#minusEps(java.lang.Object)
     */
    @Override
    @Nonnull
    public Integer minusEps(final Integer value) {
        // Steps down by one, but stays at MIN_VALUE instead of wrapping around to MAX_VALUE.
        if (value.intValue() == Integer.MIN_VALUE) {
            return value;
        } else {
            return Integer.valueOf(value.intValue() - 1);
        }
    }

    /**
     * @see com.utils.IntervalFactory#plusEps(java.lang.Object)
     */
    @Override
    @Nonnull
    public Integer plusEps(final Integer value) {
        // Steps up by one, but stays at MAX_VALUE instead of wrapping around to MIN_VALUE.
        if (value.intValue() == Integer.MAX_VALUE) {
            return value;
        } else {
            return Integer.valueOf(value.intValue() + 1);
        }
    }

    /**
     * @see com.utils.IntervalFactory#create(java.lang.Object, java.lang.Object)
     */
    @Override
    @Nonnull
    public Interval<Integer> create(final Integer begin,
                                    final Integer end) {
        return new IntegerInterval(begin, end);
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Compares values, so intervals built from different Integer objects with equal values are
        // equal. null gives false through instanceof.
        if (! (obj instanceof IntegerInterval)) {
            return false;
        }

        IntegerInterval li = (IntegerInterval) obj;

        return (beg.intValue() == li.beg.intValue())
                && (end.intValue() == li.end.intValue());
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // [2,5] hashes to 2*7 + 5*13 = 79. This agrees with equals, because Integer.hashCode is
        // the int value.
        int c = 0;

        c += beg.hashCode() * 7;
        c += end.hashCode() * 13;

        return c;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "[" + beg + "," + end + "]";
    }

    /**
     * Returns true, only if the given interval and this interval has a
     * nonempty common subset. It is symmetric.
     */
    public boolean intersects(final int b, final int e) {
        // Uses strict comparisons, so [0,1] and [1,2] touch but do not intersect here, even though
        // the interval is closed. intersectInclusive counts touching endpoints.
        if ((beg.intValue() < e) && (b < end.intValue())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @see com.utils.Interval#intersect(com.utils.Interval)
     */
    @Override
    @Nullable
    public IntegerInterval intersect(final Interval<Integer> other) {
        // Delegates to the static form, so other may be any Interval<Integer>.
        return intersect(this, other);
    }

    @Override
    public @Nullable IntegerInterval intersectInclusive(Interval<Integer> other) {
        return intersectInclusive(this, other);
    }

    /**
     * Returns the intersection of two <code>Interval</code> objects.  It
     * returns <code>null</code>, if the <code>Interval</code> objects have
     * an empty intersection or it returns the nonempty intersection.
     * It is symmetric.
     */
    @Nullable
    public static IntegerInterval intersect(final Interval<Integer> first,
                                         final Interval<Integer> second) {
        // Uses the same strict test as intersects, so [0,1] and [1,2] give null. The branches take
        // the larger begin and the smaller end: [0,5] and [3,8] give [3,5]. A non-null result
        // always has begin below end.
        int firstBegin = first.getBegin().intValue();
        int secondBegin = second.getBegin().intValue();
        int firstEnd = first.getEnd().intValue();
        int secondEnd = second.getEnd().intValue();

        // //////
        // fail fast if they do not intersect
        if (! ((firstBegin < secondEnd) && (secondBegin < firstEnd))) {
            return null;
        }
        // //////

        if (firstBegin >= secondBegin) {
            // first interval's begin is greater than or equal to
            // second's begin.

            if (firstEnd >= secondEnd) {
                return new IntegerInterval(Integer
                        .valueOf(firstBegin), Integer.valueOf(
                                                              secondEnd));
            } else {
                return new IntegerInterval(Integer
                        .valueOf(firstBegin), Integer.valueOf(
                                                              firstEnd));
            }
        } else {
            // first interval's begin is less than second's begin.

            if (firstEnd >= secondEnd) {
                return new IntegerInterval(Integer
                        .valueOf(secondBegin), Integer.valueOf(
                                                               secondEnd));
            } else {
                return new IntegerInterval(Integer
                        .valueOf(secondBegin), Integer.valueOf(
                                                               firstEnd));
            }
        }
    }

    /**
     * Returns the intersection of two closed intervals, where touching
     * endpoints count as a common point.
     * Let's assume that <code>first</code> is <code>[0,1]</code> and
     * <code>second</code> is <code>[1,2]</code>.  We will return
     * <code>[1,1]</code>.
     * <p>
     * It returns <code>null</code> if the intervals have no common point.
     */
    @Nullable
    public static IntegerInterval intersectInclusive(final Interval<Integer> first,
                                                  final Interval<Integer> second) {
        // Touching endpoints count here: [0,1] and [1,2] give [1,1], while [0,1] and [2,3] give
        // null.
        int firstBegin = first.getBegin().intValue();
        int secondBegin = second.getBegin().intValue();
        int firstEnd = first.getEnd().intValue();
        int secondEnd = second.getEnd().intValue();
        
        // //////
        // fail fast if they do not intersect
        if (! ((firstBegin <= secondEnd) && (secondBegin <= firstEnd))) {
            return null;
        }
        // //////

        if (firstBegin >= secondBegin) {
            // first interval's begin is greater than or equal to
            // second's begin.

            if (firstEnd >= secondEnd) {
                return new IntegerInterval(Integer
                        .valueOf(firstBegin), Integer.valueOf(
                                                              secondEnd));
            } else {
                return new IntegerInterval(Integer
                        .valueOf(firstBegin), Integer.valueOf(
                                                              firstEnd));
            }
        } else {
            // first interval's begin is less than second's begin.

            if (firstEnd >= secondEnd) {
                return new IntegerInterval(Integer
                        .valueOf(secondBegin), Integer.valueOf(
                                                               secondEnd));
            } else {
                return new IntegerInterval(Integer
                        .valueOf(secondBegin), Integer.valueOf(
                                                               firstEnd));
            }
        }
    }

    @Override
    @Nonnull
    public Integer getLength() {
        // [3,5] has length 2 and a one-point interval has length 0, so the number of integer
        // points is length plus one.
        return  end.intValue() - beg.intValue();
    }
}
