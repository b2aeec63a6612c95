/*
 * Entry point of the updater. It sets up logging and Sentry, records system information, then runs
 * the update for the configuration URL given as the single program argument. That run builds an
 * UpdaterConfiguration and takes the single-instance lock on the client location. While
 * LoadingWindow shows progress, ItrackClientUpdater tests writing, updates and extracts the JDK
 * jar; the lock is then released and the client started. Any failure becomes an error dialog, is
 * sent to Sentry unless it is a user error, and ends the process with exit code 1.
 */
package com.lorrevan.updater;

import ch.qos.logback.core.joran.spi.JoranException;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.lorrevan.updater.versionchecker.ClientUpdaterVersion;
import com.utils.i18n.ResourceHolder;
import com.utils.i18n.ResourcePool;

import hu.lorrevan.sysinfo.SslCertLogger;
import hu.lorrevan.sysinfo.SystemInfo;
import hu.lorrevan.sysinfo.SystemInformationLogger;

import io.sentry.Sentry;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.org.lidalia.sysoutslf4j.context.SysOutOverSLF4J;

public class ItrackClientUpdaterMain {

	private static final Logger		logger					= LoggerFactory.getLogger(ItrackClientUpdaterMain.class);
	/**
	 * Upper bound for one Sentry extra value; longer texts are cut into numbered chunks of this
	 * size by sentryAddExtra.
	 */
	private static final int		sentryExtraMaxLength	= 400;

	/**
	 * The updater's own version number, sent as a Sentry tag and shown in the loading window title
	 * and version label.
	 */
	private static final ClientUpdaterVersion	clientUpdaterVersion	= new ClientUpdaterVersion(14);

	/**
	 * Localized texts for the error dialogs and the error code label.
	 */
	private static final ResourceHolder			resourceUpdater			= ResourcePool.getResource("updater");

	public static void main(String[] args) {

		try {
			// Logging is configured first so every later log call uses it; if that fails, the
			// error can only go to stderr and the process stops with status 1.
			initLoggerSettings();
		} catch (FileNotFoundException | NullPointerException | JoranException e) {
			System.err.println("Could not init logger settings: " + e.getMessage());
			System.exit(1);
		}

		logger.info("------------------------------------------------------");
		logger.info("---------- Starting iTrack-client-updater ------------");
		logger.info("------------------------------------------------------");

		// Sentry must be initialized before tags and extras are added to its context below.
		Sentry.init();
		logger.info("Is sentry initialized: {}", Sentry.isInitialized());
		Sentry.getContext().addTag("clientUpdaterVersion", String.valueOf(clientUpdaterVersion.asInt()));
		// Called before the system information is collected and before any network access to the
		// configuration URL.
		SystemInfo.checkProxySupport();

		String systemInformation = SystemInformationLogger.getSystemInformation();
		logger.info("{}", systemInformation);
		sentryAddExtra("systemInformation", systemInformation);

		// Created before the try block so that both catch blocks can clear its text and hide the
		// progress bar before showing the dialog.
		LoadingWindow loadingWindow = new LoadingWindow(clientUpdaterVersion);
		MultipleInstanceHandler multipleInstanceHandler = new MultipleInstanceHandler();
		try {
			String configurationUrl = getConfigurationUrl(args);
			Sentry.getContext().addTag("configurationUrl", configurationUrl);
			logSslCert(configurationUrl);
			ArchitectureInfo architectureInfo = new ArchitectureInfo();
			ArchitectureType architectureType = architectureInfo.getArchitectureType();
			UpdaterConfiguration updaterConfiguration = new UpdaterConfiguration(configurationUrl, architectureType,
					clientUpdaterVersion);
			// The lock on the client location is taken before any file there is written, so a
			// second running instance makes this run fail with NO_MULTIPLE_INSTANCES.
			multipleInstanceHandler.checkRunning(updaterConfiguration.getClientLocation());
			ItrackClientUpdater iTrackClientUpdater = new ItrackClientUpdater(updaterConfiguration, loadingWindow,
					architectureType);
			iTrackClientUpdater.writeTest();
			iTrackClientUpdater.update();
			// The JDK extraction step reports no percentage, so the bar switches to its animated
			// mode.
			loadingWindow.setIndeterminate(true);
			iTrackClientUpdater.extractJdkJarIfRequired();
			// The lock is released before the client is started; the finally block calls
			// releaseLock again, which then does nothing because the file is already closed.
			multipleInstanceHandler.releaseLock();
			iTrackClientUpdater.startItrackClient();
		} catch (RuntimeFatalError e) {
			loadingWindow.setInformationText("");
			loadingWindow.hideProgressBar();
			FatalError error = e.getError();
			int errorCode = error.getErrorCode();
			// Missing details are replaced only for the log; the dialog text below leaves them out
			// instead.
			String logErrorDetails = StringUtils.defaultString(e.getDetails(), "no error details are available");
			logger.error("Fatal error occurred, error code: {}, {}, {}", errorCode, error.getLog(), logErrorDetails);
			logger.info("Fatal error details: {}", e.getMessage(), e);
			showErrorMessageDialog(getMessage(error, (e.getDetails())));
			// User errors are shown in the dialog but are not reported to Sentry.
			if (!e.getError().isUserError()) {
				logger.info("Sentry capture RuntimeFatalError");
				Sentry.capture(e);
			}
			System.exit(1);
		} catch (Throwable e) {
			loadingWindow.setInformationText("");
			loadingWindow.hideProgressBar();
			logger.error(e.getMessage(), e);
			showErrorMessageDialog(resourceUpdater.getString("error.update"));
			logger.info("Sentry capture throwable");
			Sentry.capture(e);
			System.exit(1);
		} finally {
			multipleInstanceHandler.releaseLock();
		}

		// Reached only on success, because both catch blocks end the process with System.exit.
		loadingWindow.dispose();

		logger.info("----------  iTrack-client-updater finished, bye ------------");

	}

