/*
 * Estimates remaining download time as mm:ss by extrapolating elapsed time linearly from the
 * completed fraction, recomputing at most every 500 ms and otherwise reusing the cached estimate.
 * start must be called first; until then, and for out-of-range fractions or negative results,
 * "n/a" is returned.
 */
package com.lorrevan.updater;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Ticker;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadTimeRemaining {
	private static final Logger logger = LoggerFactory.getLogger(DownloadTimeRemaining.class);
	static final int MAX_UPDATE_DIFF_MILLIS = 500;

	@Nonnull
	private final Ticker ticker;
	private long remainingTime;
	private long downloadStartTimeMillis;
	private long lastUpdateMillis = 0;

	public DownloadTimeRemaining() {
		this(Ticker.systemTicker());
	}

	@VisibleForTesting
	protected DownloadTimeRemaining(@Nonnull Ticker ticker) {
		this.ticker = Preconditions.checkNotNull(ticker, "ticker cannot be null");
	}

	public void start() {
		// Ticker reads nanoseconds; dividing by 1,000,000 gives milliseconds.
		downloadStartTimeMillis = ticker.read() / 1000000;
	}

	public String getRemainingTime(float frac) {
		try {
			long nowMillis = ticker.read() / 1000000;
			if (frac < 0 || frac > 1 || downloadStartTimeMillis == 0) {
				return "n/a";
			}
			long lastUpdateElapsedTimeMillis = nowMillis - lastUpdateMillis;
			boolean timeToUpdateElapsedTimeRemaining = lastUpdateElapsedTimeMillis > MAX_UPDATE_DIFF_MILLIS;
			if (timeToUpdateElapsedTimeRemaining) {
				long elapsedTimeMillis = nowMillis - downloadStartTimeMillis;
				int percent = (int) (frac * 100);
				if (percent == 0) {
					return "n/a";
				}
				// E.g. 30,000 ms elapsed at frac 0.25: percent 25, finish 120,000, remaining
				// 90,000 ms, shown as "01:30". Percent truncates, so 0.009 gives 0 and "n/a"
				// without updating the timestamp.
				long calculatedFinishMillis = elapsedTimeMillis * 100 / percent;
				remainingTime = calculatedFinishMillis - elapsedTimeMillis;
				lastUpdateMillis = nowMillis;
			}
			if (remainingTime < 0) {
				return "n/a";
			}
			boolean padWithZeros = true;
			// With no hours field, minutes go past 59, e.g. 90 minutes formats as "90:00".
			return DurationFormatUtils.formatDuration(remainingTime, "mm:ss", padWithZeros);
		} catch (RuntimeException e) {
			logger.warn("Exception in download time remaining: {}", e.getMessage());
			return "n/a";
		}
	}
}
