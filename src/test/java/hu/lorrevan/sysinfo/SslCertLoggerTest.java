/*
 * Checks SslCertLogger against a plain HTTP URL and a local HTTPS server built by TestKeyStore.
 * The logged text is captured by a Logback ListAppender attached to SslCertLogger's logger.
 */
package hu.lorrevan.sysinfo;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Path;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import testsupport.TestKeyStore;

class SslCertLoggerTest {

	@Test
	void aPlainHttpUrlIsRefused() {
		// An http URL gives no TLS peer, and log is expected to report that as
		// SSLPeerUnverifiedException.
		assertThrows(SSLPeerUnverifiedException.class, () -> new SslCertLogger().log("http://localhost:1/client.xml"));
	}

	@Test
	void theHttpsServersCertificatesAreLogged(@TempDir Path directory) throws Exception {
		HttpsServer server = new TestKeyStore(directory, "CN=cert-logger-test, O=Tests").startHttpsServer();
		ListAppender<ILoggingEvent> appender = new ListAppender<>();
		// A Logback appender records events only after it has been started.
		appender.start();
		// The cast holds only while Logback is the SLF4J binding.
		Logger logger = (Logger) LoggerFactory.getLogger(SslCertLogger.class);
		logger.addAppender(appender);
		try {
			new SslCertLogger().log("https://localhost:" + server.getAddress().getPort() + "/");
			// The formatted messages are joined so each check can search every logged line at
			// once.
			String logged = String.join("\n", appender.list.stream().map(ILoggingEvent::getFormattedMessage).toList());
			assertTrue(logged.contains("Certificate: #0"));
			// The subject passed to TestKeyStore must appear in the log.
			assertTrue(logged.contains("CN=cert-logger-test, O=Tests"));
		} finally {
			// Detaching the appender and stopping the server keep the capture and the bound port
			// from outliving the test.
			logger.detachAppender(appender);
			server.stop(0);
		}
	}
}
