/*
 * Describes one downloadable resource: where to fetch it (url, optional backup url), how to check
 * it (md5), its size, version, type, unzip mode, level and network requirement. Type decides
 * whether the increment or the full md5 and size are the effective ones. The nested Version parses
 * and formats version strings and orders versions, with a minor part that cycles through 1 to 3.
 * Resources sort by level through compareTo.
 */
package com.bilibili.lib.mod;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ErrorReporter2;

public final class ModResourceInfo implements Cloneable, Comparable {
    // alias
    private String displayName;
    /**
     * Stays 2 unless the public constructor sets it; level 3 makes isLevelAllowed false.
     */
    private int level = 2;
    @NonNull
    private String key;

    @NonNull
    private String group;
    @NonNull
    private String name;
    private String url;
    private String md5;
    private String backupUrl;
    private long size;
    private final Version version;
    private int type;
    private long incrementSize;
    @Nullable
    private String incrementMd5;
    private int unzipMode;
    private int networkState =0;

    ModResourceInfo(@NonNull String name, @NonNull String group) {
        // Blank entry: no url or md5, size 0, version 0 (invalid), so isValid is false.
        this(name, group, null, null, 0, new Version(0), 0, null, 0, 0,0);
    }

    ModResourceInfo(@NonNull String name,
                    @NonNull String group,
                    String url,
                    String md5,
                    long size,
                    Version version,
                    int type,
                    int unzipMode) {
        this(name, group, url, md5, size, version, type, null, 0, unzipMode,0);
    }

    ModResourceInfo(@NonNull String name,
                    @NonNull String group,
                    String url,
                    String md5,
                    long size,
                    Version version,
                    int type,
                    @Nullable String incrementMd5,
                    long incrementSize,
                    int unzipMode,
                    int networkState) {
        // The key is derived from name and group, so two entries with the same pair share a key.
        key = ModUtils.buildModUri(name, group);
        this.group = group;
        this.name = name;
        this.url = url;
        this.md5 = md5;
        this.size = size;
        this.version = version;
        this.type = type;
        this.incrementSize = incrementSize;
        this.incrementMd5 = incrementMd5;
        this.unzipMode = unzipMode;
        this.networkState = networkState;
    }

    public ModResourceInfo(@NonNull String name,
                           @NonNull String group,
                           String url,
                           String md5,
                           Version version,
                           int type,
                           String incrementMd5,
                           long incrementSize,
                           int unzipMode,
                           int level,
                           int networkState) {
        // Both sizes are passed as 0 here because one size argument must go into a slot chosen by
        // type, which is only known once this call has set it.
        this(name, group, url, md5, 0, version, type, incrementMd5, 0, unzipMode, networkState);
        this.level = level;

        // Type 1 puts the value in incrementSize and leaves size at 0; any other type puts it in
        // size and leaves incrementSize at 0.
        if (isIncrement()) {
            this.incrementSize = incrementSize;
        } else {
            this.size = incrementSize;
        }
    }

    /**
     * A null version makes this throw instead of returning false.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(group) &&
                !TextUtils.isEmpty(name) &&
                !TextUtils.isEmpty(url) &&
                !TextUtils.isEmpty(md5) &&
                version.isValid();
    }

    @NonNull
    public String getKey() {
        return key;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getGroup() {
        return group;
    }

    public String getUrl() {
        return url;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    /**
     * The effective md5 and size follow the package kind: increment fields for type 1, full fields
     * otherwise.
     */
    public String getEffectiveMd5() {
        return isIncrement() ? incrementMd5 : md5;
    }

    public long getSizeBytes() {
        return isIncrement() ? incrementSize : size;
    }

    public Version getVersion() {
        return version;
    }

    public int getType() {
        return type;
    }

    // type 1 marks an incremental package
    public boolean isIncrement() {
        return type == 1;
    }

    public long getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public int getUnzipMode() {
        return unzipMode;
    }

    @NonNull
    public String getDisplayName() {
        // Falls back to the key when no display name was set, so the result is never an empty
        // alias.
        return TextUtils.isEmpty(displayName) ? key : displayName;
    }

    public int getLevel() {
        return level;
    }

    /**
     * unzipMode 0 means unzip; any other value skips it.
     */
    public boolean needsUnzip() {
        return unzipMode == 0;
    }

    public boolean isLevelAllowed() {
        return getLevel() != 3;
    }

    public boolean isNetworkStateRequired(){
        return networkState == 1;
    }

