package com.bilibili.opd.app.bizcommon.context;

/**
 * A single callback invoked with the new foreground state.
 */
public interface StateListener {
    /**
     * Notifies this listener of a state change.
     *
     * @param foreground the new state.
     */
    void onStateChanged(boolean foreground);
}
