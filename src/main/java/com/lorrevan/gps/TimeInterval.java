/*
 * Describes a closed time range in absolute microseconds, where both getFromMicros and getToMicros
 * belong to the range, and derives comparison, conversion and range arithmetic from those two
 * values. Implementations supply the two getters and withFromToMicros; each method here that
 * produces a changed range builds it through withFromToMicros, so the concrete type E decides how
 * the new instance is made. Millisecond, second, Instant and zoned views are computed on every
 * call from the micros values and are not stored. Endpoints count as inside the range in every
 * test except overlapsExclusive.
 */
package com.lorrevan.gps;

import static com.lorrevan.gps.IntervalRelation.AFTER;
import static com.lorrevan.gps.IntervalRelation.BEFORE;
import static com.lorrevan.gps.IntervalRelation.CONTAINED;
import static com.lorrevan.gps.IntervalRelation.INCLUDES;
import static com.lorrevan.gps.IntervalRelation.OVERLAPS;
import static com.utils.math.Math2.boundedAddNonnegative;
import static com.utils.math.Math2.boundedSubtractProbablyDoesNotOverflow;
import static hu.lorrevan.common.base.Preconditions2.checkNotNullWithDefaultMessage;
import static hu.lorrevan.common.time.TimeUtils.createMicrosFromInstant;
import static java.util.Optional.empty;
import static java.util.Optional.of;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorrevan.annotation.Java11Todo;
import com.utils.LongInterval;

import hu.lorrevan.common.time.TimeUtils;

import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Optional;
import java.util.TimeZone;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;

public interface TimeInterval<E extends TimeInterval<E>> extends Serializable {
    long getFromMicros();

    long getToMicros();

    @Java11Todo("create a private copy method that only calls this if fromMicros or toMicros has changed")
    E withFromToMicros(long fromMicros, long toMicros);

    /**
     * Converts both bounds from milliseconds to microseconds by multiplying by 1_000 before
     * delegating to withFromToMicros.
     */
    default E withFromToMillis(long fromMillis, long toMillis) {
        return withFromToMicros(fromMillis * 1_000, toMillis * 1_000);
    }

    @JsonIgnore
    default long getFromMillis() {
        return getFromMicros() / 1_000L;
    }

    @JsonIgnore
    default long getToMillis() {
        return getToMicros() / 1_000L;
    }

    @JsonIgnore
    default long getFromSeconds() {
        return getFromMicros() / 1_000_000L;
    }

    @JsonIgnore
    default long getToSeconds() {
        return getToMicros() / 1_000_000L;
    }

    /**
     * Both bounds are compared inclusively, so an interval includes itself and any interval
     * sharing its endpoints.
     */
    default boolean includes(@Nonnull TimeInterval<?> timeInterval) {
        checkNotNullWithDefaultMessage(timeInterval, "timeInterval");
        return timeInterval.getFromMicros() >= getFromMicros()
                && timeInterval.getToMicros() <= getToMicros();
    }

    default boolean includes(@Nonnull TimeBasedSample sample) {
        checkNotNullWithDefaultMessage(sample, "sample");
        return includesMicros(sample.getTimeMicros());
    }

    default boolean includesMicros(long timeMicros) {
        return timeMicros >= getFromMicros() && timeMicros <= getToMicros();
    }

    /**
     * Touching intervals count as overlapping: [0,10] and [10,20] share the point 10.
     */
    default boolean overlaps(@Nonnull TimeInterval<?> timeInterval) {
        checkNotNullWithDefaultMessage(timeInterval, "timeInterval");
        return getFromMicros() <= timeInterval.getToMicros()
                && getToMicros() >= timeInterval.getFromMicros();
    }

    /**
     * Strict comparisons exclude touching ranges: [0,10] and [10,20] overlap but do not
     * overlapsExclusive, while [0,10] and [9,20] do both.
     */
    default boolean overlapsExclusive(@Nonnull TimeInterval<?> timeInterval) {
        checkNotNullWithDefaultMessage(timeInterval, "timeInterval");
        return getFromMicros() < timeInterval.getToMicros()
                && getToMicros() > timeInterval.getFromMicros();
    }

    /**
     * @param timeMicros the microsecond-accurate time of interest (absolute, in unit of micro seconds)
     * @return whether the interval is before, includes, or after the given time point
     */
    default IntervalRelation relate(long timeMicros) {
        if (timeMicros < getFromMicros())
            return BEFORE;
        if (getToMicros() < timeMicros)
            return AFTER;
        else return INCLUDES;
    }

    /**
     * @param time the time point of interest
     * @return whether the interval is before, includes, or after the given time point
     */
    default IntervalRelation relate(@Nonnull Instant time) {
        checkNotNullWithDefaultMessage(time, "time");
        if (time.isBefore(getFromInstant())) {
            return BEFORE;
        }
        if (time.isAfter(getToInstant())) {
            return AFTER;
        } else {
            return INCLUDES;
        }
    }

