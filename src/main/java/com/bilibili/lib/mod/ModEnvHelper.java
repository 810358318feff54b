/*
 * Lays out the on-disk storage for mod resources under the app-private mod_resource directory.
 * That directory holds cache, preinstall and patch trees keyed by mod name, group and formatted
 * version. Static state is shared by every caller: initialize sets the screen density bucket, and
 * getArch detects the CPU architecture lazily. Density lookups see bucket 0 until initialize runs.
 * Instance methods build paths, and they read or rewrite the ModVersionHistory JSON in each mod's
 * _saw2.tt state file while holding a FileChannel lock.
 */
package com.bilibili.lib.mod;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.DisplayMetrics;

import app.player.AbiUtils;
import app.player.ErrorReporter2;

import com.bilibili.commons.io.FileIo;
import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.foundation.Foundation;
import com.bilibili.lib.mod.exception.ModException;
import com.bilibili.lib.mod.utils.ModCpuLegacyUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import tv.danmaku.android.util.CpuUtils;

/**
 * 缓存处理类，负责跟缓存相关的处理
 */
public class ModEnvHelper {
    /**
     * These are parallel arrays indexed by densityIndex; for example, index 1 pairs scale 2 with
     * the xhdpi folder name.
     */
    private static final int[] densityScales = new int[]{1, 2, 3};
    private static final String[] densityNames = new String[]{"hdpi", "xhdpi", "xxhdpi"};
    /**
     * initialize sets this bucket from the screen density, and it stays 0 until then.
     */
    @VisibleForTesting
    static int densityIndex = 0;
    private static MODARCH cachedArch = MODARCH.UNKNOWN;

    private File cacheDir;
    private File preinstallDir;
    private File patchDir;

    /**
     * Creates the three storage directories and sets densityIndex, returning true only when all of
     * that succeeds. A ModException is tracked with its own code, and any other exception is
     * reported and tracked with code 222. For example, densityDpi 400 is above 320, so
     * densityIndex becomes 2, which selects xxhdpi and scale 3.
     */
    static boolean initialize(Context context) {
        try {
            ModEnvHelper envHelper = new ModEnvHelper(context);
            ModUtils.forceMkdir(envHelper.getCacheDir());
            ModUtils.forceMkdir(envHelper.getPreinstallDir());
            ModUtils.forceMkdir(envHelper.getPatchDir());
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            if (metrics.densityDpi <= 240) {
                densityIndex = 0;
            } else if (metrics.densityDpi <= 320) {
                densityIndex = 1;
            } else {
                densityIndex = 2;
            }
            return true;
        } catch (ModException modEx) {
            ModReportTracker.trackInitFailure(modEx.getCode(), modEx.getMessage());
        } catch (Exception ex) {
            ErrorReporter2.report(ex);
            ModReportTracker.trackInitFailure(222, ex.getMessage());
        }
        return false;
    }


    static int getSdkVersionCode() {
        // Multiplies the platform API level by 1000, so API 28 gives 28000.
        return Build.VERSION.SDK_INT * 1000;
    }

    static int getDensityScale() {
        return densityScales[densityIndex];
    }

    /**
     * Looks in the parent of modDir for a density folder, chosen by ModUtils.findFirstMatch from
     * densityIndex, that holds a regular file with this name. If one is found, it returns
     * parent/<density>/<name>; otherwise, or when modDir has no parent, it returns the file
     * unchanged.
     */
    public static File resolveDensityFile(@NonNull File modDir, @NonNull File file) {
        File parent = modDir.getParentFile();
        if (parent != null) {
            String name = file.getName();
            ExistingFileFilter filter = new ExistingFileFilter(parent, name);
            String existDensityName = ModUtils.findFirstMatch(densityIndex, densityNames, filter);
            if (existDensityName != null) {
                file = new File(parent, existDensityName + File.separator + name);
            }
        }
        return file;
    }

