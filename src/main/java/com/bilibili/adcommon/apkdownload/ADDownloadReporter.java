/*
 * Static helpers send ad download analytics events. Each public method returns without sending
 * when the info is null or its type is not 1, and otherwise picks an event name. reportShowDialog
 * and reportDialogReject choose an h5_ or na_ name by entry type, and reportStartDownload chooses
 * one by downloadFrom. sendEvent posts a runnable through AdThreads with a 500 ms delay, and that
 * runnable builds a JSON object with event, ad_cb and url and hands it to EventReporter. Any
 * exception raised while building or sending goes to ErrorReporter2 instead of escaping the posted
 * task.
 */
package com.bilibili.adcommon.apkdownload;

import android.text.TextUtils;

import app.player.ErrorReporter2;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.EnterType;
import com.bilibili.adcommon.commercial.AdThreads;
import com.bilibili.adcommon.event.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class ADDownloadReporter {

	/**
	 * 对话框的时候上报
	 */
	public static void reportShowDialog(ADDownloadInfo downloadInfo, EnterType enterType) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		// Only AD_WEB selects the h5_ name. Every other entry type, including null, selects na_.
		if (enterType == EnterType.AD_WEB) {
			sendEvent("h5_show_dialog", downloadInfo);
		} else {
			sendEvent("na_show_dialog", downloadInfo);
		}

	}

	/**
	 * 对话框时点击拒绝按钮的时候上报
	 */
	public static void reportDialogReject(ADDownloadInfo downloadInfo, EnterType enterType) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		if (enterType == EnterType.AD_WEB) {
			sendEvent("h5_dialog_reject", downloadInfo);
		} else {
			sendEvent("na_dialog_reject", downloadInfo);
		}

	}

	/**
	 * 续跑的时候上报
	 */
	public static void reportRestart(ADDownloadInfo downloadInfo) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		sendEvent("restart", downloadInfo);
	}

	/**
	 * 自动续跑的时候上报
	 */
	public static void reportRestartAuto(ADDownloadInfo downloadInfo) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		sendEvent("restart_auto", downloadInfo);
	}

	/**
	 * 手动暂停的时候上报
	 */
	public static void reportPauseUser(ADDownloadInfo downloadInfo) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		sendEvent("pause_user", downloadInfo);
	}

	/**
	 * 自动暂停时上报
	 */
	public static void reportPauseAuto(ADDownloadInfo downloadInfo) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		sendEvent("pause_auto", downloadInfo);
	}

	/**
	 * 取消下载的时候上报
	 */
	public static void reportDownloadCancel(ADDownloadInfo downloadInfo) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		sendEvent("download_cancel", downloadInfo);
	}

	/**
	 * 正式开始下载的时候上报
	 */
	public static void reportStartDownload(ADDownloadInfo downloadInfo) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		// Only downloadFrom 257 selects the h5_ name, and any other value selects na_.
		if(downloadInfo.downloadFrom == 257) {
			sendEvent("h5_start_download", downloadInfo);
		}
		else {
			sendEvent("na_start_download", downloadInfo);
		}
	}

	/**
	 * 下载完成时上报
	 */
	public static void reportDownloadSuccess(ADDownloadInfo downloadInfo) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		sendEvent("download_success", downloadInfo);
	}

	/**
	 * 安装包安装时上报
	 */
	public static void reportInstallDownload(ADDownloadInfo downloadInfo) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		sendEvent("install_download", downloadInfo);
	}

	/**
	 * 安装包安装成功时上报
	 */
	public static void reportInstallSuccess(ADDownloadInfo downloadInfo) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		sendEvent("install_success", downloadInfo);
	}

	/**
	 * 打开应用时上报
	 */
	public static void reportOpenApp(ADDownloadInfo downloadInfo) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		sendEvent("open_app", downloadInfo);
	}

	/**
	 * 直接打开应用url时上报
	 */
	public static void reportOpenAppUrl(ADDownloadInfo downloadInfo) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		sendEvent("open_app_url", downloadInfo);
	}

	/**
	 * 应用授权检测不通过时上报
	 */
	public static void reportAuthFail(ADDownloadInfo downloadInfo) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		sendEvent("auth_fail", downloadInfo);
	}

	/**
	 * 应用安全检测不通过时上报
	 */
	public static void reportCheckFail(ADDownloadInfo downloadInfo) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		sendEvent("check_fail", downloadInfo);
	}

	/**
	 * 下载失败时上报
	 */
	public static void reportDownloadFail(ADDownloadInfo downloadInfo) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		sendEvent("download_fail", downloadInfo);
	}

	public static void reportPanelShowFromFeed(ADDownloadInfo downloadInfo) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		sendEvent("download_panel_show_from_feed", downloadInfo);
	}

	public static void reportPanelClickFromFeed(ADDownloadInfo downloadInfo) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		sendEvent("download_panel_click_from_feed", downloadInfo);
	}

	public static void reportPanelShowFromVideo(ADDownloadInfo downloadInfo) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		sendEvent("download_panel_show_from_video", downloadInfo);
	}

	public static void reportPanelClickFromVideo(ADDownloadInfo downloadInfo) {
		if (downloadInfo == null || downloadInfo.type != 1) {
			return;
		}
		sendEvent("download_panel_click_from_video", downloadInfo);
	}


	private static void sendEvent(final String event, final ADDownloadInfo downloadInfo) {

		// downloadInfo's url and adcb are read when the runnable runs, 500 ms later, not at the
		// time of the call.
		AdThreads.postDelayed(1, new Runnable() {
			@Override
			public void run() {
				try{
					if(TextUtils.isEmpty(event)) return;
					JSONObject params = new JSONObject();
					try {
						params.put("event", event);
						// A null or empty adcb is sent as an empty string, so the key is always
						// present.
						params.put("ad_cb", TextUtils.isEmpty(downloadInfo.adcb) ? "" : downloadInfo.adcb);
						params.put("url", downloadInfo.url);
						EventReporter.report(params);
					} catch (JSONException e) {
						ErrorReporter2.report(e);
					}
				}catch(Exception e){
					ErrorReporter2.report(e);
				}
			}
		}, 500L);
	}

}
