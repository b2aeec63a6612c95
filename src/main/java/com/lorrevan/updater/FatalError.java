/*
 * Catalogue of fatal updater errors, each with a numeric code, a user message looked up from the
 * "updater" resource bundle, a log text and a userError flag.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;
import com.utils.i18n.ResourcePool;

import javax.annotation.Nonnull;

public enum FatalError {
	/**
	 * Codes run 1 to 13 in declaration order; CONFIG_UPDATE and UPDATE_FAILED share the message
	 * key and log text and differ only by code.
	 */
	CONFIG_URL_INVALID(1, "error.invalid_url", "Invalid config url"),
	CONFIG_FILE_OPEN(2, "error.could_not_open_configurtation_file", "Could not download configuration file, please check the internet connection and restart the program."),
	CONFIG_UPDATE(3, "error.update", "A problem occurred during the update"),
	UPDATE_FAILED(4, "error.update", "A problem occurred during the update"),
	PROGRAM_ARGUMENTS_COUNT(5, "error.missing_arguments", "Configuration URL not found. Please give a configuration URL to the program arguments."),
	JAR_EXTRACT(6, "error.extract", "Could not extract jar file"),
	START_FILE_NOT_FOUND(7, "error.start", "Could not start iTrack. Start file not found"),
	CONFIG_SERVER_ERROR(8, "error.download", "Could not download configuration file, please retry later"),
	UNKOWN_OPERATING_SYSTEM(9, "error.unkown_operating_system", "Unkown operating system"),
	UNSUPPORTED_UPDATER_VERSION(10, "error.unsupported_updater_version", "Unsupported updater version"),
	/**
	 * The only constant built with userError set to true.
	 */
	NO_MULTIPLE_INSTANCES(11, "error.no_multiple_itrack_intances", "Running multiple iTrack instances is not supported, please stop other running iTrack instance before starting a new one", true),
	DOWNLOAD_IO_ERROR(12, "error.download_io_error", "Could not download the iTrack client, please check the internet connection and restart the program."),
	WRITE_TEST_FAILED(13, "error.write_test_failed", "The folder of the iTrack client is not writable.");

	private final int errorCode;
	@Nonnull
	private final String userMessage;
	@Nonnull
	private final String log;
	private final boolean userError;

	/**
	 * Two-argument form: userError defaults to false.
	 */
	private FatalError(int errorCode, @Nonnull String userMessageKey, @Nonnull String log) {
		this(errorCode, userMessageKey, log, false);
	}

	private FatalError(int errorCode, @Nonnull String userMessageKey, @Nonnull String log, boolean userError) {
		this.errorCode = errorCode;
		// The key is resolved into the message once, when the enum class initializes; an exception
		// thrown by the lookup surfaces as ExceptionInInitializerError and leaves FatalError
		// unusable.
		this.userMessage = ResourcePool.getResource("updater")
				.getString(Preconditions.checkNotNull(userMessageKey, "userMessageKey cannot be null"));
		// Only the resolved message is kept; the key itself is not stored.
		this.log = Preconditions.checkNotNull(log, "logMessage cannot be null");
		this.userError = userError;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Nonnull
	public String getUserMessage() {
		return userMessage;
	}

	@Nonnull
	public String getLog() {
		return log;
	}

	public boolean isUserError() {
		return userError;
	}
}
