/*
 * Unit tests for the updater's smaller rules: error messages and details, client folder names,
 * heap limits, comparison of the JDK jar with its folder, remaining-time estimates, network
 * timeouts, sorting of download errors and the instance lock. Each test builds its own objects and
 * keeps its files under the @TempDir directory.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.base.Ticker;
import com.google.common.collect.ImmutableList;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zeroturnaround.zip.ZipUtil;

import testsupport.TestKeyStore;

class UpdaterRulesTest {

	@TempDir
	Path	directory;

	@Test
	void theErrorMessageJoinsUserMessageCodeAndDetails() {
		FatalError error = FatalError.JAR_EXTRACT;
		assertEquals("Could not extract the files of the client.", error.getUserMessage());
		// The details are trimmed, and blank or null details drop the last part. 6 is
		// JAR_EXTRACT's code.
		assertEquals(error.getUserMessage() + "\n\nError code: 6\n\nzip broken",
				ItrackClientUpdaterMain.getMessage(error, " zip broken "));
		assertEquals(error.getUserMessage() + "\n\nError code: 6", ItrackClientUpdaterMain.getMessage(error, "  "));
		assertEquals(error.getUserMessage() + "\n\nError code: 6", ItrackClientUpdaterMain.getMessage(error, null));
	}

	@Test
	void aFatalErrorCarriesItsDetailsOrItsCausesMessage() {
		RuntimeFatalError withCause = new RuntimeFatalError(FatalError.CONFIG_FILE_OPEN, new IOException("refused"));
		assertEquals("refused", withCause.getDetails());
		// The exception message uses the error code and log text, while the cause's message
		// becomes the details.
		assertEquals("Fatal error 2: " + FatalError.CONFIG_FILE_OPEN.getLog(), withCause.getMessage());
		assertEquals("/x/start.sh", new RuntimeFatalError(FatalError.START_FILE_NOT_FOUND, "/x/start.sh").getDetails());
		assertNull(new RuntimeFatalError(FatalError.PROGRAM_ARGUMENTS_COUNT).getDetails());
	}

	@Test
	void theClientFolderIsNamedAfterHostAndConfigurationFile() throws Exception {
		UpdaterConfiguration configuration = LocalUpdateServer.updaterConfiguration("http://localhost:8000/client.xml");
		assertEquals("localhost_client", configuration.getServerNameWithClientType());
		// getBaseDir is the absolute working directory, so the client folder sits directly in it.
		assertEquals(new File("localhost_client").getAbsoluteFile().toPath(), configuration.getClientLocation());
		assertEquals(new URL("http://localhost:8000/client.xml"), configuration.getFullConfigurationUrl());
		// The path keeps %20 encoded, so its base name is "my%20client" and the % becomes _. The
		// query is not part of the URL path.
		assertEquals("updates.example.org_my_20client",
				LocalUpdateServer.updaterConfiguration("https://updates.example.org/a/my%20client.xml?x=1")
						.getServerNameWithClientType());
	}

	@Test
	void theHeapLimitComesFromTheClientConfigurationWithinTheArchitecturesBounds() throws Exception {
		Path config = directory.resolve("config.xml");
		// A missing file gives null, as do a non-numeric value, a missing attribute and text that
		// is not XML.
		assertNull(MemoryConfiguration.getHeapLimitMegabytesFromConfigFile(config));
		Files.writeString(config, "<c><resourcesconfig heapLimitMB=\"1024\"/></c>");
		assertEquals(1024, MemoryConfiguration.getHeapLimitMegabytesFromConfigFile(config));
		Files.writeString(config, "<c><resourcesconfig heapLimitMB=\"lots\"/></c>");
		assertNull(MemoryConfiguration.getHeapLimitMegabytesFromConfigFile(config));
		Files.writeString(config, "<c><resourcesconfig/></c>");
		assertNull(MemoryConfiguration.getHeapLimitMegabytesFromConfigFile(config));
		Files.writeString(config, "not xml");
		assertNull(MemoryConfiguration.getHeapLimitMegabytesFromConfigFile(config));

		// With 3000 MB of RAM, a request of 2048 becomes 1500 on 64-bit and 1024 on 32-bit, and
		// 100 is raised to 256. With 32000 MB, 8192 is cut to 4096.
		RamSizeProvider ram3000 = () -> 3000;
		assertEquals(1500, ArchitectureType._64BIT.getXmxMB(2048, ram3000));
		assertEquals(1024, ArchitectureType._32BIT.getXmxMB(2048, ram3000));
		assertEquals(256, ArchitectureType._64BIT.getXmxMB(100, ram3000));
		assertEquals(4096, ArchitectureType._64BIT.getXmxMB(8192, () -> 32000));
	}

	@Test
	void theJdkFolderEqualsTheJarOnlyWhenEveryEntryMatches() throws Exception {
		File jar = directory.resolve("jdk.jar").toFile();
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(jar.toPath()))) {
			out.putNextEntry(new ZipEntry("bin/"));
			out.putNextEntry(new ZipEntry("bin/java"));
			// 100,000 zero bytes. The checks below show that one byte more or one byte fewer is a
			// mismatch.
			out.write(new byte[100_000]);
		}
		File jdk = directory.resolve("jdk").toFile();
		// The jdk folder does not exist yet, so it cannot equal the jar.
		assertFalse(new ZipDirectoryEqualsChecker(jar, jdk).isEquals());
		ZipUtil.unpack(jar, jdk);
		// A file that is not in the jar does not matter; only the jar's entries are compared.
		Files.writeString(jdk.toPath().resolve("extra.txt"), "not in the jar");
		assertTrue(new ZipDirectoryEqualsChecker(jar, jdk).isEquals());

		File java = new File(jdk, "bin/java");
		Files.write(java.toPath(), new byte[100_001]);
		assertFalse(new ZipDirectoryEqualsChecker(jar, jdk).isEquals());
		Files.write(java.toPath(), new byte[99_999]);
		assertFalse(new ZipDirectoryEqualsChecker(jar, jdk).isEquals());
		java.delete();
		// A directory in the place of a file entry also counts as a mismatch.
		java.mkdir();
		assertFalse(new ZipDirectoryEqualsChecker(jar, jdk).isEquals());
	}

	@Test
	void theRemainingTimeIsExtrapolatedAtMostEveryHalfSecond() {
		// The time is held in an array so the anonymous Ticker sees later changes. The clock
		// starts at 1 s.
		long[] nanos = { 1_000_000_000L };
		DownloadTimeRemaining remaining = new DownloadTimeRemaining(new Ticker() {
			@Override
			public long read() {
				return nanos[0];
			}
		});
		// Before start, no estimate is given.
		assertEquals("n/a", remaining.getRemainingTime(0.5f));
		remaining.start();
		// After 30 s, progress of 0.005 and progress of 1.5 both give n/a. At 0.25, the total is
		// 30 / 0.25 = 120 s, which leaves 90 s, or 01:30.
		nanos[0] += 30_000_000_000L;
		assertEquals("n/a", remaining.getRemainingTime(0.005f));
		assertEquals("n/a", remaining.getRemainingTime(1.5f));
		assertEquals("01:30", remaining.getRemainingTime(0.25f));
		// Only 0.4 s has passed since the last estimate, so that estimate is returned even though
		// progress changed.
		nanos[0] += 400_000_000L;
		assertEquals("01:30", remaining.getRemainingTime(0.5f));
		// Now 1.0 s has passed since the last estimate: 31 s elapsed at 0.5 gives a total of 62 s
		// and leaves 31 s, or 00:31.
		nanos[0] += 600_000_000L;
		assertEquals("00:31", remaining.getRemainingTime(0.5f));
	}

	@Test
	void aZscalerCertificateGetsLongerTimeouts() throws Exception {
		// TestKeyStore makes a certificate with the given subject. With it, the connect, read and
		// write timeouts all become 120,000 ms.
		NetworkSettings zscaler = new NetworkSettingsFactory(
				List.of(new TestKeyStore(directory, "CN=Zscaler Root CA, O=Zscaler Inc.").certificate()))
				.createNetworkSettings();
		assertEquals(120_000, zscaler.getConnectTimeoutMillis());
		assertEquals(120_000, zscaler.getReadTimeout());
		assertEquals(120_000, zscaler.getWriteTimeout());
		// With no certificates, the factory returns the default settings instance itself.
		assertSame(NetworkSettings.getDefault(), new NetworkSettingsFactory(ImmutableList.of()).createNetworkSettings());
	}

	@Test
	void anUntrustedHttpsServerIsAConfigurationServerError() throws Exception {
		// The client is expected to reject this server's certificate, and the failed download must
		// become CONFIG_SERVER_ERROR.
		HttpsServer server = new TestKeyStore(directory, "CN=localhost").startHttpsServer();
		try {
			URL url = new URL("https://localhost:" + server.getAddress().getPort() + "/client.xml");
			RuntimeFatalError error = assertThrows(RuntimeFatalError.class, () -> new ConfigurationXmlDownloader().download(url));
			assertEquals(FatalError.CONFIG_SERVER_ERROR, error.getError());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void failedDownloadsAreSortedIntoNetworkAndOtherErrors() {
		// An IOException caused by an InterruptedIOException, as a timeout is, and a
		// SocketException both count as network errors. A SecurityException counts as
		// UPDATE_FAILED.
		UpdateHandler handler = new UpdateHandler(LocalUpdateServer.loadingWindow(), new DownloadInfo(),
				NetworkSettings.getDefault());
		assertEquals(FatalError.DOWNLOAD_IO_ERROR, assertThrows(RuntimeFatalError.class,
				() -> handler.failed(new IOException(new InterruptedIOException("timed out")))).getError());
		assertEquals(FatalError.DOWNLOAD_IO_ERROR,
				assertThrows(RuntimeFatalError.class, () -> handler.failed(new SocketException("reset"))).getError());
		assertEquals(FatalError.UPDATE_FAILED,
				assertThrows(RuntimeFatalError.class, () -> handler.failed(new SecurityException("checksum"))).getError());
	}

	@Test
	void theInstanceLockIsHeldOnceAndCanBeTakenAgainAfterRelease() {
		// The parent directories do not exist, and checkRunning must create them together with the
		// lock file.
		Path clientDir = directory.resolve("missing/client");
		MultipleInstanceHandler handler = new MultipleInstanceHandler();
		handler.checkRunning(clientDir);
		assertTrue(Files.isRegularFile(clientDir.resolve(MultipleInstanceHandler.clientLockFileName)));
		// A second check while the same handler holds the lock throws IllegalStateException, not a
		// fatal error.
		assertThrows(IllegalStateException.class, () -> handler.checkRunning(clientDir));
		handler.releaseLock();
		// A second release does nothing harmful, and the lock can be taken again afterwards.
		handler.releaseLock();
		handler.checkRunning(clientDir);
		handler.releaseLock();
	}
}