	/**
	 * Splits value into chunks of sentryExtraMaxLength characters and stores each as an extra
	 * keyed by prefix plus a zero-padded counter. For example, a 900-character text becomes
	 * systemInformation00 and systemInformation01 with 400 characters each, and
	 * systemInformation02 with the last 100.
	 */
	private static void sentryAddExtra(String keyPrefix, String value) {
		Iterable<String> valueParts = Splitter.fixedLength(sentryExtraMaxLength).split(value);
		int i = 0;
		for (String valuePart : valueParts) {
			String twoDigitFormatCounter = String.format("%02d", i);
			Sentry.getContext().addExtra(keyPrefix + twoDigitFormatCounter, valuePart);
			i++;
		}
	}

	/**
	 * Logs the server certificate of the configuration URL on a background thread, so a slow
	 * connection does not delay the update; failures are only logged as warnings.
	 */
	private static void logSslCert(String configurationUrl) {
		ExecutorService executor = createSslCertLoggerExecutor();
		executor.submit(() -> {
			try {
				new SslCertLogger().log(configurationUrl);
			} catch (Exception exception) {
				logger.warn("Error during log SSL certification: {}", exception.getMessage(), exception);
			}
		});
	}

	/**
	 * Daemon threads named certlogger-<n> do not keep the JVM alive after main has finished.
	 */
	private static ExecutorService createSslCertLoggerExecutor() {
		ThreadFactory threadFactory = new BasicThreadFactory.Builder()
				.namingPattern("certlogger-%d")
				.daemon(true)
				.build();
		return Executors.newSingleThreadExecutor(threadFactory);
	}

	/**
	 * With a null parent the modal dialog is centered on the screen and blocks until the user
	 * closes it, so the System.exit calls after it wait for the user.
	 */
	private static void showErrorMessageDialog(String message) {
		Component parent = null;
		String title = resourceUpdater.getString("error.dialog.title");
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	@VisibleForTesting
	protected static String getMessage(@Nonnull FatalError error, @Nullable String errorDetails) {
		String userMessage = error.getUserMessage();
		int errorCode = error.getErrorCode();
		return Joiner.on("\n\n")
				.skipNulls()
				.join(userMessage, resourceUpdater.getString("error_code")
						+ ": "
						+ errorCode, StringUtils.trimToNull(errorDetails));
	}

	/**
	 * Exactly one argument, the configuration URL, is accepted; any other count is a fatal error.
	 */
	private static String getConfigurationUrl(String[] args) {
		if (args.length != 1) {
			throw new RuntimeFatalError(FatalError.PROGRAM_ARGUMENTS_COUNT);
		}
		return args[0];
	}

	/**
	 * Prefers conf/logback.xml relative to the working directory and otherwise uses logback.xml
	 * from the classpath. Standard output and error are redirected to SLF4J only after Logback has
	 * been configured.
	 */
	private static void initLoggerSettings() throws FileNotFoundException, JoranException {
		File logbackFile = new File("conf", "logback.xml");
		InputStream in;
		if (logbackFile.exists()) {
			in = new FileInputStream(logbackFile);
		} else {
			in = ItrackClientUpdater.class.getClassLoader().getResourceAsStream("logback.xml");
		}
		LogbackTools.init(in);
		SysOutOverSLF4J.sendSystemOutAndErrToSLF4J();
	}

	@VisibleForTesting
	static ClientUpdaterVersion getClientupdaterversion() {
		return clientUpdaterVersion;
	}

}