    public void setDisplayName(@Nullable String displayName) {
        this.displayName = displayName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setBackupUrl(@Nullable String backupUrl) {
        this.backupUrl = backupUrl;
    }

    public boolean hasDistinctBackupUrl() {
        // True only when a backup url is set and it differs from the main url.
        return !TextUtils.isEmpty(backupUrl) && !backupUrl.equals(url);
    }

    /**
     * A shallow field copy: the copy shares the original's Version object. If cloning throws, the
     * error is reported and null is returned.
     */
    public ModResourceInfo copy() {
        ModResourceInfo copy = null;
        try {
            copy = (ModResourceInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            ErrorReporter2.report(e);
        }
        return copy;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Calls copy, which uses super.clone rather than this method, so there is no recursion.
        return copy();
    }

    @Override
    public String toString() {
        return "Entry is: " + key + ", is increment: " + isIncrement() + ", is need unzip: " +needsUnzip() +
                ", version: " +
                this.getVersion() + ", level: " + this.getLevel() + ", required network state: "+  networkState +
                ", totalMd5: " + (TextUtils.isEmpty(this.getMd5()) ? "null" : this.getMd5()) +
                ", url: " + (TextUtils.isEmpty(this.getUrl()) ? "null" : this.getUrl())+ ", isFree: " + hasDistinctBackupUrl();
    }

    public static final class Version implements Comparable {

        /**
         * Minor values run 1, 2, 3 and then wrap back to 1; the last entry is the cycle's ceiling.
         */
        private static final int[] SUFFIX_CYCLE = new int[]{1, 2, 3};
        private int major;
        private int minor;
        private boolean single = false;

        private Version(int major, int minor) {
            this.major = major;
            this.minor = minor;
        }

        public Version(int version) {
            this(version, 0);
        }

        public static Version zero() {
            return new Version(0);
        }

        public static Version next(Version version) {
            // Keeps major and advances minor with wraparound: 0 becomes 1, 1 becomes 2, 2 becomes
            // 3, and 3 becomes 1.
            int nextMinor = version.minor % SUFFIX_CYCLE.length + 1;
            return new Version(version.major, nextMinor);
        }

        @Nullable
        static Version parse(@Nullable String s) {
            Version version = null;
            try {
                if (s == null) {
                } else if (!s.contains("-")) {
                    version = new Version(Integer.valueOf(s), 0);
                    version.single = true;
                } else {
                    String[] versionString = s.split("-", 0);
                    if (versionString.length == 2) {
                        int major = Integer.valueOf(versionString[0]);
                        int minor = Integer.valueOf(versionString[1]);
                        version = new Version(major, minor);
                    } else if (versionString.length == 3) {
                        // The first part is ignored and the middle number is negated.
                        int major = -Integer.valueOf(versionString[1]);
                        int minor = Integer.valueOf(versionString[2]);
                        version = new Version(major, minor);
                    }
                }
            } catch (Exception e) {
            }
            return version;
        }

        public boolean isValid() {
            // A negative major from the three-part form, or the zero default, is invalid.
            return major > 0 && minor >= 0;
        }

        public int getMajor() {
            return major;
        }

        String format() {
            // Single versions print the major alone, so "42" round-trips without gaining "-0".
            return single ? String.valueOf(major) : (major + "-" + minor);
        }

        @Override
        public String toString() {
            return format();
        }

        @Override
        public int compareTo(@Nullable Object another) {
            return compareVersion((Version) another);
        }

        /**
         * A non-null version always ranks above null (result 1). Majors are compared first, then
         * minors.
         */
        public int compareVersion(@Nullable Version another) {
            int result = 1;
            if (another != null) {
                result = major - another.getMajor();
                if (result == 0) {
                    // minor cycles through SUFFIX_CYCLE, so the last value precedes the first
                    int ceil = SUFFIX_CYCLE[SUFFIX_CYCLE.length - 1];
                    // Wraparound: minor 3 vs 1 gives -1, so 1 counts as newer than 3. Otherwise
                    // the plain difference applies, e.g. 2 vs 1 gives 1 and 0 vs 3 gives -3.
                    if (minor == ceil && another.minor == 1) {
                        result = -1;
                    } else if (another.minor == ceil && minor == 1) {
                        result = 1;
                    } else {
                        result = minor - another.minor;
                    }
                }
            }
            return result;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // The single flag is ignored, so parse("5") equals parse("5-0").
            if (obj instanceof Version) {
                Version other = (Version) obj;
                return other.major == major && other.minor == minor;
            } else {
                return false;
            }
        }
    }

    public int compareLevel(@NonNull ModResourceInfo modInfo) {
        // A lower level sorts first, e.g. level 1 vs 2 gives -1.
        return this.getLevel() - modInfo.getLevel();
    }

    @Override
    public int compareTo(@NonNull Object another) {
        // Any argument that is not a ModResourceInfo throws ClassCastException.
        return this.compareLevel((ModResourceInfo) another);
    }
}
