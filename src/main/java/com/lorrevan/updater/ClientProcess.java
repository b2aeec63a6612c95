package com.lorrevan.updater;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The started client. It keeps running after the updater exits.
 */
public class ClientProcess {

	@Nonnull
	private final Process process;

	public ClientProcess(@Nonnull Process process) {
		this.process = Preconditions.checkNotNull(process, "process cannot be null");
	}

	@Nonnull
	public Process getProcess() {
		return process;
	}
}
