/*
 * Immutable holder pairing a parsed update4j Configuration with the peer certificates seen while
 * downloading it; the constructor rejects null for either, but the certificate list may be empty.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.security.cert.Certificate;

import javax.annotation.Nonnull;

import org.update4j.Configuration;

public class ConfigurationDownloadResult {
	@Nonnull
	private final Configuration configuration;
	/**
	 * Server certificates from the TLS handshake; ItrackClientUpdater hands them to
	 * NetworkSettingsFactory.
	 */
	@Nonnull
	private final ImmutableList<Certificate> peerCertificates;

	public ConfigurationDownloadResult(@Nonnull Configuration configuration,
			@Nonnull ImmutableList<Certificate> peerCertificates) {
		this.configuration = Preconditions.checkNotNull(configuration, "configuration cannot be null");
		this.peerCertificates = Preconditions.checkNotNull(peerCertificates, "peerCertificates cannot be null");
	}

	@Nonnull
	public Configuration getConfiguration() {
		return configuration;
	}

	@Nonnull
	public ImmutableList<Certificate> getPeerCertificates() {
		return peerCertificates;
	}
}
