package com.lorrevan.updater;

import hu.lorrevan.sysinfo.SystemInfo;

/**
 * The architecture picks the JDK jar and the heap bounds of the client.
 */
class ArchitectureInfo {

	public ArchitectureType getArchitectureType() {
		return SystemInfo.getInstance().isOs64Bit() ? ArchitectureType._64BIT : ArchitectureType._32BIT;
	}
}
