/*
 * Keeps only one updater or client working on a client directory. It creates the directory if
 * needed, then holds an exclusive OS file lock on client.lck inside it. The lock lasts until
 * releaseLock closes the file. checkRunning and releaseLock must be called in pairs, and
 * checkRunning fails with NO_MULTIPLE_INSTANCES when the directory or the lock can't be had.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NotThreadSafe
public class MultipleInstanceHandler {

	private static final Logger			logger				= LoggerFactory.getLogger(MultipleInstanceHandler.class);

	/**
	 * Name of the lock file inside the client directory.
	 */
	protected static final String		clientLockFileName	= "client.lck";

	/**
	 * Non-null while the lock file is open; closing it frees the lock.
	 */
	@Nullable
	private RandomAccessFile			clientLockRandomAccessFile;

	public void checkRunning(Path clientDir) throws RuntimeFatalError {
		Preconditions.checkNotNull(clientDir, "clientDir cannot be null");
		logger.info("checkRunning for {}", clientDir);
		if (!Files.exists(clientDir)) {
			logger.info("Client working directory does not exists, we created it to: {}", clientDir.toAbsolutePath());
			try {
				Files.createDirectories(clientDir);
			} catch (IOException e) {
				logger.error("Can't create client working directory: {}", e.getMessage());
				throw new RuntimeFatalError(FatalError.NO_MULTIPLE_INSTANCES);
			}
		}
		checkClient(clientDir);
	}

	private void checkClient(Path clientDir) {
		File lockfile = new File(clientDir.toFile(), clientLockFileName);
		try {
			// A second check without releaseLock in between is refused here.
			Preconditions.checkState(clientLockRandomAccessFile == null, "clientLockRandomAccessFile should be null");
			// The field is set before locking, so releaseLock can still close the file when the
			// lock is refused.
			clientLockRandomAccessFile = new RandomAccessFile(lockfile, "rw");
			FileChannel fileChannel = clientLockRandomAccessFile.getChannel();
			// tryLock returns at once with null when another process holds the lock, rather than
			// waiting for it.
			FileLock fileLock = fileChannel.tryLock();
			if (fileLock == null) {
				logger.error("An iTrack client or an iTrack client updater is already running. Lock file location: {}", lockfile.getAbsoluteFile());
				throw new RuntimeFatalError(FatalError.NO_MULTIPLE_INSTANCES);
			}
			logger.info("Locked: {}", lockfile.getAbsolutePath());
		} catch (IOException e) {
			throw new RuntimeFatalError(FatalError.NO_MULTIPLE_INSTANCES);
		}
	}

	/**
	 * Closing the file also releases its lock. Repeated calls do nothing once the field is null,
	 * and a close error is only logged.
	 */
	public void releaseLock() {
		try {
			if (clientLockRandomAccessFile != null) {
				clientLockRandomAccessFile.close();
				logger.info("Unlocked.");
				clientLockRandomAccessFile = null;
			}
		} catch (IOException e) {
			logger.error("Can not close random access file: {}", e.getMessage());
		}
	}

}
