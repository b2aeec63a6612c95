/*
 * Gives a sample a single microsecond timestamp; coarser units and ordering are derived from it.
 */
package com.lorrevan.gps;

import java.util.Comparator;

public interface TimeBasedSample {
    /**
     * Integer division truncates toward zero, so 2_999_999 micros gives 2 seconds, and -1_500_000
     * gives -1.
     */
    default long getTimeInSeconds() {
        return getTimeMicros() / 1_000_000L;
    }

    default long getTimeMillis() {
        return getTimeMicros() / 1000;
    }

    long getTimeMicros();

    /**
     * Orders samples by ascending microsecond timestamp; samples with equal timestamps compare as
     * equal.
     */
    static Comparator<TimeBasedSample> comparator() {
        return Comparator.comparingLong(TimeBasedSample::getTimeMicros);
    }
}
