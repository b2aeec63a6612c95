/*
 * Runs the JDK's keytool to write a PKCS12 file into the given directory, loads it into keyStore
 * and serves it over HTTPS on the loopback address. Both certificate and startHttpsServer read
 * keyStore, so they rely on the constructor having finished. One password protects both the store
 * file and the key entry.
 */
package testsupport;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A key store with one self-signed key pair made by the JDK's keytool, and an HTTPS server on
 * localhost that presents it.
 */
public final class TestKeyStore {

	/**
	 * keytool gives a PKCS12 key entry the store password, so this one value serves for loading
	 * the store and for initialising the key managers.
	 */
	private static final char[]	PASSWORD	= "changeit".toCharArray();

	public final KeyStore		keyStore;

	public TestKeyStore(Path directory, String distinguishedName) throws Exception {
		Path file = directory.resolve("test.p12");
		// keytool is taken from the running JDK's java.home, so no PATH lookup is needed;
		// -validity counts days, so the certificate is valid for two.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "test", "-keyalg", "RSA", "-dname", distinguishedName, "-validity", "2",
				"-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", new String(PASSWORD))
				.redirectErrorStream(true).start();
		// waitFor blocks until keytool exits, and a non-zero exit code aborts with keytool's
		// merged output as the message.
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException(new String(keytool.getInputStream().readAllBytes()));
		}
		keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(file)) {
			keyStore.load(in, PASSWORD);
		}
	}

	public X509Certificate certificate() throws Exception {
		// Returns the entry under the "test" alias given to keytool, or null if there is none.
		return (X509Certificate) keyStore.getCertificate("test");
	}

	/**
	 * Answers every request with 200 and the body "ok".
	 */
	public HttpsServer startHttpsServer() throws Exception {
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, PASSWORD);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Only key managers are supplied; null trust managers and a null random source fall back
		// to the defaults.
		sslContext.init(keyManagers.getKeyManagers(), null, null);
		// Port 0 lets the system choose a free port, which callers read through getAddress; a
		// backlog of 0 uses the system default.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext("/", exchange -> {
			// The declared length of 2 matches the two bytes of "ok".
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		return server;
	}
}
