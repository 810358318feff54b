/*
 * Exposes one native function from the spyder_core library, which is loaded, with a log line, once
 * when the class is first initialized.
 */
package com.bilibili.norraria.videoliveplayer.watchtime;

import app.player.LiveLog;

public class LiveWatcherTimeJni {
    static {
        LiveLog.logInfo("LiveWatcherTimeJni", () -> "loadLibrary");
        System.loadLibrary("spyder_core");
    }

    // Implemented in the spyder_core native library.
    public static native String spyder(String spyderContext, int playId);
}
