/*
 * Callback that reports a new enabled state as a boolean.
 */
package com.bilibili.studio.videoeditor.ms.record;

public interface EnableChangeListener {
    public void onEnableChanged(boolean enable);
}
