/*
 * Gives raw access to the JVM's internal Unsafe instance to copy primitive array contents byte for
 * byte and to estimate object field layout. The static block fetches the singleton once; the array
 * helpers then pair each primitive array type with its base offset and element width and hand the
 * pair to one memory copy. netSizeOf walks a class's instance fields through Unsafe field offsets.
 * Base offsets and the reference width are re-exported as constants so other classes can use them
 * without touching Unsafe.
 */
package hu.lorrevan.utils.unsafe;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.annotation.Nonnull;

import sun.misc.Unsafe;

public class UnsafeUtils
{

    public static final int ARRAY_BOOLEAN_BASE_OFFSET = Unsafe.ARRAY_BOOLEAN_BASE_OFFSET;
    public static final int ARRAY_BYTE_BASE_OFFSET = Unsafe.ARRAY_BYTE_BASE_OFFSET;
    public static final int ARRAY_CHAR_BASE_OFFSET = Unsafe.ARRAY_CHAR_BASE_OFFSET;
    public static final int ARRAY_SHORT_BASE_OFFSET = Unsafe.ARRAY_SHORT_BASE_OFFSET;
    public static final int ARRAY_INT_BASE_OFFSET = Unsafe.ARRAY_INT_BASE_OFFSET;
    public static final int ARRAY_LONG_BASE_OFFSET = Unsafe.ARRAY_LONG_BASE_OFFSET;
    public static final int ARRAY_FLOAT_BASE_OFFSET = Unsafe.ARRAY_FLOAT_BASE_OFFSET;
    public static final int ARRAY_DOUBLE_BASE_OFFSET = Unsafe.ARRAY_DOUBLE_BASE_OFFSET;
    public static final int ARRAY_OBJECT_BASE_OFFSET = Unsafe.ARRAY_OBJECT_BASE_OFFSET;
    public static final int ARRAY_OBJECT_INDEX_SCALE = Unsafe.ARRAY_OBJECT_INDEX_SCALE;

    public static final sun.misc.Unsafe unsafe;

    /**
     * Unsafe's singleton sits in the private field theUnsafe, so it is read reflectively; any
     * failure becomes a RuntimeException, which makes class initialization fail and every later
     * use of this class fail too.
     */
    static
    {
        try
        {
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            unsafe = (sun.misc.Unsafe) f.get(null);
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Callers must keep each offset plus size inside its own object, because the copy reads and
     * writes raw memory addressed as base offset plus byte index.
     */
    private static void copyMemory(Object src, long srcOffset, Object dst, long dstOffset, long sizeInBytes)
    {
        unsafe.copyMemory(src, srcOffset, dst, dstOffset, sizeInBytes);
    }

    private static byte[] toByteArray(Object src, long srcOffset, int sizeInBytes)
    {
        byte[] output = new byte[sizeInBytes];
        copyMemory(src, srcOffset, output, ARRAY_BYTE_BASE_OFFSET, sizeInBytes);
        return output;
    }

    /**
     * Object arrays are not listed, so passing one, or a non-array, throws.
     */
    private static long getArrayBaseOffset(@Nonnull Object array)
    {
        if (array instanceof byte[])
        {
            return ARRAY_BYTE_BASE_OFFSET;
        } else if (array instanceof boolean[])
        {
            return ARRAY_BOOLEAN_BASE_OFFSET;
        } else if (array instanceof short[])
        {
            return ARRAY_SHORT_BASE_OFFSET;
        } else if (array instanceof char[])
        {
            return ARRAY_CHAR_BASE_OFFSET;
        } else if (array instanceof int[])
        {
            return ARRAY_INT_BASE_OFFSET;
        } else if (array instanceof long[])
        {
            return ARRAY_LONG_BASE_OFFSET;
        } else if (array instanceof float[])
        {
            return ARRAY_FLOAT_BASE_OFFSET;
        } else if (array instanceof double[])
        {
            return ARRAY_DOUBLE_BASE_OFFSET;
        } else
        {
            throw new IllegalArgumentException("Unsupported array component type: " + array.getClass().getComponentType());
        }
    }

    /**
     * A byte[] is returned as the same instance, not a copy. Other types are copied in native byte
     * order, length times element width, e.g. an int[3] gives 12 bytes and each boolean gives 1
     * byte.
     */
    public static byte[] primitiveArrayToByteArray(@Nonnull Object array)
    {
        if (array instanceof byte[])
        {
            return (byte[]) array;
        }
        int length = Array.getLength(array);
        if (array instanceof boolean[])
        {
            return toByteArray(array, ARRAY_BOOLEAN_BASE_OFFSET, length);
        } else if (array instanceof short[])
        {
            return toByteArray(array, ARRAY_SHORT_BASE_OFFSET, length * 2);
        } else if (array instanceof char[])
        {
            return toByteArray(array, ARRAY_CHAR_BASE_OFFSET, length * 2);
        } else if (array instanceof int[])
        {
            return toByteArray(array, ARRAY_INT_BASE_OFFSET, length * 4);
        } else if (array instanceof long[])
        {
            return toByteArray(array, ARRAY_LONG_BASE_OFFSET, length * 8);
        } else if (array instanceof float[])
        {
            return toByteArray(array, ARRAY_FLOAT_BASE_OFFSET, length * 4);
        } else if (array instanceof double[])
        {
            return toByteArray(array, ARRAY_DOUBLE_BASE_OFFSET, length * 8);
        } else
        {
            throw new IllegalArgumentException("Unsupported array component type: " + array.getClass().getComponentType());
        }
    }

    /**
     * The copy length is byteArray.length, so output must hold at least that many bytes of
     * elements, e.g. 8 bytes fill an int[2]; bytes are read in native order, matching
     * primitiveArrayToByteArray.
     */
    public static void byteArrayToPrimitiveArray(@Nonnull byte[] byteArray, @Nonnull Object output)
    {
        copyMemory(byteArray, ARRAY_BYTE_BASE_OFFSET, output, getArrayBaseOffset(output), byteArray.length);
    }

    /**
     * Gives the byte end of the instance field with the highest offset across the class and its
     * superclasses, without padding; e.g. if a long at offset 16 is the highest field, the result
     * is 24.
     */
    public static long netSizeOf(@Nonnull Class<?> clazz)
    {
        long maxOffset = 0;
        // Returned unchanged when no instance field has an offset above 0.
        long maxSize = 12;
        while (clazz != Object.class)
        {
            for (Field f : clazz.getDeclaredFields())
            {
                // Static fields are stored apart from instances, so they are left out of the size.
                if ((f.getModifiers() & Modifier.STATIC) == 0)
                {
                    long offset = unsafe.objectFieldOffset(f);
                    if (offset > maxOffset)
                    {
                        maxOffset = offset;
                        maxSize = offset + sizeOfField(f.getType());
                    }
                }
            }
            clazz = clazz.getSuperclass();
        }
        return maxSize;
    }

    private static int sizeOfField(@Nonnull Class<?> clazz)
    {
        if (clazz == boolean.class || clazz == byte.class)
        {
            return 1;
        } else if (clazz == short.class || clazz == char.class)
        {
            return 2;
        } else if (clazz == int.class || clazz == float.class)
        {
            return 4;
        } else if (clazz == long.class || clazz == double.class)
        {
            return 8;
        } else
        {
            // References and any other non-primitive type count as one object array slot width.
            return ARRAY_OBJECT_INDEX_SCALE;
        }

    }

}
