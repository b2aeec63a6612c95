/*
 * Implements update4j's UpdateHandler callbacks and turns update events into loading-window
 * changes, download bookkeeping and log lines. openDownloadStream opens each file's stream using
 * the given network timeouts. startDownloads switches the window to a percentage bar and starts
 * the remaining-time estimate. Per-file start, progress and done events go to DownloadInfo, while
 * overall progress sets the bar and the remaining-time text. failed notifies DownloadInfo and then
 * always throws RuntimeFatalError, choosing the error kind from the exception's causes; most other
 * callbacks only log.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;
import com.utils.i18n.ResourceHolder;
import com.utils.i18n.ResourcePool;

import hu.lorrevan.common.exception.ExceptionUtils;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.URLConnection;
import java.nio.file.Path;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.update4j.FileMetadata;

/**
 * Process status of update operations.
 */
public class UpdateHandler implements org.update4j.service.UpdateHandler {

    private static final Logger logger = LoggerFactory.getLogger(UpdateHandler.class);

    @Nonnull
    private final LoadingWindow loadingWindow;

    /**
     * Created with the handler, so each handler keeps its own estimate, begun by its own start()
     * call.
     */
    @Nonnull
    private final DownloadTimeRemaining downloadTimeRemaining = new DownloadTimeRemaining();

    @Nonnull
    private final DownloadInfo downloadInfo;

    @Nonnull
    private final NetworkSettings networkSettings;

    /**
     * Loaded once per class from the "updater" resource set; its strings supply every text shown
     * in the window.
     */
    private static final ResourceHolder resourceUpdater = ResourcePool.getResource("updater");

    /**
     * Creates a new handler to handle updates.
     *
     * @param loadingWindow     a loading window
     * @param downloadInfo      download info
     * @param networkSettings   the network settings
     */
    public UpdateHandler(@Nonnull final LoadingWindow loadingWindow,
                         @Nonnull final DownloadInfo downloadInfo,
                         @Nonnull final NetworkSettings networkSettings)
    {
        // Each dependency is checked here so that a null fails at construction instead of at the
        // first callback.
        this.loadingWindow = Preconditions.checkNotNull(loadingWindow, "loadingWindow cannot be null");
        this.downloadInfo = Preconditions.checkNotNull(downloadInfo, "downloadInfo cannot be null");
        this.networkSettings = Preconditions.checkNotNull(networkSettings, "networkSettings cannot be null");
    }

    @Override
    public InputStream openDownloadStream(final FileMetadata file) throws Throwable {

        logger.info("Open download stream for: {}", file.getUri());

        // openConnection does not connect yet, so the header and timeouts set below still take
        // effect; getInputStream performs the actual connect and request.
        final URLConnection connection = file.getUri().toURL().openConnection();
        connection.addRequestProperty("User-Agent", "Mozilla/5.0");

        // URLConnection takes these values in milliseconds, and 0 means waiting without limit.
        // With the two-minute settings from NetworkSettingsFactory each value is 120000.
        connection.setConnectTimeout(networkSettings.getConnectTimeoutMillis());
        connection.setReadTimeout(networkSettings.getReadTimeout());

        // A connect failure, timeout or HTTP error surfaces here as an exception, which this
        // method passes on to its caller.
        return connection.getInputStream();
    }

    @Override
    public void startCheckUpdateFile(FileMetadata file) throws Throwable {

        logger.info("startCheckUpdateFile: {} - {}", file.getUri(), file.getPath());
    }

    @Override
    public void doneCheckUpdateFile(FileMetadata file, boolean requires) throws Throwable {

        logger.info("doneCheckUpdateFile: requires={}, {}", requires, file.getPath());
    }

    @Override
    public void doneCheckUpdates() {

        logger.info("Update check done");

        loadingWindow.setInformationText(resourceUpdater.getString("info.update_check_done"));
    }

    @Override
    public void startDownloads() {

        logger.info("Start downloads");

        // set determinate progress bar, where percentage will be available
        loadingWindow.setIndeterminate(false);

        loadingWindow.setInformationText(resourceUpdater.getString("info.downloading"));

        // start() runs here, when downloading begins, before updateDownloadProgress asks for
        // getRemainingTime.
        downloadTimeRemaining.start();
    }

    @Override
    public void startDownloadFile(FileMetadata file) throws Throwable {

        logger.info("Start download file: {} to {}", file.getUri(), file.getPath());

        // Per-file start, progress and completion all go to DownloadInfo, which also receives
        // onFailed if the update fails.
        downloadInfo.onStartDownloadFile(file);
    }

    @Override
    public void updateDownloadFileProgress(FileMetadata file, float frac) {
        downloadInfo.onUpdateDownloadFileProgress(file, frac);
    }

    @Override
    public void updateDownloadProgress(float frac) {

        // Values above 1.0 are clamped, so 1.02 becomes 1.0. Values below 0.0, and NaN, pass
        // through min unchanged and fail the check below with IllegalArgumentException.
        frac = Float.min(frac, 1.0f);

        Preconditions.checkArgument((0.0f <= frac) && (frac <= 1.0f), "frac must be between 0.0 - 1.0, " +
                "but was: %s", frac);

        // update loading window
        final int percent = Math.round(frac * 100f);

        // The percent is rounded to the nearest whole number: 0.456 gives 45.6 and so 46, and 1.0
        // gives 100.
        loadingWindow.setProgressBarValue(percent);

        // The localized template receives the estimate for the clamped fraction as its single
        // format argument.
        final String remainingDownloadTime =
                String.format(
                resourceUpdater.getString("info.time_remaining"),
                downloadTimeRemaining.getRemainingTime(frac));

        loadingWindow.setRemainingDownloadTimeText(remainingDownloadTime);
    }

    @Override
    public void validatingFile(final FileMetadata file, final Path tempFile) {

        logger.info("Validating file: {}, temp file: {}", file.getPath().getFileName(), tempFile.toString());
    }

    @Override
    public void doneDownloadFile(final FileMetadata file, final Path tempFile) {

        logger.info("File download done: {}, temp file: {}", file.getPath(), tempFile.toString());

        // Passes DownloadInfo both the file metadata and the temp file the download was written
        // to.
        downloadInfo.onDoneDownloadFile(file, tempFile);
    }

    @Override
    public void doneDownloads() {

        logger.info("Downloads done");
    }

    @Override
    public void failed(final Throwable t) {

        // DownloadInfo is told first, because every path below ends in a throw.
        downloadInfo.onFailed();

        // A connect or read timeout raises SocketTimeoutException, which is a subclass of
        // InterruptedIOException, so timeouts are reported here as a download I/O error.
        if (ExceptionUtils.anyCauseMatches(t, c -> c instanceof InterruptedIOException)) {

            throw new RuntimeFatalError(FatalError.DOWNLOAD_IO_ERROR, t);

        } else if (ExceptionUtils.anyCauseMatches(t, c -> c instanceof SocketException)) {

            // for example: Caused by: java.net.SocketException:
            // An established connection was aborted by the software in your host machine
            throw new RuntimeFatalError(FatalError.DOWNLOAD_IO_ERROR, t);
        }

        // Any failure whose causes hold neither exception type is reported as a general update
        // failure.
        throw new RuntimeFatalError(FatalError.UPDATE_FAILED, t);
    }

    @Override
    public void succeeded() {

        logger.info("Update succeeded");
    }

    @Override
    public void stop() {

        logger.info("Stop");
    }
}
