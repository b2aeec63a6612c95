/*
 * Collects facts about the JVM, operating system and hardware once, in a single eagerly built
 * instance, and exposes them through getters, while heap usage and per-thread CPU time and
 * allocation are read live on each call. The constructor runs during class initialization, so the
 * first touch of the class (getInstance, init or POINTER_SIZE) fixes the cached values, including
 * the recorded start time. The thread figures come from the platform thread MX bean, whose
 * measurement switches are turned on at first use. A free-form mode string can be set and read
 * across threads.
 */
package hu.lorrevan.sysinfo;

import hu.lorrevan.utils.unsafe.UnsafeUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.ThreadMXBean;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfo
{
    private static final Logger logger = LoggerFactory.getLogger(SystemInfo.class);
    /**
     * Built eagerly when the class initializes; the logger must be declared above it, because
     * obtainPhysicalMemoryMB may log from inside this constructor.
     */
    private static final SystemInfo INSTANCE = new SystemInfo();

    @Nonnull
    private final JavaVersion javaVersion;
    private final boolean java64Bit;
    private final boolean linux;
    private final boolean windows;
    private final boolean os64Bit;
    private final int physicalMemoryMB;
    private final int maxHeapMB;
    private final int cpuCount;
    private final long appStartMillis;
    public static final long POINTER_SIZE = UnsafeUtils.ARRAY_OBJECT_INDEX_SCALE;

    private final ThreadMXBean tmx = ManagementFactory.getThreadMXBean();
    /**
     * Volatile so a value set by one thread is seen by readers on other threads; null until
     * setMode is called.
     */
    private volatile String mode;

    /**
     * USE <code>getInstance()</code> instead
     */
    private SystemInfo()
    {
        javaVersion = JavaVersion.getCurrent();
        // Only an exact "64" counts; a missing property leaves this false.
        java64Bit = "64".equals(System.getProperty("sun.arch.data.model"));
        String osName = System.getProperty("os.name");
        linux = (osName != null) ? osName.toLowerCase().startsWith("linux") : false;
        windows = (osName != null) ? osName.toLowerCase().startsWith("windows") : false;
        // A 64-bit JVM is taken as enough for a 64-bit OS; a 32-bit JVM falls back to the
        // processor environment variables.
        os64Bit = java64Bit || isWindows64bit();
        physicalMemoryMB = obtainPhysicalMemoryMB();
        maxHeapMB = toMiB(Runtime.getRuntime().maxMemory());
        cpuCount = Runtime.getRuntime().availableProcessors();
        // Marks when this class initialized, not when the JVM started.
        appStartMillis = System.currentTimeMillis();
    }

    public static SystemInfo getInstance()
    {
        return INSTANCE;
    }

    /**
     * Only logs, but calling it forces class initialization, so the snapshot and start time are
     * taken at a chosen moment.
     */
    public static void init()
    {
        logger.info("{} inited", SystemInfo.class.getSimpleName());
    }

    private static int obtainPhysicalMemoryMB()
    {
        OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
        // Only the com.sun variant exposes total physical memory; any other bean yields a fixed
        // 1024 MB.
        if (!(bean instanceof com.sun.management.OperatingSystemMXBean))
        {
            int DEFAULT_PHYSICAL_MEM_MB = 1024;
            logger.warn("Could not determine physical memory size from {}, using default {} MB", bean,
                        DEFAULT_PHYSICAL_MEM_MB);
            return DEFAULT_PHYSICAL_MEM_MB;
        } else
        {
            com.sun.management.OperatingSystemMXBean mbean = (com.sun.management.OperatingSystemMXBean) bean;
            long physBytes = mbean.getTotalPhysicalMemorySize();
            return toMiB(physBytes);
        }

    }

    @Nonnull
    public JavaVersion getJavaVersion()
    {
        return javaVersion;
    }

    public boolean isJava64Bit()
    {
        return java64Bit;
    }

    public boolean isLinux()
    {
        return linux;
    }

    public boolean isWindows()
    {
        return windows;
    }

    public boolean isOs64Bit()
    {
        return os64Bit;
    }

    public int getPhysicalMemoryMB()
    {
        return physicalMemoryMB;
    }

    public int getMaxHeapMB()
    {
        return maxHeapMB;
    }

    public int getCpuCount()
    {
        return cpuCount;
    }

    public long getUsedHeapBytes()
    {
        Runtime runtime = Runtime.getRuntime();
        // Heap currently occupied: allocated heap minus its free part, so room the heap may still
        // grow into up to its maximum is not counted.
        return runtime.totalMemory() - runtime.freeMemory();
    }

    public int getUsedHeapMB()
    {
        return toMiB(getUsedHeapBytes());
    }

    public int getAllocatedHeapMB()
    {
        return toMiB(Runtime.getRuntime().totalMemory());
    }

    /**
     * Rounds to the nearest mebibyte: 1,572,864 bytes is 1.5 and becomes 2, while 524,287 bytes
     * rounds to 0.
     */
    public static int toMiB(long bytes)
    {
        return (int) Math.round(bytes / (double) (1 << 20));
    }

    public static void checkProxySupport()
    {
        // Warns unless the property is "true" in any letter case, so an unset property also warns.
        if (!"true".equalsIgnoreCase(System.getProperty("java.net.useSystemProxies")))
        {
            logger.warn("Proxy support does not work, java.net.useSystemProxies property value is not true");
        }
    }

    private static boolean isWindows64bit()
    {
        // PROCESSOR_ARCHITEW6432 is read as well, so a 32-bit process on 64-bit Windows is still
        // detected; either value ending in "64" is enough.
        String arch = System.getenv("PROCESSOR_ARCHITECTURE");
        String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");
        return (arch != null && arch.endsWith("64")) || (wow64Arch != null && wow64Arch.endsWith("64"));
    }

    public long getAppStartMillis()
    {
        return appStartMillis;
    }

    public long getCurrentThreadCpuTime()
    {
        // Returns nanoseconds of CPU time, or 0 when the JVM cannot measure it; enabling the
        // measurement is JVM-wide and stays on after this call.
        if (!tmx.isCurrentThreadCpuTimeSupported())
        {
            return 0;
        } else
        {
            if (!tmx.isThreadCpuTimeEnabled())
            {
                tmx.setThreadCpuTimeEnabled(true);
            }
            return tmx.getCurrentThreadCpuTime();
        }
    }

    public long getCurrentThreadAllocatedBytes()
    {
        // Allocation counts exist only on the com.sun bean; without it, or without support, 0 is
        // returned, the same as for a thread that allocated nothing.
        if (!(tmx instanceof com.sun.management.ThreadMXBean))
        {
            return 0;
        }
        com.sun.management.ThreadMXBean tmx2 = (com.sun.management.ThreadMXBean) tmx;
        if (!tmx2.isThreadAllocatedMemorySupported())
        {
            return 0;
        } else
        {
            if (!tmx2.isThreadAllocatedMemoryEnabled())
            {
                tmx2.setThreadAllocatedMemoryEnabled(true);
            }
            return tmx2.getThreadAllocatedBytes(Thread.currentThread().getId());
        }
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
