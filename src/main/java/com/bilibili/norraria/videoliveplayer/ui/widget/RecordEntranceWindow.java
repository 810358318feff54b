package com.bilibili.norraria.videoliveplayer.ui.widget;

/**
 * The live room's recording entrance; the live start hands it the callback that the entrance
 * calls back.
 */
public class RecordEntranceWindow {
    private static EntranceCallback entranceCallback;

    public static void setEntranceCallback(EntranceCallback callback) {
        entranceCallback = callback;
    }

    public interface EntranceCallback {
    }
}
