/*
 * Immutable set of connect, read and write timeouts in milliseconds. Each must be zero or more,
 * and the shared default uses 30000 ms (30 seconds) for all three.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public final class NetworkSettings {

	private final int connectTimeoutMillis;
	private final int readTimeoutMillis;
	private final int writeTimeoutMillis;
	
	/**
	 * One shared instance is enough because the object can't change.
	 */
	private static final NetworkSettings DEFAULT = new NetworkSettings(30000, 30000, 30000);

	@Nonnull
	public static NetworkSettings getDefault() {
		return DEFAULT;
	}
	
	public NetworkSettings(int connectTimeoutMillis, int readTimeoutMillis, int writeTimeoutMillis) {
		super();
		// A negative value throws IllegalArgumentException, with the value in the message.
		Preconditions.checkArgument(connectTimeoutMillis >= 0, "connectTimeoutMillis must be >= 0, but was: %s", connectTimeoutMillis);
		Preconditions.checkArgument(readTimeoutMillis >= 0, "readTimeoutMillis must be >= 0, but was: %s", readTimeoutMillis);
		Preconditions.checkArgument(writeTimeoutMillis >= 0, "writeTimeoutMillis must be >= 0, but was: %s", writeTimeoutMillis);
		this.connectTimeoutMillis = connectTimeoutMillis;
		this.readTimeoutMillis = readTimeoutMillis;
		this.writeTimeoutMillis = writeTimeoutMillis;
	}

	public int getConnectTimeoutMillis() {
		return connectTimeoutMillis;
	}

	public int getReadTimeout() {
		return readTimeoutMillis;
	}

	public int getWriteTimeout() {
		return writeTimeoutMillis;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("NetworkSettings [");
		result.append("connectTimeoutMillis=");
		result.append(connectTimeoutMillis);
		result.append(", readTimeoutMillis=");
		result.append(readTimeoutMillis);
		result.append(", writeTimeoutMillis=");
		result.append(writeTimeoutMillis);
		result.append(']');
		return result.toString();
	}
	
}
