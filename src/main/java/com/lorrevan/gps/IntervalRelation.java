package com.lorrevan.gps;

/**
 * How an interval stands to a time point or to another interval (see {@code TimeInterval.relate}).
 */
public enum IntervalRelation {
    BEFORE, AFTER, INCLUDES, CONTAINED, OVERLAPS
}
