/*
 * Routes two event sources to a single FilterActionListener: download status callbacks from
 * ResourceDownloader, and mod resource events fed in through dispatchResource.
 */
package app.player;

import com.bilibili.lib.mod.ModResource;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;

public class ResourceLoader extends ResourceDownloader {
    private FilterActionListener callback;

    /**
     * Every notify method calls the callback directly, so a null callback throws
     * NullPointerException on the first event.
     */
    public ResourceLoader(FilterActionListener callback) {
        this.callback = callback;
    }

    public void dispatchResource(int event, ModResource resource) {
        // Event 8 delivers the resource and 16 signals done. Any other value is ignored.
        switch (event) {
            case 8:
                notifyResource(resource);
                break;
            case 16:
                notifyDone();
                break;
        }
    }

    @Override
    public void onDownloadStatus(String path, int status) {
        // Status 8 reports an added path, 2 or 4 a removed path, 16 ready and 32 error. Any other
        // status is ignored.
        switch (status) {
            case 8:
                extractFileName(path);
                break;
            case 2:
            case 4:
                stripExtension(path);
                break;
            case 16:
                notifyReady();
                break;
            case 32:
                notifyError();
                break;
        }
    }

    @Override
    public String getDownloadRoot() {
        // Downloads are stored under the editor's fx cache directory.
        return EditorResourceUtil.getFxCacheDir();
    }

    private void extractFileName(String action) {
        callback.onPathAdded(action);
    }

    private void stripExtension(String action) {
        callback.onPathRemoved(action);
    }

    private void notifyError() {
        callback.onError();
    }

    private void notifyReady() {
        callback.onReady();
    }

    private void notifyResource(ModResource resource) {
        callback.onResource(resource);
    }

    private void notifyDone() {
        callback.onDone();
    }

    public interface FilterActionListener {
        void onPathAdded(String action);

        void onPathRemoved(String action);

        void onError();

        void onReady();

        void onResource(ModResource resource);

        void onDone();
    }
}