    /**
     * @param timeInterval the interval to compare with
     * @return whether the other interval is entirely before, includes,
     * is contained, overlaps or is after this interval
     */
    default IntervalRelation relate(@Nonnull TimeInterval<?> timeInterval) {
        // Order of checks matters: equal intervals yield INCLUDES because it is tested before
        // CONTAINED. For this [10,20], other [5,15] is neither included nor containing, so the
        // result is OVERLAPS; other [0,9] gives BEFORE.
        checkNotNullWithDefaultMessage(timeInterval, "timeInterval");
        if (timeInterval.getToMicros() < getFromMicros())
            return BEFORE;
        if (getToMicros() < timeInterval.getFromMicros())
            return AFTER;
        else if (includes(timeInterval))
            return INCLUDES;
        else if (timeInterval.includes(this))
            return CONTAINED;
        else
            return OVERLAPS;
    }

    default boolean intervalEquals(@Nonnull TimeInterval<?> timeInterval) {
        checkNotNullWithDefaultMessage(timeInterval, "timeInterval");
        return timeInterval.getFromMicros() == getFromMicros()
                && timeInterval.getToMicros() == getToMicros();
    }

    /**
     * Truncates the start's local date-time in the given zone to the start of its day and converts
     * that back to epoch microseconds.
     */
    default long getMicrosAtMidnightBefore(@Nonnull TimeZone timezone) {
        return ZonedDateTime.ofInstant(getFromInstant(), timezone.toZoneId()).truncatedTo(ChronoUnit.DAYS)
                .toEpochSecond() * 1_000_000L;
    }

    /**
     * Takes the end's local time one day ahead before truncating, so an end at 23:00 and an end
     * exactly at midnight both give the following midnight.
     */
    default long getMicrosAtMidnightAfter(@Nonnull TimeZone timezone) {
        return ZonedDateTime.ofInstant(getToInstant(), timezone.toZoneId()).plusDays(1).truncatedTo(ChronoUnit.DAYS)
                .toEpochSecond() * 1_000_000L;
    }

    /**
     * Same test as overlaps, but without the null check on the argument.
     */
    default boolean intersects(@Nonnull TimeInterval<?> other) {
        final long thisFrom = getFromMicros();
        final long otherFrom = other.getFromMicros();
        final long thisTo = getToMicros();
        final long otherTo = other.getToMicros();
        return thisFrom <= otherTo && otherFrom <= thisTo;
    }

    default LongInterval asLongInterval() {
        return new LongInterval(getFromMicros(), getToMicros());
    }

    @Nonnull
    @JsonIgnore
    default Instant getFromInstant() {
        return TimeUtils.createInstantFromMicros(getFromMicros());
    }

    @Nonnull
    @JsonIgnore
    default Instant getToInstant() {
        return TimeUtils.createInstantFromMicros(getToMicros());
    }

    @JsonIgnore
    default ZonedDateTime getFromZonedDateTimeUtc() {
        return TimeUtils.createInstantFromMicros(getFromMicros()).atZone(ZoneOffset.UTC);
    }

    @JsonIgnore
    default ZonedDateTime getToZonedDateTimeUtc() {
        return TimeUtils.createInstantFromMicros(getToMicros()).atZone(ZoneOffset.UTC);
    }

    /**
     * Duration.between uses end minus start without the extra microsecond, so [10,10] gives a zero
     * Duration while getDurationMicros returns 1.
     */
    default Duration asDuration() {
        Instant begin = getFromInstant();
        Instant end = getToInstant();
        return Duration.between(begin, end);
    }

    @JsonIgnore
    default long getDurationMicros() {
        // Counts microseconds inclusively: [10,19] gives 10. The exact operations throw
        // ArithmeticException on overflow, e.g. a range from Long.MIN_VALUE to 0.
        return Math.addExact(Math.subtractExact(getToMicros(), getFromMicros()), 1L);
    }

    /**
     * @return the duration in microseconds, but capping the duration if it is longer than Long.MAX_VALUE micros
     */
    @JsonIgnore
    default long getClampedDurationMicros() {
        // Same inclusive count as getDurationMicros, computed with the Math2 bounded helpers in
        // place of the throwing exact operations.
        return boundedAddNonnegative(boundedSubtractProbablyDoesNotOverflow(getToMicros(), getFromMicros()), 1L);
    }

