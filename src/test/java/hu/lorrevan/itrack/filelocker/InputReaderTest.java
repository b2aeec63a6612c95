/*
 * Checks InputReader, which reads a stream on its own thread while other threads wait, with a
 * timeout, until its text is non-empty or contains a given string. A pipe feeds it, and closing
 * the pipe's writer must end the reader's run.
 */
package hu.lorrevan.itrack.filelocker;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class InputReaderTest {

	@Test
	void waitsForATextReadOnAnotherThreadOrTimesOut() throws Exception {
		PipedOutputStream out = new PipedOutputStream();
		InputReader reader = new InputReader(new PipedInputStream(out));
		Thread thread = new Thread(reader, "input-reader");
		thread.start();

		// Nothing has been written yet, so the wait returns false after 50 ms.
		assertFalse(reader.waitForNotEmpty(50, TimeUnit.MILLISECONDS));
		// The text holds non-ASCII letters written as UTF-8, and the waitFor below must find them
		// after decoding.
		out.write("locked: árvíztűrő\n".getBytes(StandardCharsets.UTF_8));
		out.flush();
		reader.waitFor("árvíztűrő", 5, TimeUnit.SECONDS);
		assertTrue(reader.waitForNotEmpty(1, TimeUnit.SECONDS));
		// A string that was never written makes waitFor throw TimeoutException rather than return.
		assertThrows(TimeoutException.class, () -> reader.waitFor("released", 100, TimeUnit.MILLISECONDS));

		// Closing the writer ends the stream, which must let the reader's thread finish within the
		// 5 s join.
		out.close();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
