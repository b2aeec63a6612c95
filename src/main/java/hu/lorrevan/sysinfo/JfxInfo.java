package hu.lorrevan.sysinfo;

import java.lang.management.ThreadMXBean;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to isolate the availability check of JavaFX (see {@code DesktopInfo.isJfxAvailable}).
 * <p>
 * If JavaFX is not available, Java will fail on the first static access to a JavaFX-reference. If
 * this wrapper ({@code DesktopInfo}) access the static members of {@code Platform}, JavaFX
 * availability should always be checked first (see {@code DesktopInfo.isJfxAvailable}).
 */
class JfxInfo {

	private static final Logger logger = LoggerFactory.getLogger(JfxInfo.class);

	private static final JfxInfo INSTANCE = new JfxInfo();

	static JfxInfo getInstance() {
		return INSTANCE;
	}

	private final SystemInfo si = SystemInfo.getInstance();

	/** Id of the FX Application Thread, set from that thread on first use */
	private volatile Long fxThreadId;

	/**
	 * @param tmx
	 *            ThreadMXBean to use
	 * @return the cpu time of FX Application Thread
	 */
	@SuppressWarnings("boxing")
	long getFxThreadCpuTime(ThreadMXBean tmx) {
		if (!tmx.isThreadCpuTimeSupported()) {
			return 0;
		}
		if (fxThreadId == null) {
			try {
				Platform.runLater(() -> fxThreadId = Thread.currentThread().getId());
			} catch (IllegalStateException e) {
				// ignored, by design
				return 0;
			}
			return getFxThreadCpuTimeFallback();
		}
		if (!tmx.isThreadCpuTimeEnabled()) {
			tmx.setThreadCpuTimeEnabled(true);
		}
		return tmx.getThreadCpuTime(fxThreadId);
	}

	private long getFxThreadCpuTimeFallback() {
		if (Platform.isFxApplicationThread()) {
			return si.getCurrentThreadCpuTime();
		}
		try {
			AtomicLong ret = new AtomicLong();
			CountDownLatch latch = new CountDownLatch(1);
			Platform.runLater(() -> {
				ret.set(si.getCurrentThreadCpuTime());
				latch.countDown();
			});
			latch.await();
			return ret.longValue();
		} catch (IllegalStateException e) {
			// ignored, by design
			return 0;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			logger.error("Could not obtain cpu time of FX thread");
			return 0;
		}
	}

	void preventJavaFXThreadTerminationOnJFXPanelHide() {
		Platform.setImplicitExit(false);
	}

}
