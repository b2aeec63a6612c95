/*
 * Estimates heap bytes of Java objects from JVM layout figures read through UnsafeUtils (array
 * base offsets, index scale, instance sizes) and SystemInfo.POINTER_SIZE. The deep sizeOf
 * overloads add an object's own size to its elements' sizes, using getSizeInBytes for
 * SizeApproximable items, while the shallow methods size only the object itself. Array and
 * instance figures are rounded up by padTo8Bytes, and two constants computed at class load hold
 * the fixed cost of a String and of an ArrayList.
 */
package hu.lorrevan.common.memory;

import com.google.common.collect.ImmutableList;
import com.lorrevan.annotation.Java11Incompatible;
import com.utils.math.Math2;

import hu.lorrevan.sysinfo.SystemInfo;
import hu.lorrevan.utils.unsafe.UnsafeUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Approximates the memory cost/size of Java objects.
 */
public class SizeApproximator {
    private static final long SHALLOW_SIZE_STRING;
    private static final long SHALLOW_SIZE_ARRAYLIST;

    static {
        SHALLOW_SIZE_STRING = shallowSizeOf(String.class);
        // An ArrayList is counted as its instance plus an empty Object[] header; element slots are
        // added per call from size(), so spare capacity is not counted.
        SHALLOW_SIZE_ARRAYLIST = shallowSizeOf(ArrayList.class) + shallowSizeOf(new Object[0]);
    }

    private SizeApproximator() {
    }

    /////////////////////////////////////////////////////////////////////////////////
    // DEEP sizing
    /////////////////////////////////////////////////////////////////////////////////

    public static long sizeOf(@Nullable SizeApproximable o) {
        if (o == null) {
            return 0;
        }
        return o.getSizeInBytes();
    }

    @Java11Incompatible("LATIN-1 Strings are stored using 1 byte/character since Java 9")
    public static long sizeOf(@Nullable String s) {
        if (s == null) {
            return 0;
        }
        // Two bytes per character: with a char base offset of 16, "abc" needs 16 + 6 = 22, padded
        // to 24, plus the String instance.
        return SHALLOW_SIZE_STRING + padTo8Bytes(UnsafeUtils.ARRAY_CHAR_BASE_OFFSET + s.length() * 2L);
    }

    public static long sizeOf(@Nullable Iterable<? extends SizeApproximable> items) {
        if (items == null) {
            return 0;
        }
        long size = 0;
        for (SizeApproximable item : items) {
            if (item != null) {
                size += item.getSizeInBytes();
            }
        }
        // Container overhead is added only for the three list types below; any other Iterable
        // contributes just its elements. Each slot costs one pointer, so an ArrayList of 3 adds 3
        // * POINTER_SIZE + SHALLOW_SIZE_ARRAYLIST.
        if (items instanceof ArrayList) {
            size += ((List) items).size() * SystemInfo.POINTER_SIZE + SHALLOW_SIZE_ARRAYLIST;
        } else if (items instanceof ImmutableList) {
            // approximate fixed overhead of an ImmutableList
            size += ((List) items).size() * SystemInfo.POINTER_SIZE + 24;
        } else if ("java.util.Arrays$ArrayList".equals(items.getClass().getName())) {
            // The Arrays.asList list is a private class, so it is matched by name and charged like
            // an ArrayList.
            size += ((List) items).size() * SystemInfo.POINTER_SIZE + SHALLOW_SIZE_ARRAYLIST;
        }

        return size;
    }

    public static long sizeOf(@Nullable SizeApproximable[] array) {
        if (array == null) {
            return 0;
        }
        // Unlike the Iterable overload, the array's header and reference slots are always
        // included; a null slot costs only its pointer.
        long size = shallowSizeOf(array);
        for (SizeApproximable item : array) {
            if (item != null) {
                size += item.getSizeInBytes();
            }
        }
        return size;
    }

    public static long sizeOf(@Nullable SizeApproximable first, @Nullable SizeApproximable... others) {
        long size = sizeOf(first);
        // others is null only when a null array is passed for it explicitly.
        if (others != null) {
            for (SizeApproximable item : others) {
                size += sizeOf(item);
            }
        }
        return size;
    }

    public static long sizeOf(@Nullable String first, @Nullable String... others) {
        long size = sizeOf(first);
        if (others != null) {
            for (String item : others) {
                size += sizeOf(item);
            }
        }
        return size;
    }

