/*
 * Downloads the source video for a cooperation id into a shared material cache and reports
 * progress, success with the local path, failure or cancellation to one FetchListener.
 * fetchCooperate first asks the server for aid, cid, position and style. It tries a direct
 * download URL when one is present; otherwise fetchVideoUrl resolves a playable URL and its
 * backups. downloadVideo runs the transfer, and on failure falls back first from the direct URL to
 * the resolved one, then through the backup URLs, before reporting failure. The loading flag is
 * set while a request or download is in flight and cleared by every callback.
 */
package com.bilibili.studio.videoeditor.capture.followandtogether;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.DownloadListener2;
import app.player.DownloadManager;
import app.player.MaterialRequests;
import app.player.NetworkMonitor;
import app.player.ToastHelper;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bean.FTMaterialUrlInfo;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

public class FtDataFetcher {

    /**
     * Single receiver for all outcomes; every callback checks it for null, so events are dropped
     * while it is unset.
     */
    private FetchListener listener;

    private Context context;
    private long cooperateId;
    /**
     * Defaults of 0 and 1 stay until the first successful cooperate response overwrites them.
     */
    private int position = 0;
    private int style = 1;
    private boolean loading;
    private long aid;
    private long cid;
    /**
     * Last URL handed to downloadVideo; cancel uses it to find the download task.
     */
    private String downloadUrl;
    /**
     * Holds the primary URL and the remaining backup URLs of the last resolved video; backups are
     * consumed as downloads fail.
     */
    private FTMaterialUrlInfo urlInfo;
    /**
     * Cooperation id plus ".mp4", so the same cooperation always maps to the same cached file
     * name.
     */
    private String videoFileName;
    //use download url as first source
    private boolean useDownloadUrl = false;

    public FtDataFetcher(Context context) {
        this.context = context;
        // backup_url must be non-null from the start because resetUrlInfo and the failure path
        // call clear, addAll, size and remove on it.
        urlInfo = new FTMaterialUrlInfo();
        urlInfo.backup_url = new ArrayList<>();
    }

    public void setListener(FetchListener listener) {
        this.listener = listener;
    }

