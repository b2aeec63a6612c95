package com.lorrevan.updater;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the client's starter in the client directory with the heap limit as its argument.
 */
public class ClientStarter {

	private static final Logger				logger					= LoggerFactory.getLogger(ClientStarter.class);

	/**
	 * The client's own XML configuration in the client directory; its resourcesconfig element may
	 * set heapLimitMB.
	 */
	static final String						CLIENT_CONFIG_FILENAME	= "config.xml";

	@Nonnull
	private final ArchitectureType			architectureType;

	public ClientStarter(@Nonnull UpdaterConfiguration updaterConfiguration, @Nonnull LoadingWindow loadingWindow,
			@Nonnull ArchitectureType architectureType) {
		Preconditions.checkNotNull(updaterConfiguration, "updaterConfiguration cannot be null");
		Preconditions.checkNotNull(loadingWindow, "loadingWindow cannot be null");
		this.architectureType = Preconditions.checkNotNull(architectureType, "architectureType cannot be null");
	}

	/**
	 * A missing starter gives START_FILE_NOT_FOUND, and so does a starter that cannot be run.
	 */
	@Nonnull
	public ClientProcess startItrackClient(@Nonnull File clientDirectory, @Nonnull String starterPath) {
		File starter = new File(Preconditions.checkNotNull(starterPath, "starterPath cannot be null"));
		if (!starter.isFile()) {
			throw new RuntimeFatalError(FatalError.START_FILE_NOT_FOUND, starterPath);
		}
		int xmxMB = MemoryConfiguration.getXmxConfiguration(
				new File(clientDirectory, CLIENT_CONFIG_FILENAME).toPath(), architectureType);
		ProcessBuilder processBuilder = new ProcessBuilder(starterPath, "-Xmx" + xmxMB + "m")
				.directory(clientDirectory)
				.inheritIO();
		logger.info("Starting client: {} in {}", processBuilder.command(), clientDirectory);
		try {
			return new ClientProcess(processBuilder.start());
		} catch (IOException e) {
			throw new RuntimeFatalError(FatalError.START_FILE_NOT_FOUND, e);
		}
	}
}
