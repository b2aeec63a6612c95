package com.utils.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use it to create OneTimeLogger instance. For each instance, only one log message could be printed out the logger.
 *
 */
public class OneTimeLoggerFactory {

  /**
   * Static factory only; no instances.
   */
  private OneTimeLoggerFactory() {
  }

  /**
   * Each call returns a new instance with its own flag, so two loggers for the same class can each
   * log once.
   */
  public static OneTimeLogger create(Class<?> clazz) {
    Logger logger = LoggerFactory.getLogger(clazz);
    return new OneTimeLogger(logger);
  }
}
