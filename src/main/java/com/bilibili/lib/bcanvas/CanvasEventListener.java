package com.bilibili.lib.bcanvas;

/**
 * Hears the canvas: its engine's set-up on the first surface, its close, its first drawn frame and
 * each re-creation of its surface.
 */
public interface CanvasEventListener {
    void onEngineReady();

    void onEngineClosed();

    void onFirstFrame();

    default void onRecreate() {
    }
}
