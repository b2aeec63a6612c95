/*
 * Singleton that reports CPU time of the AWT event dispatch thread and the JavaFX application
 * thread, along with the bounds of attached screens. JavaFX presence is probed once by class name
 * during construction and cached, and all JavaFX work goes through JfxInfo only after that check.
 * The AWT thread id is learned lazily: the first call schedules its capture on the event thread
 * and measures through a fallback, and later calls query the ThreadMXBean by id.
 */
package hu.lorrevan.sysinfo;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import hu.lorrevan.common.base.Collections3;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopInfo {

	private static final Logger logger = LoggerFactory.getLogger(DesktopInfo.class);

	/**
	 * The instance is created eagerly during class initialization, so the JavaFX probe runs once,
	 * on first use of the class.
	 */
	private static final DesktopInfo INSTANCE = new DesktopInfo();

	public static DesktopInfo getInstance() {
		return INSTANCE;
	}

	/**
	 * Calling this forces class initialization, and with it the JavaFX probe and its log line, at
	 * a time the caller chooses.
	 */
	public static void init() {
		logger.info("{} inited", DesktopInfo.class.getSimpleName());
	}

	private final ThreadMXBean tmx;
	private final SystemInfo si;
	private final boolean jfxAvailable;

	/** Id of the AWT Event Dispatch Thread, set from that thread on first use */
	private volatile Long awtThreadId;

	private DesktopInfo() {
		tmx = ManagementFactory.getThreadMXBean();
		si = SystemInfo.getInstance();
		jfxAvailable = checkJfxAvailability();
	}

	/**
	 * @return the cpu time of the Awt Event Dispatch Thread or 0 if cpu time measurement is not supported.
	 */
	public long getAwtThreadCpuTime() {
		if (!tmx.isThreadCpuTimeSupported()) {
			return 0;
		}
		if (awtThreadId == null) {
			// The id is captured asynchronously, so it may still be null on the next few calls,
			// which then also take the fallback.
			SwingUtilities.invokeLater(() -> awtThreadId = Thread.currentThread().getId());
			return getAwtThreadCpuTimeFallback();
		}

		if (!tmx.isThreadCpuTimeEnabled()) {
			// CPU time measurement can be disabled in the JVM, so it is switched on before
			// reading.
			tmx.setThreadCpuTimeEnabled(true);
		}
		// ThreadMXBean reports nanoseconds, or -1 if the thread is no longer alive.
		return tmx.getThreadCpuTime(awtThreadId);
	}

	/**
	 * @return the cpu time of the Awt Event Dispatch Thread using a fallback method.
	 */
	private long getAwtThreadCpuTimeFallback() {
		// invokeAndWait cannot be called from the event dispatch thread itself, so the current
		// thread is measured directly here.
		if (SwingUtilities.isEventDispatchThread()) {
			return si.getCurrentThreadCpuTime();
		}
		try {
			AtomicLong ret = new AtomicLong();
			// Blocks until the event thread has run the task and stored its own CPU time.
			SwingUtilities.invokeAndWait(() -> ret.set(si.getCurrentThreadCpuTime()));
			return ret.longValue();
		} catch (InvocationTargetException | InterruptedException e) {
			if (e instanceof InterruptedException) {
				// Restores the interrupt flag that the interrupted wait cleared.
				Thread.currentThread().interrupt();
			}
			logger.error("Could not obtain cpu time of AWT thread", e);
			return 0;
		}
	}

	/**
	 * @return the cpu time of FX Application Thread or 0 if JavaFX is not available
	 */
	public long getFxThreadCpuTime() {
		if (!isJfxAvailable()) {
			return 0;
		}

		// JfxInfo is touched only after the availability check, because loading it without JavaFX
		// fails.
		return JfxInfo.getInstance().getFxThreadCpuTime(tmx);
	}

	/**
	 * @return the CPU time spent on the AWT-EventDispatch thread and on the FX-Application thread
	 */
	public long getGuiThreadsCpuTime() {
		long awtTime = getAwtThreadCpuTime();
		long fxTime = getFxThreadCpuTime();
		// Each part is 0 when measurement is unsupported, JavaFX is missing or the fallback fails.
		return awtTime + fxTime;
	}

	@SuppressWarnings("static-method")
	public List<Rectangle> getScreenSizes() {
		GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		return Collections3.listOf(graphicsEnvironment.getScreenDevices(),
				device -> device.getDefaultConfiguration().getBounds());
	}

	@SuppressWarnings("static-method")
	public Dimension getDesktopSize() {
		if (si.isLinux()) {
			return Toolkit.getDefaultToolkit().getScreenSize();
		} else {
			Rectangle desktopSize = new Rectangle();

			for (Rectangle screenSize : getScreenSizes()) {
				// Rectangle.add forms the union of the bounds. For example, screens at
				// (0,0,1920,1080) and (1920,0,1280,1024) give 3200 x 1080.
				desktopSize.add(screenSize);
			}
			return desktopSize.getSize();
		}
	}

	@SuppressFBWarnings(value = "EXS_EXCEPTION_SOFTENING_RETURN_FALSE", justification = "By design, only the availability of JavaFX is checked here")
	private static boolean checkJfxAvailability() {
		try {
			// Only the presence of the class is checked, and no JavaFX API is called.
			Class.forName("javafx.application.Platform");
			logger.info("JavaFX is available");
			return true;
		} catch (ClassNotFoundException e) {
			logger.warn("JavaFX is NOT available");
			return false;
		}
	}

	public boolean isJfxAvailable() {
		return jfxAvailable;
	}

	public void preventJavaFXThreadTerminationOnJFXPanelHide() {
		if (isJfxAvailable()) {
			// setImplicitExit(false) keeps the JavaFX runtime running after its last window is
			// hidden.
			JfxInfo.getInstance().preventJavaFXThreadTerminationOnJFXPanelHide();
		}
	}

}
