package com.utils.log;

import com.google.common.base.Preconditions;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.slf4j.Logger;

/**
 * It assures that information or warnings will be logged only once. For example below, only one message will be logged:
 * for (int i = 0; i < 10; i++) {
 *   MDC.put("user", "u" + i);
 *   otlog.warn("Too long message execution {}.", 30 + i);
 * }
 *
 */
public class OneTimeLogger {

  private final Logger logger;
  /**
   * Visible across threads; the check and the set are two separate steps, not one atomic update.
   */
  private volatile boolean used = false;

  /**
   * Should not be used directly. Instances of this class must be created only by {@link OneTimeLoggerFactory#create(Class)}.
   * @param logger underlying logger, must not be null
   */
  @SuppressFBWarnings(value = "LO_SUSPECT_LOG_PARAMETER", justification = "by design")
  protected OneTimeLogger(Logger logger) {
    // A null logger throws NullPointerException here instead of failing at the first log call.
    this.logger = Preconditions.checkNotNull(logger, "logger cannot be null");
  }

  /**
   * One flag is shared by all methods: after any info or warn call has logged, every later call at
   * any level is dropped.
   */
  public void info(final String format, final Object arg1) {
    if (used) {
      return;
    }
    logger.info(format, arg1);
    // Set only after the logger returns, so an exception from the logger leaves the next call free
    // to log.
    used = true;
  }

  public void info(final String format, final Object... arguments) {
    if (used) {
      return;
    }
    logger.info(format, arguments);
    used = true;
  }

  public void warn(final String format, final Object arg1) {
    if (used) {
      return;
    }
    logger.warn(format, arg1);
    used = true;
  }

  public void warn(final String format, final Object arg1, final Object arg2) {
    if (used) {
      return;
    }
    logger.warn(format, arg1, arg2);
    used = true;
  }

  public void warn(final String format, final Object arg1, final Object arg2, final Object arg3) {
    if (used) {
      return;
    }
    logger.warn(format, arg1, arg2, arg3);
    used = true;
  }

  public void warn(final String format, final Object arg1, final Object arg2, final Object arg3, final Object arg4) {
    if (used) {
      return;
    }
    logger.warn(format, arg1, arg2, arg3, arg4);
    used = true;
  }
}
