/*
 * Times material downloads. markStart records the start time for a URL. reportDone reports the
 * elapsed milliseconds and the file size, and counts the download as a success only when the file
 * exists and is non-empty.
 */
package app.player;

import android.text.TextUtils;

import java.io.File;
import java.util.WeakHashMap;

import org.jetbrains.annotations.Nullable;

public class DownloadReporter2 {
    /**
     * Keys are held weakly, so an entry can vanish once its URL string is no longer referenced
     * elsewhere, and reportDone then reports nothing.
     */
    private static WeakHashMap<String, Long> startTimes = new WeakHashMap<>();

    public static void markStart(String url) {
        if (!(TextUtils.isEmpty(url))) {
            startTimes.put(url, System.currentTimeMillis());
        }
    }

    public static void reportDone(@Nullable String url, @Nullable String localpath) {
        if (!TextUtils.isEmpty(url)) {
            Long startTs = startTimes.get(url);
            // With no recorded start there is no report. Entries are not removed after reporting.
            if (startTs == null) return;
            long fileSize = 0;
            boolean success = false;
            if (!TextUtils.isEmpty(localpath)) {
                File file = new File(localpath);
                if (file.exists()) {
                    fileSize = file.length();
                    success = fileSize != 0;
                }
            }
            CommonReportParams.reportMaterialDownloadTime(success, fileSize, System.currentTimeMillis() - startTs);
        }
    }
}
