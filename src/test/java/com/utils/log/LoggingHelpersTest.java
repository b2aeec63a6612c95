/*
 * Checks MDC helpers that count nested pushes per key: only the outermost push sets a value, and
 * only the last pop removes it. Also checks a logger that emits only its first message.
 */
package com.utils.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

class LoggingHelpersTest {

	@Test
	void nestedPushesKeepTheOuterValueUntilTheLastPop() {
		MDCUtil.push("user", "outer");
		// A nested push keeps the outer value and only raises the depth. replace is ignored while
		// the depth is above one.
		MDCUtil.push("user", "inner");
		assertEquals("outer", MDC.get("user"));
		MDCUtil.replace("user", "ignored at depth 2");
		assertEquals("outer", MDC.get("user"));
		MDCUtil.pop("user");
		assertEquals("outer", MDC.get("user"));
		MDCUtil.replace("user", "replaced");
		assertEquals("replaced", MDC.get("user"));
		// The pop matching the first push removes the key entirely.
		MDCUtil.pop("user");
		assertNull(MDC.get("user"));

		MDC.put("user", "direct");
		// A value put straight into MDC is overwritten by push, and the matching pop removes the
		// key rather than restoring the old value.
		MDCUtil.push("user", "taken over");
		assertEquals("taken over", MDC.get("user"));
		MDCUtil.pop("user");
		assertNull(MDC.get("user"));
	}

	@Test
	void aOneTimeLoggerLogsOnlyItsFirstMessage() {
		ListAppender<ILoggingEvent> appender = new ListAppender<>();
		appender.start();
		Logger logger = (Logger) LoggerFactory.getLogger(LoggingHelpersTest.class);
		// Captures this class's logback events. The finally block detaches the appender so that
		// later tests are not affected.
		logger.addAppender(appender);
		try {
			OneTimeLogger once = OneTimeLoggerFactory.create(LoggingHelpersTest.class);
			for (int i = 0; i < 3; i++) {
				once.warn("Too long execution {} ms", 30 + i);
				once.info("info {}", i);
			}
			// A second one-time logger for the same class still logs its own first message, so the
			// limit is per instance, not per class.
			OneTimeLoggerFactory.create(LoggingHelpersTest.class).info("second {} {}", "logger", "too");
			// Only the first warn, formatted with 30, appears. None of the first logger's info
			// calls are logged.
			assertEquals(List.of("Too long execution 30 ms", "second logger too"),
					appender.list.stream().map(ILoggingEvent::getFormattedMessage).toList());
		} finally {
			logger.detachAppender(appender);
		}
	}
}
