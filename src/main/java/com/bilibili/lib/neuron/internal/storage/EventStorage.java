/*
 * Keeps events both in a SQLite-backed store and in the shared EventMemoryCache singleton: reads
 * come only from the cache, while every save, delete or update goes to both. The constructor calls
 * reset on the file store and then fills the cache from it, so queries right after construction
 * see the events already on disk.
 */
package com.bilibili.lib.neuron.internal.storage;

import android.support.annotation.NonNull;

import com.bilibili.lib.neuron.internal.model.NeuronEvent;

import java.util.List;

public class EventStorage implements NeuronEventStore {
    private SqliteEventStore fileStore;

    public EventStorage() {
        fileStore = new SqliteEventStore();
        initialize();
    }

    public void initialize() {
        fileStore.reset();
        EventMemoryCache.getInstance().fillFrom(fileStore);
    }

    @Override public void saveEvents(@NonNull List<NeuronEvent> events) {
        EventMemoryCache.getInstance().add(events);
        fileStore.insertEvents(events);
    }

    @Override @NonNull public List<NeuronEvent> queryEvents(boolean isFetch, int maxCount) {
        return EventMemoryCache.getInstance().query(maxCount, isFetch);
    }

    /**
     * Sent events are dropped from the cache and the store, then the cache is refilled from the
     * store. Unsent events have their state, the retry count EventProtoCodec stores, raised by one
     * before being written back to both; for example an event at state 2 is saved with state 3.
     */
    @Override public void cacheEvents(@NonNull List<NeuronEvent> events, boolean isSent) {
        if (isSent) {
            EventMemoryCache.getInstance().removeAll(events);
            fileStore.deleteEvents(events);
            EventMemoryCache.getInstance().refreshFrom(fileStore);
        } else {
            for (NeuronEvent event : events) {
                event.setState(event.getState() + 1);
            }
            EventMemoryCache.getInstance().replace(events);
            fileStore.updateEvents(events);
        }
    }

    /**
     * Sequence number reads and writes bypass the cache and go straight to the file store.
     */
    @Override public boolean saveSn(long sessionId) {
        return fileStore.saveSn(sessionId);
    }

    @Override public long getLastSn() {
        return fileStore.loadSn();
    }
}
