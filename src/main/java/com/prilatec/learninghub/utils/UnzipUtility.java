/*
 * Extracts a zip archive into a directory while a loading progress bar is shown. The constructor
 * builds the progress bar from a context. unzip shows the bar, streams each entry to disk through
 * one 8 KB buffer, and in a finally block closes the archive and hides the bar, whether extraction
 * succeeds or throws.
 */
package com.prilatec.learninghub.utils;

import android.content.Context;

import com.prilatec.learninghub.components.LoadingProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressWarnings("unused")
public class UnzipUtility {
    public LoadingProgressBar loadingProgressBar;

    public UnzipUtility(Context context) {
        loadingProgressBar = new LoadingProgressBar(context);
    }

    /**
     * Extracts the zip file {@code from} into the directory {@code to},
     * creating directories as needed.
     */
    public void unzip(File from, File to) throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(from)));
        // Show progress bar
        loadingProgressBar.showProgress();
        try {
            ZipEntry zipEntry;
            int count;
            byte[] buffer = new byte[8192];
            // Canonical paths resolve "..", symlinks and relative parts, so the prefix test below
            // compares real on-disk locations.
            String targetPath = to.getCanonicalPath();
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File file = new File(to, zipEntry.getName());
                // Reject entries that would be written outside the target directory
                String entryPath = file.getCanonicalPath();
                // An entry named "../x" resolves to the target's parent, fails both tests and
                // aborts the whole extraction. Appending the separator stops a sibling such as
                // "/data/out2" from matching the target "/data/out".
                if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPath + File.separator))
                    throw new IOException("Zip entry is outside of the target directory: " + zipEntry.getName());
                // A directory entry needs itself created, and a file entry needs its parent,
                // because an archive can list files without separate directory entries.
                File dir = zipEntry.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (zipEntry.isDirectory())
                    continue;
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // After getNextEntry, read returns -1 at the end of the current entry, not at
                    // the end of the archive, so each file receives only its own bytes.
                    while ((count = zipInputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                } finally {
                    // Closing here releases each output file even when a write throws, before the
                    // outer finally runs.
                    fos.close();

                }
            }
        } finally {
            zipInputStream.close();
            // Hide progress bar
            loadingProgressBar.hideProgress();
        }
    }

}
