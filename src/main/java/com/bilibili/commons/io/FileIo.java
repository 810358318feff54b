package com.bilibili.commons.io;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * File helpers: deleting and creating directories, copying and moving, reading and writing text.
 */
public final class FileIo {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private FileIo() {
    }

    // ---- delete

    /** Deletes the file or the whole directory; false when something stays. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File c : children) {
                    delete(c);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteQuietly(File file) {
        try {
            return delete(file);
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static void forceDelete(File file) throws IOException {
        if (file.exists() && !delete(file)) {
            throw new IOException("Unable to delete " + file);
        }
    }

    public static void deleteDirectory(File dir) throws IOException {
        if (dir != null && dir.exists()) {
            cleanDirectory(dir);
            if (!dir.delete()) {
                throw new IOException("Unable to delete directory " + dir);
            }
        }
    }

    /** Empties the directory, keeping it. */
    public static void cleanDirectory(File dir) throws IOException {
        if (!dir.exists()) {
            throw new IllegalArgumentException(dir + " does not exist");
        }
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException(dir + " is not a directory");
        }
        File[] children = dir.listFiles();
        if (children == null) {
            throw new IOException("Failed to list contents of " + dir);
        }
        IOException failure = null;
        for (File c : children) {
            try {
                forceDelete(c);
            } catch (IOException e) {
                failure = e;
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    /** Deletes what the directory holds and makes it again, empty. */
    public static void resetDir(File dir) throws IOException {
        if (dir.exists()) {
            forceDelete(dir);
        }
        forceMkdir(dir);
    }

    // ---- directories

    public static void forceMkdir(File dir) throws IOException {
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                throw new IOException("File " + dir + " exists and is not a directory.");
            }
        } else if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Unable to create directory " + dir);
        }
    }

    public static boolean makeDirs(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) {
                size += sizeOf(c);
            }
        }
        return size;
    }

    /**
     * The files under the directory that the filter takes, going into the sub directories that
     * dirFilter takes (none when it is null).
     */
    public static Collection<File> listFiles(File dir, FileFilter filter, FileFilter dirFilter) {
        List<File> out = new ArrayList<>();
        collect(dir, filter, dirFilter, out);
        return out;
    }

    private static void collect(File dir, FileFilter filter, FileFilter dirFilter, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File c : children) {
            if (c.isDirectory()) {
                if (dirFilter != null && dirFilter.accept(c)) {
                    collect(c, filter, dirFilter, out);
                }
            } else if (filter == null || filter.accept(c)) {
                out.add(c);
            }
        }
    }

    // ---- copy and move

    public static void copyFile(File src, File dest) throws IOException {
        if (!src.exists()) {
            throw new FileNotFoundException("Source '" + src + "' does not exist");
        }
        if (src.isDirectory()) {
            throw new IOException("Source '" + src + "' is a directory");
        }
        File parent = dest.getParentFile();
        if (parent != null) {
            forceMkdir(parent);
        }
        try (InputStream in = new FileInputStream(src)) {
            copyToFile(in, dest);
        }
        //noinspection ResultOfMethodCallIgnored
        dest.setLastModified(src.lastModified());
    }

    /** Copies a file or a whole directory. */
    public static void copy(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            copyDirectory(src, dest);
        } else {
            copyFile(src, dest);
        }
    }

    public static void copy(InputStream in, File dest) throws IOException {
        copyInputStreamToFile(in, dest);
    }

    public static void copyDirectory(File srcDir, File destDir) throws IOException {
        if (!srcDir.isDirectory()) {
            throw new IOException("Source '" + srcDir + "' is not a directory");
        }
        forceMkdir(destDir);
        File[] children = srcDir.listFiles();
        if (children == null) {
            throw new IOException("Failed to list contents of " + srcDir);
        }
        for (File c : children) {
            copy(c, new File(destDir, c.getName()));
        }
    }

    /** Writes the stream into the file, leaving the stream open. */
    public static void copyToFile(InputStream in, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null) {
            forceMkdir(parent);
        }
        try (OutputStream out = new FileOutputStream(dest)) {
            IoUtils.copy(in, out);
        }
    }

    /** Writes the stream into the file and closes the stream. */
    public static void copyInputStreamToFile(InputStream in, File dest) throws IOException {
        try {
            copyToFile(in, dest);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static void copyUrlToFile(URL source, File dest) throws IOException {
        copyInputStreamToFile(source.openStream(), dest);
    }

    public static void moveFile(File src, File dest) throws IOException {
        if (dest.exists()) {
            throw new IOException("Destination '" + dest + "' already exists");
        }
        if (!src.renameTo(dest)) {
            copyFile(src, dest);
            if (!src.delete()) {
                deleteQuietly(dest);
                throw new IOException("Failed to delete original file '" + src + "'");
            }
        }
    }

    public static void moveDirectory(File srcDir, File destDir) throws IOException {
        if (destDir.exists()) {
            throw new IOException("Destination '" + destDir + "' already exists");
        }
        if (!srcDir.renameTo(destDir)) {
            copyDirectory(srcDir, destDir);
            deleteDirectory(srcDir);
        }
    }

    // ---- read and write

    public static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return IoUtils.toByteArray(in);
        }
    }

    public static String readFileToString(File file, String charset) throws IOException {
        return new String(readBytes(file), charset == null ? UTF_8 : Charset.forName(charset));
    }

    public static String readFileToString(File file) throws IOException {
        return readFileToString(file, null);
    }

    public static String readString(File file) throws IOException {
        return readFileToString(file);
    }

    public static String readText(File file) throws IOException {
        return readFileToString(file);
    }

    public static String readToString(File file) throws IOException {
        return readFileToString(file);
    }

    public static void write(File file, byte[] data) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            forceMkdir(parent);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    public static void write(File file, CharSequence data) throws IOException {
        write(file, data == null ? new byte[0] : data.toString().getBytes(UTF_8));
    }

    public static void writeString(File file, String data) throws IOException {
        write(file, data);
    }

    public static void writeStringToFile(File file, String data) throws IOException {
        write(file, data);
    }

    public static void writeText(File file, String data) throws IOException {
        write(file, data);
    }
}
