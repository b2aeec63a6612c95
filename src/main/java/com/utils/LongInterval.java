package com.utils;

import com.google.common.base.Preconditions;
import com.utils.clone.ImmutablyCopyable;
import com.utils.math.Math2;

import hu.lorrevan.common.base.Preconditions2;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * An immutable class for an interval (begin, end) of two long objects.
 * Essentially this is a glorified <code>2-tuple</code>.
 * <p>
 * 
 * Notice that this is a closed interval.
 * <p>
 * 
 */
@ImmutablyCopyable
@Immutable
public class LongInterval implements Interval<Long>, Serializable {

	private static final long serialVersionUID = 1L;

	// //////////
	// Static and final fields
	// //////////
	private static final long EPSILON = 1L; // the smallest significant
	// interval

	// (just one point)
	private static final Long ZERO_LONG = 0L;

	/**
	 * The interval which has zero for begin and also for end.
	 */
	public final static LongInterval ZERO = new LongInterval(ZERO_LONG,
			ZERO_LONG);

	// //////////
	// Fields
	// //////////

	@Nonnull
	private final Long begin; // begin timestamp, inclusive
	@Nonnull
	private final Long end; // end timestamp, inclusive

	// //////////
	// Methods
	// //////////

	/**
	 * Creates immutable interval, an exception will be thrown if begin is
	 * greater than end.
	 */
	public LongInterval(@Nonnull final Long begin, @Nonnull final Long end) {
		// checks
		Preconditions2.checkNotNullWithDefaultMessage(begin, "begin");
		Preconditions2.checkNotNullWithDefaultMessage(end, "end");
		// Runs after both null checks, because the comparison unboxes. Equal values give a
		// one-point interval.
		Preconditions.checkArgument(begin <= end, "begin (%s) must be <= than end (%s)",
				begin, end);

		this.begin = begin;
		this.end = end;
	}

	/**
	 * @see Interval#getBegin()
	 */
	@Override
	@Nonnull
	public Long getBegin() {
		return begin;
	}

	/**
	 * @see Interval#getEnd()
	 */
	@Override
	@Nonnull
	public Long getEnd() {
		return end;
	}

	/**
	 * @see IntervalFactory#minusEps(Object)
	 */
	@Override
	@Nonnull
	public Long minusEps(final Long value) {
		// Unboxes value, so null throws NullPointerException.
		return minusEpsilon(value.longValue());
	}

	/**
	 * MIN_VALUE comes back unchanged, so the step never wraps around to MAX_VALUE.
	 */
	public static long minusEpsilon(final long value) {
		// if MIN_VALUE then it is the smallest possible value,
		// cannot be smaller
		if (value == Long.MIN_VALUE) {
			return value;
		} else {
			return Math2.boundedSubtract(value, EPSILON);
		}
	}

	/**
	 * @see IntervalFactory#plusEps(Object)
	 */
	@Override
	@Nonnull
	public Long plusEps(final Long value) {
		// Unboxes value, so null throws NullPointerException.
		return plusEpsilon(value);
	}

	/**
	 * MAX_VALUE comes back unchanged, so the step never wraps around to MIN_VALUE.
	 */
	public static long plusEpsilon(final long value) {
		// if MAX_VALUE then it is the greatest possible value,
		// cannot be greater
		if (value == Long.MAX_VALUE) {
			return value;
		} else {
			return Math2.boundedAdd(value, EPSILON);
		}
	}

	/**
	 * A <code>LongInterval</code> is immutable but it is suitable to have
	 * an "imperative" style interval because the user who created the
	 * <code>Interval</code> instance should be aware that the begin timestamp must
	 * be less than (or equal to) the end timestamp. There is no exception
	 * thrown with this imperative style but the <code>endtime</code> is changed
	 * accordingly.
	 * 
	 * @param begintime
	 *            next begin timestamp
	 * @return the new interval it the begin timestamp of return value is set to
	 *         the value as long as it is suitable
	 */
	@Nonnull
	public LongInterval setBeginSafe(final Long begintime) {
		// Widens end when needed: on [10,20], 25 gives [25,25] and 5 gives [5,20]. A null
		// begintime throws while unboxing in Math.max.
		Long endtime = Math.max(end, begintime);
		return new LongInterval(begintime, endtime);
	}

	/**
	 * A <code>LongInterval</code> is immutable but it is suitable to have
	 * an "imperative" style interval because the user who created the
	 * <code>Interval</code> instance should be aware that the end timestamp must
	 * be greater than (or equal to) <code>begintime</code>. There is no exception
	 * thrown with this imperative style but the <code>begintime</code> is changed
	 * accordingly.
	 * 
	 * @param endtime
	 *            next end timestamp
	 * @return the new interval it the end timestamp of return value is set to
	 *         the value as long as it is suitable
	 */
	@Nonnull
	public LongInterval setEndSafe(final Long endtime) {
		// Narrows begin when needed: on [10,20], 5 gives [5,5] and 30 gives [10,30].
		Long begintime = Math.min(begin, endtime);
		return new LongInterval(begintime, endtime);
	}

