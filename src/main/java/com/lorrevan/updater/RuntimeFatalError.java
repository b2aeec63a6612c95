package com.lorrevan.updater;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Carries a FatalError up to ItrackClientUpdaterMain, which shows it and exits with status 1. The
 * details are the text given, or for a cause, the cause's message.
 */
public class RuntimeFatalError extends RuntimeException {

	private static final long	serialVersionUID	= 1L;

	@Nonnull
	private final FatalError	error;
	@Nullable
	private final String		details;

	public RuntimeFatalError(@Nonnull FatalError error) {
		this(error, null, null);
	}

	public RuntimeFatalError(@Nonnull FatalError error, @Nonnull Throwable cause) {
		this(error, cause.getMessage(), cause);
	}

	public RuntimeFatalError(@Nonnull FatalError error, @Nullable String details) {
		this(error, details, null);
	}

	private RuntimeFatalError(@Nonnull FatalError error, @Nullable String details, @Nullable Throwable cause) {
		super("Fatal error " + Preconditions.checkNotNull(error, "error cannot be null").getErrorCode() + ": "
				+ error.getLog(), cause);
		this.error = error;
		this.details = details;
	}

	@Nonnull
	public FatalError getError() {
		return error;
	}

	@Nullable
	public String getDetails() {
		return details;
	}
}
