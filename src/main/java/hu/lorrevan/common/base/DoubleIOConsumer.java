/*
 * Consumes a primitive double in a step that may throw IOException.
 */
package hu.lorrevan.common.base;

import java.io.IOException;

@FunctionalInterface
public interface DoubleIOConsumer {
    void accept(double x) throws IOException;
}
