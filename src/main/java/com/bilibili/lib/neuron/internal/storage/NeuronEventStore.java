/*
 * Declares a store for pending report events that returns batches by realtime flag and maximum
 * size, takes lists to save or cache, and reads and saves a long sn value.
 */
package com.bilibili.lib.neuron.internal.storage;

import android.support.annotation.NonNull;

import com.bilibili.lib.neuron.internal.model.NeuronEvent;

import java.util.List;

/**
 * 缓存事件内容的地方
 */
public interface NeuronEventStore {
    /**
     * 不会返回空
     *
     * @param force 是否是实时上报
     * @return 上报的列表
     */
    @NonNull
    List<NeuronEvent> queryEvents(boolean force, int maxSize);

    void saveEvents(@NonNull List<NeuronEvent> list);

    /**
     * 缓存事件列表。
     *
     * @param list  事件列表
     */
    void cacheEvents(@NonNull List<NeuronEvent> list, boolean force);

    long getLastSn();

    boolean saveSn(long sn);
}
