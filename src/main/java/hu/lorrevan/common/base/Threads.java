/*
 * Looks up threads by name prefix or by id within a thread group, defaulting to a root group
 * recorded by init. init must run on the thread whose group should become the root. Until it runs,
 * lookups fall back to the calling thread's group. The field is volatile so that threads calling
 * in later see the recorded group.
 */
package hu.lorrevan.common.base;

import java.util.ArrayList;
import java.util.List;

public class Threads {

    private static volatile ThreadGroup rootGroup;

    public static void init() {
        rootGroup = Thread.currentThread().getThreadGroup();
    }

    public static ThreadGroup getRootThreadGroup() {
        if (rootGroup == null) {
            return Thread.currentThread().getThreadGroup();
        }

        return rootGroup;
    }

    public static Thread create(String name, Runnable run) {
        // The new thread joins rootGroup as last set by init.
        return new Thread(rootGroup, run, name);
    }

    public static List<Thread> getThreads(ThreadGroup group) {
        // enumerate silently drops threads that do not fit, so a completely filled array may be
        // truncated. The array therefore grows tenfold, from 100 up to 10,000,000, until the count
        // comes out smaller than the array.
        for (int maxLen = 100; maxLen <= 1_00_00_000; maxLen *= 10) {
            Thread[] threads = new Thread[maxLen];
            int n = group.enumerate(threads);
            if (n == maxLen) {
                continue;
            }

            List<Thread> ret = new ArrayList<>(n);
            for (int i = 0; i < n; ++i) {
                ret.add(threads[i]);
            }

            return ret;
        }

        throw new IllegalStateException("Too many threads?");
    }

    public static List<Thread> getThreadsWithNamePrefix(ThreadGroup group, String namePrefix) {
        List<Thread> threads = getThreads(group);
        List<Thread> ret = new ArrayList<>();

        for (Thread thread: threads) {
            if (thread.getName().startsWith(namePrefix)) {
                ret.add(thread);

            }
        }

        return ret;
    }

    public static List<Thread> getThreadsWithNamePrefix(String namePrefix) {
        return getThreadsWithNamePrefix(getRootThreadGroup(), namePrefix);
    }

    public static Thread getThreadWithId(ThreadGroup group, long id) {
        List<Thread> threads = getThreads(group);
        for (Thread thread: threads) {
            if (thread.getId() == id) {
                return thread;
            }
        }

        // Returns null when no thread in the group or its subgroups has this id.
        return null;
    }

    public static Thread getThreadWithId(long id)
    {
        return getThreadWithId(getRootThreadGroup(), id);
    }
}
