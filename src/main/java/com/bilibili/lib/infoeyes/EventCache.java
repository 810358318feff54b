/*
 * Storage for events that could not be sent yet. It saves single events or lists, hands stored
 * entries back as files that can be read and deleted, trims itself, and reports its size. The int
 * result of saveEvents and the meaning of its flag depend on the implementation.
 */
package com.bilibili.lib.infoeyes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

interface EventCache {
    // 对应事件保持缓存，待连接后发送
    void saveEvent(@NonNull InfoEyesEvent event);

    void saveAll(@NonNull List<InfoEyesEvent> events);

    int saveEvents(@NonNull List<InfoEyesEvent> events, boolean max);

    @Nullable
    CachedFile[] takeCachedFiles(boolean mobile);

    void trimCache();

    int getCacheSize();

    interface CachedFile {
        @Nullable
        InfoEyesEvent readEvent(long now) throws InfoEyesException;

        void delete();
    }
}
