package tv.danmaku.android.log;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.jvm.functions.Function0;
import tv.danmaku.android.log.adapters.LogFilesKt;
import tv.danmaku.android.log.adapters.ThreadResource;
import tv.danmaku.android.log.adapters.ThreadResourceHolder;
import tv.danmaku.android.log.cache.DayExpiredCache;

/**
 * The app's logger. Every message goes to logcat from the logcat priority up; after
 * {@link #initialize(LogSetting)} messages from the log file priority up are also written to the
 * day's log file under {@link #getLogDir()}, which feedback and diagnosis upload as a zip.
 */
public final class BLog {
    /** Priority of {@link #event}: always written to the file. */
    public static final int EVENT = -1;

    /** Zip mode bit: the log files kept (those of the recent days). */
    public static final int ZIP_MODE_LOG = 1;
    /** Zip mode bit: the files in the directories given to {@link #addExtraDirForZip(File)}. */
    public static final int ZIP_MODE_EXTRA = 16;

    private static final String DEFAULT_TAG = "BLog";

    private static volatile LogSetting sSetting;
    private static volatile LogSink sSink = new DefaultSink(null, null);
    private static final List<File> sExtraDirs = new CopyOnWriteArrayList<>();

    private BLog() {
    }

    public static synchronized void initialize(LogSetting setting) {
        if (setting == null) {
            return;
        }
        sSetting = setting;
        File dir = setting.getLogDir();
        if (dir != null) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        sSink = new DefaultSink(setting, createFileManager(setting));
    }

    public static LogSetting getSetting() {
        return sSetting;
    }

    /** Replaces where messages go, for hosts that route them elsewhere. */
    public static void setSink(LogSink sink) {
        if (sink != null) {
            sSink = sink;
        }
    }

    public static File getLogDir() {
        LogSetting setting = sSetting;
        return setting == null ? null : setting.getLogDir();
    }

    // ---- verbose

    public static void v(String msg) {
        log(Log.VERBOSE, null, msg, null);
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        log(Log.VERBOSE, tag, msg, tr);
    }

    public static void v(String tag, Throwable tr) {
        log(Log.VERBOSE, tag, null, tr);
    }

    public static void vfmt(String tag, String fmt, Object... args) {
        logFormat(Log.VERBOSE, tag, fmt, args);
    }

    // ---- debug

    public static void d(String msg) {
        log(Log.DEBUG, null, msg, null);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(Log.DEBUG, tag, msg, tr);
    }

    public static void d(String tag, Throwable tr) {
        log(Log.DEBUG, tag, null, tr);
    }

    public static void dfmt(String tag, String fmt, Object... args) {
        logFormat(Log.DEBUG, tag, fmt, args);
    }

    // ---- info

