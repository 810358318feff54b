/*
 * Defines a source that loads image folders and exposes them, and a listener told when loading
 * ends.
 */
package com.bilibili.bplus.baseplus.image.picker;

import com.bilibili.bplus.baseplus.image.picker.model.ImageFolder2;

import java.util.List;

public class PickerContracts {

    public interface FolderSource {
        void loadFolders();

        List<ImageFolder2> getFolders();
    }

    public interface LoadListener {
        void onLoadFinished();
    }

}
