/*
 * Checks that a checker built for updater version 14 accepts a configuration with no
 * "minimumClientUpdaterVersion" property or with a minimum at or below 14. It rejects a higher or
 * non-numeric minimum with a RuntimeFatalError that carries UNSUPPORTED_UPDATER_VERSION.
 */
package com.lorrevan.updater.versionchecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorrevan.updater.FatalError;
import com.lorrevan.updater.RuntimeFatalError;

import org.junit.jupiter.api.Test;
import org.update4j.Configuration;

class ClientUpdaterVersionCheckerTest {

	private final ClientUpdaterVersionChecker checker = new ClientUpdaterVersionChecker(new ClientUpdaterVersion(14));

	/**
	 * Builds a configuration whose only property is the minimum version, passed as text so that
	 * non-numeric values can be tried too.
	 */
	private static Configuration demanding(String minimumVersion) {
		return Configuration.builder().property("minimumClientUpdaterVersion", minimumVersion).build();
	}

	@Test
	void aConfigurationWithoutOrWithAReachedMinimumIsCompatible() {
		checker.checkCompatibility(Configuration.builder().build());
		checker.checkCompatibility(demanding("14"));
		checker.checkCompatibility(demanding("3"));
	}

	@Test
	void aHigherOrUnreadableMinimumIsAnUnsupportedUpdater() {
		RuntimeFatalError error = assertThrows(RuntimeFatalError.class, () -> checker.checkCompatibility(demanding("15")));
		assertEquals(FatalError.UNSUPPORTED_UPDATER_VERSION, error.getError());
		// The details name both sides: the checker's own version and the version the configuration
		// demands.
		assertEquals("Updater version: 14, minimum version required: 15", error.getDetails());
		// "latest" cannot be read as a number and fails with the same error code; only the code is
		// checked here, not the details.
		assertEquals(FatalError.UNSUPPORTED_UPDATER_VERSION,
				assertThrows(RuntimeFatalError.class, () -> checker.checkCompatibility(demanding("latest"))).getError());
	}
}
