/*
 * Checks the text of SystemInformationLogger's report and the DesktopInfo, SystemInfo and
 * JavaVersion facts behind it, against values read directly from the running JVM and AWT. Several
 * assertions fix the environment: a non-headless display with one screen at the origin, Linux,
 * Java 17 and JavaFX present.
 */
package hu.lorrevan.sysinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.List;

import org.junit.jupiter.api.Test;

class SystemReportTest {

	@Test
	void theReportDescribesMachineScreensAndJvm() {
		String report = SystemInformationLogger.getSystemInformation();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		// Each fact is matched with its leading newline, so it must start a line of the report.
		assertTrue(report.contains("\nNumber of processors: " + Runtime.getRuntime().availableProcessors()));
		assertTrue(report.contains("\nDesktop size: " + screen.width + "x" + screen.height));
		// The first screen is expected at 0,0 and as large as the whole desktop, which holds only
		// with a single screen.
		assertTrue(report.contains("\nScreen #0:  top left: 0,0\tsize: " + screen.width + "x" + screen.height));
		assertTrue(report.contains("\nJava runtime: "));
		assertTrue(report.contains("\nGUI threads CPU time: "));
		// The property is printed as name = 'value' on a line of its own.
		assertTrue(report.contains("\njava.specification.version = '17'\n"));
	}

	@Test
	void desktopAndSystemFactsComeFromThisMachine() {
		DesktopInfo desktop = DesktopInfo.getInstance();
		List<Rectangle> screens = desktop.getScreenSizes();
		assertFalse(screens.isEmpty());
		assertEquals(screens.get(0).getSize(), desktop.getDesktopSize());
		assertTrue(desktop.isJfxAvailable());
		assertEquals(0, desktop.getFxThreadCpuTime());
		assertTrue(desktop.getAwtThreadCpuTime() >= 0);
		// The first call asked the event thread for its id; later calls measure that thread.
		Toolkit.getDefaultToolkit().sync();
		assertTrue(desktop.getAwtThreadCpuTime() >= 0);

		SystemInfo system = SystemInfo.getInstance();
		assertTrue(system.isLinux());
		assertFalse(system.isWindows());
		assertTrue(system.getPhysicalMemoryMB() > 0);
		assertTrue(system.getCurrentThreadCpuTime() > 0);
		assertTrue(system.getCurrentThreadAllocatedBytes() > 0);
		// toMiB rounds to the nearest MiB: 1,572,864 bytes is 1.5 MiB and rounds up to 2, while
		// 524,287 is just under 0.5 MiB and rounds to 0.
		assertEquals(2, SystemInfo.toMiB(1_572_864));
		assertEquals(0, SystemInfo.toMiB(524_287));
		assertEquals(JavaVersion.JAVA_17, system.getJavaVersion());
	}

	@Test
	void anUnknownJavaVersionFallsBackToJava8() {
		// The original value is saved and restored in finally, so later tests see the real
		// version.
		String version = System.getProperty("java.specification.version");
		try {
			System.setProperty("java.specification.version", "25");
			// A version with no matching constant falls back to JAVA_8, while a known one maps to
			// its own constant.
			assertEquals(JavaVersion.JAVA_8, JavaVersion.getCurrent());
			System.setProperty("java.specification.version", "11");
			assertEquals(JavaVersion.JAVA_11, JavaVersion.getCurrent());
		} finally {
			System.setProperty("java.specification.version", version);
		}
	}
}
