package tv.danmaku.android.log;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Settings of {@link BLog}: the lowest priority written to logcat and to the log files, where the
 * files go, how many days they are kept and how large one may grow.
 */
public final class LogSetting {
    private final int mLogcatPriority;
    private final int mLogfilePriority;
    private final int mExpiredDays;
    private final int mMaxFileSize;
    private final boolean mDebuggable;
    private final File mLogDir;

    private LogSetting(Builder b) {
        mLogcatPriority = b.mLogcatPriority;
        mLogfilePriority = b.mLogfilePriority;
        mExpiredDays = b.mExpiredDays;
        mMaxFileSize = b.mMaxFileSize;
        mDebuggable = b.mDebuggable;
        mLogDir = b.mLogDir;
    }

    public int getLogcatPriority() {
        return mLogcatPriority;
    }

    public int getLogfilePriority() {
        return mLogfilePriority;
    }

    public int getExpiredDays() {
        return mExpiredDays;
    }

    /** In kilobytes. */
    public int getMaxFileSize() {
        return mMaxFileSize;
    }

    public boolean isDebuggable() {
        return mDebuggable;
    }

    public File getLogDir() {
        return mLogDir;
    }

    public static final class Builder {
        private int mLogcatPriority = Log.VERBOSE;
        private int mLogfilePriority = Log.INFO;
        private int mExpiredDays = 2;
        private int mMaxFileSize = 5 * 1024;
        private boolean mDebuggable;
        private File mLogDir;

        public Builder(Context context) {
            File base = context.getExternalFilesDir(null);
            if (base == null) {
                base = context.getFilesDir();
            }
            mLogDir = new File(base, "blog_v2");
        }

        public Builder setLogcatPriority(int priority) {
            mLogcatPriority = priority;
            return this;
        }

        public Builder setLogfilePriority(int priority) {
            mLogfilePriority = priority;
            return this;
        }

        public Builder setExpiredDays(int days) {
            mExpiredDays = days;
            return this;
        }

        public Builder setMaxFileSize(int kilobytes) {
            mMaxFileSize = kilobytes;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            mDebuggable = debuggable;
            return this;
        }

        public Builder setLogDir(File dir) {
            mLogDir = dir;
            return this;
        }

        public LogSetting build() {
            return new LogSetting(this);
        }
    }
}
