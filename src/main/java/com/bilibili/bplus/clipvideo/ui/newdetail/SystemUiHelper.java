package com.bilibili.bplus.clipvideo.ui.newdetail;

import android.view.View;

/**
 * The system bars of the clip page: laid out behind them always, hidden while full screen.
 */
public class SystemUiHelper {

    public static void setFullScreen(View decorView, boolean fullScreen) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (fullScreen) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
