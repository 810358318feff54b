package app.player;

import com.bilibili.upper.contribute.picker.bean.ImageFolder;

import java.util.List;

/**
 * Receives the loader's folder list, with the all-items entry first when any item matched.
 */
public interface ImageFolderCallback {

    /**
     * callback after image load finished.
     * @param folders images folders
     */
    void onFoldersLoaded(List<ImageFolder> folders);
}
