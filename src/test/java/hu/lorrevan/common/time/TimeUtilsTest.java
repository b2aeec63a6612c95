/*
 * Checks TimeUtils' conversions between epoch microseconds, milliseconds, Instants, packed dates
 * and day boundaries, all expected in UTC. DAY_MICROS is one day in microseconds, so its multiples
 * fall on midnights after the epoch.
 */
package hu.lorrevan.common.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;

import org.junit.jupiter.api.Test;

class TimeUtilsTest {

	/**
	 * 24 * 3600 * 1,000,000 = 86,400,000,000 microseconds.
	 */
	private static final long DAY_MICROS = 86_400_000_000L;

	@Test
	void microsAndInstantsConvertBothWays() {
		// -1,500,000 micros is -1.5 s, which Instant holds as -2 seconds plus 500,000,000 nanos,
		// because its nanosecond part is never negative.
		assertEquals(Instant.ofEpochSecond(-2, 500_000_000), TimeUtils.createInstantFromMicros(-1_500_000));
		assertEquals(-1_500_000, TimeUtils.createMicrosFromInstant(Instant.ofEpochSecond(-2, 500_000_000)));
		assertEquals(1_234_567, TimeUtils.createMicrosFromInstant(TimeUtils.createInstantFromMicros(1_234_567)));
		// Instant.MAX overflows a long count of micros. The exact form throws, while the bounded
		// form clamps to Long.MAX_VALUE, or to Long.MIN_VALUE for Instant.MIN.
		assertThrows(ArithmeticException.class, () -> TimeUtils.createMicrosFromInstant(Instant.MAX));
		assertEquals(Long.MAX_VALUE, TimeUtils.createBoundedMicrosFromInstant(Instant.MAX));
		assertEquals(Long.MIN_VALUE, TimeUtils.createBoundedMicrosFromInstant(Instant.MIN));
	}

	@Test
	void daysStartAndEndInUtc() {
		// Noon of the second day is 86,400,000,000 + 43,200,000,000 = 129,600,000,000.
		long noonOfDayTwo = DAY_MICROS + DAY_MICROS / 2;
		assertEquals(DAY_MICROS, TimeUtils.atStartOfDayMicros(noonOfDayTwo));
		// The day ends one microsecond before the next midnight, at 172,799,999,999.
		assertEquals(2 * DAY_MICROS - 1, TimeUtils.atEndOfDayMicros(noonOfDayTwo));
		assertEquals(DAY_MICROS / 1000, TimeUtils.atStartOfDayMillis(noonOfDayTwo / 1000));
		assertEquals(2 * DAY_MICROS / 1000 - 1, TimeUtils.atEndOfDayMillis(noonOfDayTwo / 1000));
		assertEquals(noonOfDayTwo + 3 * DAY_MICROS, TimeUtils.addDaysToTimeMicros(noonOfDayTwo, 3));
		assertEquals(noonOfDayTwo - DAY_MICROS, TimeUtils.subtractDaysFromTimeMicros(noonOfDayTwo, 1));
		// A time before the epoch is rejected, even one microsecond before it.
		assertThrows(IllegalArgumentException.class, () -> TimeUtils.atStartOfDayMicros(-1));

		// The packed form is year * 10000 + month * 100 + day, and toLocalDate reverses it.
		assertEquals(20240229, TimeUtils.toYYYYMMDD(LocalDate.of(2024, 2, 29)));
		assertEquals(LocalDate.of(2024, 2, 29), TimeUtils.toLocalDate(20240229));
		// One day after the epoch, in millis, packs to the next day's date, and toMillisUtc maps
		// that date back to its midnight.
		assertEquals(19700102, TimeUtils.toYYYYMMDDUtc(DAY_MICROS / 1000));
		assertEquals(DAY_MICROS / 1000, TimeUtils.toMillisUtc(19700102));
		// 1 h 2 min 5 s is 3600 + 120 + 5 = 3725 seconds.
		assertEquals(3725, TimeUtils.getSeconds(LocalTime.of(1, 2, 5)));
	}

	@Test
	void comparisonsAndSleep() throws Exception {
		Instant early = Instant.EPOCH;
		Instant late = early.plusSeconds(1);
		assertEquals(early, TimeUtils.earlierOf(late, early));
		assertEquals(late, TimeUtils.laterOf(late, early));
		assertTrue(TimeUtils.isFirstGreaterOrEquals(Duration.ofSeconds(1), Duration.ofSeconds(1)));
		assertFalse(TimeUtils.isFirstGreaterOrEquals(Duration.ofMillis(999), Duration.ofSeconds(1)));
		long start = System.nanoTime();
		// The extra 500 nanos must not cut the sleep short; the elapsed time has to reach the full
		// 20 ms.
		TimeUtils.sleep(Duration.ofMillis(20).plusNanos(500));
		assertTrue(System.nanoTime() - start >= 20_000_000);
		// A negative duration is rejected.
		assertThrows(IllegalArgumentException.class, () -> TimeUtils.sleep(Duration.ofMillis(-1)));
	}
}