	/**
	 * @see IntervalFactory#create(Object, Object)
	 */
	@Override
	@Nonnull
	public Interval<Long> create(final Long begin, final Long end) {
		return new LongInterval(begin, end);
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LongInterval)) {
			return false;
		}

		LongInterval li = (LongInterval) obj;

		// Compares values, not Long references.
		return (begin.longValue() == li.begin.longValue()) && (end.longValue() == li.end.longValue());
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Long.hashCode folds both 32-bit halves together. Overflow in the int sum wraps, which
		// does no harm for hashing. The result agrees with equals.
		int c = 0;

		c += begin.hashCode() * 7;
		c += end.hashCode() * 13;

		return c;
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return "[" + begin + "," + end + "]";
	}

	/**
	 * Returns true, only if the given interval and this interval has a nonempty
	 * common subset. It is symmetric.
	 */
	public boolean intersects(final long b, final long e) {
		// Strict, so [0,1] and [1,2] do not intersect here, while intersectsInclusive says they
		// do.
		if ((begin < e) && (b < end)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true, only if the given interval and this interval has a nonempty
	 * common subset. An INCLUSIVE COMPARISON will be provided.
	 */
	public boolean intersectsInclusive(final long b, final long e) {
		if ((begin <= e) && (b <= end)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true, only if the given interval and this interval has a nonempty
	 * common subset. An INCLUSIVE COMPARISON will be provided.
	 */
	public boolean intersectsInclusive(final LongInterval another) {
		Preconditions.checkNotNull(another);

		return this.intersectsInclusive(another.getBegin(), another.getEnd());
	}

	/**
	 * <code>LongInterval</code> is CLOSED, i.e. contains its endpoints, if
	 * <code>x</code> is <code>begin</code> or <code>end</code>, the method
	 * returns <code>true</code>.
	 * 
	 * @param xInclusive
	 *            a long
	 * @return returns true if <code>xInclusive</code> is in the <code>begin</code>
	 *         <code>end</code> interval
	 */
	public boolean contains(final long xInclusive) {
		// On [3,5], this is true for 3, 4 and 5.
		if ((begin <= xInclusive) && (xInclusive <= end)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Treats the interval as half open, i.e. containing its begin point, if
	 * <code>x</code> is <code>begin</code> the method return <code>true</code>, if
	 * it is <code>end</code> then it will return <code>false</code>, except for a
	 * one point interval, which contains its single point.
	 * 
	 * @param xExclusiveEnd
	 *            a long
	 * @return returns true if <code>xExclusiveEnd</code> is in the <code>begin</code>
	 *         <code>end</code> interval, if <code>end</code> is given then it
	 *         returns <code>false</code>
	 */
	public boolean containsExclusiveEnd(final long xExclusiveEnd) {
		// equals compares values, whereas == between the two Long fields would compare references.
		boolean isOnePointLongInterval = begin.equals(end);

		// [3,3] contains 3, while [3,5] contains 3 and 4 but not 5.
		if (isOnePointLongInterval && begin == xExclusiveEnd) {
			return true;
		} else if (begin <= xExclusiveEnd && xExclusiveEnd < end) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @see Interval#intersect(Interval)
	 */
	@Override
	@Nullable
	public LongInterval intersect(final Interval<Long> other) {
		// The other interval is read through its getters, so any Interval<Long> works. [0,5] and
		// [3,8] give [3,5], and [0,1] and [1,2] give null. A non-null result always has begin
		// below end.
		final long thisBegin = this.getBegin();
		final long otherBegin = other.getBegin();
		final long thisEnd = this.getEnd();
		final long otherEnd = other.getEnd();

		// //////
		// fail fast if they do not intersect
		if (!((thisBegin < otherEnd) && (otherBegin < thisEnd))) {
			return null;
		}
		// //////

		if (thisBegin >= otherBegin) {
			// first interval's begin is greater than or equal to
			// second's begin.

			if (thisEnd >= otherEnd) {
				return new LongInterval(thisBegin, otherEnd);
			} else {
				return new LongInterval(thisBegin, thisEnd);
			}
		} else {
			// first interval's begin is less than second's begin.

			if (thisEnd >= otherEnd) {
				return new LongInterval(otherBegin, otherEnd);
			} else {
				return new LongInterval(otherBegin, thisEnd);
			}
		}
	}

	/**
	 * @see com.utils.Interval#intersectInclusive(com.utils.Interval)
	 */
	@Override
	public @Nullable LongInterval intersectInclusive(Interval<Long> other) {
		// Touching endpoints count: [0,1] and [1,2] give [1,1], while [0,1] and [2,3] give null.
		final long thisBegin = this.getBegin();
		final long otherBegin = other.getBegin();
		final long thisEnd = this.getEnd();
		final long otherEnd = other.getEnd();

		// //////
		// fail fast if they do not intersect
		if (!((thisBegin <= otherEnd) && (otherBegin <= thisEnd))) {
			return null;
		}
		// //////

		if (thisBegin >= otherBegin) {
			// first interval's begin is greater than or equal to
			// second's begin.

			if (thisEnd >= otherEnd) {
				return new LongInterval(thisBegin, otherEnd);
			} else {
				return new LongInterval(thisBegin, thisEnd);
			}
		} else {
			// first interval's begin is less than second's begin.

			if (thisEnd >= otherEnd) {
				return new LongInterval(otherBegin, otherEnd);
			} else {
				return new LongInterval(otherBegin, thisEnd);
			}
		}
	}

	@Override
	@Nonnull
	public Long getLength() {
		// subtractExact throws ArithmeticException when the difference overflows, for example on
		// [Long.MIN_VALUE, 0], instead of returning a wrapped negative length.
		return  Math.subtractExact(end,begin);
	}
}