    /**
     * True only for names ending in .jpg, .png or .webp (case-sensitive) whose path ends with a
     * density folder plus that name. For example, res/xhdpi/icon.png passes, but res/icon.png and
     * xhdpi/icon.PNG do not.
     */
    public static boolean isDensityImage(@NonNull File file) {
        String path = file.getPath();
        String name = file.getName();
        boolean hasDensityDir = false;
        for (String densityName : densityNames) {
            if (path.endsWith(densityName + File.separator + name)) {
                hasDensityDir = true;
                break;
            }
        }

        boolean isImage = name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".webp");
        return isImage && hasDensityDir;
    }

    private static class ExistingFileFilter implements ModUtils.Predicate<String> {
        File dir;
        String name;

        ExistingFileFilter(File dir, String name) {
            this.dir = dir;
            this.name = name;
        }

        @Override
        public boolean test(@Nullable String arg) {
            return arg != null && new File(this.dir, arg + File.separator + this.name).isFile();
        }
    }

    static String getConfigPath() {
        return "mod" + File.separator + "config.json";
    }

    static String getModPath(String modName, String modGroup) {
        return "mod" + File.separator + modName + File.separator + modGroup;
    }

    static boolean isLockFileName(String fileName) {
        return "_saw2.tt".equals(fileName);
    }

    /**
     * Detects the architecture once and caches it, using double-checked locking on MODARCH.class.
     * The config flag, true by default, selects detectCpuArch; otherwise detectLegacyArch runs. A
     * result of UNKNOWN is not cached, so detection runs again on the next call.
     */
    static MODARCH getArch() {
        if (cachedArch == MODARCH.UNKNOWN) {
            synchronized (MODARCH.class) {
                if (cachedArch == MODARCH.UNKNOWN) {
                    cachedArch = BLConfig.requireEnabledConfig().get("mod_arch_use_ijkx86helper", Boolean.valueOf(true)) == Boolean.TRUE
                            ? detectCpuArch() : detectLegacyArch();
                }
            }
        }
        return cachedArch;
    }
    /**
     * Runs both detectors on every call and returns null unless one of them reports X86 or X86_64.
     * Otherwise it returns two flags, the CPU detector's first; for example, CPU X86_64 with
     * legacy ARM gives {"1", "0"}.
     */
    @Nullable
    static String[] getX86Flags() {
        MODARCH cpuArch = detectCpuArch();
        MODARCH legacyArch = detectLegacyArch();
        if (cpuArch != MODARCH.X86 && cpuArch != MODARCH.X86_64 &&
                legacyArch != MODARCH.X86 && legacyArch != MODARCH.X86_64) {
            return null;
        }
        return new String[]{
                cpuArch == MODARCH.X86 || cpuArch == MODARCH.X86_64 ? "1" : "0",
                legacyArch == MODARCH.X86 || legacyArch == MODARCH.X86_64 ? "1" : "0",
        };
    }

    private static MODARCH detectCpuArch() {
        switch (CpuUtils.getArch(Foundation.obtain().getApplication())) {
            case ARM:
                return MODARCH.ARM;
            case ARM64:
                return MODARCH.ARM64;
            case X86:
                return MODARCH.X86;
            case X86_64:
                return MODARCH.X86_64;
            default:
                return MODARCH.UNKNOWN;
        }
    }

    /**
     * 旧的方式
     */
    private static MODARCH detectLegacyArch() {
        // X86 requires both an x86 ABI check and the legacy CPU check. An ARM64 result from either
        // check collapses to ARM, so this path never yields ARM64 or X86_64.
        if ((AbiUtils.isX86() || AbiUtils.isX86_64()) && ModCpuLegacyUtils.isX86()) {
            return MODARCH.X86;
        } else if (AbiUtils.isArmeabiV7a() || AbiUtils.isArm64V8a() || ModCpuLegacyUtils.getArch() == ModCpuLegacyUtils.ARCH.ARM ||
                ModCpuLegacyUtils.getArch() == ModCpuLegacyUtils.ARCH.ARM64) {
            return MODARCH.ARM;
        } else {
            return MODARCH.UNKNOWN;
        }
    }

    /**
     * Context.getDir creates mod_resource if it is absent; initialize creates the three
     * subfolders.
     */
    ModEnvHelper(Context context) {
        File root = context.getDir("mod_resource", Context.MODE_PRIVATE);
        cacheDir = new File(root, "cache");
        preinstallDir = new File(root, "preinstall");
        patchDir = new File(root, "patch");
    }

    void refreshState(@NonNull ModResourceInfo entry) {
        updateState(entry, entry.getVersion());
    }

    /**
     * Sets version as the current version in the mod's stored ModVersionHistory while holding an
     * exclusive lock. An IOException is reported and swallowed, and the lock is released and the
     * file closed in every case.
     */
    void updateState(@NonNull ModResourceInfo entry, ModResourceInfo.Version version) {
        RandomAccessFile file = null;
        FileLock lock = null;
        try {
            File sawFile = getSawFile(entry.getName(), entry.getGroup());
            File infoFolder = sawFile.getParentFile();
            FileIo.deleteQuietly(new File(infoFolder, "_sawv.tt"));
            FileIo.forceMkdir(infoFolder);

            // Anything at the state path that is not a regular file, such as a directory, is
            // removed so that RandomAccessFile can open it below.
            if (!sawFile.isFile()) {
                FileIo.deleteQuietly(sawFile);
            }

            // Mode rw creates the file if it is absent, and lock() blocks until no other process
            // holds the lock.
            file = new RandomAccessFile(new File(infoFolder, "_saw2.tt"), "rw");
            FileChannel channel = file.getChannel();
            lock = channel.lock();

            long fileSize = channel.size();
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, fileSize);
            // The whole file is read at once, so its size must fit in an int.
            byte[] bytes = new byte[(int) fileSize];
            buffer.get(bytes);
            String json = new String(bytes, "UTF-8");

            ModVersionHistory history = ModVersionHistory.fromJson(json);
            history.setCurrentVersion(version);

            // Truncating first stops the tail of a longer old JSON from trailing the new one. The
            // READ_WRITE map past the end then grows the file to exactly the new length.
            channel.truncate(0);

            bytes = ModVersionHistory.toJson(history).getBytes("UTF-8");
            buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, bytes.length);
            buffer.put(bytes);
        } catch (IOException ex) {
            ErrorReporter2.report(ex);
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    ErrorReporter2.report(e);
                }
            }
            IoUtils.closeQuietly(file);
        }
    }

    @Nullable
    ModVersionHistory readState(String modName, String modGroup) {
        ModVersionHistory history = null;
        File sawFile = getSawFile(modName, modGroup);
        if (!sawFile.isFile()) {
            // no info file, return null to indicate no file exist.
            return null;
        }

        RandomAccessFile file = null;
        FileLock lock = null;
        try {
            file = new RandomAccessFile(new File(sawFile.getParentFile(), "_saw2.tt"), "rw");
            FileChannel channel = file.getChannel();
            lock = channel.tryLock();
            if (lock == null) {
                return null;
            }
            long fileSize = channel.size();
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, fileSize);
            byte[] bytes = new byte[(int) fileSize];
            buffer.get(bytes);
            String json = new String(bytes, "UTF-8");
            history = ModVersionHistory.fromJson(json);
        } catch (OverlappingFileLockException e) {
            // Another thread in this process holds the lock, so the read gives null.
            return null;
        } catch (IOException e) {
            ErrorReporter2.report(e);
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    ErrorReporter2.report(e);
                }
            }
            IoUtils.closeQuietly(file);
        }
        return history;
    }

    boolean hasInfoFile(@NonNull String modName, @NonNull String modGroup) {
        return getSawFile(modName, modGroup).isFile();
    }

    /**
     * True only for a valid entry whose preinstall file exists and whose MD5 matches the MD5
     * recorded in the entry; computing the hash may throw ModException.
     */
    boolean isIntact(@Nullable ModResourceInfo entry) throws ModException {
        if (entry == null) {
            return false;
        }

        File preinstallFile = getPreinstallFile(entry.getName(), entry.getGroup(), entry.getVersion());
        if (!entry.isValid() || !preinstallFile.isFile()) {
            return false;
        }

        return ModUtils.computeMd5(preinstallFile).equals(entry.getMd5());
    }

    boolean isComplete(@NonNull ModResourceInfo entry) {
        return entry.isValid() && hasContent(entry.getName(), entry.getGroup(), entry.getVersion());
    }

    /**
     * File.list returns null for a non-directory or on an I/O error, and content requires at least
     * one entry.
     */
    private boolean hasContent(@NonNull String modName, @NonNull String modGroup, ModResourceInfo.Version version) {
        File dir = getCacheFile(modName, modGroup, version);
        String[] files = dir.list();
        return dir.isDirectory() && files != null && files.length > 0;
    }

    File getRootDir() {
        return cacheDir.getParentFile();
    }

    File getCacheDir() {
        return cacheDir;
    }

    File getPreinstallDir() {
        return preinstallDir;
    }

    File getPatchDir() {
        return patchDir;
    }

    /**
     * Built from the preinstallDir argument rather than the field, giving
     * <dir>/<name>/<group>/dl_info.
     */
    File getDlInfoFile(File preinstallDir, @NonNull String modName, @NonNull String modGroup) {
        return new File(preinstallDir, modName + File.separator + modGroup + File.separator + "dl_info");
    }

    /**
     * The state file sits at cacheDir/<name>/<group>/_saw2.tt, and every version of a mod shares
     * it.
     */
    private File getSawFile(@NonNull String modName, @NonNull String modGroup) {
        return new File(cacheDir, modName + File.separator + modGroup + File.separator + "_saw2.tt");
    }

    @NonNull
    File resolveFile(@NonNull String modName, @NonNull String modGroup, ModResourceInfo.Version version, @NonNull String resName) {
        return new File(getCacheFile(modName, modGroup, version), resName);
    }

    @NonNull
    File getCacheFile(@NonNull String modName, @NonNull String modGroup, ModResourceInfo.Version version) {
        // The versioned folder is cacheDir/<name>/<group>/<version.format()>; preinstall and patch
        // files use the same layout under their own roots.
        return new File(cacheDir, modName + File.separator + modGroup + File.separator + version.format());
    }

    File getPreinstallFile(String modName, String modGroup, ModResourceInfo.Version version) {
        return new File(preinstallDir, modName + File.separator + modGroup + File.separator + version.format());
    }

    File getTempDir(String modName, String modGroup) {
        return new File(preinstallDir, modName + File.separator + modGroup + File.separator + "temp");
    }

    File getPatchFile(String modName, String modGroup, ModResourceInfo.Version version) {
        return new File(patchDir, modName + File.separator + modGroup + File.separator + version.format());
    }

    /**
     * Only detectCpuArch produces ARM64 and X86_64.
     */
    enum MODARCH {
        UNKNOWN,
        ARM,
        X86,
        ARM64,
        X86_64,
    }
}
