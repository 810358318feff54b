/*
 * Callback receiving the media directories once they have been loaded.
 */
package com.bilibili.studio.videoeditor.editor.sticker.customize;

import java.util.List;

public interface MediaDirectoryListener {
    void onDirectoriesLoaded(List<MediaDirectory> mediaDirectoryList);
}
