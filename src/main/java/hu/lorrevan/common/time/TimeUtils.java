/*
 * Static helpers that convert between epoch microseconds, epoch milliseconds, Instant,
 * ZonedDateTime, LocalDate and yyyymmdd integers, using UTC whenever they build a zone themselves.
 * The day-boundary methods turn a non-negative timestamp into a UTC ZonedDateTime, snap it to the
 * first or last instant of that day and convert it back. The millisecond variants scale by 1_000
 * and reuse the microsecond path. The microsecond conversions guard against long overflow, either
 * by throwing ArithmeticException or by clamping. The class also offers day arithmetic, a sleep
 * that keeps sub-millisecond precision, and earlier/later and comparison helpers.
 */
package hu.lorrevan.common.time;

import com.google.common.base.Preconditions;
import com.utils.math.Math2;

import hu.lorrevan.common.base.Preconditions2;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class TimeUtils {

	/**
	 * These bounds keep seconds * 1_000_000 within long range in createMicrosFromInstant and
	 * createBoundedMicrosFromInstant. The minimum is the negated maximum, not Long.MIN_VALUE /
	 * 1_000_000.
	 */
	private static final long MINIMUM_SECONDS = - Long.MAX_VALUE / 1000_000; // -9_223_372_036_854
	private static final long MAXIMUM_SECONDS = Long.MAX_VALUE / 1000_000; // 9_223_372_036_854;

	private TimeUtils() {}

	/**
	 * Returns UTC midnight of the given timestamp's day, in microseconds. For example,
	 * 90_000_000_000 (one day plus one hour) yields 86_400_000_000. Zero returns at once because
	 * the epoch already starts a day.
	 */
	public static long atStartOfDayMicros(long dateMicros) {
		Preconditions.checkArgument(dateMicros >= 0, "dateMicros (%s) must be >=0", dateMicros);
		if (dateMicros == 0) {
			return dateMicros;
		}
		ZonedDateTime dateTime = createZonedDateTimeFromMicros(dateMicros);
		ZonedDateTime atStartOfDay = atStartOfDay(dateTime);
		// Going through epoch millis is exact here because midnight has no sub-millisecond part.
		return atStartOfDay.toInstant().toEpochMilli() * 1_000;
	}

	public static long atStartOfDayMillis(long dateMillis) {
		Preconditions.checkArgument(dateMillis >= 0, "dateMillis (%s) must be >=0", dateMillis);
		if (dateMillis == 0) {
			return dateMillis;
		}
		// Scaling to micros lets this method reuse the microsecond path. For example, 90_000_000
		// millis becomes 90_000_000_000 micros and comes back as 86_400_000.
		long dateMicros = dateMillis * 1_000;
		long atStartOfDayMicros = atStartOfDayMicros(dateMicros);
		return atStartOfDayMicros / 1_000;
	}

	@Nonnull
	public static ZonedDateTime atStartOfDay(@Nonnull ZonedDateTime date) {
		Preconditions.checkNotNull(date, "date cannot be null");
		// Truncation keeps the date's own zone, so the result is midnight in that zone, not in
		// UTC.
		return date.truncatedTo(ChronoUnit.DAYS);
	}

	/**
	 * Returns the last microsecond of the UTC day. LocalTime.MAX carries 999_999_999 nanos, which
	 * createMicrosFromZonedDateTime truncates to 999_999 micros, so an input of 0 yields
	 * 86_399_999_999.
	 */
	public static long atEndOfDayMicros(long dateMicros) {
		Preconditions.checkArgument(dateMicros >= 0, "dateMicros (%s) must be >=0", dateMicros);
		ZonedDateTime dateTime = createZonedDateTimeFromMicros(dateMicros);
		ZonedDateTime atEndOfDay = atEndOfDay(dateTime);
		return createMicrosFromZonedDateTime(atEndOfDay);
	}

	public static long atEndOfDayMillis(long dateMillis) {
		Preconditions.checkArgument(dateMillis >= 0, "dateMillis (%s) must be >=0", dateMillis);
		long dateMicros = dateMillis * 1_000;
		long atEndOfDayMicros = atEndOfDayMicros(dateMicros);
		// Dividing by 1_000 drops the micro part, so an input of 0 yields 86_399_999, the last
		// millisecond of the day.
		return atEndOfDayMicros / 1_000;
	}

	@Nonnull
	public static ZonedDateTime atEndOfDay(@Nonnull ZonedDateTime date) {
		Preconditions.checkNotNull(date, "date cannot be null");
		// Rebuilds the timestamp from the local date at 23:59:59.999999999 in the same zone.
		return date.toLocalDate().atTime(LocalTime.MAX).atZone(date.getZone());
	}

	@Nonnull
	public static Instant createInstantFromMicros(long timeMicros) {
		// floorDiv and floorMod keep the sub-second part non-negative for times before the epoch.
		// For example, -1 gives second -1 with 999_999 micros, which becomes 999_999_000 nanos.
		long timeSeconds = Math.floorDiv(timeMicros, 1_000_000);
		int timeRemainingMicros = Math.floorMod(timeMicros, 1_000_000);
		return Instant.ofEpochSecond(timeSeconds, timeRemainingMicros * 1000);
	}

	@Nonnull
	public static ZonedDateTime createZonedDateTimeFromMicros(long timeMicros) {
		// Unlike createInstantFromMicros, this method rejects negative input.
		Preconditions.checkArgument(timeMicros >= 0, "timeMicros (%s) must be >=0", timeMicros);
		return createInstantFromMicros(timeMicros).atZone(ZoneOffset.UTC);
	}

	@Nonnull
	public static ZonedDateTime createZonedDateTimeFromMillis(long timeMillis) {
		Preconditions.checkArgument(timeMillis >= 0, "timeMillis (%s) must be >=0", timeMillis);
		return Instant.ofEpochMilli(timeMillis).atZone(ZoneOffset.UTC);
	}

	public static long createMicrosFromZonedDateTime(@Nonnull ZonedDateTime date) {
		Preconditions.checkNotNull(date, "date cannot be null");
		return createMicrosFromInstant(date.toInstant());
	}

	public static long createMicrosFromInstant(@Nonnull Instant instant) {
		Preconditions.checkNotNull(instant, "instant cannot be null");
		long seconds = instant.getEpochSecond();
		// Rejecting seconds outside the bounds keeps the multiplication below from overflowing.
		// addExact still throws when the added micros push a value at the limit past
		// Long.MAX_VALUE, for example seconds 9_223_372_036_854 plus 800_000 micros.
		if (seconds > MAXIMUM_SECONDS || seconds < MINIMUM_SECONDS) {
			throw new ArithmeticException("overflow converting from " + instant);
		}
		// getNano is always in [0, 999_999_999], so the division yields whole microseconds and
		// drops the remaining nanos.
		return Math.addExact(seconds * 1_000_000, instant.getNano() / 1_000); // NOSONAR MagicNumber
	}

	/**
	 * Performs the same conversion as createMicrosFromInstant, but out-of-range seconds saturate
	 * to Long.MAX_VALUE or Long.MIN_VALUE instead of throwing.
	 */
	public static long createBoundedMicrosFromInstant(@Nonnull Instant instant) {
		Preconditions.checkNotNull(instant, "instant cannot be null");
		long seconds = instant.getEpochSecond();
		if (seconds > MAXIMUM_SECONDS) {
			return Long.MAX_VALUE;
		}
		if (seconds < MINIMUM_SECONDS) {
			return Long.MIN_VALUE;
		}
		return Math2.boundedAdd(seconds * 1_000_000, instant.getNano() / 1_000); // NOSONAR MagicNumber
	}

	public static long addDaysToTimeMicros(long timeMicros, int dayCount) {
		Preconditions.checkArgument(timeMicros >= 0, "timeMicros (%s) must be >=0", timeMicros);
		// TimeUnit clamps to Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing. dayCount may
		// be negative, so the result may fall before the epoch. addExact throws
		// ArithmeticException if the sum overflows.
		long daysMicros = TimeUnit.DAYS.toMicros(dayCount);
		return Math.addExact(timeMicros, daysMicros);
	}

	public static long subtractDaysFromTimeMicros(long timeMicros, int dayCount) {
		Preconditions.checkArgument(timeMicros >= 0, "timeMicros (%s) must be >=0", timeMicros);
		long daysMicros = TimeUnit.DAYS.toMicros(dayCount);
		// A negative dayCount moves the time forward. subtractExact throws ArithmeticException on
		// overflow.
		return Math.subtractExact(timeMicros, daysMicros);
	}

	public static long addDaysToTimeMillis(long timeMillis, int dayCount) {
		Preconditions.checkArgument(timeMillis >= 0, "timeMillis (%s) must be >=0", timeMillis);
		long daysMillis = TimeUnit.DAYS.toMillis(dayCount);
		// Follows the same clamping and overflow rules as addDaysToTimeMicros, at millisecond
		// scale.
		return Math.addExact(timeMillis, daysMillis);
	}

	public static void sleep(Duration duration) throws InterruptedException {
		// A zero duration is allowed. A null duration fails with NullPointerException from
		// isNegative.
		Preconditions.checkArgument(!duration.isNegative());

		// Thread.sleep accepts only nanos in [0, 999_999], so the sub-millisecond part
		// is passed as the nanos argument and the rest as whole milliseconds.
		int nanos = duration.getNano() % 1_000_000;
		duration = duration.minusNanos(nanos);
		// For example, 1.0025 s gives nanos 500_000 and time 1002. toMillis throws
		// ArithmeticException if the duration does not fit in a long of milliseconds.
		long time = duration.toMillis();

		Thread.sleep(time, nanos);
	}

	/**
	 * Returns the second of the day and ignores nanoseconds. For example, 01:02:03 gives 3_723.
	 */
	public static long getSeconds(LocalTime time) {
		int second = time.getSecond();
		int minute = time.getMinute();
		int hour = time.getHour();
		return second + 60 * minute + 60 * 60 * hour;
	}

	@Nonnull
	public static Instant earlierOf(@Nonnull Instant first, @Nonnull Instant second) {
		Preconditions2.checkNotNullWithDefaultMessage(first, "first");
		Preconditions2.checkNotNullWithDefaultMessage(second, "second");
		// When the instants are equal, the second argument is returned.
		if (first.isBefore(second)) {
			return first;
		} else {
			return second;
		}
	}

	@Nonnull
	public static Instant laterOf(@Nonnull Instant first, @Nonnull Instant second) {
		Preconditions2.checkNotNullWithDefaultMessage(first, "first");
		Preconditions2.checkNotNullWithDefaultMessage(second, "second");
		// When the instants are equal, the first argument is returned.
		if (first.isBefore(second)) {
			return second;
		} else {
			return first;
		}
	}

	@Nonnull
	public static LocalDate toLocalDate(int yyyymmdd) {
		// Splits the decimal digits: the year is everything above the last four, the month is the
		// middle two and the day is the last two. LocalDate.of throws DateTimeException for an
		// invalid month or day.
		int year = yyyymmdd / 10000;
		int month = (yyyymmdd / 100) % 100;
		int day = yyyymmdd % 100;
		return LocalDate.of(year, month, day);
	}

	public static int toYYYYMMDD(@Nonnull LocalDate date) {
		Preconditions2.checkNotNullWithDefaultMessage(date, "date");
		int year = date.getYear();
		int month = date.getMonthValue();
		int day = date.getDayOfMonth();
		// This is the inverse of toLocalDate, and it round-trips only for non-negative years small
		// enough to keep the int from overflowing.
		return year * 10000 + month * 100 + day;
	}

	public static int toYYYYMMDDUtc(long timeInMillis) {
		// The epoch millis are read as a UTC date, so the result does not depend on the default
		// time zone.
		LocalDate localDate = Instant.ofEpochMilli(timeInMillis).atZone(ZoneOffset.UTC).toLocalDate();
		return toYYYYMMDD(localDate);
	}

	public static long toMillisUtc(int yyyymmdd) {
		LocalDate localDate = toLocalDate(yyyymmdd);
		// Returns midnight UTC of the date. toEpochMilli is negative for dates before the epoch.
		return localDate.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
	}

	public static boolean isFirstGreaterOrEquals(@Nonnull Duration first, @Nonnull Duration second) {
		Preconditions2.checkNotNullWithDefaultMessage(first, "first");
		Preconditions2.checkNotNullWithDefaultMessage(second, "second");
		// first minus second being non-negative means first >= second. minus throws
		// ArithmeticException if the difference exceeds Duration's range.
		return !first.minus(second).isNegative();
	}

}
