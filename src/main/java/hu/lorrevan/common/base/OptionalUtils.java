/*
 * Combines and unwraps optional and nullable values. The OptionalLong min and max overloads treat
 * an empty value as absent, so the other side wins. The merge methods apply a caller-supplied
 * operator only when both sides hold a value, and the toNonnull family replaces null with a
 * default. Non-nullable reference arguments are checked first through Preconditions2, which throws
 * a NullPointerException naming the parameter. The varargs predicates each run one stream test,
 * and anyEmpty and allEmpty are derived by negating them.
 */
package hu.lorrevan.common.base;

import static hu.lorrevan.common.base.Preconditions2.checkNotNullWithDefaultMessage;

import java.util.Arrays;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.function.BinaryOperator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class OptionalUtils {

	private OptionalUtils() {
		// private constructor prevents that somebody might slip and want to construct it
	}

	/**
	 * An empty value loses to a present one, and an empty result comes back only when both are
	 * empty. On a tie value2 is returned, so min(of(3), of(3)) gives the second instance.
	 */
	public static OptionalLong min(@Nonnull OptionalLong value1, @Nonnull OptionalLong value2) {
		checkNotNullWithDefaultMessage(value1, "value1");
		checkNotNullWithDefaultMessage(value2, "value2");

		if (!value1.isPresent()) {
			return value2;
		}
		if (!value2.isPresent()) {
			return value1;
		}
		if (value1.getAsLong() < value2.getAsLong()) {
			return value1;
		}
		return value2;
	}

	/**
	 * Nulls are checked up front, so a null third argument is reported under its own name before
	 * the nested two-argument calls run.
	 */
	public static OptionalLong min(@Nonnull OptionalLong value1, @Nonnull OptionalLong value2,
			@Nonnull OptionalLong value3) {
		checkNotNullWithDefaultMessage(value1, "value1");
		checkNotNullWithDefaultMessage(value2, "value2");
		checkNotNullWithDefaultMessage(value3, "value3");
		return min(value1, min(value2, value3));
	}

	/**
	 * Empty stays empty. Otherwise the sum uses plain long arithmetic, so of(5) plus 3 gives
	 * of(8), and of(Long.MAX_VALUE) plus 1 wraps to Long.MIN_VALUE.
	 */
	public static OptionalLong add(@Nonnull OptionalLong base, long add) {
		checkNotNullWithDefaultMessage(base, "base");

		if (!base.isPresent()) {
			return OptionalLong.empty();
		}
		return OptionalLong.of(base.getAsLong() + add);
	}

	/**
	 * Works like min: an empty value loses, and a tie returns value2.
	 */
	public static OptionalLong max(@Nonnull OptionalLong value1, @Nonnull OptionalLong value2) {
		checkNotNullWithDefaultMessage(value1, "value1");
		checkNotNullWithDefaultMessage(value2, "value2");

		if (!value1.isPresent()) {
			return value2;
		}
		if (!value2.isPresent()) {
			return value1;
		}
		if (value1.getAsLong() > value2.getAsLong()) {
			return value1;
		}
		return value2;
	}

	/**
	 * The plain long is the fallback when value1 is empty, so min(empty, 7) is 7 and min(of(4), 7)
	 * is 4.
	 */
	public static long min(@Nonnull OptionalLong value1, long value2) {
		checkNotNullWithDefaultMessage(value1, "value1");

		if (!value1.isPresent()) {
			return value2;
		}
		return Math.min(value1.getAsLong(), value2);
	}

	public static long max(@Nonnull OptionalLong value1, long value2) {
		checkNotNullWithDefaultMessage(value1, "value1");

		if (!value1.isPresent()) {
			return value2;
		}
		return Math.max(value1.getAsLong(), value2);
	}

	public static OptionalLong ofNullable(@Nullable Long l) {
		if (l == null) {
			return OptionalLong.empty();
		}
		return OptionalLong.of(l);
	}

	public static OptionalInt ofNullable(@Nullable Integer i) {
		if (i == null) {
			return OptionalInt.empty();
		}
		return OptionalInt.of(i);
	}

	/**
	 * Either null yields the other value, so two nulls give null, and mergeFunction runs only with
	 * two non-null values.
	 */
	public static <T> T nullableMerge(@Nullable T one, @Nullable T two, @Nonnull BinaryOperator<T> mergeFunction) {
		checkNotNullWithDefaultMessage(mergeFunction, "mergeFunction");
		if (one == null) {
			return two;
		}
		if (two == null) {
			return one;
		}
		return mergeFunction.apply(one, two);
	}

	public static <T> Optional<T> merge(@Nonnull Optional<T> one, @Nonnull Optional<T> two,
			@Nonnull BinaryOperator<T> mergeFunction) {
		checkNotNullWithDefaultMessage(one, "one");
		checkNotNullWithDefaultMessage(two, "two");
		checkNotNullWithDefaultMessage(mergeFunction, "mergeFunction");
		if (!one.isPresent()) {
			return two;
		}
		if (!two.isPresent()) {
			return one;
		}
		// Optional.of throws if mergeFunction returns null.
		return Optional.of(mergeFunction.apply(one.get(), two.get()));
	}

	/**
	 * defaultValue is validated only on the null branch, so a null default goes unreported while
	 * object is non-null.
	 */
	@Nonnull
	public static <T> T toNonnull(@Nullable T object, @Nonnull T defaultValue) {
		return object != null ? object
				: checkNotNullWithDefaultMessage(defaultValue, "defaultValue");
	}

	public static double toNonnull(@Nullable Double object, double defaultValue) {
		return object != null ? object.doubleValue() : defaultValue;
	}

	public static float toNonnull(@Nullable Float object, float defaultValue) {
		return object != null ? object.floatValue() : defaultValue;
	}

	public static int toNonnull(@Nullable Integer object, int defaultValue) {
		return object != null ? object.intValue() : defaultValue;
	}

	public static long toNonnull(@Nullable Long object, long defaultValue) {
		return object != null ? object.longValue() : defaultValue;
	}

	/**
	 * With no arguments, anyPresent is false and allPresent is true. That makes anyEmpty false and
	 * allEmpty true for an empty array.
	 */
	public static boolean anyPresent(@Nonnull Optional<?>... optionals) {
		checkNotNullWithDefaultMessage(optionals, "optionals");
		return Arrays.stream(optionals).anyMatch(Optional::isPresent);
	}

	public static boolean allPresent(@Nonnull Optional<?>... optionals) {
		checkNotNullWithDefaultMessage(optionals, "optionals");
		return Arrays.stream(optionals).allMatch(Optional::isPresent);
	}

	public static boolean anyEmpty(@Nonnull Optional<?>... optionals) {
		checkNotNullWithDefaultMessage(optionals, "optionals");
		return !allPresent(optionals);
	}

	public static boolean allEmpty(@Nonnull Optional<?>... optionals) {
		checkNotNullWithDefaultMessage(optionals, "optionals");
		return !anyPresent(optionals);
	}

	/**
	 * An empty optional renders as defaultValue, and a present one as decimal digits, so of(-12)
	 * gives "-12".
	 */
	public static String toString(@Nonnull OptionalLong optional, @Nonnull String defaultValue) {
		checkNotNullWithDefaultMessage(optional, "optional");
		checkNotNullWithDefaultMessage(defaultValue, "defaultValue");
		if (!optional.isPresent()) {
			return defaultValue;
		}
		return Long.toString(optional.getAsLong());
	}
}
