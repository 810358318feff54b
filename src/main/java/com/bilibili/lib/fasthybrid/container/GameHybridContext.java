package com.bilibili.lib.fasthybrid.container;

/** A game's page context: how the game runs (its render mode) and the key of its page. */
public interface GameHybridContext extends HybridContext {
    int getRuntimeMode();

    String getHybridKey();
}
