/*
 * Argument and state guards that return their input on success, so they can be used inline in
 * assignments and returns. Each kind of failure maps to its own exception: NullPointerException
 * for null arguments, IllegalArgumentException for blank or negative values and bad ports,
 * IllegalStateException for null returns or unset state, and ClassCastException for type
 * mismatches. The default messages join the supplied name with a fixed suffix.
 */
package hu.lorrevan.common.base;

import static com.google.common.base.Preconditions.checkArgument;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public class Preconditions2 {

	private Preconditions2() {
		// private constructor prevents that somebody might slip and want to construct it
	}

	/**
	 * Blank means null, empty or whitespace only, as commons-lang isNotBlank defines it. Guava
	 * checkArgument then throws an IllegalArgumentException carrying errorMessage.
	 */
	public static String checkNotBlank(String inputString, Object errorMessage) {
		checkArgument(org.apache.commons.lang3.StringUtils.isNotBlank(inputString), errorMessage);
		return inputString;
	}

	public static String checkNotBlank(String inputString, @Nullable String errorMessageTemplate,
			@Nullable Object... errorMessageArgs) {
		checkArgument(org.apache.commons.lang3.StringUtils.isNotBlank(inputString), errorMessageTemplate,
				errorMessageArgs);
		return inputString;
	}

	/**
	 * Accepts 1 to 65535, so both 0 and 65536 are rejected.
	 */
	public static int checkPort(int port) {
		checkArgument(0 < port && port < 65536, "invalid port number: %s", port);
		return port;
	}

	@Nonnull
	public static <T> T checkNotNullWithDefaultMessage(T reference, String referenceName) {
		if (reference == null) {
			throw new NullPointerException(referenceName + " cannot be null");
		}

		return reference;
	}

	@Nonnull
	public static String checkNotBlankWithDefaultMessage(String inputString,
			@Nullable String inputStringName) {
		if (StringUtils.isBlank(inputString)) {
			throw new IllegalArgumentException(inputStringName + " cannot be blank");
		}
		return inputString;
	}

	@Nonnull
	public static <T> T checkNotNullReturned(T reference, @Nonnull String returnName) {
		if (reference == null) {
			throw new IllegalStateException(
					"Returned invalid null value for " + returnName);
		}

		return reference;
	}

	@Nonnull
	public static <T> T checkTypeWithDefaultMessage(@Nullable Object object, @Nonnull Class<T> clazz) {
		// isInstance is false for null, so a null object fails here even though the parameter is
		// nullable.
		if (!clazz.isInstance(object)) {
			throw new ClassCastException(
					object + " is not instance of " + clazz.getName());
		}
		return clazz.cast(object);
	}

	public static double checkNotNegativeWithDefaultMessage(double value, @Nonnull String argumentName) {
		// argumentName is checked first, so a blank name throws before value is examined.
		checkNotBlankWithDefaultMessage(argumentName, "argumentName");
		// Only strictly negative values fail. Zero passes, and so does NaN, because NaN < 0 is
		// false.
		if (value < 0) {
			throw new IllegalArgumentException(
					argumentName + " cannot be negative");
		}
		return value;
	}

	@Nonnull
	public static <T> T checkSetWithDefaultMessage(@Nullable T reference, @Nonnull String referenceName) {
		if (reference == null) {
			throw new IllegalStateException(referenceName + " must be set");
		}
		return reference;
	}

	public static <T> void checkNotNullWithDefaultMessageNonReturned(T reference, @Nonnull String referenceName) {
		// referenceName must be non-blank before the reference itself is tested.
		checkNotBlankWithDefaultMessage(referenceName, "referenceName");

		if (reference == null) {
			throw new NullPointerException(referenceName + " cannot be null");
		}
	}
}
