/*
 * Two-call contract for attaching and detaching background playback handling.
 */
package com.bilibili.music.app.base.mediaplayer;

public interface BackgroundLifecycle {

    void install();

    void uninstall();
}