    public static void i(String msg) {
        log(Log.INFO, null, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        log(Log.INFO, tag, msg, tr);
    }

    public static void i(String tag, Throwable tr) {
        log(Log.INFO, tag, null, tr);
    }

    public static void ifmt(String tag, String fmt, Object... args) {
        logFormat(Log.INFO, tag, fmt, args);
    }

    // ---- warn

    public static void w(String msg) {
        log(Log.WARN, null, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr);
    }

    public static void w(String tag, Throwable tr) {
        log(Log.WARN, tag, null, tr);
    }

    public static void wfmt(String tag, String fmt, Object... args) {
        logFormat(Log.WARN, tag, fmt, args);
    }

    // ---- error

    public static void e(String msg) {
        log(Log.ERROR, null, msg, null);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    public static void e(String tag, Throwable tr) {
        log(Log.ERROR, tag, null, tr);
    }

    public static void efmt(String tag, String fmt, Object... args) {
        logFormat(Log.ERROR, tag, fmt, args);
    }

    // ---- assert, events, stack traces

    public static void wtf(String msg) {
        log(Log.ASSERT, null, msg, null);
    }

    public static void wtf(String tag, String msg) {
        log(Log.ASSERT, tag, msg, null);
    }

    public static void event(String msg) {
        log(EVENT, null, msg, null);
    }

    public static void event(String tag, String msg) {
        log(EVENT, tag, msg, null);
    }

    public static void printStackTrace(Throwable tr) {
        log(Log.WARN, null, null, tr);
    }

    public static void log(int priority, String tag, String msg) {
        log(priority, tag, msg, null);
    }

    /** The message is built only when some output takes this priority. */
    public static void log(int priority, String tag, Throwable tr, Function0<?> lazyMessage) {
        LogSink sink = sSink;
        if (!sink.isLoggable(priority, tag)) {
            return;
        }
        Object msg = lazyMessage == null ? null : lazyMessage.invoke();
        sink.println(priority, tag, msg == null ? null : String.valueOf(msg), tr);
    }

    /** Writes the message and waits until it is on disk. */
    public static void syncLog(int priority, String msg) {
        log(priority, null, msg, null);
        sSink.flush();
    }

    private static void logFormat(int priority, String tag, String fmt, Object... args) {
        LogSink sink = sSink;
        if (!sink.isLoggable(priority, tag)) {
            return;
        }
        String msg;
        try {
            msg = args == null || args.length == 0 ? fmt : String.format(Locale.US, fmt, args);
        } catch (RuntimeException e) {
            msg = fmt;
        }
        sink.println(priority, tag, msg, null);
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        LogSink sink = sSink;
        if (sink.isLoggable(priority, tag)) {
            sink.println(priority, tag, msg == null ? "" : msg, tr);
        }
    }

    // ---- files

    public static void addExtraDirForZip(File dir) {
        if (dir != null && !sExtraDirs.contains(dir)) {
            sExtraDirs.add(dir);
        }
    }

    /** Deletes the log files older than the kept days. */
    public static void cleanExpiredFiles() {
        LogFileManager files = filesOf(sSink);
        if (files != null) {
            files.deleteFiles(new ArrayList<File>(sExtraDirs));
        }
    }

    /**
     * The log files of one day for {@link #ZIP_MODE_LOG}, or of the kept days when date is null;
     * an empty array before {@link #initialize}.
     */
    public static File[] getLogFilesByDate(int mode, Date date) {
        LogFileManager files = filesOf(sSink);
        if (files == null || (mode & ZIP_MODE_LOG) == 0) {
            return new File[0];
        }
        sSink.flush();
        return files.listLogFiles(date == null ? null : date.getTime());
    }

    /**
     * Zips the files the mode names (bits {@link #ZIP_MODE_LOG} and {@link #ZIP_MODE_EXTRA}) and
     * the given attachments into one file in the log dir; null when there is nothing to zip or
     * writing fails.
     */
    public static File zippingLogFiles(int mode, List<File> attachments) {
        File dir = getLogDir();
        if (dir == null) {
            return null;
        }
        List<File> inputs = new ArrayList<>();
        if ((mode & ZIP_MODE_LOG) != 0) {
            inputs.addAll(Arrays.asList(getLogFilesByDate(ZIP_MODE_LOG, null)));
        }
        if ((mode & ZIP_MODE_EXTRA) != 0) {
            for (File extra : sExtraDirs) {
                collectFiles(extra, inputs);
            }
        }
        if (attachments != null) {
            for (File f : attachments) {
                collectFiles(f, inputs);
            }
        }
        if (inputs.isEmpty()) {
            return null;
        }
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        File zip = new File(dir, "blog-" + mode + "-" + stamp + ".zip");
        if (!zip(inputs, zip)) {
            //noinspection ResultOfMethodCallIgnored
            zip.delete();
            return null;
        }
        return zip;
    }

    private static void collectFiles(File file, List<File> out) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File c : children) {
                    collectFiles(c, out);
                }
            }
        } else if (!file.getName().endsWith(".zip")) {
            out.add(file);
        }
    }

    private static boolean zip(List<File> inputs, File target) {
        byte[] buffer = new byte[8192];
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(target))) {
            List<String> names = new ArrayList<>();
            for (File f : inputs) {
                String name = f.getName();
                int n = 1;
                while (names.contains(name)) {
                    name = (n++) + "-" + f.getName();
                }
                names.add(name);
                zos.putNextEntry(new ZipEntry(name));
                try (InputStream in = new FileInputStream(f)) {
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, len);
                    }
                }
                zos.closeEntry();
            }
            return true;
        } catch (IOException e) {
            Log.w(DEFAULT_TAG, "zip log files failed", e);
            return false;
        }
    }

    /** The day's compressed log file in the log dir, kept for the setting's days. */
    private static LogFileManager createFileManager(LogSetting setting) {
        File dir = setting.getLogDir();
        if (dir == null) {
            return null;
        }
        return new DayExpiredCache(dir, new File(dir, "cache"), setting.getExpiredDays(), 5000);
    }

    static String levelName(int priority) {
        switch (priority) {
            case Log.VERBOSE: return "V";
            case Log.DEBUG: return "D";
            case Log.INFO: return "I";
            case Log.WARN: return "W";
            case Log.ERROR: return "E";
            case Log.ASSERT: return "F";
            case EVENT: return "EVENT";
            default: return "UNKNOWN";
        }
    }

    private static LogFileManager filesOf(LogSink sink) {
        return sink instanceof DefaultSink ? ((DefaultSink) sink).mFiles : null;
    }

    static String stackTraceString(Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /** Logcat from the logcat priority up, and the day's file from the file priority up. */
    static final class DefaultSink implements LogSink {
        private final int mLogcatPriority;
        private final int mFilePriority;
        final LogFileManager mFiles;

        DefaultSink(LogSetting setting, LogFileManager files) {
            mLogcatPriority = setting == null ? Log.VERBOSE : setting.getLogcatPriority();
            mFilePriority = setting == null ? Integer.MAX_VALUE : setting.getLogfilePriority();
            mFiles = files;
        }

        @Override
        public boolean isLoggable(int priority, String tag) {
            return priority == EVENT || priority >= mLogcatPriority
                    || (mFiles != null && priority >= mFilePriority);
        }

        @Override
        public void println(int priority, String tag, String msg, Throwable tr) {
            String t = tag == null ? DEFAULT_TAG : tag;
            String text = msg == null ? "" : msg;
            if (tr != null) {
                text = text.isEmpty() ? stackTraceString(tr) : text + '\n' + stackTraceString(tr);
            }
            if (priority >= mLogcatPriority || priority == EVENT) {
                Log.println(priority == EVENT ? Log.INFO : Math.max(Log.VERBOSE, Math.min(priority, Log.ASSERT)), t, text);
            }
            if (mFiles != null && (priority == EVENT || priority >= mFilePriority)) {
                write(priority, t, text);
            }
        }

        @Override
        public void printMessage(String tag, String msg) {
            println(Log.INFO, tag, msg, null);
        }

        @Override
        public void flush() {
            if (mFiles == null) {
                return;
            }
            try {
                openStream().flush();
            } catch (IOException | RuntimeException e) {
                Log.w(DEFAULT_TAG, "flush log failed", e);
            }
        }

        private OutputStream openStream() {
            String stamp = ThreadResourceHolder.threadLocal().get().getFmt().format(new Date());
            return mFiles.openStream(LogFilesKt.leadingToken(stamp));
        }

        /** One line: the date and time, pid-tid, level/tag and the text. */
        private void write(int priority, String tag, String text) {
            ThreadResource res = ThreadResourceHolder.threadLocal().get();
            String stamp = res.getFmt().format(new Date());
            res.getBos().reset();
            PrintWriter pr = res.getPr();
            pr.print(stamp);
            pr.print(' ');
            pr.print(android.os.Process.myPid());
            pr.print('-');
            pr.print(res.getTidStr());
            pr.print(' ');
            pr.print(levelName(priority));
            pr.print('/');
            pr.print(tag);
            pr.print(": ");
            pr.println(text);
            pr.flush();
            try {
                mFiles.openStream(LogFilesKt.leadingToken(stamp)).write(res.getBos().toByteArray());
            } catch (IOException | RuntimeException e) {
                Log.w(DEFAULT_TAG, "write log failed", e);
            }
        }
    }
}
