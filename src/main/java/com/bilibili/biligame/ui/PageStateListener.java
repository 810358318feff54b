/*
 * Listener with three no-argument hooks: load start, load finish and load error.
 */
package com.bilibili.biligame.ui;

public interface PageStateListener {
    void onLoadStart();

    void onLoadFinish();

    void onLoadError();
}
