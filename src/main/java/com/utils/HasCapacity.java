/*
 * Exposes a current size and a capacity as two int queries.
 */
package com.utils;

public interface HasCapacity {
    public int size();
    public int capacity();
}
