/*
 * Collects text from an InputStream on its own thread and lets other threads block until a given
 * text, or any text, has arrived. run() decodes the stream as UTF-8 one char at a time and appends
 * each char to a shared buffer under a Guava Monitor. waitFor and waitForNotEmpty enter the same
 * monitor and wait on guards that inspect the buffer. The buffer is never cleared, so text read
 * before a wait also counts.
 */
package hu.lorrevan.itrack.filelocker;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.Monitor;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputReader implements Runnable {

	@Nonnull
	private final InputStreamReader inputStreamReader;

	@GuardedBy("monitor")
	private final StringBuilder result = new StringBuilder();

	private final Monitor monitor = new Monitor();

	private static final Logger logger = LoggerFactory.getLogger(InputReader.class);

	public InputReader(@Nonnull InputStream inputStream) {
		Preconditions.checkNotNull(inputStream, "inputStream cannot be null");
		this.inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
	}

	@Override
	public void run() {
		try {
			// read returns one UTF-16 unit, or -1 at end of stream. The loop stops only at end of
			// stream or on an exception.
			for (int data; (data = inputStreamReader.read()) >= 0; ) {
				monitor.enter();
				try {
					// Leaving the monitor after each append lets it re-check the guards of any
					// waiting threads.
					result.append((char) data);
				} finally {
					monitor.leave();
				}
			}
		} catch (Throwable t) {
			// Errors are only logged, and waiting threads keep waiting until their timeout.
			logger.error("InputReader error, reading stopped: {}", t.getMessage(), t);
		}
	}

	public void waitFor(@Nonnull String expected, long timeout, @Nonnull TimeUnit unit) throws InterruptedException, TimeoutException {
		logger.info("waitFor: '{}'", expected);
		Preconditions.checkNotNull(expected, "expected cannot be null");
		Preconditions.checkNotNull(unit, "unit cannot be null");
		Monitor.Guard contains = new Monitor.Guard(monitor) {
			@Override
			public boolean isSatisfied() {
				return contains(expected);
			}
		};
		monitor.enter();
		try {
			boolean satisfied = monitor.waitFor(contains, timeout, unit);
			if (!satisfied) {
				// The message includes the whole buffer read so far.
				throw new TimeoutException("Timeout waiting for '" + expected + "' in '" + result + "'");
			}
		} finally {
			monitor.leave();
		}
		logger.info("waitFor: '{}' done", expected);
	}

	@GuardedBy("monitor")
	private boolean contains(String expected) {
		return result.indexOf(expected) != -1;
	}

	public boolean waitForNotEmpty(long timeout, @Nonnull TimeUnit unit) throws InterruptedException {
		Monitor.Guard notEmpty = new Monitor.Guard(monitor) {
			@Override
			public boolean isSatisfied() {
				return result.length() > 0;
			}
		};
		logger.info("waitForNotEmpty...");
		// This local shadows the buffer field. It is declared after the guard so that result
		// inside isSatisfied still refers to the field.
		boolean result;
		monitor.enter();
		try {
			result = monitor.waitFor(notEmpty, timeout, unit);
		} finally {
			monitor.leave();
		}
		logger.info("waitForNotEmpty done, notEmpty: {}", result);
		return result;
	}

}
