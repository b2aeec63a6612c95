package hu.lorrevan.common.exception;

import com.google.common.base.Preconditions;

import hu.lorrevan.common.base.Preconditions2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public class ExceptionUtils {
    private ExceptionUtils() { }

    /**
     * Returns an exception with the given error message and the given stack trace.
     * @param stackTrace Can be null to create an empty stack trace
     */
    public static Exception createExceptionWithStackTrace(String message, StackTraceElement[] stackTrace) {
        // Always an IllegalStateException, whatever the message.
        Exception exception = new IllegalStateException(message);
        // Throwable.setStackTrace rejects a null array, so a null trace becomes an empty one;
        // without the call the exception would keep the trace of this factory method.
        if (stackTrace == null) {
            exception.setStackTrace(new StackTraceElement[0]);
        } else {
            exception.setStackTrace(stackTrace);
        }
        return exception;
    }

    /**
     * Only to check if exceptions contain some lower level exception (cause)
     * @param predicate Must not be null
     * @return true, if an exception cause matches the supplied predicate
     */
    public static boolean anyCauseMatches(Throwable throwable, @Nonnull Predicate<Throwable> predicate) {
        Preconditions.checkNotNull(predicate, "predicate can't be null");
        // The chain is walked from the given throwable itself, so a top-level match counts; a null
        // throwable yields false.
        Throwable cause = throwable;
        while (cause != null) {
            boolean matches = predicate.test(cause);
            if (matches) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Returns the first throwable in the chain, starting with the given one, whose class equals or
     * extends expectedClass, or null when none does.
     */
    public static <T extends Throwable> T findFirstCauseWithClass(Throwable throwable, @Nonnull Class<T> expectedClass) {
        Preconditions2.checkNotNullWithDefaultMessage(expectedClass, "expectedClass");
        Throwable cause = throwable;
        while (cause != null) {
            if (expectedClass.isAssignableFrom(cause.getClass())) {
                return expectedClass.cast(cause);
            }
            cause = cause.getCause();
        }
        return null;
    }

    /**
     * Only to check if exceptions contain some lower level exception (cause)
     * @param clazz Can be null
     * @return true, if an exception cause matches the supplied class AND message
     */
    public static boolean containsCauseWithMessage(Throwable throwable, Class<? extends Throwable> clazz, @Nullable String message) {
        return anyCauseMatches(throwable, t -> {
            if (t == null) {
                return false;
            }
            // Only the exact class counts, so subclasses never match; a null clazz matches
            // nothing.
            if (t.getClass() != clazz) {
                return false;
            }
            // StringUtils.equals treats two nulls as equal, so a null message matches only a cause
            // whose message is null.
            return StringUtils.equals(t.getMessage(), message);
        });
    }

    /**
     * Returns true, if an exception cause has exactly the supplied class and its message contains the supplied text.
     */
    public static boolean containsCauseWithPartialMessage(Throwable throwable, Class<? extends Throwable> clazz, @Nullable String message) {
        return anyCauseMatches(throwable, t -> {
            if (t == null) {
                return false;
            }
            if (t.getClass() != clazz) {
                return false;
            }
            // StringUtils.contains is false when either side is null, so a null message never
            // matches.
            return StringUtils.contains(t.getMessage(), message);
        });
    }

    /**
     * Only to check, if exceptions contain some lower level exception (cause)
     */
    public static boolean containsCause(Throwable throwable, Class<? extends Throwable> clazz) {
        return anyCauseMatches(throwable, t -> {
            if (t == null) {
                return false;
            }
            if (t.getClass() != clazz) {
                return false;
            }
            return true;
        });
    }

    /**
     * More lenient way than {@link #containsCause(Throwable, Class)}, it returns true, if any exception class is
     * a subclass of the specified class.
     */
    public static boolean containsCauseWithSuperClass(@Nonnull Throwable throwable, @Nonnull Class<? extends Throwable> clazz) {
        Preconditions2.checkNotNullWithDefaultMessage(throwable, "throwable");
        Preconditions2.checkNotNullWithDefaultMessage(clazz, "clazz");
        return anyCauseMatches(throwable, t -> {
            if (t == null) {
                return false;
            }
            if (!clazz.isAssignableFrom(t.getClass())) {
                return false;
            }
            return true;
        });
    }

    /**
     * Converts the stacktrace of the Exception to a String using a {@link StringWriter}.
     * @param e Must not be null
     * @return The StackTrace of the Exception as a String
     */
    public static String stackTraceToString(Exception e) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        // A null exception fails here with a NullPointerException.
        e.printStackTrace(pw);
        final String sStackTrace = sw.toString(); // stack trace as a string
        return sStackTrace;
    }
}
