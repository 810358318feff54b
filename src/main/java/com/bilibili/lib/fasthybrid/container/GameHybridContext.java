package com.bilibili.lib.fasthybrid.container;

import android.support.annotation.Nullable;

import com.bilibili.lib.fasthybrid.ability.ui.game.GameButtonLayout;

/** A game's page context: how the game runs (its render mode) and the key of its page. */
public interface GameHybridContext extends HybridContext {
    int getRuntimeMode();

    String getHybridKey();

    /** The layer of the game's native buttons (over its canvas), if the page has one. */
    @Nullable
    GameButtonLayout getButtonLayout();
}
