/*
 * Abstracts where downloads are stored: default and selectable directories, mapping a local path
 * back to its storage directory, writability checks and free space.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

public interface StorageLocator {

    //用户未选择目录情况下，默认得下载目录
    StorageFile getDefaultDirectory(Context context);

    //获取可选择得下载目录
    StorageFile[] getDirectories(Context context);

    //根据给定的目录查找对应的存储目录
    @Nullable
    StorageFile findDirectory(Context context, String localPath);

    boolean isPathWritable(Context context, String localPath);

    long getFreeSpace2(Context context, StorageFile storageFile);
}
