/*
 * Per-architecture bit width plus lower and upper bounds in megabytes, used to derive an Xmx
 * value.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;
import com.utils.math.Math2;

import javax.annotation.Nonnull;

enum ArchitectureType {
	_32BIT(32, 256, 1024), _64BIT(64, 256, 4096);

	private final int bits;
	private final int minXmxMB;
	private final int maxXmxMB;

	private ArchitectureType(int bits, int minXmxMB, int maxXmxMB) {
		this.bits = bits;
		Preconditions.checkArgument(minXmxMB <= maxXmxMB);
		this.minXmxMB = minXmxMB;
		this.maxXmxMB = maxXmxMB;
	}

	public int getBits() {
		return bits;
	}

	/**
	 * Caps the preference at half the RAM, then Math2.clamp bounds it; e.g. 64-bit, preferred
	 * 8192, RAM 6000: min(8192, 3000) = 3000, inside 256..4096, so 3000.
	 */
	public int getXmxMB(int preferredMB, @Nonnull RamSizeProvider ramSizeProvider) {
		int ramMB = Preconditions.checkNotNull(ramSizeProvider, "ramSizeProvider cannot be null").getRamMB();
		int clampedToRamHalf = Math.min(preferredMB, ramMB / 2);
		return Math2.clamp(clampedToRamHalf, minXmxMB, maxXmxMB);
	}
}
