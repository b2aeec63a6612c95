/*
 * Reads the minimum updater version that a downloaded update4j configuration demands and stops the
 * updater with a fatal error when it cannot run that configuration. The running updater's version
 * is fixed once, at construction. checkCompatibility is then called with a configuration, and it
 * either returns quietly or throws RuntimeFatalError.
 */
package com.lorrevan.updater.versionchecker;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;
import com.lorrevan.updater.FatalError;
import com.lorrevan.updater.RuntimeFatalError;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.update4j.Configuration;

/**
 * A configuration may demand a newer updater with the property minimumClientUpdaterVersion.
 * Without it the configuration is compatible.
 */
public class ClientUpdaterVersionChecker {

	private static final Logger			logger				= LoggerFactory.getLogger(ClientUpdaterVersionChecker.class);

	/**
	 * The server's configuration must use this exact property name; the tests publish it with the
	 * value "15".
	 */
	static final String					MINIMUM_VERSION_KEY	= "minimumClientUpdaterVersion";

	@Nonnull
	private final ClientUpdaterVersion	clientUpdaterVersion;

	public ClientUpdaterVersionChecker(@Nonnull ClientUpdaterVersion clientUpdaterVersion) {
		this.clientUpdaterVersion = Preconditions.checkNotNull(clientUpdaterVersion, "clientUpdaterVersion cannot be null");
	}

	/**
	 * Throws UNSUPPORTED_UPDATER_VERSION when the minimum is above this updater's version or is not
	 * a number.
	 */
	public void checkCompatibility(@Nonnull Configuration configuration) {
		Preconditions.checkNotNull(configuration, "configuration cannot be null");
		// A null here means the configuration sets no minimum, so the check below passes.
		String minimumVersion = configuration.getResolvedProperty(MINIMUM_VERSION_KEY);
		// Logged before the null check, so the log holds both values even when no minimum is set.
		logger.info("Updater version: {}, minimum version required: {}", clientUpdaterVersion.asInt(), minimumVersion);
		if (minimumVersion == null) {
			return;
		}
		// Trimming lets " 12 " parse. Ints.tryParse gives null instead of throwing for text like
		// "12a" or a number beyond int range, and such text then fails below.
		Integer minimum = Ints.tryParse(minimumVersion.trim());
		// An equal version passes: a minimum of 12 with version 12 returns, while 13 throws. The
		// details keep the raw, untrimmed text.
		if (minimum == null || minimum > clientUpdaterVersion.asInt()) {
			throw new RuntimeFatalError(FatalError.UNSUPPORTED_UPDATER_VERSION, "Updater version: "
					+ clientUpdaterVersion.asInt() + ", minimum version required: " + minimumVersion);
		}
	}
}
