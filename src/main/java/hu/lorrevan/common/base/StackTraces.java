/*
 * Rebuilds a throwable's stack trace from text lines in the form "pkg.Cls.method(File.java:42)".
 * fillStackTrace maps each line through parseStackTraceElement and installs the resulting array. A
 * null or empty list leaves the throwable's trace unchanged.
 */
package hu.lorrevan.common.base;

import static hu.lorrevan.common.base.Preconditions2.checkNotNullWithDefaultMessage;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public class StackTraces {

	private StackTraces() {
		// private constructor prevents that somebody might slip and want to construct it
	}

	public static void fillStackTrace(@Nonnull Throwable throwable, @Nullable List<String> stackTrace) {
		checkNotNullWithDefaultMessage(throwable, "throwable");

		if ((stackTrace == null) || stackTrace.isEmpty()) {
			return;
		}

		StackTraceElement[] array = stackTrace.stream().map(StackTraces::parseStackTraceElement)
				.toArray(StackTraceElement[]::new);

		throwable.setStackTrace(array);
	}

	private static StackTraceElement parseStackTraceElement(String stackTraceString) {
		// split treats each of '(', ')' and ':' as a separator and merges adjacent ones, so
		// "a.B.run(B.java:7)" gives ["a.B.run", "B.java", "7"].
		String[] fields = StringUtils.split(stackTraceString, "():");

		final String classAndMethod = fields[0];
		final String declaringClass;
		final String methodName;
		// Splitting at the last dot turns "a.B.run" into class "a.B" and method "run".
		int index = classAndMethod.lastIndexOf('.');
		if (index > 0) {
			declaringClass = classAndMethod.substring(0, index);
			methodName = classAndMethod.substring(index + 1);
		} else {
			declaringClass = classAndMethod;
			methodName = "?";
		}
		final String fileName = fields[1];
		final int lineNumber;
		switch (fileName) {
			case "Native Method":
				// -2 is the StackTraceElement marker for a native method, and -1 below marks an
				// unknown line.
				lineNumber = -2;
				break;
			default:
				if (fields.length > 2) {
					lineNumber = Integer.parseInt(fields[2]);
					break;
				}
				lineNumber = -1;
		}

		return new StackTraceElement(declaringClass, methodName, fileName, lineNumber);
	}
}
