/*
 * Contract for grouping events into upload batches: callers add events, build the batches, then
 * clear the builder for reuse.
 */
package com.bilibili.lib.infoeyes;

import android.support.annotation.Nullable;

import java.util.List;

public interface EventBatchBuilder {
    // 添加一个事件
    void add(@Nullable InfoEyesEvent event);

    // 构建上报的batch
    @Nullable
    List<EventBatch> build();

    // 清空内部的内容
    void clear();
}
