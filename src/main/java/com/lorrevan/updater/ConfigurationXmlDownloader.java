/*
 * Downloads an update4j configuration over HTTP with OkHttp and returns it parsed, together with
 * the server's TLS certificates. The body is peeked up to 1 MB, rejected when blank or longer than
 * 30% of that limit, then parsed. Non-2xx responses, bad bodies and IOExceptions caused by EOF,
 * SSL or SAX problems become CONFIG_SERVER_ERROR; any other IOException becomes CONFIG_FILE_OPEN.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.net.ssl.SSLException;

import okhttp3.Handshake;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.update4j.Configuration;
import org.xml.sax.SAXException;

public class ConfigurationXmlDownloader {
	private static final Logger logger = LoggerFactory.getLogger(ConfigurationXmlDownloader.class);

	/**
	 * Only the timeouts come from these defaults; the settings for file downloads are built later
	 * from the returned certificates.
	 */
	private final NetworkSettings networkSettings = NetworkSettings.getDefault();

	public ConfigurationDownloadResult download(@Nonnull URL url) {
		Preconditions.checkNotNull(url, "url cannot be null");

		logger.info("Download config file: {}", url);

		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(networkSettings.getConnectTimeoutMillis(), TimeUnit.MILLISECONDS)
				.writeTimeout(networkSettings.getWriteTimeout(), TimeUnit.MILLISECONDS)
				.readTimeout(networkSettings.getReadTimeout(), TimeUnit.MILLISECONDS).build();

		Request request = new Request.Builder().url(url).build();
		try (Response response = client.newCall(request).execute()) {
			logger.info("Response: {}", response);
			// isSuccessful is true only for codes 200 to 299; any other status counts as a server
			// error.
			if (!response.isSuccessful()) {
				Exception cause = new Exception("Configuration download error: " + response);
				throw new RuntimeFatalError(FatalError.CONFIG_SERVER_ERROR, cause);
			}
			long limitBytes = 1 * FileUtils.ONE_MB;
			String body = toLimitedString(response, limitBytes);
			if (StringUtils.isBlank(body)) {
				Exception cause = new Exception("Configuration download error, empty body: " + response);
				throw new RuntimeFatalError(FatalError.CONFIG_SERVER_ERROR, cause);
			}
			// Counts chars, not bytes: 0.3 * 1,048,576 allows 314,572 characters, so an ASCII body
			// cut off at the 1 MB peek limit is rejected instead of parsed truncated.
			long maximumBodyLength = (long) (0.3 * limitBytes);
			if (body.length() > maximumBodyLength) {
				Exception cause = new Exception("Configuration download error, too long body: " + response);
				throw new RuntimeFatalError(FatalError.CONFIG_SERVER_ERROR, cause);
			}

			Configuration configuration = createConfiguration(body);
			ImmutableList<Certificate> peerCertificates = getCertificates(response);
			return new ConfigurationDownloadResult(configuration, peerCertificates);
		} catch (IOException e) {
			handleAsConfigServerErrorIfType(e, EOFException.class);
			handleAsConfigServerErrorIfType(e, SSLException.class);
			handleAsConfigServerErrorIfType(e, SAXException.class);
			throw new RuntimeFatalError(FatalError.CONFIG_FILE_OPEN, e);
		}
	}

	/**
	 * Returns normally when clazz does not appear in the cause chain, letting the caller test the
	 * next type.
	 */
	private <T extends Throwable> void handleAsConfigServerErrorIfType(Exception exception, Class<T> clazz) {
		boolean found = ExceptionUtils.indexOfType(exception, clazz) >= 0;
		if (found) {
			throw new RuntimeFatalError(FatalError.CONFIG_SERVER_ERROR, exception);
		}
	}

	@Nonnull
	private Configuration createConfiguration(String body) throws IOException {
		Reader bodyReader = new StringReader(body);
		return Configuration.read(bodyReader);
	}

	@Nonnull
	private String toLimitedString(Response response, long limitBytes) throws IOException {
		// Reads at most limitBytes of the body
		ResponseBody responseBody = response.peekBody(limitBytes);
		// peekBody copies at most limitBytes without consuming the body; the response is still
		// closed by the caller's try-with-resources.
		return toString(responseBody);
	}

	@Nonnull
	private String toString(ResponseBody responseBody) throws IOException {
		Reader bodyReader = responseBody.charStream();
		StringWriter stringWriter = new StringWriter();
		bodyReader.transferTo(stringWriter);
		return stringWriter.toString();
	}

	private ImmutableList<Certificate> getCertificates(Response response) {
		Handshake handshake = response.handshake();
		// Plain HTTP has no handshake, so an empty list is returned and later settings get no
		// certificates.
		if (handshake == null) {
			// Not an HTTPS connection
			logger.warn("No handshake information while the connection should be HTTPS");
			return ImmutableList.of();
		}
		List<Certificate> peerCertificates = handshake.peerCertificates();
		Preconditions.checkNotNull(peerCertificates, "peerCertificates cannot be null");
		return ImmutableList.copyOf(peerCertificates);
	}
}
