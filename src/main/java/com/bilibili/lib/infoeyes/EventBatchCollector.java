/*
 * Gathers events of mixed types in a pending list. On build it routes type 1 to a v1 builder and
 * type 2 to a v2 builder, then joins their batches with v1 first. Events of any other type are
 * dropped without notice. build clears all three lists, so each build covers only the events added
 * since the previous one.
 */
package com.bilibili.lib.infoeyes;

import android.support.annotation.Nullable;

import com.bilibili.lib.infoeyes.v1.V1BatchBuilder;
import com.bilibili.lib.infoeyes.v2.V2BatchBuilder;
import com.bilibili.lib.infoeyes.v2.V2DebugBatchBuilder;

import java.util.ArrayList;
import java.util.List;

// collect all types of InfoEyesEvents, then build all InfoEyesEventBatches separately
class EventBatchCollector implements EventBatchBuilder {
    private List<InfoEyesEvent> pending;
    private EventBatchBuilder v1Builder;
    private EventBatchBuilder v2Builder;

    EventBatchCollector() {
        this.pending = new ArrayList<>();
        this.v1Builder = new V1BatchBuilder();

        // 非实时模式且非测试渠道时
        // 返回 V2BatchBuilder
        boolean isTest = InfoEyesManager.getInstance().isTestMode();
        // The standard v2 builder is used only when the config is not realtime and the channel is
        // not "test"; otherwise the debug builder is used. Both managers must already be
        // initialized, since InfoEyesCore.getInstance throws otherwise.
        boolean isBuildVersion = !InfoEyesCore.getInstance().getConfig().realtime && !isTest;
        this.v2Builder = isBuildVersion
                ? new V2BatchBuilder()
                : new V2DebugBatchBuilder();
    }

    @Override
    public void add(@Nullable InfoEyesEvent event) {
        if (event != null) {
            pending.add(event);
        }
    }

    public void addAll(@Nullable List<InfoEyesEvent> events) {
        // Null or empty lists are ignored, so a null list has the same effect as no call.
        if (events != null && !events.isEmpty()) {
            pending.addAll(events);
        }
    }

    @Override
    public List<EventBatch> build() {
        // Routing happens only at build time, so add and addAll just append to pending.
        for (InfoEyesEvent e : pending) {
            if (e.getType() == 1) {
                v1Builder.add(e);
            } else if (e.getType() == 2) {
                v2Builder.add(e);
            }
        }
        List<EventBatch> batches = new ArrayList<>();

        List<EventBatch> v1Batches = v1Builder.build();
        if (v1Batches != null) {
            batches.addAll(v1Batches);
        }

        List<EventBatch> v2Batches = v2Builder.build();
        if (v2Batches != null) {
            batches.addAll(v2Batches);
        }

        // Clearing after build stops a second build from sending the same events again.
        clear();
        return batches;
    }

    @Override
    public void clear() {
        v1Builder.clear();
        v2Builder.clear();
        pending.clear();
    }
}
