package com.utils.math;

import com.google.common.base.Preconditions;
import com.google.common.math.IntMath;
import com.google.common.math.LongMath;

/**
 * This is a utility class: A collection of static methods providing basic mathematical
 * functions, such as saturating arithmetic and safe conversions of large numbers.
 *
 */
public class Math2 {

    private Math2() {
    }

    /**
     * Computes a - b directly and falls back to boundedSubtract() only if the direct
     * subtraction overflowed. Returns the same result as boundedSubtract().
     */
    public static long boundedSubtractProbablyDoesNotOverflow(long a, long b) {
        // Overflow of a - b is only possible when a and b differ in sign; it happened iff the
        // result's sign then differs from a's. The non-short-circuit | evaluates both tests.
        long result = a - b;
        boolean doesNotOverflow = ((a ^ b) >= 0) | ((a ^ result) >= 0);
        return doesNotOverflow ? result
                : boundedSubtract(a, b);
    }

    /**
     * Requires b >= 0, so Long.MIN_VALUE + b cannot wrap. Saturates at Long.MIN_VALUE, e.g. a =
     * MIN_VALUE + 5, b = 10 gives MIN_VALUE.
     */
    public static long boundedSubtractNonnegative(long a, long b) {
        if (a < Long.MIN_VALUE + b)
            return Long.MIN_VALUE;
        else
            return a - b;
    }

    /**
     * Computes a - b, saturating at Long.MIN_VALUE resp. Long.MAX_VALUE. A negative b is turned
     * into an addition of -b.
     */
    public static long boundedSubtract(long a, long b) {
        if (b == Long.MIN_VALUE) {
            // -MIN_VALUE == MIN_VALUE, so subtracting MIN_VALUE is done as adding MAX_VALUE and then 1
            long tmp = boundedAddNonnegative(a, Long.MAX_VALUE);
            // Example: boundedSubtract(-1, Long.MIN_VALUE) gives tmp = MAX_VALUE - 1, then
            // MAX_VALUE.
            return boundedAddNonnegative(tmp, 1);
        } else if (b < 0)
            return boundedAddNonnegative(a, -b);
        else if (a < Long.MIN_VALUE + b)
            return Long.MIN_VALUE;
        else
            return a - b;
    }

    /**
     * Computes a + b directly and falls back to boundedAdd() only if the direct
     * addition overflowed. Returns the same result as boundedAdd().
     */
    public static long boundedAddProbablyDoesNotOverflow(long a, long b) {
        // Same pattern as boundedSubtractProbablyDoesNotOverflow, with the sign test inverted for
        // addition.
        long result = a + b;
        // Overflow happened iff a,b have the same sign but the result has the opposite sign
        boolean doesNotOverflow = ((a ^ b) < 0) | ((a ^ result) >= 0);
        return doesNotOverflow ? result
                : boundedAdd(a, b);
    }

    /**
     * @see #boundedAddProbablyDoesNotOverflow(long,long)
     */
    public static boolean boundedAddDoesOverflow(long a, long b) {
        // True iff a + b wraps, e.g. Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE and returns true.
        long result = a + b;
        // Overflow happened iff a,b have the same sign but the result has the opposite sign
        boolean doesNotOverflow = ((a ^ b) < 0) | ((a ^ result) >= 0);
        return !doesNotOverflow;
    }

    /**
     * Requires b >= 0, so Long.MAX_VALUE - b cannot wrap. Saturates at Long.MAX_VALUE.
     */
    public static long boundedAddNonnegative(long a, long b) {
        // Avoid overflow when computing the sum by first "shrinking" the area
        if (a > Long.MAX_VALUE - b)
            return Long.MAX_VALUE;
        else
            return a + b;
    }

    /**
     * Computes a + b, saturating at Long.MIN_VALUE resp. Long.MAX_VALUE. A negative b is turned
     * into a subtraction of -b.
     */
    public static long boundedAdd(long a, long b) {
        if (b == Long.MIN_VALUE) {
            // -MIN_VALUE == MIN_VALUE, so adding MIN_VALUE is done as subtracting MAX_VALUE and then 1
            long tmp = boundedSubtractNonnegative(a, Long.MAX_VALUE);  // will be non-positive
            return boundedSubtractNonnegative(tmp, 1);
        }
        else if (b < 0)
            return boundedSubtractNonnegative(a, -b);
        else if (a > Long.MAX_VALUE - b)
            return Long.MAX_VALUE;
        else
            return a + b;
    }

