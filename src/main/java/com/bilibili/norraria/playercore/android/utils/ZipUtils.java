/*
 * Copies one named entry out of a zip archive to a destination file. It first makes sure the
 * destination's parent directory exists, then skips the copy if the file already has the entry's
 * timestamp and size. Otherwise it streams the entry in 32 KB chunks and checks the byte count.
 * Any IOException is swallowed and yields false, and all three resources are closed in the finally
 * block. On success the file's modified time is then set to zero.
 */
package com.bilibili.norraria.playercore.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    public static boolean extractZipEntry(String zipPath, String entryName, String destPath) {
        boolean success = false;

        File file = new File(destPath);
        File destDir = file.getParentFile();
        // If the parent path exists as something other than a directory, it is deleted first; if
        // mkdirs then fails, the method returns false before opening the archive.
        if (!destDir.isDirectory()) {
            destDir.delete();
            if (!destDir.mkdirs()) {
                return success;
            }
        }

        byte[] buf = new byte[32768];
        ZipFile zipFile = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            zipFile = new ZipFile(zipPath);
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry != null) {
                long entryLength = entry.getSize();
                // Both the modified time and the size must match to skip. For example, an existing
                // 1000-byte file whose time equals the entry's time returns true without writing,
                // and the finally block still closes the archive.
                boolean needUpdate = file.lastModified() != entry.getTime() || entryLength != file.length();
                if (!needUpdate) {
                    return true;
                }
                inputStream = zipFile.getInputStream(entry);
                outputStream = new FileOutputStream(destPath);
                long totalRead = 0;
                while (true) {
                    int read = inputStream.read(buf);
                    if (read <= 0) {
                        break;
                    }

                    outputStream.write(buf, 0, read);
                    totalRead += read;
                }

                // getSize() is -1 when the size is unknown, and an empty entry gives 0; both count
                // as failure. A 40000-byte entry read as 32768 + 7232 bytes sums to 40000 and
                // succeeds.
                success = (entryLength > 0) && (entryLength == totalRead);
            }
        } catch (IOException e) {
            // ignore
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        if (success) {
            // A failed timestamp reset turns a completed copy into a false result.
            success = file.setLastModified(0);
        }

        return success;
    }
}
