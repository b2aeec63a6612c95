/*
 * Tests TimeInterval's default methods through Span, a minimal implementation. Span gives the
 * bounds in microseconds, and its withFromToMicros lets the interface build results of the
 * caller's own type. Both bounds are inclusive throughout.
 */
package com.lorrevan.gps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.Optional;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class TimeIntervalTest {

	/** A caller's own interval, as the library's callers hand them in. */
	record Span(long getFromMicros, long getToMicros) implements TimeInterval<Span> {
		@Override
		public Span withFromToMicros(long fromMicros, long toMicros) {
			return new Span(fromMicros, toMicros);
		}
	}

	/**
	 * 24 × 3,600 × 1,000,000 microseconds.
	 */
	private static final long DAY_MICROS = 86_400_000_000L;

	@Test
	void intervalsRelateIntersectContractAndExpandToDays() {
		Span span = new Span(10, 20);
		assertEquals(IntervalRelation.BEFORE, span.relate(new Span(0, 9)));
		assertEquals(IntervalRelation.AFTER, span.relate(new Span(21, 30)));
		assertEquals(IntervalRelation.INCLUDES, span.relate(new Span(10, 20)));
		assertEquals(IntervalRelation.CONTAINED, span.relate(new Span(0, 30)));
		assertEquals(IntervalRelation.OVERLAPS, span.relate(new Span(15, 25)));
		// A point equal to the end bound is INCLUDES. The Instant is compared in microseconds
		// since the epoch, so 21,000 ns is 21 µs, which is after 20.
		assertEquals(IntervalRelation.INCLUDES, span.relate(20));
		assertEquals(IntervalRelation.AFTER, span.relate(Instant.EPOCH.plusNanos(21_000)));

		// Intervals that touch only at 20 still intersect, giving the one-point interval [20, 20].
		assertEquals(Optional.of(new Span(20, 20)), span.intersect(new Span(20, 30)));
		assertEquals(Optional.empty(), span.intersect(new Span(21, 30)));
		assertEquals(Optional.of(new Span(20, 20)), span.contractStart(20));
		assertEquals(Optional.empty(), span.contractStart(21));
		assertEquals(Optional.of(new Span(10, 12)), span.contractEnd(12));
		assertEquals(Optional.empty(), span.contractEnd(9));

		Span dayTwo = new Span(DAY_MICROS + 5, DAY_MICROS + 7);
		// In UTC the second day runs from DAY_MICROS to 2·DAY_MICROS − 1. At GMT+01:00 local
		// midnight falls an hour earlier in UTC, so both bounds move back one hour.
		assertEquals(new Span(DAY_MICROS, 2 * DAY_MICROS - 1), dayTwo.expandToDayBoundaries(TimeZone.getTimeZone("UTC")));
		long hour = 3_600_000_000L;
		assertEquals(new Span(DAY_MICROS - hour, 2 * DAY_MICROS - hour - 1),
				dayTwo.expandToDayBoundaries(TimeZone.getTimeZone("GMT+01:00")));
	}

	@Test
	void boundsAreInclusiveAndSaturateAtTheEnds() {
		Span span = new Span(10, 19);
		// Inclusive bounds make 10..19 ten microseconds long.
		assertEquals(10, span.getDurationMicros());
		// The full long range has 2^64 microseconds, which would overflow, so the clamped duration
		// saturates at Long.MAX_VALUE.
		assertEquals(Long.MAX_VALUE, new Span(Long.MIN_VALUE, Long.MAX_VALUE).getClampedDurationMicros());
		// 20 is exactly one past 19. With an end of Long.MAX_VALUE no next microsecond exists, so
		// the result is false rather than an overflow.
		assertTrue(new Span(20, 30).startsExactlyAfter(span));
		assertFalse(new Span(21, 30).startsExactlyAfter(span));
		assertFalse(span.startsExactlyAfter(new Span(0, Long.MAX_VALUE)));
		assertTrue(new Span(0, 9).endsExactlyBefore(span));
		assertFalse(span.endsExactlyBefore(new Span(Long.MIN_VALUE, 0)));
		assertTrue(span.overlaps(new Span(19, 25)));
		// A shared end point of 19 counts as overlap only for the inclusive check.
		assertFalse(span.overlapsExclusive(new Span(19, 25)));
		assertEquals(new Span(0, 30), span.spanWith(new Span(0, 30)));
		// The start 10 is kept and only the other interval's end 40 is taken, even though the
		// other interval starts earlier.
		assertEquals(new Span(10, 40), span.extendEnd(new Span(0, 40)));
		assertTrue(span.includes(() -> 15L));
		// −1,500,000 µs is −1.5 s, and −1 shows truncation toward zero rather than flooring to −2.
		assertEquals(-1, ((TimeBasedSample) () -> -1_500_000L).getTimeInSeconds());
	}
}
