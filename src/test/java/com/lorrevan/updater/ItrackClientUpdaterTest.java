/*
 * Runs the updater end to end against LocalUpdateServer: download, JDK extraction and start of a
 * fake client whose java writes its arguments to java-args.txt. It also checks that each broken
 * setup ends in its own FatalError. One server serves all tests, and each test publishes under its
 * own configuration name, which gives it its own client folder. The runs need a POSIX shell, and
 * the lock test also needs python3.
 */
package com.lorrevan.updater;

import static com.lorrevan.updater.LocalUpdateServer.runUpdater;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ItrackClientUpdaterTest {

	private static LocalUpdateServer server;

	@BeforeAll
	static void startServer() throws Exception {
		server = new LocalUpdateServer();
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.close();
	}

	/**
	 * Returns the code of the RuntimeFatalError the run must throw; any other outcome fails the
	 * test.
	 */
	private static FatalError errorOf(Executable executable) {
		return assertThrows(RuntimeFatalError.class, executable).getError();
	}

	/**
	 * Waiting for exit code 0 makes sure the fake java has finished writing java-args.txt before
	 * it is read.
	 */
	private static String clientArguments(ClientProcess client, Path clientLocation) throws Exception {
		assertEquals(0, client.getProcess().waitFor());
		return Files.readString(clientLocation.resolve("java-args.txt")).trim();
	}

	@Test
	void updatesExtractsAndStartsTheClientThenASecondRunDownloadsNothing() throws Exception {
		Path clientLocation = server.publishClient("client.xml", true, Map.of());
		// The counter is shared by all tests on this server, so only the difference from here is
		// checked.
		int fileRequestsBefore = server.fileRequests.get();

		// No client config.xml exists yet, so the heap limit is the default one. Exactly two file
		// requests are expected: the starter and the JDK jar.
		assertEquals("-Xmx512m", clientArguments(runUpdater(server.url("client.xml")), clientLocation));
		assertTrue(Files.isRegularFile(clientLocation.resolve("jdk/bin/java")));
		assertEquals(fileRequestsBefore + 2, server.fileRequests.get());

		// The second run must pass the new heap limit through. The unchanged request count shows
		// that files already in place are not downloaded again.
		Files.writeString(clientLocation.resolve("config.xml"), "<client><resourcesconfig heapLimitMB=\"1024\"/></client>");
		assertEquals("-Xmx1024m", clientArguments(runUpdater(server.url("client.xml")), clientLocation));
		assertEquals(fileRequestsBefore + 2, server.fileRequests.get());
	}

	@Test
	void aConfigurationDemandingANewerUpdaterChangesNoFile() throws Exception {
		// The version check fails before any file is fetched, so the starter never appears in the
		// client folder.
		Path clientLocation = server.publishClient("newer.xml", true, Map.of("minimumClientUpdaterVersion", "15"));

		assertEquals(FatalError.UNSUPPORTED_UPDATER_VERSION, errorOf(() -> runUpdater(server.url("newer.xml"))));
		assertFalse(Files.exists(clientLocation.resolve("itrack-client.sh")));
	}

	@Test
	void aStarterMissingFromTheFilesCannotBeStarted() throws Exception {
		// Only the JDK jar is published, so update succeeds and the failure comes when the starter
		// is looked for.
		server.publishClient("nostarter.xml", false, Map.of());

		assertEquals(FatalError.START_FILE_NOT_FOUND, errorOf(() -> runUpdater(server.url("nostarter.xml"))));
	}

	@Test
	void configurationsThatCannotBeHadEndInTheirErrors() throws Exception {
		// LocalUpdateServer answers 200 for both of these, so an empty body and truncated XML must
		// fail just as the 404 for missing.xml does.
		server.write("empty.xml", "");
		server.write("broken.xml", "<configuration><files>");

		// Text that is not a URL fails while the URL is parsed. On localhost port 1 the connection
		// is expected to be refused, which is reported as CONFIG_FILE_OPEN and not as a server
		// error.
		assertEquals(FatalError.CONFIG_URL_INVALID, errorOf(() -> runUpdater("not a url")));
		assertEquals(FatalError.CONFIG_SERVER_ERROR, errorOf(() -> runUpdater(server.url("missing.xml"))));
		assertEquals(FatalError.CONFIG_SERVER_ERROR, errorOf(() -> runUpdater(server.url("empty.xml"))));
		assertEquals(FatalError.CONFIG_SERVER_ERROR, errorOf(() -> runUpdater(server.url("broken.xml"))));
		assertEquals(FatalError.CONFIG_FILE_OPEN, errorOf(() -> runUpdater("http://localhost:1/client.xml")));
	}

	@Test
	void aClientFolderThatCannotBeWrittenFailsTheWriteTest() throws Exception {
		Path clientLocation = server.publishClient("readonly.xml", true, Map.of());
		// A directory in the place of the probe file fails the write even for root.
		Files.createDirectories(clientLocation.resolve("write-test/blocker"));

		assertEquals(FatalError.WRITE_TEST_FAILED, errorOf(() -> runUpdater(server.url("readonly.xml"))));
	}

	@Test
	void aLockHeldByAnotherProcessStopsTheUpdater() throws Exception {
		// A separate process holds the lock, so the updater meets it the way it would meet another
		// running instance.
		Path clientLocation = server.publishClient("locked.xml", true, Map.of());
		Files.createDirectories(clientLocation);
		Process locker = new ProcessBuilder("python3", "-c", "import fcntl, sys, time\n"
				+ "f = open(sys.argv[1], 'w'); fcntl.lockf(f, fcntl.LOCK_EX); print('locked', flush=True); time.sleep(60)",
				clientLocation.resolve(MultipleInstanceHandler.clientLockFileName).toString()).start();
		try {
			// The child prints "locked" only after it gets the lock, so reading this line makes
			// the updater run only once the lock is held.
			assertEquals("locked", new BufferedReader(new InputStreamReader(locker.getInputStream())).readLine());

			assertEquals(FatalError.NO_MULTIPLE_INSTANCES, errorOf(() -> runUpdater(server.url("locked.xml"))));
		} finally {
			// Ending the child releases its lock; the finally block does this even when an
			// assertion fails.
			locker.destroy();
		}
	}
}
