/*
 * Builds a multi-line plain-text report of the machine and JVM: hardware and screen layout, OS and
 * Java versions, start, current and up time, GUI thread CPU time, memory pools, then every system
 * property and environment variable. The single public method appends each section to one
 * StringBuilder in a fixed order, calling the private writers for the longer sections, and returns
 * the text to the caller. Cached facts come from the SystemInfo and DesktopInfo singletons, live
 * ones from the management beans.
 */
package hu.lorrevan.sysinfo;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.RuntimeMXBean;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SystemInformationLogger
{
    public static String getSystemInformation()
    {
        StringBuilder result = new StringBuilder();
        // The report opens with blank lines, so its first heading starts apart from any text the
        // caller puts before it.
        result.append("\n\n");
        final SystemInfo systemInfo = SystemInfo.getInstance();
        final DesktopInfo desktopInfo = DesktopInfo.getInstance();
        result.append("\nNumber of processors: ").append(systemInfo.getCpuCount());
        result.append("\nPhysical memory: ").append(systemInfo.getPhysicalMemoryMB()).append(" MB");
        writeScreenSizes(result, desktopInfo);

        result.append("\nOperating system: ").append(System.getProperty("os.name")).append(' ')
            .append(System.getProperty("os.version"))
            .append(systemInfo.isOs64Bit() ? " 64bit" : " 32bit");

        result.append("\nJava runtime: ").append(System.getProperty("java.runtime.name")).append(' ')
            .append(System.getProperty("java.runtime.version"))
            .append(systemInfo.isJava64Bit() ? " 64bit" : " 32bit");

        result.append("\n");

        result.append("\nStartup time: ").append(new Date(systemInfo.getAppStartMillis()));
        result.append("\nCurrent time: ").append(new Date());
        writeUptime(result);
        // The DesktopInfo value is divided by 1,000,000 before the ms label; integer division
        // drops the remainder, so 2,999,999 prints as 2.
        result.append("\n\nGUI threads CPU time: ").append(desktopInfo.getGuiThreadsCpuTime() / 1000000).append(" ms\n");

        writeMemoryUsage(result);
        writeSystemProperties(result);
        writeSystemEnvironment(result);

        return result.toString();
    }

    @SuppressWarnings("ConstantConditions")
    private static void writeSystemEnvironment(StringBuilder result)
    {
        result.append("\nSystem environment:\n");
        // Copying into a TreeMap sorts the variables by name, giving a stable order from one
        // report to the next.
        Map<String, String> envs = new TreeMap<String, String>(System.getenv());
        for (Map.Entry<String, String> e : envs.entrySet())
        {
            result.append(e.getKey()).append(" = '").append(e.getValue()).append("'\n");
        }
    }

    private static void writeMemoryUsage(StringBuilder result) {
        final MemoryMXBean memmx = ManagementFactory.getMemoryMXBean();
        result.append("\nMemory usage:");
        // Each MemoryUsage prints through its own toString, carrying its init, used, committed and
        // max figures.
        result.append("\n Heap:\n  ").append(memmx.getHeapMemoryUsage());
        result.append("\n Non-heap:\n  ").append(memmx.getNonHeapMemoryUsage());
        result.append("\n Objects pending finalization: ").append(memmx.getObjectPendingFinalizationCount());
        result.append('\n');
    }

    @SuppressWarnings("ConstantConditions")
    private static void writeSystemProperties(StringBuilder result) {
        result.append("\nSystem properties:\n");
        Map<String, String> props = new TreeMap<String, String>();
        // Property keys and values are typed Object, so String.valueOf turns them into strings
        // that the TreeMap can sort by key.
        for (Map.Entry<Object, Object> e : System.getProperties().entrySet())
        {
            props.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }

        for (Map.Entry<String, String> e : props.entrySet())
        {
            result.append(e.getKey()).append(" = '").append(e.getValue()).append("'\n");
        }
    }

    private static void writeUptime(StringBuilder sb)
    {
        final RuntimeMXBean rb = ManagementFactory.getRuntimeMXBean();
        // Uptime is truncated to whole seconds, e.g. 3,725,400 ms gives 3725 s, split into 1 hour,
        // 2 minutes and 5 seconds.
        final long uptimeSecs = rb.getUptime() / 1000;
        final long hour = uptimeSecs / 3600;
        final long min = (uptimeSecs / 60) % 60;
        final long sec = uptimeSecs % 60;
        sb.append("\nUptime: ");
        if (hour > 0)
        {
            sb.append(hour).append(hour == 1 ? " hour " : " hours ");
        }

        // Minutes appear whenever hours do, so 3600 s prints "1 hour 0 minutes 0 seconds"; below
        // one minute only seconds are shown.
        if (hour > 0 || min > 0)
        {
            sb.append(min).append(min == 1 ? " minute " : " minutes ");
        }

        sb.append(sec).append(sec == 1 ? " second" : " seconds");
    }


    private static void writeScreenSizes(StringBuilder sb, DesktopInfo desktopInfo)
    {
        final Dimension desktopSize = desktopInfo.getDesktopSize();
        final List<Rectangle> screenSizes = desktopInfo.getScreenSizes();
        sb.append("\nDesktop size: ").append(desktopSize.width).append('x').append(desktopSize.height);
        // Screens are numbered from 0 in the order DesktopInfo returns them.
        for (int i = 0; i < screenSizes.size(); i++)
        {
            final Rectangle screenSize = screenSizes.get(i);
            sb.append("\nScreen #").append(i).append(":  top left: ").append(screenSize.x).append(',').
                append(screenSize.y).append("\tsize: ").append(screenSize.width).append('x').append(screenSize.height);
        }
    }
}
