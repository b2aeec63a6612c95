/*
 * Exercises the Threads lookup helpers on a worker that blocks on a latch, so it is alive while
 * the lookups run and gone after the join.
 */
package hu.lorrevan.common.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

class ThreadsTest {

	@Test
	void threadsAreFoundByNamePrefixAndId() throws Exception {
		Threads.init();
		CountDownLatch release = new CountDownLatch(1);
		Thread worker = Threads.create("threads-test-worker", () -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		worker.start();
		try {
			// create is expected to put the new thread in the caller's thread group.
			assertSame(Thread.currentThread().getThreadGroup(), worker.getThreadGroup());
			assertEquals(List.of(worker), Threads.getThreadsWithNamePrefix("threads-test-"));
			assertSame(worker, Threads.getThreadWithId(worker.getId()));
			// Thread ids are positive, so -1 matches no thread and the lookup yields null.
			assertNull(Threads.getThreadWithId(-1));
		} finally {
			release.countDown();
			worker.join();
		}
		// After join the worker has terminated, so the prefix search finds nothing.
		assertEquals(List.of(), Threads.getThreadsWithNamePrefix("threads-test-"));
	}
}
