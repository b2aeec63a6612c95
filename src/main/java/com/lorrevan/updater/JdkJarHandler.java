/*
 * Resolves the platform-specific JDK jar inside the client directory. It builds the name from the
 * operating system family and the architecture's bit count in the form <os>-x<bits>.jar, so
 * Windows with 64 bits gives windows-x64.jar.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;

import java.io.File;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdkJarHandler {

	private static final Logger	logger	= LoggerFactory.getLogger(JdkJarHandler.class);

	public File getOsJdkJarFile(@Nonnull File itrackClientDirectory, @Nonnull ArchitectureType architectureType) {
		Preconditions.checkNotNull(itrackClientDirectory, "itrackClientDirectory cannot be null");

		String operatingSystem = getOperatingSystem();
		String filename = String.format("%s-x%s.jar", operatingSystem, architectureType.getBits());
		return new File(itrackClientDirectory, filename);
	}

	private String getOperatingSystem() {
		// The os.name value is matched case-insensitively by substring. "Mac OS X" becomes osx and
		// "Linux" matches "nux"; a missing property falls back to "generic", which matches none
		// and is a fatal error.
		String operationSystemWithSubType = System.getProperty("os.name", "generic");

		if (StringUtils.containsIgnoreCase(operationSystemWithSubType, "windows")) {
			return "windows";
		} else if (StringUtils.containsIgnoreCase(operationSystemWithSubType, "mac")) {
			return "osx";
		} else if (StringUtils.containsIgnoreCase(operationSystemWithSubType, "nux")) {
			return "linux";
		} else {
			logger.error("Unkown operating system: {}", operationSystemWithSubType);
			throw new RuntimeFatalError(FatalError.UNKOWN_OPERATING_SYSTEM);
		}
	}
}
