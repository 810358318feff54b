/*
 * Downloads a web resource into its own folder under a root that the subclass supplies, and
 * reports the outcome through onDownloadStatus as a numeric code. startDownload names the folder
 * after the last URL segment, cut at its first dot, and creates it. It then registers a task with
 * the shared DownloadManager, keyed by the URL and saving under the full last segment, and starts
 * that task. The listener turns the result into status codes.
 */
package app.player;

import android.text.TextUtils;

import java.io.File;

public abstract class ResourceDownloader {
    public void startDownload(String webResourceUrl) {
        if (TextUtils.isEmpty(webResourceUrl)) {
            // An empty or null URL is reported at once with code 32, and no task is created.
            onDownloadStatus(webResourceUrl, 32);
        } else {
            String fileName = extractFileName(webResourceUrl);
            fileName = stripExtension(fileName);
            // No separator is added, so getDownloadRoot must end with one. For example,
            // ".../x/pack.v2.zip" gives the folder name "pack" and saves "pack.v2.zip" in root +
            // "pack/".
            String saveRoot = getDownloadRoot() + fileName + "/";
            File root = new File(saveRoot);
            if (!root.exists()) {
                root.mkdirs();
            }

            // The URL passed here is also the key given to startTasks below, so both calls must
            // use the same string.
            DownloadManager.getInstance().addTask(webResourceUrl, saveRoot, extractFileName(webResourceUrl), new DownloadListener2() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSuccess() {
                    ResourceDownloader.this.onDownloadStatus(webResourceUrl, 8);
                }

                @Override
                public void onFailed() {
                    ResourceDownloader.this.onDownloadStatus(webResourceUrl, 16);
                }

                @Override
                public void onPaused() {
                    ResourceDownloader.this.onDownloadStatus(webResourceUrl, 2);
                }

                @Override
                public void onCancelled() {
                    ResourceDownloader.this.onDownloadStatus(webResourceUrl, 4);
                }
            });
            DownloadManager.getInstance().startTasks(new String[]{webResourceUrl});
        }
    }

    private String extractFileName(String url) {
        // lastIndexOf returns -1 when the URL has no "/", so the whole URL is used as the name.
        return url != null && !url.isEmpty() ? url.substring(url.lastIndexOf("/") + 1) : "";
    }

    private String stripExtension(String name) {
        int validIndex;
        if (name != null && name.length() > 0) {
            validIndex = name.indexOf(".");
            if (validIndex > -1 && validIndex < name.length()) {
                // Cuts at the first dot, not the last. A name that starts with "." therefore
                // becomes an empty string.
                name = name.substring(0, validIndex);
            }
        }

        return name;
    }

    public abstract String getDownloadRoot();

    public abstract void onDownloadStatus(String url, int status);
}
