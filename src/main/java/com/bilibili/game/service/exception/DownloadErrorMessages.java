/*
 * Turns a download's numeric error code into a message for the user, can report each failure
 * through GameEventReporter, and sorts codes with two range checks. getErrorMessage reads the
 * code, HTTP status, first URL, name and report fields from a DownloadInfo. It picks a message in
 * a switch and passes that same message to the reporter, together with a category number set for
 * each case. The two boolean helpers depend only on the code they are given and share no state
 * with getErrorMessage.
 */
package com.bilibili.game.service.exception;

import android.content.Context;

import com.bilibili.game.R;
import com.bilibili.game.service.GameEventReporter;
import com.bilibili.game.service.bean.DownloadInfo;

import java.util.List;

/**
 * Has only static methods and no fields, so callers need no instance and no state carries over
 * between calls.
 */
public class DownloadErrorMessages {

    /**
     * Returns the message for the download's error code and, if asked, reports the error.
     *
     * @return the message, or null if context or info is null
     */
    public static String getErrorMessage(Context context, DownloadInfo info, boolean needToReport) {
        String result = null;
        // The null check comes before any field is read, so a null info returns null instead of
        // throwing. Past this point every branch, default included, assigns result.
        if (context == null || info == null) return null;
        int errorCode = info.errorCode;
        // httpCode is only passed on to the reporter as the status. It never affects which message
        // is chosen.
        int status = info.httpCode;
        List<String> urlList = info.urls;
        String url = "";
        // Only the first URL is reported. A null or empty list leaves url as the empty string, and
        // that empty string is still sent to the reporter.
        if (urlList != null && urlList.size() > 0) {
            url = urlList.get(0);
        }
        // Each case sets the message and, when needToReport is true, sends it with the status and
        // a category number. For example, errorCode 203 loads the not-enough-space resource string
        // and reports category 7. Some codes share a category: 105, 112 and 301 all report 15, and
        // 204 through 209 all report 18.
        switch (errorCode) {
            // Code 1000 and the default branch give the same resource message and category 9, so
            // an unlisted code such as 500 behaves exactly like 1000.
            case 1000:
                result = context.getString(R.string.game_downloaderr_unknown);
                if (needToReport) {
                    // Across every case the reporter call differs only in the message and the
                    // seventh argument. The name, reportUrl and reportErrorLengthInfo are passed
                    // through unchanged.
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 9, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 302:
                result = context.getString(R.string.game_downloaderr_local_url_invalid);
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 14, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 202:
                result = context.getString(R.string.game_downloaderr_local_storage_access_error);
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 8, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 203:
                result = context.getString(R.string.game_downloaderr_local_not_enough_space);
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 7, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 102:
                result = context.getString(R.string.game_downloaderr_network_read_error_time_out);
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 12, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 101:
                // Some cases from here on use a fixed literal string instead of a string resource,
                // so their message does not change with the device locale.
                result = "网络未连接";
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 1, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 103:
                result = "网络重定向错误";
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 10, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 104:
                result = "网络请求连接错误";
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 2, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 201:
                result = context.getString(R.string.game_downloaderr_local_io_error);
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 6, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 105:
                result = "下载服务器拒绝请求";
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 15, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 106:
                result = "网络状态错误";
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 3, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 107:
                result = "不支持的文件类型,请检查网络连接是否正常!";
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 17, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 108:
                result = context.getString(R.string.game_downloaderr_video_server_connect_error);
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 5, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 109:
                result = "网络数据流读取失败";
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 13, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 110:
                result = "网络请求重试错误";
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 4, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 111:
                result = "网络数据请求大小不符";
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 11, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 112:
                result = "HTTPS连接发生异常";
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 15, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 301:
                // Code 301 sits apart from its neighbours 302 and 303: it uses a literal message,
                // while 302 uses a resource string, and it reports category 15, while 302 reports
                // 14 and 303 reports 16.
                result = "网络链接解析出错";
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 15, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 303:
                result = "重定向的网络链接错误";
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 16, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 204:
                result = context.getString(R.string.game_downloaderr_local_apk_verify_error);
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 18, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 205:
                result = context.getString(R.string.game_downloaderr_local_apk_pkg_name_error);
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 18, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 206:
                result = context.getString(R.string.game_downloaderr_local_apk_version_code_error);
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 18, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 207:
                result = context.getString(R.string.game_downloaderr_local_apk_file_error);
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 18, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 208:
                result = "安装包分块大小不符";
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 18, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 209:
                result = "安装包总大小不符";
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 18, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 210:
                // Codes 210 and 211 report category 7, the same as 203. Even so, isStorageError
                // returns false for them, because its range stops at 209.
                result = "文件合并失败,请检查储存空间是否足够!";
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 7, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            case 211:
                result = "文件重命名失败!";
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 7, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
            default:
                // Reached for any code without its own case, including negative values and
                // anything of 1000 or above other than 1000 itself.
                result = context.getString(R.string.game_downloaderr_unknown);
                if (needToReport) {
                    GameEventReporter.reportGameDownload(2, 2, url, info.name, result, status, 9, info.reportUrl, info.reportErrorLengthInfo);
                }
                break;
        }
        // The returned text is the same text that was reported, so a caller can display it and it
        // will match what was reported.
        return result;
    }

    /**
     * Returns true for 201 through 209 inclusive and for 111. Because && binds tighter than ||,
     * the range test is evaluated as one unit before the equality. For example, 205 and 111 give
     * true, while 200, 210 and 211 give false.
     */
    public static boolean isStorageError(int errorCode) {
        return errorCode >= 201 && errorCode <= 209 || errorCode == 111;
    }

    /**
     * Any code below 1000 counts as known, including negatives and codes with no case in
     * getErrorMessage. For example, 500 is known here, yet getErrorMessage gives it the same
     * message as 1000. Codes of 1000 and above are not known.
     */
    public static boolean isKnownErrorCode(int errorCode) {
        return errorCode < 1000;
    }
}
