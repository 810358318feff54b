/*
 * Static helpers for the mod pipeline: mod URIs, task names, file and zip work, free-space and MD5
 * checks, a nearest-first array search and a bounded retry loop. File failures caught here are
 * mostly reported to ErrorReporter2 and turned into a ModException with a numeric code. The codes
 * are 203 for copy, write or move, 220 for mkdir, 221 for file creation, 223 and 224 for space,
 * 225, 226 and 228 for unzip, 227 for MD5 and 215 for exhausted retries. Callers therefore handle
 * one exception type and branch on its code.
 */
package com.bilibili.lib.mod;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.player.ErrorReporter2;
import app.player.HashUtils;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import app.player.UriBinder;

import com.bilibili.commons.io.FileIo;
import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.mod.exception.ModException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ModUtils {

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes; checkFreeSpace fails below this.
     */
    private static final long DEFAULT_SPACE_LIMIT = 20 * 1024 * 1024;

    public interface Predicate<T> {
        boolean test(@Nullable T t);
    }

    public static String buildModUri(@NonNull String name,
                                     @NonNull String key) {
        return (new Uri.Builder()).scheme("mod")
                .authority(name)
                .appendPath(key)
                .build().toString();
    }

    @Nullable
    public static <T extends UriBinder> T instantiate(Uri uri,
                                                      Class<T> tClass) {
        try {
            Constructor<T> constructor = tClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            object.bindUri(uri);
            return object;
        } catch (java.lang.InstantiationException e) {
            ErrorReporter2.report(e);
        } catch (IllegalAccessException e) {
            ErrorReporter2.report(e);
        } catch (NoSuchMethodException e) {
            ErrorReporter2.report(e);
        } catch (InvocationTargetException e) {
            ErrorReporter2.report(e);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return null;
    }

    public static String getTaskName(Class<? extends PriorityTask> clazz) {
        return getTaskName(clazz, null);
    }

    @NonNull
    public static String getTaskName(Class<? extends PriorityTask> clazz, @Nullable String key) {
        if (ModDownloadEntryTask.class.equals(clazz) && !TextUtils.isEmpty(key)) {
            return "remote-" + key;
        }

        if (ModDownloadRemoteConfigTask.class.equals(clazz)) {
            return key == null ? "remote-config-task" : "remote-config-task-" + key;
        }

        if (LocalConfigTask.class.equals(clazz)) {
            return "local-config-task";
        }

        if (ModDownloadCleanTask.class.equals(clazz)) {
            return "clean-task";
        }

        throw new RuntimeException("invalid task type!!!");
    }

    /**
     * Makes sure the directory exists, as its callers write into it next. Any failure, checked or
     * not, becomes code 220 carrying the path.
     */
    public static void forceMkdir(File file) throws ModException {
        try {
            FileIo.forceMkdir(file);
        } catch (Exception e) {
            throw new ModException(220, file.getPath());
        }
    }

    /**
     * An IOException is reported and rethrown as code 203.
     */
    public static void copyFile(File origin, File destination) throws ModException {
        try {
            FileIo.copy(origin, destination);
        } catch (IOException e) {
            ErrorReporter2.report(e);
            throw new ModException(203, e);
        }
    }

    /**
     * A directory target is rejected up front with code 203. The whole input is read into a byte
     * array before the file is written, and the output stream is closed even on failure.
     */
    public static void writeStreamToFile(InputStream input, File file) throws ModException {
        if (file.isDirectory()) {
            throw new ModException(203, "invalid file:" + file.getPath());
        }

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            IoUtils.write(IoUtils.toByteArray(input), (OutputStream) output);
        } catch (IOException e) {
            ErrorReporter2.report(e);
            throw new ModException(203, e);
        } finally {
            IoUtils.closeQuietly(output);
        }
    }

    public static void moveFile(File origin, File destination) throws ModException {
        try {
            FileIo.moveFile(origin, destination);
        } catch (IOException e) {
            ErrorReporter2.report(e);
            throw new ModException(203, e);
        }
    }

    /**
     * A directory already sitting at the path is deleted so a plain file can be created there. The
     * inner ModException is rethrown unchanged, so every failure surfaces as code 221 with the
     * path.
     */
    public static void ensureFileExists(File file) throws ModException {
        try {
            if (file.exists() && !file.isFile()) {
                FileIo.deleteDirectory(file);
            }

            if (!file.exists() && !file.createNewFile()) {
                throw new ModException(221, file.getPath());
            }
        } catch (Exception e) {
            if (e instanceof ModException) {
                throw (ModException) e;
            } else {
                throw new ModException(221, file.getPath());
            }
        }
    }

    /**
     * A null entry deletes the whole directory. Otherwise every child whose name differs from the
     * entry's name is deleted, and the entry itself is kept. Errors are reported, never thrown.
     */
    public static void cleanUnnecessaryFiles(@NonNull File entryDirectory, @Nullable File entry) {
        try {
            if (entry == null) {
                FileIo.deleteQuietly(entryDirectory);
            } else if (entryDirectory.exists() && entryDirectory.isDirectory()) {
                File[] files = entryDirectory.listFiles();

                for (File file1 : files) {
                    if (!entry.getName().equals(file1.getName())) {
                        FileIo.deleteQuietly(file1);
                        ModLog.warn("ModUtils", "clean unnecessary file:" + file1.getPath());
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }


    /**
     * Finds files with the given name in the parent directory and its subdirectories.
     * If {@code one} is true, the search stops at the first match.
     */
    @NonNull
    public static List<File> findFiles(File parent, String name, boolean one) {
        // Results are keyed by path, so a file reached twice appears once.
        ArrayMap<String, File> result = findFilesRecursive(parent, name, one, 0);

        if (result.isEmpty()) {
            return Collections.emptyList();
        }

        return new ArrayList<>(result.values());
    }

    @Nullable
    public static String getUrlFileName(@NonNull ModResourceInfo entry) {
        String url = entry.getUrl();

        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String fileName = uri.getLastPathSegment();

            if (!TextUtils.isEmpty(fileName)) {
                return fileName;
            }
        }

        return null;
    }

    /**
     * A zero total gives 0 instead of a division by zero; 512 of 2048 gives 0.25.
     */
    public static float computeRatio(long current, long total) {
        if (total == 0) {
            return 0;
        }

        return 1.f * current / total;
    }

    public static void checkFreeSpace(String dir) throws ModException {
        // A null dir counts as 0 bytes and so always fails with 224.
        long spaceInBytes = getFreeSpace3(dir);

        if (spaceInBytes < DEFAULT_SPACE_LIMIT) {
            throw new ModException(224, "current free space is: " + spaceInBytes);
        }
    }

    private static long getFreeSpace3(String dir) throws ModException {
        try {
            if (dir == null) {
                return 0;
            }

            // If this throws, StatFs is tried instead, and a failure there becomes code 223.
            return new File(dir).getFreeSpace();
        } catch (Exception fallback) {
            try {
                StatFs stats = new StatFs(dir);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // The cast makes the product long, so a large block count times the block size
                    // does not overflow int.
                    return stats.getBlockSize() * ((long) stats.getAvailableBlocks());
                }

                return stats.getAvailableBytes();
            } catch (Exception e) {
                throw new ModException(223, e);
            }
        }
    }

    @WorkerThread
    public static String computeMd5(File file) throws ModException {
        DigestInputStream digestInputStream = null;

        try {
            digestInputStream = new DigestInputStream(new FileInputStream(file), MessageDigest.getInstance("MD5"));

            byte[] buffer = new byte[4096];
            while (digestInputStream.read(buffer) != -1) {
                // reading feeds the digest
            }

            byte[] md5 = digestInputStream.getMessageDigest().digest();
            return HashUtils.toHex(md5);
        } catch (Exception e) {
            ErrorReporter2.report(e);
            throw new ModException(227, file.getPath());
        } finally {
            IoUtils.closeQuietly(digestInputStream);
        }
    }

    @WorkerThread
    public static void unzipFile(File zipFile, File targetDirectory) throws ModException {
        try {
            ZipInputStream inputStream = new ZipInputStream(new FileInputStream(zipFile));
            extractZip(inputStream, targetDirectory);
        } catch (Exception e) {
            ErrorReporter2.report(e);
            throw new ModException(225, e);
        }
    }

    @WorkerThread
    public static void extractZip(ZipInputStream zipInputStream,
                                  File targetDirectory) throws ModException {
        // stays false if no entry was extracted or a directory could not be created
        boolean success = false;
        OutputStream outputStream = null;

        try {
            int bufferSize = 32 * 1024;
            byte[] buffer = new byte[bufferSize];

            int readLen;
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String entry = zipEntry.getName();
                // Entries with no name or containing "../" are skipped and do not count toward
                // success.
                if (entry == null || entry.contains("../")) {
                    continue;
                }

                if (zipEntry.isDirectory()) {
                    File zipEntryDirectory = new File(targetDirectory, entry);
                    // A plain file occupying the directory's path is deleted first so mkdirs can
                    // succeed.
                    if (!zipEntryDirectory.isDirectory()) {
                        zipEntryDirectory.delete();

                        if (!zipEntryDirectory.mkdirs()) {
                            success = false;
                            break;
                        }
                    }
                } else {
                    File file = new File(targetDirectory, entry);
                    File zipEntryParent = file.getParentFile();

                    // Parent directories are created on demand, because entries may come without
                    // their directory entries.
                    if (!zipEntryParent.isDirectory()) {
                        zipEntryParent.delete();
                        if (!zipEntryParent.mkdirs()) {
                            success = false;
                            break;
                        }
                    }

                    outputStream = new FileOutputStream(file);

                    while ((readLen = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                        outputStream.write(buffer, 0, readLen);
                    }

                    // Each entry's stream is closed before the next one opens. The finally block
                    // closes the last stream if a write threw midway.
                    outputStream.close();
                    zipInputStream.closeEntry();
                }

                // Any extracted entry sets this to true, so the check below throws 228 for an
                // archive with no usable entries. Both break paths set it to false just before
                // leaving the loop.
                success = true;
            }

            if (!success) {
                throw new ModException(228, targetDirectory.getPath());
            }
        } catch (FileNotFoundException e) {
            ErrorReporter2.report(e);
            throw new ModException(225, targetDirectory.getPath());
        } catch (IOException e) {
            ErrorReporter2.report(e);
            throw new ModException(226, targetDirectory.getPath());
        } finally {
            IoUtils.closeQuietly(zipInputStream);
            IoUtils.closeQuietly(outputStream);
        }
    }

    @NonNull
    private static ArrayMap<String, File> findFilesRecursive(File parent, String name, boolean one, int level) {
        ArrayMap<String, File> result = new ArrayMap<>();
        if (level > 30 || !parent.isDirectory()) {
            return result;
        }

        File[] files = parent.listFiles();
        if (files == null) {
            return result;
        }

        for (File file : files) {
            if (file.isFile() && file.equals(new File(parent, name))) {
                File validFile = file;

                if (ModEnvHelper.isDensityImage(file)) {
                    validFile = ModEnvHelper.resolveDensityFile(parent, file);
                }

                result.put(validFile.getPath(), validFile);
            } else if (file.isDirectory()) {
                ArrayMap<String, File> subResult = findFilesRecursive(file, name, one, level + 1);

                if (!subResult.isEmpty()) {
                    result.putAll((SimpleArrayMap<String, File>) subResult);
                }
            }

            // With one set, the loop stops after the first child that produced a match, whether
            // found directly or in a subdirectory.
            if (!result.isEmpty() && one) {
                break;
            }
        }

        return result;
    }

    @Nullable
    public static <T> T findFirstMatch(int start, @NonNull T[] array, @NonNull Predicate<T> predicate) {
        int range = 0;

        do {
            if (start + range < 0 || start + range >= array.length) {
                range = nextSearchOffset(range);
                continue;
            }

            if (predicate.test(array[start + range])) {
                return array[start + range];
            }

            range = nextSearchOffset(range);
        } while (Math.abs(range) < array.length);

        return null;
    }

    /**
     * Produces the offset sequence 0, -1, 1, -2, 2, -3, and so on: zero goes to -1, a negative
     * offset flips to positive, and a positive one becomes the next negative.
     */
    private static int nextSearchOffset(int previousOffset) {
        if (previousOffset == 0) {
            return -1;
        }

        if (previousOffset < 0) {
            return -previousOffset;
        }

        return -previousOffset - 1;
    }

    @NonNull
    @WorkerThread
    public static boolean prepareMod(@NonNull Context context,
                                     @NonNull ModResourceInfo mod) {
        String resolver = ModResourceProvider.getManager().getStoreHandler().transform(context, mod.getUrl());
        mod.setBackupUrl(resolver);
        return mod.hasDistinctBackupUrl();
    }

    /**
     * The finalizer runs after the sleep even if the sleep is interrupted.
     */
    public static void sleepAndRelease(@NonNull Finalizer finalizer,
                                       long time) {
        try {
            Thread.sleep(time);
        } catch (Exception ignored) {
            // ignore
        } finally {
            finalizer.run();
        }

    }

    public interface Finalizer {
        void run();
    }

    /**
     * Calls prepare before every attempt and returns the first result that execute produces. A
     * failure with attempts left that isFatal does not flag is followed by a sleep. Otherwise
     * onRetry gets the exception and the zero-based attempt index; if it does not throw, the loop
     * goes on. With maxCount 3, attempts 0 and 1 sleep after failing, and attempt 2 calls
     * onRetry(e, 2) and then ends in code 215. A maxCount of 0 or less throws 215 without any
     * attempt.
     */
    public static <T> T retryTask(RetryTask<T> task,
                                  long sleepInMillis,
                                  int maxCount) throws ModException {
        int count = 0;

        while (count < maxCount) {
            task.prepare();

            try {
                T result = task.execute();
                return result;
            } catch (ModException e) {
                ModLog.error("ModUtils", "retry count: " + (count + 1) + " by " + e.getCode() + " for " + task.getName());
                if (count + 1 < maxCount && !task.isFatal(e)) {
                    try {
                        ModLog.error("ModUtils", "sleep " + sleepInMillis);
                        Thread.sleep(sleepInMillis);
                    } catch (Exception ignored) {

                    }
                } else {
                    task.onRetry(e, count);
                }
            }

            count++;
        }

        throw new ModException(215, "some exception happened");
    }

    public interface RetryTask<R> {
        void prepare() throws ModException;

        R execute() throws ModException;

        boolean isFatal(ModException e) throws ModException;

        @NonNull
        String getName();

        void onRetry(ModException e, int retryCount) throws ModException;
    }

}
