/*
 * Tracks the file currently downloading, logs its progress under a rate limit, and reports where
 * it stopped if the download fails; the start and done callbacks reset the shared atomic counters.
 */
package com.lorrevan.updater;

import com.google.common.util.concurrent.AtomicDouble;
import com.google.common.util.concurrent.RateLimiter;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.update4j.FileMetadata;

public class DownloadInfo {
	private final AtomicDouble maxFraction = new AtomicDouble();
	private final AtomicInteger progressCalls = new AtomicInteger();
	private final AtomicReference<Path> lastFilename = new AtomicReference<>();
	/**
	 * Two permits per second, so after the first calls progress lines appear at most twice a
	 * second.
	 */
	private final RateLimiter progressLogLimiter = RateLimiter.create(2);
	private static final Logger logger = LoggerFactory.getLogger(DownloadInfo.class);

	public void onStartDownloadFile(FileMetadata file) throws Throwable {
		progressCalls.set(0);
		maxFraction.set(0);
		lastFilename.set(file.getPath().getFileName());
	}

	public void onUpdateDownloadFileProgress(FileMetadata file, float fraction) {
		int calls = progressCalls.incrementAndGet();
		maxFraction.set(fraction);
		long size = file.getSize();
		boolean logProgress = progressLogLimiter.tryAcquire();
		// Counts 1 to 4 always log; later calls log only when a permit is free, and a permit is
		// requested on every call.
		if (calls < 5 || logProgress) {
			// E.g. size 2,000,000 and fraction 0.25 give 500000 bytes and "25.00".
			long downloadedBytes = (long) (size * fraction);
			String percentage = asPercentage(fraction);
			logger.info("Progress for {}: {}/{} bytes (estimate) {}%", file.getPath().getFileName(), downloadedBytes,
					size, percentage);
		}
	}

	public void onDoneDownloadFile(FileMetadata file, Path tempFile) {
		progressCalls.set(0);
		maxFraction.set(0);
		lastFilename.set(null);
	}

	public void onFailed() {
		Path localLastFilename = lastFilename.get();
		// Nothing is in progress before the first start or after a completed file, so nothing is
		// reported.
		if (localLastFilename == null) {
			return;
		}
		String percentage = asPercentage(maxFraction.get());
		logger.info("Download failed for {} at {}% (progress calls: {})", localLastFilename, percentage,
				progressCalls.get());
	}

	private String asPercentage(double fraction) {
		return String.format("%.2f", fraction * 100);
	}
}
