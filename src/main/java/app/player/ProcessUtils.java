/*
 * Finds a process name by reading /proc/<pid>/cmdline and calls the current process the main one
 * when that name contains no ':', the separator Android uses in names of extra app processes. Any
 * read failure yields an empty string rather than an exception.
 */
package app.player;

import com.bilibili.commons.Charsets2;
import com.bilibili.commons.StringUtils;
import com.bilibili.commons.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ProcessUtils {

    public static String getCurrentProcessName() {
        final int pid = android.os.Process.myPid();
        return getProcessName(pid);
    }

    public static String getProcessName(int pid) {
        String processName = "";
        try {
            final FileInputStream in;
            try {
                in = new FileInputStream(
                        new File("/proc/" + pid + "/cmdline"));
            } catch (FileNotFoundException e) {
                // The file is absent when no process has that pid, e.g. after it exited.
                return processName;
            }
            final ChunkedByteArrayStream baos = new ChunkedByteArrayStream(128);
            try {
                IoUtils.copy(in, baos);
            } catch (final IOException ignored) {
                return "";
            } finally {
                IoUtils.closeQuietly(in);
            }
            // The file holds the command line with arguments separated by NUL bytes; for app
            // processes the first part is the process name, trimmed before it is returned.
            processName = StringUtils.trim(
                    baos.toStringWithCharset(Charsets2.UTF_8));
        } catch (Exception ignored) {
        }
        return processName;
    }

    /**
     * Whether this process is the main process.
     *
     * @return True if the process name contains no ':', otherwise false.
     */
    public static boolean isMainProcess() {
        // An empty name from a failed read contains no ':' and therefore counts as the main
        // process.
        return StringUtils.indexOf(getCurrentProcessName(), ':') == -1;
    }
}
