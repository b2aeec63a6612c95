package com.lorrevan.updater;

import com.google.common.base.Preconditions;
import com.lorrevan.updater.versionchecker.ClientUpdaterVersion;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;

import javax.annotation.Nonnull;

import org.apache.commons.io.FilenameUtils;
import org.update4j.OS;

/**
 * What the updater works with: the configuration URL it was started with, and the places derived
 * from it. The client is installed in the working directory, in a folder named after the URL.
 */
public class UpdaterConfiguration {

	@Nonnull
	private final String				configurationUrl;
	@Nonnull
	private final ClientUpdaterVersion	clientUpdaterVersion;

	public UpdaterConfiguration(@Nonnull String configurationUrl, @Nonnull ArchitectureType architectureType,
			@Nonnull ClientUpdaterVersion clientUpdaterVersion) {
		this.configurationUrl = Preconditions.checkNotNull(configurationUrl, "configurationUrl cannot be null");
		Preconditions.checkNotNull(architectureType, "architectureType cannot be null");
		this.clientUpdaterVersion = Preconditions.checkNotNull(clientUpdaterVersion, "clientUpdaterVersion cannot be null");
	}

	@Nonnull
	public URL getFullConfigurationUrl() throws MalformedURLException {
		return new URL(configurationUrl);
	}

	@Nonnull
	public File getBaseDir() {
		return new File("").getAbsoluteFile();
	}

	/**
	 * The host and the configuration file's name without extension, with any character that is not
	 * safe in a folder name replaced: http://localhost:8000/client.xml gives localhost_client.
	 */
	@Nonnull
	public String getServerNameWithClientType() {
		URL url;
		try {
			url = getFullConfigurationUrl();
		} catch (MalformedURLException e) {
			throw new RuntimeFatalError(FatalError.CONFIG_URL_INVALID, e);
		}
		String clientType = FilenameUtils.getBaseName(url.getPath());
		return (url.getHost() + "_" + clientType).replaceAll("[^A-Za-z0-9._-]", "_");
	}

	@Nonnull
	public Path getClientLocation() {
		return new File(getBaseDir(), getServerNameWithClientType()).toPath();
	}

	@Nonnull
	public OS getCurrentOs() {
		return OS.CURRENT;
	}

	@Nonnull
	public ClientUpdaterVersion getClientUpdaterVersion() {
		return clientUpdaterVersion;
	}
}
