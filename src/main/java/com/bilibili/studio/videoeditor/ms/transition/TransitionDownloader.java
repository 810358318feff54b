/*
 * Fetches the transition catalogue and downloads a transition archive into a cache folder named
 * after the archive, then unzips it there and deletes the archive. download wraps the caller's
 * DownloadListener2 in the download manager's listener of the same name. Progress, failure and
 * cancellation pass straight through, while success first runs the unzip on a background task and
 * then reports the folder on the UI thread. The context field works as a released flag: release
 * sets it to null, so callbacks that check it stop reaching the caller, and then it cancels all
 * download manager tasks.
 */
package com.bilibili.studio.videoeditor.ms.transition;

import android.content.Context;
import android.text.TextUtils;

import app.player.DownloadListener2;
import app.player.DownloadManager;
import app.player.RequestParams;
import app.player.ToastUtils;
import app.player.TransitionService;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;

import java.io.File;
import java.util.concurrent.Callable;

public class TransitionDownloader {

    private Context context;

    /**
     * This shares its simple name with the imported app.player.DownloadListener2, so inside
     * download the manager's listener is written with its full package name.
     */
    public interface DownloadListener2 {
        void onError();

        void onSuccess(String path);

        void onProgress(int progress);
    }

    public TransitionDownloader(Context context) {
        this.context = context;
    }

    /**
     * 获取转场数据
     * @param callback Callback
     */
    public void fetchTransitionData(OkRetroGeneralCallback<GeneralResponse<TransitionData>> callback) {
        // The request carries the account's access key and is queued asynchronously, so the result
        // arrives later through callback.
        ServiceFactory.create(TransitionService.class).getTransitionData(RequestParams.getAccessKey()).enqueue(callback);
    }


    /**
     * 下载转场资源
     * @param item  TransitionSelectItem
     * @param listener DownloadListener
     */
    public void download(final TransitionSelectItem item, final DownloadListener2 listener) {
        String url = item.downloadUrl;
        if (url != null && !url.isEmpty()) {
            String fileName = EditorResourceUtil.removeExtension(EditorResourceUtil.getFileName(url));
            // If getFileName returns abc.zip and removeExtension then gives abc, the archive is
            // saved as <cache dir>abc/abc.zip and unpacked into <cache dir>abc/.
            final String downloadDir = EditorResourceUtil.getTransitionCacheDir() + fileName + "/";
            File directory = new File(downloadDir);
            // The folder is created before the task is added so the manager can write the archive
            // into it.
            if (!directory.exists()) {
                directory.mkdirs();
            }
            final String downloadFileName = EditorResourceUtil.getFileName(url);
            app.player.DownloadListener2 openListener = new app.player.DownloadListener2() {

                @Override
                public void onProgress(int progress) {
                    if (context != null && listener != null) {
                        listener.onProgress(progress);
                    }
                }

                @Override
                public void onSuccess() {
                    // A null context means release has run, so the finished archive is left as it
                    // is and nothing is unzipped or reported.
                    if (context != null) {
                        if (!TextUtils.isEmpty(downloadDir) && !TextUtils.isEmpty(downloadFileName)) {
                            // Unzipping runs on a background thread, and its continuation runs on
                            // the UI thread; the archive is extracted into its own folder and then
                            // deleted, so only the extracted files remain.
                            Task.callInBackground(new Callable<Object>() {
                                @Override
                                public Object call() throws Exception {
                                    String filePath = downloadDir + downloadFileName;
                                    EditorResourceUtil.unzip(filePath, downloadDir);
                                    File file = new File(filePath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    return null;
                                }
                            }).continueWithTask(new Continuation<Object, Task<Object>>() {
                                @Override
                                public Task<Object> then(Task<Object> task) throws Exception {
                                    if (context != null && listener != null) {
                                        // An exception from unzip or delete faults the task and is
                                        // reported as onError; otherwise the caller gets the
                                        // folder path, not a file path.
                                        if (task.isFaulted()) {
                                            listener.onError();
                                            return null;
                                        }
                                        listener.onSuccess(downloadDir);
                                    }
                                    return null;
                                }
                            }, Task.UI_THREAD_EXECUTOR);

                        } else {
                            // This error path is taken when the directory or file name built above
                            // is empty.
                            if (listener != null) {
                                listener.onError();
                            }
                        }
                    }
                }

                @Override
                public void onFailed() {
                    if (context != null && listener != null) {
                        listener.onError();
                    }
                }

                // Pausing is not passed on to the caller.
                @Override
                public void onPaused() {
                }

                @Override
                public void onCancelled() {
                    // Cancellations started by release are not reported, because release clears
                    // context before it calls cancelAll.
                    if (context != null && listener != null) {
                        listener.onError();
                    }
                }
            };
            // The task is registered under its url and then started by passing that same url.
            DownloadManager.getInstance().addTask(url, downloadDir, downloadFileName, openListener);
            DownloadManager.getInstance().startTasks(new String[]{url});
        } else {
            // No download starts and no listener callback fires; any toast still showing is
            // cancelled first, so this message appears at once.
            ToastUtils.cancel();
            ToastUtils.showShort(context, context.getResources().getString(EditorResources.Str.download_url_invalid));
        }
    }

    public void release() {
        context = null;
        DownloadManager.getInstance().cancelAll();
    }
}
