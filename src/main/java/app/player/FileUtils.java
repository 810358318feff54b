/*
 * Small file helpers that mostly report failure through return values instead of exceptions: sync2
 * and deleteRecursively return false, readText returns an empty string, and listFilesOrEmpty
 * returns an empty array. writeText is the exception and lets IOException reach the caller.
 */
package app.player;

import android.util.Log;

import com.bilibili.commons.ArrayUtils;
import com.bilibili.commons.io.FileIo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Pattern;

public class FileUtils {
    private static final Pattern safeNamePattern = Pattern.compile("[\\w%+,./=_-]+");

    /**
     * Asks the OS to flush the stream's descriptor to storage; a null stream counts as success and
     * an IOException as failure.
     */
    public static boolean sync2(final FileOutputStream fos) {
        boolean success = true;
        if (fos != null) {
            try {
                fos.getFD().sync();
            } catch (IOException e) {
                success = false;
            }
        }
        return success;
    }

    public static void writeText(final String filePath, final String text) throws IOException {
        final FileWriter writer = new FileWriter(filePath);
        try {
            writer.write(text);
        } finally {
            // Closing in finally releases the file even when write throws.
            writer.close();
        }
    }

    public static String readText(final String filePath) {
        String contents;

        try {
            contents = FileIo.readFileToString(new File(filePath), "UTF-8");
        } catch (IOException e) {
            // A missing or unreadable file yields "", which callers cannot tell apart from an
            // empty file.
            contents = "";
        }

        return contents;
    }

    /**
     * Delete the contents of the directory.
     *
     * @param dir Directory to delete
     */
    public static boolean deleteRecursively(final File dir) {
        // Removes only the contents of dir, not dir itself. Each child directory is emptied first,
        // because File.delete fails on a non-empty directory. Failures are logged and the walk
        // goes on, so the result is false if any single deletion failed.
        boolean success = true;
        final File[] files = dir.listFiles();

        // listFiles returns null when dir is not a readable directory; then nothing is deleted and
        // true is returned.
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    success &= deleteRecursively(child);
                }

                if (!child.delete()) {
                    Log.w("FileUtils", "Failed to delete " + child);
                    success = false;
                }
            }
        }
        return success;
    }

    public static File[] listFilesOrEmpty(final File dir) {
        final File[] f = dir.listFiles();
        // The same null case becomes an empty array, so callers can loop without a null check.
        return f != null ? f : ArrayUtils.emptyArray(File.class);
    }
}