    default boolean startsExactlyAfter(@Nonnull TimeInterval<?> timeInterval) {
        checkNotNullWithDefaultMessage(timeInterval, "timeInterval");
        long intervalToMicros = timeInterval.getToMicros();
        // A range ending at Long.MAX_VALUE has no following microsecond; returning here keeps
        // addExact from throwing.
        if (intervalToMicros == Long.MAX_VALUE) {
            return false;
        }
        long firstMicrosAfterInterval = Math.addExact(intervalToMicros, 1L);
        // Adjacency means no gap and no shared point: [0,9] followed by [10,20] is true, [0,10]
        // followed by [10,20] is false.
        return getFromMicros() == firstMicrosAfterInterval;
    }

    default boolean endsExactlyBefore(@Nonnull TimeInterval<?> timeInterval) {
        checkNotNullWithDefaultMessage(timeInterval, "timeInterval");
        long intervalFromMicros = timeInterval.getFromMicros();
        // Mirrors startsExactlyAfter: Long.MIN_VALUE has no preceding microsecond, so
        // subtractExact would throw.
        if (intervalFromMicros == Long.MIN_VALUE) {
            return false;
        }
        long lastMicrosBeforeInterval = Math.subtractExact(intervalFromMicros, 1L);
        return getToMicros() == lastMicrosBeforeInterval;
    }

    @CheckReturnValue
    default E expandToDayBoundaries(@Nonnull TimeZone timezone) {
        // min and max keep any bound already beyond the day edges; minus 1 makes the end the last
        // microsecond of its day, because the end is inclusive.
        long newFromMicros = Math.min(getMicrosAtMidnightBefore(timezone), getFromMicros());
        long newToMicros = Math.max(getMicrosAtMidnightAfter(timezone) - 1, getToMicros());
        return withFromToMicros(newFromMicros, newToMicros);
    }

    /**
     * IMPORTANT: this might be a much larger interval
     *
     * @param interval the interval to use to expand this interval's range
     * @return a new interval that spans the range from this interval to the given one (effectively the union of the two intervals)
     */
    @CheckReturnValue
    default E spanWith(@Nonnull TimeInterval<?> interval) {
        checkNotNullWithDefaultMessage(interval, "interval");
        // Also covers any gap between the two: [0,10] spanned with [100,110] gives [0,110].
        return withFromToMicros(
                Math.min(getFromMicros(), interval.getFromMicros()),
                Math.max(getToMicros(), interval.getToMicros()));
    }

    default E spanWith(@Nonnull Optional<TimeInterval<?>> other) {
        if (!other.isPresent()) {
            // An empty Optional returns this same instance through an unchecked cast instead of
            // building a copy.
            return (E) this;
        }
        return spanWith(other.get());
    }

    @CheckReturnValue
    default E extendEnd(@Nonnull TimeInterval<?> interval) {
        checkNotNullWithDefaultMessage(interval, "interval");
        return withFromToMicros(getFromMicros(), Math.max(getToMicros(), interval.getToMicros()));
    }

    @CheckReturnValue
    default Optional<E> contractStart(long timeMicros) {
        // For [10,20]: a cut at 15 gives [15,20], at 5 leaves [10,20], at 25 leaves no range and
        // returns empty.
        final long newFromMicros = Math.max(getFromMicros(), timeMicros);
        if (newFromMicros > getToMicros())
            return empty();
        return of(withFromToMicros(newFromMicros, getToMicros()));
    }

    @JsonIgnore
    @CheckReturnValue
    default Optional<E> contractStart(@Nonnull Instant time) {
        return contractStart(createMicrosFromInstant(time));
    }

    @CheckReturnValue
    default Optional<E> contractEnd(long timeMicros) {
        // For [10,20]: a cut at 15 gives [10,15], at 25 leaves [10,20], at 5 returns empty.
        final long newToMicros = Math.min(getToMicros(), timeMicros);
        if (getFromMicros() > newToMicros)
            return empty();
        return of(withFromToMicros(getFromMicros(), newToMicros));
    }

    @JsonIgnore
    @CheckReturnValue
    default Optional<E> contractEnd(@Nonnull Instant time) {
        return contractEnd(createMicrosFromInstant(time));
    }

    @Nonnull
    default Optional<E> intersect(@Nonnull TimeInterval<?> other) {
        checkNotNullWithDefaultMessage(other, "other");
        final long thisFrom = getFromMicros();
        final long otherFrom = other.getFromMicros();
        final long thisTo = getToMicros();
        final long otherTo = other.getToMicros();
        // Overlapping ranges give the shared part, e.g. [0,10] and [5,20] give [5,10]; touching
        // ranges [0,10] and [10,20] give the single point [10,10].
        if (thisFrom <= otherTo && otherFrom <= thisTo) {
            return of(withFromToMicros(Math.max(thisFrom, otherFrom), Math.min(thisTo, otherTo)));
        } else {
            return empty();
        }
    }

    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();
}
