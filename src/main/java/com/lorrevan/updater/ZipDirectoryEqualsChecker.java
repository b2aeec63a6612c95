package com.lorrevan.updater;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks if the zipfile entries are equal with the directory given.  The following check will be performed:
 *
 * <ul>
 *     <li>all the entries must be exist</li>
 *     <li>each entry must be...
 *     <ul>
 *         <li>directory or file</li>
 *         <li>binary equals with the directory counterpart</li>
 *     </ul>
 *     </li>
 * </ul>
 *
 * The changes on the directory attributes are not checked, it can remain arbitrary long time
 * if no change on the binary content of the file.
 *
 * This is not a perfect algorithm no doubt about it, only as sophisticated as it needs to be!!
 */
public class ZipDirectoryEqualsChecker
{
    private static final Logger logger = LoggerFactory.getLogger(ZipDirectoryEqualsChecker.class);

    @Nonnull
    private final File zipFile;

    @Nonnull
    private final File directory;

    /**
     * Constructs the zip-directory equality checker.  The zipfile must be exist but directory does not have to.
     * In this case the checker returns {@code false} for any zip file having entries.
     *
     * @param zipFile zipfile
     * @param directory directory
     */
    public ZipDirectoryEqualsChecker(@Nonnull final File zipFile, @Nonnull final File directory)
    {
        this.zipFile = Preconditions.checkNotNull(zipFile, "zipFile cannot be null");
        this.directory = Preconditions.checkNotNull(directory, "directory cannot be null");

        Preconditions.checkArgument(zipFile.isFile(), "%s is not a normal file", zipFile);
        Preconditions.checkArgument((! directory.exists()) || directory.isDirectory(), "%s is not a directory", directory);
    }

    /**
     * Returns {@code true} if the zip file and the directory are equal, {@code false} otherwise.
     *
     * @return {@code true} if equal, {@code false} otherwise
     */
    public boolean isEquals()
    {
        // Only zip entries are compared, so extra files in the directory do not affect the result.
        // An empty zip gives true, and any IOException gives false.
        try (final ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile))) {

            ZipEntry zipEntry;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {

                try {
                    final String filenameFromZip = zipEntry.getName();
                    // Entry names resolve relative to directory, so nested entries are compared
                    // with the matching subpaths.
                    final File fileToCheck = new File(directory, filenameFromZip);

                    if (! fileToCheck.exists()) {
                        logger.info("Zip file entry does not exits in directory: {}", fileToCheck);
                        return false;
                    }

                    if (zipEntry.isDirectory() != fileToCheck.isDirectory()) {
                        logger.info("Zip and directory entry type mismatch (zip: {}, directory: {}), filename: {}",
                                toType(zipEntry.isDirectory()), toType(fileToCheck.isDirectory()), filenameFromZip);
                        return false;
                    }

                    // no problems, they are both are directory
                    if (zipEntry.isDirectory() && fileToCheck.isDirectory()) {
                        continue;
                    }

                    // zipEntry is not directory now, check if files are equal
                    try (final InputStream fileInputStream = Files.newInputStream(fileToCheck.toPath())) {

                        // Reading zipInputStream yields only the current entry's uncompressed
                        // bytes, so it can be compared directly with the file.
                        if (! contentEquals(zipInputStream, fileInputStream)) {
                            logger.info("Zip file entry does not equal with directory entry: {}", filenameFromZip);
                            return false;
                        }

                        // ok, good
                    }
                } finally {
                    // Closing the entry every time leaves the stream at the next entry boundary,
                    // even after a directory continue or a partial content read.
                    zipInputStream.closeEntry();
                }
            }
        } catch (IOException e) {
            logger.error("Problem occured during zip and directory check", e);
            return false;
        }

        // all ok
        return true;
    }

    /**
     * Compares the streams in 64 KiB chunks. readNBytes fills the whole chunk unless the stream
     * ends, so both sides stay aligned. For example, a 100 KiB file reads 65536, then 36864, then
     * 0 bytes. Streams of different lengths give ranges of different sizes, and so false.
     */
    private static boolean contentEquals(final InputStream input1, final InputStream input2) throws IOException
    {
        final int bufferSize = 1024 * 64;
        final byte[] buffer1 = new byte[bufferSize];
        final byte[] buffer2 = new byte[bufferSize];

        int offset = 0;
        int read1;

        do {
            read1 = input1.readNBytes(buffer1, offset, bufferSize);
            final int read2 = input2.readNBytes(buffer2, offset, bufferSize);

            if (! Arrays.equals(buffer1, offset, read1, buffer2, offset, read2)) {
                return false;
            }

        } while (read1 != 0);

        return true;
    }

    private String toType(final boolean isDirectory)
    {
        if (isDirectory) {
            return "directory";
        } else {
            return "file";
        }
    }
}
