package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.game.DownloadHelper;
import com.bilibili.game.service.GameEventReporter;
import com.bilibili.game.service.bean.DownloadInfo;

/**
 * The game downloads' reports (the "app_game_download" event): a download started (optype 1), a
 * download's status as a web page's click left it (optype 3, the status as result), and the error
 * text of a failed block.
 */
public final class DownloadStats {

    private DownloadStats() {
    }

    /**
     * Where the failure happened, if known, the failure's kind and its message, for example
     * "SocketTimeoutException:connect timed out".
     */
    public static String buildErrorMessage(Context context, @Nullable String where, Throwable error) {
        StringBuilder message = new StringBuilder();
        if (where != null) {
            message.append(where).append(':');
        }
        message.append(error.getClass().getSimpleName());
        if (error.getMessage() != null) {
            message.append(':').append(error.getMessage());
        }
        return message.toString();
    }

    public static void reportStart(DownloadInfo info) {
        GameEventReporter.reportGameDownload(1, 1, firstUrl(info), info.name, DownloadHelper.getDownloadInfoJson(info, false),
                0, 0, info.reportUrl, "");
    }

    public static void reportStatus(DownloadInfo info) {
        GameEventReporter.reportGameDownload(3, info.status, firstUrl(info), info.name, DownloadHelper.getDownloadInfoJson(info, false),
                info.errorCode, 0, info.reportUrl, info.reportErrorLengthInfo);
    }

    private static String firstUrl(DownloadInfo info) {
        return info.urls == null || info.urls.isEmpty() ? "" : info.urls.get(0);
    }
}
