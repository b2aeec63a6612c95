/*
 * Checks an uncaught-exception handler that counts Errors and Exceptions separately and skips one
 * known AWT ClassCastException message. Also checks a static entry point that reaches the handler
 * only when it is the thread default.
 */
package com.utils.xreport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UncaughtExceptionLoggerTest {

	@Test
	void errorsAndExceptionsAreCountedApartAndTheKnownAwtCastIsIgnored() throws Exception {
		UncaughtExceptionLogger handler = new UncaughtExceptionLogger();
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		thread.setUncaughtExceptionHandler(handler);
		thread.start();
		// join waits until the thread's exception has gone through the handler before the counts
		// are read.
		thread.join();
		handler.uncaughtException(thread, new OutOfMemoryError("test"));
		handler.uncaughtException(thread, new ClassCastException(
				"sun.awt.image.BufImgSurfaceData cannot be cast to sun.java2d.xr.XRSurfaceData"));
		handler.uncaughtException(thread, new ClassCastException("other"));
		// The thread's IllegalStateException and the "other" cast count as exceptions, while the
		// AWT cast message is skipped. The OutOfMemoryError counts as the single error.
		assertEquals(2, handler.getExceptionCounter());
		assertEquals(1, handler.getErrorCounter());

		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		try {
			// With no default handler set, handleUncaughtException does not reach this handler.
			// The previous default is restored in finally.
			Thread.setDefaultUncaughtExceptionHandler(null);
			UncaughtExceptionLogger.handleUncaughtException(new RuntimeException("not counted"));
			assertEquals(2, handler.getExceptionCounter());
			Thread.setDefaultUncaughtExceptionHandler(handler);
			UncaughtExceptionLogger.handleUncaughtException(new RuntimeException("counted"));
			assertEquals(3, handler.getExceptionCounter());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
