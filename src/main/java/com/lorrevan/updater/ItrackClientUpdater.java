/*
 * Runs the client's update and launch steps inside a client directory derived from the updater
 * configuration, showing progress texts in the shared LoadingWindow. writeTest probes write
 * access, update downloads and version-checks the update4j configuration and applies it with
 * network settings built from the server's certificates, extractJdkJarIfRequired unpacks the
 * matching JDK jar only when the jdk directory differs from it, and startItrackClient picks the OS
 * starter script and hands it to ClientStarter. Most steps catch their failures and rethrow them
 * as RuntimeFatalError with a step-specific FatalError.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.lorrevan.updater.versionchecker.ClientUpdaterVersionChecker;
import com.utils.i18n.ResourceHolder;
import com.utils.i18n.ResourcePool;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.update4j.Configuration;
import org.update4j.OS;
import org.zeroturnaround.zip.ZipUtil;

public class ItrackClientUpdater {
    private static final Logger logger = LoggerFactory.getLogger(ItrackClientUpdater.class);
    /**
     * Shared bundle for the progress texts shown in the loading window.
     */
    private static final ResourceHolder resourceUpdater = ResourcePool.getResource("updater");
    private final @Nonnull
    File itrackClientDirectory;
    private final @Nonnull
    File jdkDirectory;
    private final @Nonnull
    UpdaterConfiguration updaterConfiguration;
    private final @Nonnull
    LoadingWindow loadingWindow;
    private final @Nonnull
    ArchitectureType architectureType;
    private final @Nonnull
    OS currentOs;

    public ItrackClientUpdater(@Nonnull UpdaterConfiguration updaterConfiguration, @Nonnull LoadingWindow loadingWindow,
                               @Nonnull ArchitectureType architectureType) {
        this.updaterConfiguration = Preconditions.checkNotNull(updaterConfiguration, "updaterConfiguration cannot be null");
        File baseDirectory = updaterConfiguration.getBaseDir();
        // Client directory is baseDir/<server name with client type>, made absolute; the JDK lives
        // in its jdk subfolder.
        this.itrackClientDirectory = new File(baseDirectory, updaterConfiguration.getServerNameWithClientType())
                .getAbsoluteFile();
        this.jdkDirectory = new File(itrackClientDirectory, "jdk");
        this.loadingWindow = Preconditions.checkNotNull(loadingWindow, "loadingWindow cannot be null");
        this.architectureType = Preconditions.checkNotNull(architectureType, "architectureType cannot be null");
        this.currentOs = Preconditions.checkNotNull(updaterConfiguration.getCurrentOs(), "currentOs cannot be null");
        logger.info("iTrack client directory: {}", itrackClientDirectory);
        logger.info("JDK directory: {}", jdkDirectory);
        logger.info("Current OS: {}", currentOs);
    }

    /**
     * Writes and then deletes a small file to prove the client directory is writable;
     * writeStringToFile also creates missing parent directories, and an IOException from either
     * step becomes WRITE_TEST_FAILED.
     */
    public void writeTest() {
        try {
            File writeTestFile = new File(itrackClientDirectory, "write-test");
            FileUtils.writeStringToFile(writeTestFile, "write test", StandardCharsets.UTF_8);
            FileUtils.forceDelete(writeTestFile);
        } catch (IOException e) {
            throw new RuntimeFatalError(FatalError.WRITE_TEST_FAILED, e);
        }
    }

    /**
     * Steps run in a fixed order: resolve the URL, download and parse the configuration, derive
     * network settings from its certificates, reject incompatible updater versions, then let
     * update4j download files.
     */
    public void update() {
        URL url;
        try {
            url = updaterConfiguration.getFullConfigurationUrl();
        } catch (MalformedURLException e) {
            throw new RuntimeFatalError(FatalError.CONFIG_URL_INVALID, e);
        }
        ConfigurationXmlDownloader downloader = new ConfigurationXmlDownloader();
        ConfigurationDownloadResult configDownloadResult = downloader.download(url);

        Configuration config = configDownloadResult.getConfiguration();

        ImmutableList<Certificate> peerCertificates = configDownloadResult.getPeerCertificates();
        // Certificates from the configuration download feed the settings used for the file
        // downloads.
        NetworkSettingsFactory networkSettingsFactory = new NetworkSettingsFactory(peerCertificates);
        NetworkSettings networkSettings = networkSettingsFactory.createNetworkSettings();
        logger.info("Download network settings: {}", networkSettings);

        ClientUpdaterVersionChecker versionChecker = new ClientUpdaterVersionChecker(
                updaterConfiguration.getClientUpdaterVersion());
        versionChecker.checkCompatibility(config);

        DownloadInfo downloadInfo = new DownloadInfo();
        UpdateHandler updateHandler = new UpdateHandler(loadingWindow, downloadInfo, networkSettings);
        // RuntimeFatalError thrown from the handler passes through unchanged so its specific code
        // survives; anything else becomes CONFIG_UPDATE.
        try {
            config.update(updateHandler);
        } catch (RuntimeFatalError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeFatalError(FatalError.CONFIG_UPDATE, e);
        }
        // Clears the remaining-time text only after a successful update; on failure it is left as
        // is.
        loadingWindow.setRemainingDownloadTimeText("");
    }

    /**
     * Skips unpacking when the JDK jar for this OS and architecture already matches the jdk
     * directory; otherwise unpacks it into that directory.
     */
    public void extractJdkJarIfRequired() {
        loadingWindow.setInformationText(resourceUpdater.getString("info.extracting_files"));
        try {
            JdkJarHandler jdkJarHandler = new JdkJarHandler();
            File osJdkJarFile = jdkJarHandler.getOsJdkJarFile(itrackClientDirectory, architectureType);
            logger.info("JDK jar file: {}", osJdkJarFile);
            ZipDirectoryEqualsChecker zipDirectoryEqualsChecker = new ZipDirectoryEqualsChecker(osJdkJarFile,
                    jdkDirectory);
            if (zipDirectoryEqualsChecker.isEquals()) {
                logger.info("Jar extract skipped 'jdk' directory is up to date");
            } else {
                logger.info("Extracting JDK jar file: {}, because 'jdk' directory is not up to date", osJdkJarFile);
                ZipUtil.unpack(osJdkJarFile, jdkDirectory);
            }
        } catch (RuntimeFatalError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeFatalError(FatalError.JAR_EXTRACT, e);
        } finally {
            loadingWindow.setInformationText(resourceUpdater.getString("info.extracting_finished"));
        }
    }

    private void setExecutableFilePermissions(File parent, String filename) {
        File file = new File(parent, filename);
        logger.info("Set executable: {} ({})", filename, file.getAbsolutePath());
        // ownerOnly false grants execute permission to everyone, not just the owner.
        file.setExecutable(true, false);
    }

    public ClientProcess startItrackClient() throws RuntimeFatalError {
        loadingWindow.setInformationText(resourceUpdater.getString("info.starting_itrack"));
        try {
            // Only LINUX, MAC and WINDOWS pass; other OS values throw UNKOWN_OPERATING_SYSTEM with
            // the lower-cased os.name (or "generic") as details.
            boolean unixBased = currentOs == OS.LINUX || currentOs == OS.MAC;
            boolean windows = currentOs == OS.WINDOWS;
            boolean supported = unixBased || windows;
            if (!supported) {
                String details = "Operating system: " + System.getProperty("os.name", "generic").toLowerCase();
                throw new RuntimeFatalError(FatalError.UNKOWN_OPERATING_SYSTEM, details);
            }
            String starter;
            if (unixBased) {
                String unixStarter = "itrack-client.sh";
                starter = unixStarter;
                // On Unix the script and the bundled jdk/bin/java are marked executable before
                // launch.
                setExecutableFilePermissions(itrackClientDirectory, unixStarter);
                setExecutableFilePermissions(jdkDirectory, "bin/java");
            } else if (windows) {
                starter = "itrack-client.bat";
            } else {
                // Unreachable while the supported check above stays in sync with these branches.
                throw new IllegalStateException("Unhandled OS: " + currentOs);
            }

            String starterFileAbsolutePath = new File(itrackClientDirectory, starter).getAbsolutePath();
            logger.info("Starter file: {} ({})", starter, starterFileAbsolutePath);
            ClientStarter clientStarter = new ClientStarter(updaterConfiguration, loadingWindow, architectureType);
            return clientStarter.startItrackClient(itrackClientDirectory, starterFileAbsolutePath);
        } finally {
            loadingWindow.setInformationText(resourceUpdater.getString("info.itrack_started"));
        }
    }
}
