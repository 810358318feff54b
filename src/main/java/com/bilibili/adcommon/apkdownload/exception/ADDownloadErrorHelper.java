/*
 * Turns a download's numeric errorCode into a message for the user and, when asked, reports the
 * failure through ADDownloadReporter. It also sorts codes into recoverable errors and install
 * failures. The messages for codes 108, 202 and 203 come from string resources through the
 * Context. The other messages are fixed text.
 */
package com.bilibili.adcommon.apkdownload.exception;

import android.content.Context;

import app.player.AdResources;

import com.bilibili.adcommon.apkdownload.ADDownloadReporter;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;

/**
 * 用于错误提示
 */

public class ADDownloadErrorHelper {

    /**
     * Returns null only when context or downloadInfo is null; every other case sets a message.
     * isReported decides only whether a report is sent, not which message comes back.
     */
    public static String getErrorMessage(Context context, ADDownloadInfo downloadInfo, boolean isReported) {
        String errorMessage = null;
        if (context == null || downloadInfo == null) return errorMessage;
        // Any code not handled by a case of its own falls to default, together with the codes
        // listed beside it. Those listed labels do not change the result. For example, 999 gives
        // the same generic failure message and report as 102.
        switch (downloadInfo.errorCode) {
            //Download error
            case 102:
            case 103:
            case 105:
            case 107:
            case 109:
            case 111:
            case 112:
            case 208:
            case 209:
            case 210:
            case 211:
            case 301:
            case 302:
            case 303:
            case 1000:
            default:
                errorMessage = "下载失败";
                if (isReported) {
                    handleDownloadError(downloadInfo);
                }
                break;
            case 101:
                errorMessage = "网络未连接";
                if (isReported) {
                    handleDownloadError(downloadInfo);
                }
                break;
            case 104:
                errorMessage = "网络请求连接错误";
                if (isReported) {
                    handleDownloadError(downloadInfo);
                }
                break;
            case 106:
                errorMessage = "网络状态错误";
                if (isReported) {
                    handleDownloadError(downloadInfo);
                }
                break;
            case 108:
                errorMessage = context.getString(AdResources.string.ad_downloaderr_video_server_connect_error);
                if (isReported) {
                    handleDownloadError(downloadInfo);
                }
                break;
            case 110:
                errorMessage = "网络请求错误";
                if (isReported) {
                    handleDownloadError(downloadInfo);
                }
                break;
            //Install error
            case 201:
            case 204:
            case 205:
            case 206:
            case 207:
                errorMessage = "安装包异常";
                if (isReported) {
                    // Codes 201 and 204 to 207 are reported as a check failure instead of a
                    // download failure. Codes 202 and 203, although they are install errors too,
                    // go through handleDownloadError.
                    ADDownloadReporter.reportCheckFail(downloadInfo);
                }
                break;
            case 202:
                errorMessage = context.getString(AdResources.string.ad_downloaderr_local_storage_access_error);
                if (isReported) {
                    handleDownloadError(downloadInfo);
                }
                break;
            case 203:
                errorMessage = context.getString(AdResources.string.ad_downloaderr_local_not_enough_space);
                if (isReported) {
                    handleDownloadError(downloadInfo);
                }
                break;
        }
        return errorMessage;
    }

    private static void handleDownloadError(ADDownloadInfo downloadInfo) {
        ADDownloadReporter.reportDownloadFail(downloadInfo);
    }

    public static boolean isRecoverableError(int errorCode) {
        // Any code below 1000 counts as recoverable, negative values included. For example, 203
        // gives true, while 1000 and above give false.
        return errorCode < 1000;
    }

    /**
     * 安装错误包括201、202、203、204、205、206、207、208、209以及111
     *
     * @param errorCode errorCode
     * @return true is install error
     */
    public static boolean isInstallFailure(int errorCode) {
        // For example, 200 gives false, 205 and 209 give true, 210 gives false, and 111 gives true
        // through the separate check.
        return (errorCode >= 201 && errorCode <= 209) || (errorCode == 111);
    }
}