    /**
     * Computes a - b, saturating at Integer.MIN_VALUE resp. Integer.MAX_VALUE.
     */
    public static int boundedSubtract(int a, int b) {
        // The int versions call boundedAdd and boundedSubtract on each other. Every nested call
        // gets a nonnegative b (MAX_VALUE, 1 or -b), so recursion stops after one level.
        if (b == Integer.MIN_VALUE) {
            // -MIN_VALUE == MIN_VALUE, so subtracting MIN_VALUE is done as adding MAX_VALUE and then 1
            int tmp = boundedAdd(a, Integer.MAX_VALUE);
            return boundedAdd(tmp, 1);
        }
        else if (b < 0)
            return boundedAdd(a, -b);
        else if (a < Integer.MIN_VALUE + b)
            return Integer.MIN_VALUE;
        else
            return a - b;
    }

    /**
     * Computes a + b, saturating at Integer.MIN_VALUE resp. Integer.MAX_VALUE.
     */
    public static int boundedAdd(int a, int b) {
        if (b == Integer.MIN_VALUE) {
            // -MIN_VALUE == MIN_VALUE, so adding MIN_VALUE is done as subtracting MAX_VALUE and then 1
            int tmp = boundedSubtract(a, Integer.MAX_VALUE);  // will be non-positive
            return boundedSubtract(tmp, 1);
        }
        else if (b < 0)
            return boundedSubtract(a, -b);
        else if (a > Integer.MAX_VALUE - b)
            return Integer.MAX_VALUE;
        else
            return a + b;
    }

    /**
     * Tests whether the addition of the two numbers overflows int.
     * Returns true if it does overflow.
     */
    public static boolean addOverflows(int a, int b) {
        // The long sum is exact. Overflow is detected when it does not survive narrowing, e.g.
        // MAX_VALUE + 1 = 2147483648L becomes MIN_VALUE as int.
        long result = (long)a+b;
        return result != (int)result;
    }

    /**
     * Like a regular (double) -&gt; (int) cast, but throws an exception on any overflow instead of saturating.
     */
    public static int roundSafeInt(double d) {
        // Math.rint rounds halves to even: 2.5 gives 2, 3.5 gives 4. The range test runs on the
        // rounded value, so NaN and infinities are rejected.
        double dAsInteger = Math.rint(d);
        if (Double.isNaN(dAsInteger) ||
                dAsInteger > Integer.MAX_VALUE ||
                dAsInteger < Integer.MIN_VALUE)
            throw new ArithmeticException("Double " + d + " cannot be rounded to int");
        return (int)dAsInteger;
    }

    /**
     * Like a regular (double) -&gt; (long) cast, but throws an exception on any overflow instead of saturating.
     */
    public static long roundSafeLong(double d) {
        // Same rounding as roundSafeInt: rint rounds halves to even, and NaN is rejected before
        // the cast. Long.MAX_VALUE as a double is 2^63, which does not fit, so that bound is
        // exclusive.
        double dAsInteger = Math.rint(d);
        if (Double.isNaN(dAsInteger) ||
                dAsInteger >= Long.MAX_VALUE ||
                dAsInteger < Long.MIN_VALUE)
            throw new ArithmeticException("Double " + d + " cannot be rounded to long");
        return (long)dAsInteger;
    }

    /**
     * Clamp a value to be within a given range, returning the min or the max if it's below resp. above the range.
     */
    public static long clamp(long value, long min, long max) {
        // min <= max is not checked. min is tested first, so it wins when the range is inverted.
        if (value < min) return min;
        else if (value > max) return max;
        else return value;
    }

    /**
     * Clamp a value to be within a given range, returning the min or the max if it's below resp. above the range.
     */
    public static int clamp(int value, int min, int max) {
        if (value < min) return min;
        else if (value > max) return max;
        else return value;
    }

    /**
     * Clamp a value to be within a given range, returning the min or the max if it's below resp. above the range.
     */
    public static float clamp(float value, float min, float max) {
        // !(value >= min) is used instead of (value < min) so that NaN input yields min
        if (!(value >= min)) return min;
        else if (value > max) return max;
        else return value;
    }

    /**
     * Clamp a value to be within a given range, returning the min or the max if it's below resp. above the range.
     */
    public static double clamp(double value, double min, double max) {
        // !(value >= min) is used instead of (value < min) so that NaN input yields min
        if (!(value >= min)) return min;
        else if (value > max) return max;
        else return value;
    }

    /**
     * Determines whether an integer is a nonzero power of 2
     */
    public static boolean hasExactlyOneActiveBit(int number) {
        // number > 0 excludes 0 and Integer.MIN_VALUE, which has a single bit but is negative. x &
        // (x - 1) clears the lowest set bit: 8 & 7 == 0, but 12 & 11 == 8.
        return number > 0 && (number & (number - 1)) == 0;
    }

