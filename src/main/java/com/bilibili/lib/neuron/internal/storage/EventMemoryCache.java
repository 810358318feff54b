/*
 * Holds pending report events in memory as one shared instance, with 120 as the size limit that
 * add, fillFrom and refreshFrom work toward, and treats events with equal send times as the same
 * entry. Events come from callers through add, or are loaded from SqliteEventStore by fillFrom and
 * refreshFrom, which fetch only enough rows to bring the cache back to 120. query hands out a
 * batch by realtime flag without removing it; replace and remove later match entries by send time.
 */
package com.bilibili.lib.neuron.internal.storage;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import app.player.ConfigManager;

import com.bilibili.lib.neuron.internal.model.NeuronEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import tv.danmaku.android.log.BLog;

class EventMemoryCache {

    private static EventMemoryCache instance = new EventMemoryCache();

    private LinkedList<NeuronEvent> events;

    private final boolean debugEnabled;

    private EventMemoryCache() {
        events = new LinkedList<>();
        debugEnabled = ConfigManager.getInstance().getConfig().debug;
    }

    public static EventMemoryCache getInstance() {
        return instance;
    }

    @WorkerThread
    void fillFrom(@NonNull SqliteEventStore store) {
        // Only the free room below 120 is loaded: with 100 cached, up to 20 rows are asked for,
        // and a full cache skips the database.
        int capacity = 120 - events.size();
        if (capacity > 0) {
            events.addAll(store.loadEvents(capacity));
        }
    }

    @WorkerThread
    void refreshFrom(@NonNull SqliteEventStore store) {
        int capacity = 120 - events.size();
        if (capacity > 0) {
            ArrayList<NeuronEvent> newList = store.loadEvents(capacity);
            // Loaded rows whose send time is already cached are dropped, so a refresh adds no
            // duplicates and may leave the cache below 120.
            for (NeuronEvent event : events) {
                for (Iterator<NeuronEvent> iterator = newList.iterator(); iterator.hasNext(); ) {
                    NeuronEvent e = iterator.next();
                    if (e.getSendTime() == event.getSendTime())
                        iterator.remove();
                }
            }
            events.addAll(newList);
        }
    }

    public void add(List<NeuronEvent> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // A batch of 120 or more replaces the whole cache and keeps only its first 120 events.
        if (list.size() >= 120) {
            events.clear();
            events.addAll(list);
            events.subList(120, list.size()).clear();
        } else if (list.size() + events.size() <= 120) {
            events.addAll(list);
        } else {
            // With 100 cached and 30 incoming, 10 are dropped from the tail; each addFirst then
            // goes ahead of the previous one, so the batch sits at the front in reverse order.
            int drop = list.size() + events.size() - 120;
            for (int i = 0; i < drop; i++) {
                events.removeLast();
            }
            for (int i = 0; i < list.size(); i++) {
                events.addFirst(list.get(i));
            }
        }
        if (debugEnabled)
            BLog.v("neuron.memory", "After add events=" + list.size() + ", memories=" + events.size());
    }

    public ArrayList<NeuronEvent> query(@IntRange(from = 1) int expectedNumber, boolean force) {
        if (expectedNumber > 120) {
            expectedNumber = 120;
        }
        ArrayList<NeuronEvent> list = new ArrayList<>();
        for (NeuronEvent event : events) {
            // Only events whose realtime flag equals force are picked, in cache order, and they
            // stay in the cache.
            if (event.realtime == force) {
                list.add(event);
                if (list.size() >= expectedNumber) {
                    break;
                }
            }
        }
        if (debugEnabled)
            BLog.v("neuron.memory", "Query expected number=" + expectedNumber + ", force=" + force + ", got=" + list.size());
        return list;
    }

    public void replace(List<NeuronEvent> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (NeuronEvent event : list) {
            for (int i = 0; i < events.size(); i++) {
                // Only the first entry with the same send time is overwritten; an event with no
                // match is not added.
                if (event.getSendTime() == events.get(i).getSendTime()) {
                    events.set(i, event);
                    break;
                }
            }
        }
    }

    public boolean remove(NeuronEvent event) {
        if (event != null) {
            for (Iterator<NeuronEvent> iterator = events.iterator(); iterator.hasNext(); ) {
                NeuronEvent e = iterator.next();
                if (e.getSendTime() == event.getSendTime()) {
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    public boolean removeAll(List<NeuronEvent> list) {
        boolean successful = false;
        if (list != null && !list.isEmpty()) {
            successful = true;
            for (NeuronEvent event : list) {
                // remove runs before the && so every event is still tried after a miss; the result
                // is true only if all were found.
                successful = remove(event) && successful;
            }
        }
        return successful;
    }
}
