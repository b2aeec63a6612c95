package com.lorrevan.updater;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.google.common.base.Preconditions;

import java.io.InputStream;

import javax.annotation.Nonnull;

import org.slf4j.LoggerFactory;

public class LogbackTools {

	private LogbackTools() {
		// hidden
	}

	/**
	 * Replaces logback's configuration with the one read from the stream. A null stream throws
	 * NullPointerException before anything changes.
	 */
	public static void init(@Nonnull InputStream in) throws JoranException {
		Preconditions.checkNotNull(in, "logback configuration stream cannot be null");
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(context);
		context.reset();
		configurator.doConfigure(in);
	}
}
