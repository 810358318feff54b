/*
 * Assembles MediaPlayerAdapter objects into a linked chain through one static builder: append
 * links each adapter after the tail, gives it the chain's event dispatcher and calls onAttach, and
 * build returns the head.
 */
package com.bilibili.norraria.blps.playerwrapper.adapter;

import app.player.EventDispatcher;
import app.player.EventDispatcherImpl;

public class AdapterChainHolder {

    /**
     * One builder serves all callers, so each chain must be built from its appends through build
     * before the next one starts.
     */
    public static final AdapterChainBuilder builder = new AdapterChainBuilder();

    public static class AdapterChainBuilder {

        MediaPlayerAdapter head;
        MediaPlayerAdapter tail;
        EventDispatcher eventSink;

        public AdapterChainBuilder append(MediaPlayerAdapter adapter) {
            if (head == null) {
                head = tail = adapter;
            } else {
                tail.setNext(adapter);
                tail = adapter;
            }
            // The dispatcher is created on the first append only, so all adapters of one chain
            // share it, and build resets it for the next chain.
            if (eventSink == null) {
                eventSink = new EventDispatcherImpl();
            }
            adapter.setEventSink(eventSink);
            adapter.onAttach();
            return this;
        }

        public MediaPlayerAdapter build() {
            try {
                return head;
            } finally {
                head = tail = null;
                eventSink = null;
            }
        }

    }
}
