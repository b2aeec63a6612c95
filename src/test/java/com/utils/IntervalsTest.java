/*
 * Exercises closed int and long intervals. Strict intersection treats touching endpoints as no
 * overlap and returns null, while inclusive intersection turns them into a one-point interval.
 * Epsilon steps stop at the type bounds, and the constructors reject a reversed or null bound. The
 * safe setters return a new interval and leave the receiver alone: tenTwenty is reused unchanged
 * across four calls.
 */
package com.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IntervalsTest {

	@Test
	void closedIntervalsIntersectStrictlyOrInclusively() {
		IntegerInterval zeroFive = new IntegerInterval(0, 5);
		assertEquals(new IntegerInterval(3, 5), zeroFive.intersect(new IntegerInterval(3, 8)));
		assertEquals(new IntegerInterval(3, 5), new IntegerInterval(3, 8).intersect(zeroFive));
		assertEquals(new IntegerInterval(1, 2), zeroFive.intersect(new IntegerInterval(1, 2)));
		// [0,5] and [5,9] share only the point 5. Both intersect and intersects(5, 9) report no
		// overlap, while intersectInclusive gives [5,5].
		assertNull(zeroFive.intersect(new IntegerInterval(5, 9)));
		assertEquals(new IntegerInterval(5, 5), zeroFive.intersectInclusive(new IntegerInterval(5, 9)));
		assertNull(zeroFive.intersectInclusive(new IntegerInterval(6, 9)));
		assertFalse(zeroFive.intersects(5, 9));
		// The length is end minus begin, 5 − 0 = 5, not the count of six integers covered.
		assertEquals(5, zeroFive.getLength());
		// plusEps and minusEps saturate: a step past MAX_VALUE or below MIN_VALUE returns the
		// bound instead of wrapping.
		assertEquals(Integer.MAX_VALUE, zeroFive.plusEps(Integer.MAX_VALUE));
		assertEquals(Integer.MIN_VALUE, zeroFive.minusEps(Integer.MIN_VALUE));
		assertThrows(IllegalArgumentException.class, () -> new IntegerInterval(2, 1));

		LongInterval tenTwenty = new LongInterval(10L, 20L);
		assertEquals(new LongInterval(15L, 20L), tenTwenty.intersect(new LongInterval(15L, 30L)));
		assertNull(tenTwenty.intersect(new LongInterval(20L, 30L)));
		assertEquals(new LongInterval(20L, 20L), tenTwenty.intersectInclusive(new LongInterval(20L, 30L)));
		assertTrue(tenTwenty.intersectsInclusive(new LongInterval(20L, 30L)));
		assertThrows(IllegalArgumentException.class, () -> new LongInterval(2L, 1L));
		// The constructor accepts a null literal, so its bounds are reference types, and a null
		// bound fails with NullPointerException.
		assertThrows(NullPointerException.class, () -> new LongInterval(null, 1L));
	}

	@Test
	void containsAndSafeSettersKeepTheIntervalValid() {
		LongInterval tenTwenty = new LongInterval(10L, 20L);
		assertTrue(tenTwenty.contains(20));
		assertFalse(tenTwenty.containsExclusiveEnd(20));
		// A zero-length interval [7,7] still contains 7 under containsExclusiveEnd, unlike 20 in
		// [10,20].
		assertTrue(new LongInterval(7L, 7L).containsExclusiveEnd(7));
		// Moving the begin past the end pulls the end along to 25. Moving it below the begin keeps
		// the end at 20; setEndSafe mirrors this.
		assertEquals(new LongInterval(25L, 25L), tenTwenty.setBeginSafe(25L));
		assertEquals(new LongInterval(5L, 20L), tenTwenty.setBeginSafe(5L));
		assertEquals(new LongInterval(5L, 5L), tenTwenty.setEndSafe(5L));
		assertEquals(new LongInterval(10L, 30L), tenTwenty.setEndSafe(30L));
		assertEquals(Long.MAX_VALUE, LongInterval.plusEpsilon(Long.MAX_VALUE));
		assertEquals(Long.MIN_VALUE, LongInterval.minusEpsilon(Long.MIN_VALUE));
		// MAX_VALUE − MIN_VALUE does not fit in a long, so getLength throws ArithmeticException
		// rather than wrapping.
		assertThrows(ArithmeticException.class, () -> new LongInterval(Long.MIN_VALUE, Long.MAX_VALUE).getLength());
	}
}
