/*
 * Handles uncaught throwables by logging them through SLF4J and counting them, with Errors and all
 * other throwables kept in separate counters. One specific ClassCastException message is logged at
 * info level only, without a stack trace, and is not counted. The static handleUncaughtException
 * lets code that caught a throwable itself send it through this handler, but only while an
 * instance is installed as the JVM default handler.
 */
package com.utils.xreport;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {

    private static Logger logger = LoggerFactory.getLogger(UncaughtExceptionLogger.class);
    /**
     * AtomicLong because the handler can run on several threads at once.
     */
    private final AtomicLong exceptionCounter = new AtomicLong();
    private final AtomicLong errorCounter = new AtomicLong();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (isIgnoredThrowable(throwable)) {
            logger.info("Thread [{}], ignored uncaught exception: {}", thread.getName(), throwable.getMessage());
            return;
        }

        // With one placeholder, SLF4J treats the trailing throwable as the exception and logs its
        // stack trace.
        logger.error("Thread [{}] UNCAUGHT EXCEPTION!", thread.getName(), throwable);

        if (throwable instanceof Error) {
            errorCounter.incrementAndGet();
        } else {
            exceptionCounter.incrementAndGet();
        }
    }

    private boolean isIgnoredThrowable(Throwable throwable) {
        // Calling equals on the literal means a null message just fails to match.
        if (throwable instanceof ClassCastException && "sun.awt.image.BufImgSurfaceData cannot be cast to sun.java2d.xr.XRSurfaceData".equals(throwable.getMessage())) {
            return true;
        }
        return false;
    }

    public long getExceptionCounter() {
        return exceptionCounter.get();
    }

    public long getErrorCounter() {
        return errorCounter.get();
    }

    /**
     * Passes a caught throwable to the default uncaught exception handler on the current thread,
     * if that handler is an UncaughtExceptionLogger; otherwise does nothing.
     */
    public static void handleUncaughtException(Throwable throwable) {
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(defaultUncaughtExceptionHandler instanceof UncaughtExceptionLogger)) {
            return;
        }
        final UncaughtExceptionLogger loggerHandler = (UncaughtExceptionLogger) defaultUncaughtExceptionHandler;
        final Thread currentThread = Thread.currentThread();

        loggerHandler.uncaughtException(currentThread, throwable);
    }
}
