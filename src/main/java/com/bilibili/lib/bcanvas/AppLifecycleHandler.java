package com.bilibili.lib.bcanvas;

/**
 * The canvas's hold on the app's lifecycle, set up before its first renderer. The canvas's engine
 * here is the V8 stand-in, which keeps no app-wide native state to pause, so there is nothing to
 * set up.
 */
final class AppLifecycleHandler {

    private AppLifecycleHandler() {
    }

    static void ensureInitialized() {
    }
}