    public static long sizeOf(@Nullable String[] array) {
        // String[] binds to shallowSizeOf(Object[]), which returns 0 for null, so this call needs
        // no guard of its own.
        long size = shallowSizeOf(array);
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                size += sizeOf(array[i]);
            }
        }
        return size;
    }

    public static long sizeOf(@Nullable boolean[] array) {
        // Each primitive overload passes its element width in bytes; a boolean is charged one
        // byte.
        return shallowSizeOfArray(array, UnsafeUtils.ARRAY_BOOLEAN_BASE_OFFSET, 1);
    }

    public static long sizeOf(@Nullable byte[] array) {
        return shallowSizeOfArray(array, UnsafeUtils.ARRAY_BYTE_BASE_OFFSET, 1);
    }

    public static long sizeOf(@Nullable char[] array) {
        return shallowSizeOfArray(array, UnsafeUtils.ARRAY_CHAR_BASE_OFFSET, 2);
    }

    public static long sizeOf(@Nullable short[] array) {
        return shallowSizeOfArray(array, UnsafeUtils.ARRAY_SHORT_BASE_OFFSET, 2);
    }

    public static long sizeOf(@Nullable int[] array) {
        return shallowSizeOfArray(array, UnsafeUtils.ARRAY_INT_BASE_OFFSET, 4);
    }

    public static long sizeOf(@Nullable long[] array) {
        return shallowSizeOfArray(array, UnsafeUtils.ARRAY_LONG_BASE_OFFSET, 8);
    }

    public static long sizeOf(@Nullable float[] array) {
        return shallowSizeOfArray(array, UnsafeUtils.ARRAY_FLOAT_BASE_OFFSET, 4);
    }

    public static long sizeOf(@Nullable double[] array) {
        return shallowSizeOfArray(array, UnsafeUtils.ARRAY_DOUBLE_BASE_OFFSET, 8);
    }

    /////////////////////////////////////////////////////////////////////////////////
    // SHALLOW sizing
    /////////////////////////////////////////////////////////////////////////////////

    public static long shallowSizeOf(@Nullable Object[] array) {
        return shallowSizeOfArray(array, UnsafeUtils.ARRAY_OBJECT_BASE_OFFSET, UnsafeUtils.ARRAY_OBJECT_INDEX_SCALE);
    }

    private static long shallowSizeOfArray(@Nullable Object array, int baseOffset, int indexScale) {
        if (array == null) {
            return 0;
        }
        int length = Array.getLength(array);
        // The long cast keeps length * indexScale from overflowing int on large arrays; an int[]
        // of 5 with a base offset of 16 needs 16 + 20 = 36, padded to 40.
        return padTo8Bytes(baseOffset + (long) length * indexScale);
    }

    /**
     * Returns the shallow size in bytes of the given object. Primitive arrays are sized
     * by their length, other objects by the instance size of their class.
     *
     * @param o Object to estimate shallow size of
     * @return Conservative estimation of JVM memory utilization by object o
     */
    public static long shallowSizeOf(@Nonnull Object o) {
        // Only the eight primitive array classes are matched, by exact class; everything else is
        // sized from its class by shallowSizeOf(Class).
        @SuppressWarnings("unchecked") Class<? extends Object> clazz = o.getClass();
        if (clazz == boolean[].class) {
            return sizeOf(((boolean[]) o));
        } else if (clazz == byte[].class) {
            return sizeOf(((byte[]) o));
        } else if (clazz == char[].class) {
            return sizeOf(((char[]) o));
        } else if (clazz == short[].class) {
            return sizeOf(((short[]) o));
        } else if (clazz == int[].class) {
            return sizeOf(((int[]) o));
        } else if (clazz == long[].class) {
            return sizeOf(((long[]) o));
        } else if (clazz == float[].class) {
            return sizeOf(((float[]) o));
        } else if (clazz == double[].class) {
            return sizeOf(((double[]) o));
        } else {
            return shallowSizeOf(clazz);
        }
    }

    /**
     * Returns the shallow instance size in bytes an instance of the given class would use,
     * padded to 8 bytes.
     *
     * @param clazz Class to estimate shallow size of
     * @return Conservative estimation of JVM memory utilization by an instance of clazz
     */
    public static long shallowSizeOf(@Nonnull Class<?> clazz) {
        return padTo8Bytes(UnsafeUtils.netSizeOf(clazz));
    }

    private static long padTo8Bytes(long size) {
        // Rounds up to a multiple of 8, so 36 becomes 40 and 40 stays 40.
        return Math2.roundUp(size, 8L);
    }
}