    /**
     * Replace the value with the default if the value is null
     */
    public static double getOrDefault(Double value, double defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Replace the value with the default if the value is null
     */
    public static float getOrDefault(Float value, float defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Replace the value with the default if the value is null
     */
    public static long getOrDefault(Long value, long defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Replace the value with the default if the value is null
     */
    public static int getOrDefault(Integer value, int defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static double sqr(double d) {
        return d * d;
    }

    public static float sqr(float f) {
        return f * f;
    }

    public static double sumOfSqrs(double a, double b) {
        return sqr(a) + sqr(b);
    }

    public static float sumOfSqrs(float a, float b) {
        return sqr(a) + sqr(b);
    }

    public static double hypot(double a, double b) {
        return Math.sqrt(sumOfSqrs(a, b));
    }

    public static int signum(double d) {
        // NaN and -0.0 both yield 0, since neither comparison is true.
        return d < 0.0 ? -1 : d > 0.0 ? 1 : 0;
    }

    /**
     * Rounds toward negative infinity to a multiple of units, e.g. roundDown(11, 5) == 10.
     */
    public static int roundDown(int value, int units) {
        Preconditions.checkArgument(units > 0, "units must be >0");
        if (value >= 0)
            return (value / units) * units;
        else
            // Integer division truncates towards zero, so negative values need this adjustment.
            // For example: roundDown(-11,5)==-15, (-10,5)==-10, (-9,5)==-10,(-1,5)==-5.
            // The checkedMultiply throws ArithmeticException if the result is below Integer.MIN_VALUE.
            return IntMath.checkedMultiply(((value + 1) / units) - 1, units);
    }

    /**
     * Rounds toward positive infinity to a multiple of units. For positive values (v - 1) / u + 1
     * is the ceiling: (11, 5) gives 15 and (10, 5) gives 10. For value <= 0, truncation already
     * rounds up: (-11, 5) gives -10. checkedMultiply throws ArithmeticException above
     * Integer.MAX_VALUE.
     */
    public static int roundUp(int value, int units) {
        Preconditions.checkArgument(units > 0, "units must be >0");
        if (value > 0)
            return IntMath.checkedMultiply((((value - 1) / units) + 1), units);
        else
            return (value / units) * units;
    }

    public static long roundDown(long value, long units) {
        Preconditions.checkArgument(units > 0, "units must be >0");
        if (value >= 0)
            return (value / units) * units;
        else
            // See above
            return LongMath.checkedMultiply(((value + 1) / units) - 1, units);
    }

    /**
     * Only the overflow ArithmeticException is mapped to Long.MIN_VALUE. The
     * IllegalArgumentException for units <= 0 still propagates.
     */
    public static long roundDownBounded(long value, long units) {
        try {
            return roundDown(value, units);
        } catch (ArithmeticException e) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Same ceiling arithmetic as the int roundUp. LongMath.checkedMultiply throws above
     * Long.MAX_VALUE.
     */
    public static long roundUp(long value, long units) {
        Preconditions.checkArgument(units > 0, "units must be >0");
        if (value > 0)
            return LongMath.checkedMultiply((((value - 1) / units) + 1), units);
        else
            return (value / units) * units;
    }

    /**
     * Encodes two ints into a long.
     *
     * @param hi High int
     * @param lo Low int
     * @return Long
     */
    public static long packIntsIntoLong(int hi, int lo) {
        // toUnsignedLong keeps lo from sign-extending over hi's bits. For hi = 1, lo = -1 this
        // gives 0x1_FFFFFFFF; a plain widening would OR in all ones and give -1.
        return (long) hi << 32 | Integer.toUnsignedLong(lo);
    }

    public static int getHiIntPart(long l) {
        // Inverse of packIntsIntoLong. The cast drops the sign-extended upper half left by >>.
        return (int) (l >> 32);
    }

    public static int getLoIntPart(long l) {
        return (int) l;
    }

    public static int toSignedInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new RuntimeException(l + " cannot be stored in a 32-bit signed value");
        }
        return (int) l;
    }

    /**
     * Accepts 0 to 2^32 - 1. Values above Integer.MAX_VALUE come back negative, e.g. 4294967295
     * gives -1.
     */
    public static int toUnsignedInt(long l) {
        if (l < 0 || l > (1L << 32) - 1) {
            throw new RuntimeException(l + " cannot be stored in a 32-bit unsigned value");
        }
        return (int) l;
    }

    public static boolean isEven(int i) {
        return (i & 1) == 0;
    }

    public static boolean isOdd(int i) {
        // Works for negatives in two's complement: -3 & 1 == 1, whereas -3 % 2 == -1.
        return (i & 1) == 1;
    }

    public static boolean isEven(long l) {
        return (l & 1) == 0;
    }

    public static boolean isOdd(long l) {
        return (l & 1) == 1;
    }
}
