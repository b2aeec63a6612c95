package com.lorrevan.updater.versionchecker;

/**
 * The version of the updater, a whole number that grows with each release.
 */
public final class ClientUpdaterVersion {

	private final int version;

	public ClientUpdaterVersion(int version) {
		this.version = version;
	}

	public int asInt() {
		return version;
	}
}
