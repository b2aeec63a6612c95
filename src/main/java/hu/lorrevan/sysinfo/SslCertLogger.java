package hu.lorrevan.sysinfo;

import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EN: This class logs the Server Certificates from the given URL secured connection.
 *
 * HU: Ez az osztály napolja a SSL szerver tanusitványokat egy megadott webcímről kiválasztva.
 *
 */
public class SslCertLogger {

	private static final Logger logger = LoggerFactory.getLogger(SslCertLogger.class);

	private static final int SOCKET_TIMEOUT_MS = 10_000;

	public SslCertLogger() {
	}

	/**
	 * EN: This method logs the Server Certificates from the given URL TLS connection.
	 *
	 * HU: Ez a metódus a megadott weboldal tanúsítványát logolja ki.
	 *
	 * @param configurationUrl the URL we would like to connect to.
	 * @throws Exception
	 */
	public void log(@Nonnull String configurationUrl) throws Exception {
		URL url = new URL(Objects.requireNonNull(configurationUrl, "configurationUrl can not be null"));
		URLConnection connection = url.openConnection();
		if (!(connection instanceof HttpsURLConnection)) {
			Class<? extends URLConnection> connectionClass;
			if (connection == null) { // NOSONAR short variable connection
				connectionClass = null;
			} else {
				connectionClass = connection.getClass();
			}
			String errorMessage = "Not an HTTPS connection: " + connectionClass + ", " + connection;
			throw new SSLPeerUnverifiedException(errorMessage);
		}
		HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
		setAcceptAllHostnameVerifier(httpsConnection);
		setAcceptAllTrustManager(httpsConnection);
		httpsConnection.setConnectTimeout(SOCKET_TIMEOUT_MS);
		httpsConnection.setReadTimeout(SOCKET_TIMEOUT_MS);
		httpsConnection.getResponseCode(); // NOSONAR responseCode is not used
		Certificate[] certificates = httpsConnection.getServerCertificates();
		if (certificates == null || certificates.length == 0) {
			throw new SSLPeerUnverifiedException("No certificates found");
		}
		logger.info("====   SERVER CERTIFICATES   ====");
		for (int i = 0; i < certificates.length; i++) {
			X509Certificate certificate = (X509Certificate) certificates[i];
			logger.info("====   Certificate: #{}   ====", i);
			logger.info("\t[{}]", certificate.toString());
		}
	}

	private void setAcceptAllHostnameVerifier(HttpsURLConnection httpsConnection) {
		final HostnameVerifier allHostsValid = new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			};
		};
		httpsConnection.setHostnameVerifier(allHostsValid);
	}

	private void setAcceptAllTrustManager(HttpsURLConnection httpsConnection) // NOSONAR TrustManager
			throws NoSuchAlgorithmException, KeyManagementException {

		// Create a trust manager that does not validate certificate chains
		TrustManager trustManager = new X509TrustManager() {

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			@Override
			public void checkClientTrusted(X509Certificate[] certs, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] certs, String authType) {
			}
		};

		// Install the all-trusting trust manager
		SSLContext sslContext = SSLContext.getInstance("SSL"); // NOSONAR SSL
		sslContext.init(null, new TrustManager[] { trustManager }, null);
		// Create an ssl socket factory with our all-trusting manager
		SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
		httpsConnection.setSSLSocketFactory(sslSocketFactory);
	}

}