    public void fetchCooperate(long coopId) {
        cooperateId = coopId;
        loading = true;
        // Reset so that a direct URL from a previous cooperation does not trigger the fallback for
        // this one.
        useDownloadUrl = false;
        BLog.e("FTDataFetcher", "cooperate id = " + coopId);
        MaterialRequests.fetchFtVideoMaterialAidCid(BiliAccount.getInstance(context).getAccessKey(), coopId, new ApiCallback<FtMaterialAidCidBean>() {
            @Override
            public void onSuccess(@Nullable FtMaterialAidCidBean item) {
                if (item == null) {
                    loading = false;
                    if (listener != null) {
                        listener.onFailed();
                    }
                } else {
                    loading = false;
                    aid = item.aid;
                    cid = item.cid;
                    position = item.position;
                    BLog.e("FTDataFetcher", "cooperate position = " + position);
                    // Any style other than 1 is stored as 2; for example, a response style of 3
                    // gives getStyle() == 2.
                    if(item.style == 1) {
                        style = 1;
                    } else {
                        style = 2;
                    }
                    // A non-empty direct URL is tried first; marking useDownloadUrl lets a failed
                    // download fall back to fetchVideoUrl with the aid and cid saved just above.
                    if (!TextUtils.isEmpty(item.downloadUrl)) {
                        useDownloadUrl = true;
                        downloadVideo(item.downloadUrl);
                    } else {
                        fetchVideoUrl(aid, cid);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loading = false;
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    private void fetchVideoUrl(long aid, long cid) {
        this.cid = cid;
        String accessKey = BiliAccount.getInstance(context).getAccessKey();
        Map<String, String> options = new HashMap<>(4);
        options.put("aid", "" + aid);
        options.put("cid", "" + cid);
        // Sent as the literal "1"; the parsing below reads only the first dUrl entry.
        options.put("fnval", "1");
        loading = true;
        MaterialRequests.fetchFtVideoMaterialUrl(accessKey, options, new ApiCallback<FtVideoUrlInfoBean>() {
            @Override
            public void onError(Throwable throwable) {
                loading = false;
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onSuccess(@Nullable FtVideoUrlInfoBean videoUrlInfo) {
                if (videoUrlInfo == null || videoUrlInfo.dUrl.isEmpty()) {
                    loading = false;
                    if (listener != null) {
                        listener.onFailed();
                    }
                } else {
                    loading = false;
                    // Clears the previous result so that backups from an earlier video are never
                    // retried for this one.
                    resetUrlInfo();
                    HashMap<String, Object> videoInfo = videoUrlInfo.dUrl.get(0);
                    // These casts need the parsed map to hold Integer values for order, length and
                    // size and String values for ahead and url; any other type throws
                    // ClassCastException inside the callback.
                    urlInfo.order = (int) videoInfo.get("order");
                    urlInfo.length = (int) videoInfo.get("length");
                    urlInfo.size = (int) videoInfo.get("size");
                    urlInfo.ahead = (String) videoInfo.get("ahead");
                    urlInfo.url = (String) videoInfo.get("url");
                    if(videoInfo.get("backup_url") != null) {
                        urlInfo.backup_url.addAll((Collection<? extends String>) videoInfo.get("backup_url"));
                    }
                    downloadVideo(urlInfo.url);
                }
            }
        });
    }

    /**
     * Only the download task registered under the last download URL is cancelled.
     */
    public void cancel() {
        loading = false;
        DownloadManager.getInstance().cancelTasks(downloadUrl);
    }

    public boolean isLoading() {
        return loading;
    }

    public long getCooperateId() {
        return cooperateId;
    }

    public int getPosition() {
        return position;
    }

    public int getStyle() {
        return style;
    }


    /**
     * -1 and empty strings mark the fields as unset.
     */
    private void resetUrlInfo() {
        urlInfo.order = -1;
        urlInfo.length = -1;
        urlInfo.size = -1;
        urlInfo.ahead = "";
        urlInfo.url = "";
        urlInfo.backup_url.clear();
    }

    private void downloadVideo(String url) {
        loading = true;
        // Every attempt, including backup retries, writes to the same cooperateId.mp4 file in the
        // cache directory.
        videoFileName = cooperateId + ".mp4";
        downloadUrl = url;
        // Trims the cache before a new file is added; see cleanOldFiles.
        cleanOldFiles(EditorResourceUtil.getFtMaterialCacheDir());
        String filePath = EditorResourceUtil.getFtMaterialCacheDir() + videoFileName;
        // The mobile-data warning appears only when the file is not already cached.
        if (!new File(filePath).exists() && NetworkMonitor.getInstance().isMobile() && context != null) {
            ToastHelper.showShort(context, context.getResources().getString(EditorResources.Str.fragment_capture_download_network_tip));
        }
        DownloadManager.getInstance().addTask(url, EditorResourceUtil.getFtMaterialCacheDir(), videoFileName, new DownloadListener2() {
            @Override
            public void onProgress(int progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onSuccess() {
                loading = false;
                if (listener != null) {
                    // The reported path joins the cache directory and the file name with
                    // File.separator.
                    listener.onSuccess(EditorResourceUtil.getFtMaterialCacheDir() + File.separator + videoFileName);
                }
            }

            @Override
            public void onFailed() {
                loading = false;
                // On the first failure of a direct URL, the code switches to the resolved URL and
                // clears the flag, so the next failure goes to the backups instead.
                if(useDownloadUrl) {
                    fetchVideoUrl(aid, cid);
                    useDownloadUrl = false;
                } else if(urlInfo.backup_url.size() > 0) {
                    // Backups are taken from the end of the list; with backups [a, b] the retries
                    // go to b, then a, and only a third failure reaches onFailed.
                    downloadVideo(urlInfo.backup_url.remove(urlInfo.backup_url.size() - 1));
                    BLog.e("FTDataFetcher", "retry: url = " + urlInfo.backup_url);
                } else if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onPaused() {
                loading = false;
            }

            @Override
            public void onCancelled() {
                loading = false;
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });
        DownloadManager.getInstance().startTasks(new String[]{url});
    }

    /**
     * Deletes the oldest cached file once there are more than 10.
     */
    private void cleanOldFiles(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // Sorts newest first, so the last element is the oldest file.
            Arrays.sort(files, (o1, o2) -> {
                long value = o1.lastModified() - o2.lastModified();
                if (value > 0) {
                    return -1;
                } else if (value == 0) {
                    return 0;
                } else {
                    return 1;
                }
            });
            // Only one file is deleted per call; with 12 cached files the oldest goes and 11
            // remain.
            if (files.length > 10) {
                files[files.length - 1].delete();
            }
        }
    }

    /**
     * Callbacks delivered by FtDataFetcher; onSuccess receives the path of the downloaded file in
     * the cache directory.
     */
    public interface FetchListener {
        void onFailed();

        void onProgress(int progress);

        void onSuccess(String filePath);

        void onCancelled();
    }
}
